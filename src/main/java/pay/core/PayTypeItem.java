/*
 * Each instance inflates its own row once and keeps the check mark and divider; the row's click
 * listener calls select, which by default only checks this row. Unchecking the other rows and
 * showing or hiding dividers is left to the screen that owns the items.
 */
package pay.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row of the cashier's list of pay types (layout migu_pay_item): icon, name, check mark and
 * the line under it. A click selects the row; screens override select() to note their choice.
 */
public class PayTypeItem {
    private final View view;
    private final ImageView checkView;
    private final View lineView;

    public PayTypeItem(Context context, int iconRes, String label) {
        // Inflated with no parent, so the screen must add getView() to its list itself; every view
        // name is resolved through ResourceUtil at run time.
        view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "migu_pay_item"), null);
        ((ImageView) view.findViewById(ResourceUtil.getId(context, "iv_icon"))).setImageResource(iconRes);
        ((TextView) view.findViewById(ResourceUtil.getId(context, "tv_name"))).setText(label);
        checkView = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_check"));
        lineView = view.findViewById(ResourceUtil.getId(context, "divider"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
    }

    public View getView() {
        return view;
    }

    public void select() {
        setChecked(true);
    }

    public void setChecked(boolean checked) {
        // The check mark follows the image's selected state rather than a checked state.
        checkView.setSelected(checked);
    }

    public void setLineVisible(Boolean visible) {
        // GONE also frees the divider's space, unlike INVISIBLE.
        lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
