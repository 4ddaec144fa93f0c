// Stand-in for yjm.com.templatelib.template.TemplateAdapter (the template renderer of the discover
// pages, a private library that no registry serves; written from its callers in this app): lays
// out the templates that the page hands it, one block each (see bean.Template): a "row" as one
// line of pictures that scrolls sideways, reporting the drags to the ScrollListener; any other
// type as a grid. Each picture, and a block's "more", clicks through to its link.
package yjm.com.templatelib.template;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import yjm.com.templatelib.ClickListener;
import yjm.com.templatelib.ScrollListener;
import yjm.com.templatelib.bean.Img;
import yjm.com.templatelib.bean.Template;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateBaseViewHolder> {

    private static final int VIEW_TYPE_GRID = 0;
    private static final int VIEW_TYPE_ROW = 1;

    private final Context context;
    private final ClickListener clickListener;
    private final ScrollListener scrollListener;
    private final ArrayList<Template> data = new ArrayList<>();

    public TemplateAdapter(Context context, ClickListener clickListener, ScrollListener scrollListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.scrollListener = scrollListener;
    }

    public void setData(ArrayList<Template> templates) {
        data.clear();
        if (templates != null) {
            data.addAll(templates);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return Template.TYPE_ROW.equals(data.get(position).getType()) ? VIEW_TYPE_ROW : VIEW_TYPE_GRID;
    }

    @Override
    public TemplateBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout root = new LinearLayout(context);
        return viewType == VIEW_TYPE_ROW ? new RowHolder(root, clickListener) : new GridHolder(root, clickListener);
    }

    @Override
    public void onBindViewHolder(TemplateBaseViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public void onViewAttachedToWindow(TemplateBaseViewHolder holder) {
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(TemplateBaseViewHolder holder) {
        holder.onViewDetachedFromWindow();
    }

    /** The pictures in lines of the template's column count, each picture as wide as a column. */
    private class GridHolder extends TemplateBaseViewHolder {
        private final LinearLayout body;

        GridHolder(LinearLayout root, ClickListener clickListener) {
            super(root, clickListener);
            body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            root.addView(body);
        }

        @Override
        public void bind(Template template) {
            super.bind(template);
            body.removeAllViews();
            int column = template.getColumn();
            ArrayList<Img> imgs = template.getImgs();
            int imageHeight = dp(context, column > 2 ? 80 : 100);
            for (int i = 0; i < imgs.size(); i += column) {
                LinearLayout line = new LinearLayout(context);
                for (int j = i; j < i + column; j++) {
                    View cell = j < imgs.size() ? makeCell(context, imgs.get(j), imageHeight) : new View(context);
                    line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                body.addView(line);
            }
        }
    }

    /** The pictures in one line that scrolls sideways. */
    private class RowHolder extends TemplateBaseViewHolder {
        private final RecyclerView row;
        private final ArrayList<Img> imgs = new ArrayList<>();

        RowHolder(LinearLayout root, ClickListener clickListener) {
            super(root, clickListener);
            row = new RecyclerView(context);
            row.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            row.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    LinearLayout frame = new LinearLayout(context);
                    frame.setLayoutParams(new RecyclerView.LayoutParams(dp(context, 140),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new RecyclerView.ViewHolder(frame) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    LinearLayout frame = (LinearLayout) holder.itemView;
                    frame.removeAllViews();
                    frame.addView(makeCell(context, imgs.get(position), dp(context, 90)),
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                @Override
                public int getItemCount() {
                    return imgs.size();
                }
            });
            row.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        scrollListener.onChildScrolling();
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollListener.onChildScrollEnd();
                    }
                }
            });
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void bind(Template template) {
            super.bind(template);
            imgs.clear();
            imgs.addAll(template.getImgs());
            row.getAdapter().notifyDataSetChanged();
            row.scrollToPosition(0);
        }

        @Override
        public void onViewDetachedFromWindow() {
            row.stopScroll();
        }
    }
}
