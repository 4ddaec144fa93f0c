// Stand-in for com.bigkoo.convenientbanner.adapter.CBPageAdapter (see ConvenientBanner): the
// pager adapter of the banner. When it loops it repeats the data list many times over, so the
// pager can be swiped (and turned) on past the last page to the first.
package com.bigkoo.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

public class CBPageAdapter<T> extends PagerAdapter {

    private static final int LOOP_ROUNDS = 300;

    protected List<T> mDatas;
    protected CBViewHolderCreator holderCreator;
    private boolean canLoop = true;
    private OnItemClickListener onItemClickListener;

    public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.mDatas = datas;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** The index in the data list of a pager position. */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        return realCount == 0 ? 0 : position % realCount;
    }

    /** The pager position that shows the first page: the middle round when looping. */
    public int getStartPosition() {
        return isLooping() ? getRealCount() * (LOOP_ROUNDS / 2) : 0;
    }

    @Override
    public int getCount() {
        return isLooping() ? getRealCount() * LOOP_ROUNDS : getRealCount();
    }

    private boolean isLooping() {
        return canLoop && getRealCount() > 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        final int realPosition = toRealPosition(position);
        Holder<T> holder = (Holder<T>) holderCreator.createHolder();
        View view = holder.createView(container.getContext());
        holder.UpdateUI(container.getContext(), realPosition, mDatas.get(realPosition));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(realPosition);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
