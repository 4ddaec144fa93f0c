// Stand-in for yjm.com.templatelib.template.TemplateBaseViewHolder (see TemplateAdapter): the
// holder of one template block. Its view is built in code: a head line (title, and more with its
// link) above the block's pictures, each with its title under it, each clickable.
package yjm.com.templatelib.template;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import yjm.com.templatelib.ClickListener;
import yjm.com.templatelib.bean.Img;
import yjm.com.templatelib.bean.Template;

public abstract class TemplateBaseViewHolder extends RecyclerView.ViewHolder {

    protected final ClickListener clickListener;
    private final LinearLayout head;
    private final TextView title;
    private final TextView more;

    protected TemplateBaseViewHolder(LinearLayout root, ClickListener clickListener) {
        super(root);
        this.clickListener = clickListener;
        Context context = root.getContext();
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setPadding(dp(context, 8), dp(context, 8), dp(context, 8), dp(context, 8));
        head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(Color.BLACK);
        head.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        more = new TextView(context);
        more.setTextColor(Color.GRAY);
        head.addView(more);
        root.addView(head);
    }

    /** Shows template in this holder's view. */
    public void bind(final Template template) {
        head.setVisibility(TextUtils.isEmpty(template.getTitle()) ? View.GONE : View.VISIBLE);
        title.setText(template.getTitle());
        more.setText(template.getMore());
        more.setOnClickListener(TextUtils.isEmpty(template.getHref()) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(template.getHref());
            }
        });
    }

    /** The holder's view came on screen (or its page resumed). */
    public void onViewAttachedToWindow() {
    }

    /** The holder's view left the screen (or its page paused): a row stops its scrolling. */
    public void onViewDetachedFromWindow() {
    }

    /** A picture with its title under it, clicking through to its link. */
    protected View makeCell(Context context, final Img img, int imageHeight) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setPadding(dp(context, 4), dp(context, 4), dp(context, 4), dp(context, 4));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.LTGRAY);
        cell.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
        if (!TextUtils.isEmpty(img.getImgUrl()) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(img.getImgUrl(), image);
        }
        TextView name = new TextView(context);
        name.setText(img.getTitle());
        name.setTextColor(Color.DKGRAY);
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        cell.addView(name);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(img.getHref());
            }
        });
        return cell;
    }

    protected static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
