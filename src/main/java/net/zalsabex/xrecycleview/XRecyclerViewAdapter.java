/*
 * Lays out adapter positions as headers first, then the subclass's items, then at most one footer,
 * and translates positions and view types between that combined range and the subclass's own
 * zero-based range. Headers and the footer are plain Views that the adapter places in FrameLayout
 * holders it makes itself; every other type goes to onCreateWrappedViewHolder and
 * onBindWrappedViewHolder. A scroll listener on the list given to addEndlessView drives the
 * load-more check, and isAutoLoading is the flag shared between that check and the subclass.
 */
package net.zalsabex.xrecycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the xrecycleview library. It wraps the subclass's items ("wrapped" items) between
 * header views and an optional load-more footer (the "endless view"). While the footer is on
 * screen and no load is running, the adapter calls {@link #onLoadMore()} once; the subclass ends
 * the load with {@link #autoLoadingFinish()} and drops the footer with {@link #removeEndlessView()}
 * when everything is loaded.
 */
public abstract class XRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements XRecyclerItemClickListener {

    /**
     * Header types run -1000, -1001 and so on, one per header index, and the footer is -2000. The
     * subclass's own types must stay above -1000, since onBindViewHolder treats any type at or
     * below it as a header, and there must be fewer than 1000 headers to stay clear of -2000.
     */
    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_ENDLESS = -2000;

    private final List<View> headerViews = new ArrayList<View>();
    private View endlessView;
    /**
     * The list carrying the scroll listener, kept so the listener can be taken off it again.
     */
    private RecyclerView recyclerView;
    private boolean autoLoad;
    /** True from the start of a load until autoLoadingFinish; no second load starts meanwhile. */
    protected volatile boolean isAutoLoading;

    private final RecyclerView.OnScrollListener endlessScrollListener = new RecyclerView.OnScrollListener() {
        // Also called with 0, 0 after a layout changes the visible range, so a first page that
        // does not fill the screen loads the next one too.
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            checkLoadMore();
        }
    };

    public abstract int getWrappedItemCount();

    public abstract int getWrappedItemViewType(int position);

    public abstract VH onCreateWrappedViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindWrappedViewHolder(VH holder, int position, int itemViewType);

    public abstract void onLoadMore();

    public void addHeaderView(View view) {
        headerViews.add(view);
        // The new header is the last header, so its position is the new count minus one; items and
        // footer move down by one.
        notifyItemInserted(headerViews.size() - 1);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * Shows view as the footer at the end of the list. With autoLoad, reaching it on the given
     * list calls onLoadMore.
     */
    public void addEndlessView(RecyclerView recyclerView, View view, boolean autoLoad) {
        // Detaching from the previous list first keeps a single registration, even when called
        // again with the same list.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(endlessScrollListener);
        }
        boolean had = endlessView != null;
        this.recyclerView = recyclerView;
        this.endlessView = view;
        this.autoLoad = autoLoad;
        recyclerView.addOnScrollListener(endlessScrollListener);
        // The count already includes the new footer, so the last position is the footer. With 2
        // headers and 5 items the count is 8, and position 7 is inserted, or redrawn if a footer
        // was already there.
        if (had) {
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public View getEndlessView() {
        return endlessView;
    }

    public void removeEndlessView() {
        if (endlessView == null) {
            return;
        }
        // Taken before clearing the field, because getItemCount drops by one once endlessView is
        // null.
        int position = getItemCount() - 1;
        endlessView = null;
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(endlessScrollListener);
        }
        notifyItemRemoved(position);
    }

    public void autoLoadingFinish() {
        isAutoLoading = false;
    }

    /** The wrapped index of an adapter position, or -1 for a header, the footer or no position. */
    public int getWrappedPosition(int adapterPosition) {
        // With 2 headers and 5 items, position 3 gives 1. Positions 0 and 1 (headers), 7 (footer)
        // and NO_POSITION (-1) all give -1.
        int position = adapterPosition - getHeaderCount();
        return position >= 0 && position < getWrappedItemCount() ? position : -1;
    }

    private void checkLoadMore() {
        // An empty list is still waiting for the screen's own first page: nothing to load more of.
        if (!autoLoad || isAutoLoading || endlessView == null || recyclerView == null || getWrappedItemCount() == 0) {
            return;
        }
        // The footer's parent is the frame made by wrap. Only when that frame is a direct child of
        // the list is the footer row laid out.
        View container = (View) endlessView.getParent();
        if (container == null || container.getParent() != recyclerView) {
            return;
        }
        // Set before posting so scroll events until autoLoadingFinish return early, giving one
        // onLoadMore per load.
        isAutoLoading = true;
        // Posted: the data may change in onLoadMore, which a list in layout does not allow.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onLoadMore();
            }
        });
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getWrappedItemCount() + (endlessView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            // Position 2 gives -1002; the header index is recovered elsewhere as TYPE_HEADER minus
            // the type.
            return TYPE_HEADER - position;
        }
        int wrapped = position - getHeaderCount();
        if (wrapped >= getWrappedItemCount()) {
            return TYPE_ENDLESS;
        }
        return getWrappedItemViewType(wrapped);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ENDLESS) {
            // Header and footer holders are anonymous subclasses because ViewHolder is abstract;
            // they carry only the frame.
            return new RecyclerView.ViewHolder(wrap(endlessView)) {};
        }
        if (viewType <= TYPE_HEADER && viewType > TYPE_ENDLESS) {
            return new RecyclerView.ViewHolder(wrap(headerViews.get(TYPE_HEADER - viewType))) {};
        }
        VH holder = onCreateWrappedViewHolder(parent, viewType);
        // Library holders made without an adapter get their tap listeners here; attach ignores a
        // holder that is already attached.
        if (holder instanceof XRecyclerViewHolder) {
            ((XRecyclerViewHolder) holder).attach(this);
        }
        return holder;
    }

    /** A header or footer view sits in a full-width frame of its own, taken from an older one. */
    private static View wrap(View view) {
        // A View can have only one parent, so it leaves an older frame first; otherwise addView
        // would throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(view);
        return frame;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ENDLESS || type <= TYPE_HEADER) {
            ViewGroup frame = (ViewGroup) holder.itemView;
            View view = type == TYPE_ENDLESS ? endlessView : headerViews.get(TYPE_HEADER - type);
            // Another frame may have taken the view in wrap since this holder was made, so it is
            // moved back. When it is already in this frame, nothing changes.
            if (view != null && view.getParent() != frame) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.removeAllViews();
                frame.addView(view);
            }
            return;
        }
        // The cast holds because every non-header type was created by onCreateWrappedViewHolder.
        onBindWrappedViewHolder((VH) holder, position - getHeaderCount(), type);
    }
}
