package com.obletec.cmlearning.abstracts;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AbstractXRecyclerViewAdapterTest {

    private static class TopicsAdapter extends AbstractXRecyclerViewAdapter<String, AbstractXRecyclerViewAdapter.ViewHolder> {
        TopicsAdapter() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public ViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new View(context));
        }

        @Override
        public void onBindWrappedViewHolder(ViewHolder holder, int position, int itemViewType) {
        }

        @Override
        public int getWrappedItemViewType(int position) {
            return 0;
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onWrappedItemClick(View view, int position) {
        }

        @Override
        public boolean onWrappedItemLongClick(View view, int position) {
            return false;
        }
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static ArrayList<String> rows(TopicsAdapter adapter) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedItemCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void unsentItemsStayAtTheHeadWhenAFirstPageReplacesTheList() {
        TopicsAdapter adapter = new TopicsAdapter();
        adapter.setData(list("old"));
        adapter.setFakeItems(list("draft1"));
        assertEquals(list("draft1", "old"), rows(adapter));

        adapter.setData(list("a", "b"));
        adapter.addData(list("c"));
        adapter.insertFakeItem("draft2");
        assertEquals(list("draft2", "draft1", "a", "b", "c"), rows(adapter));
    }

    @Test
    public void aRemovedUnsentItemDoesNotComeBackWithTheNextPage() {
        TopicsAdapter adapter = new TopicsAdapter();
        adapter.setFakeItems(list("draft1", "draft2"));
        adapter.remove(0);
        adapter.remove("draft2");
        adapter.setData(list("a"));
        assertEquals(list("a"), rows(adapter));
    }
}
