/*
 * Shows two message tabs in a pager and adds an edit mode for selecting messages in bulk, marking
 * them read and deleting them. Every button goes through one click listener, and setSelectionMode
 * switches the header and action bar between normal and edit layouts. The adapter caches one
 * MessageAction per tab position, so bulk actions reach only the page at the pager's current item.
 * Each page gets this activity as its root through setRoot, and the public button helpers here
 * adjust the same select and deselect pair the listener toggles. Back leaves edit mode first, and
 * only a second press closes the screen.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.ui.message.MessageAction;
import com.obletec.cmlearning.ui.message.TopicMessageFragment;
import com.obletec.cmlearning.ui.message.UMMessageFragment;

import java.util.HashMap;

/**
 * 通知
 *
 */
public class NotificationActivity extends AbstractActivity {
    private ImageButton mIbtnBack;
    private Button mBtnEdit;
    private Button mBtnComplete;
    private Button mBtnSelectAll;
    private Button mBtnDisselectAll;
    private Button mBtnDelete;
    private Button mBtnSetRead;
    private LinearLayout mLlytAction;


    private TabLayout tabLayout;
    private MyAdapter myAdapter;
    private ViewPager viewPager;
    /**
     * Launches this screen from the given activity with no extras, so every open starts in normal
     * mode on the first tab.
     */
    public static void showNotificationActivity(Activity activity) {
        Intent intent = new Intent(activity, NotificationActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initUI();
    }
    /**
     * The adapter must be attached before setupWithViewPager, which builds one tab per adapter
     * page and labels it from getPageTitle.
     */
    private void initUI() {
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(mOnClickListener);
        mBtnEdit = (Button) findViewById(R.id.btn_edit);
        mBtnEdit.setOnClickListener(mOnClickListener);
        mBtnComplete = (Button) findViewById(R.id.btn_complete);
        mBtnComplete.setOnClickListener(mOnClickListener);
        mBtnDisselectAll = (Button) findViewById(R.id.btn_disselect_all);
        mBtnDisselectAll.setOnClickListener(mOnClickListener);
        mLlytAction = (LinearLayout) findViewById(R.id.llyt_action);
        mBtnSelectAll = (Button) findViewById(R.id.btn_select_all);
        mBtnSelectAll.setOnClickListener(mOnClickListener);
        mBtnSetRead = (Button) findViewById(R.id.btn_set_read);
        mBtnSetRead.setOnClickListener(mOnClickListener);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(mOnClickListener);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
    /**
     * One listener serves every button and tells them apart by comparing view references, so each
     * button must be assigned before it is registered here.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIbtnBack) {
                finish();
            }else if (v == mBtnEdit){
                setSelectionMode(true);
            }else if (v == mBtnComplete){
                setSelectionMode(false);
            }else if (v == mBtnSelectAll){
                // Select-all and deselect-all swap visibility so only the one that undoes the last
                // bulk choice is shown.
                myAdapter.selectAll(true);
                mBtnSelectAll.setVisibility(View.GONE);
                mBtnDisselectAll.setVisibility(View.VISIBLE);
            }else if (v == mBtnDisselectAll){
                myAdapter.selectAll(false);
                mBtnSelectAll.setVisibility(View.VISIBLE);
                mBtnDisselectAll.setVisibility(View.GONE);
            }else if (v == mBtnSetRead){
                myAdapter.setRead();
                // Marking read ends edit mode, while delete below leaves it on so the user can
                // keep selecting.
                setSelectionMode(false);
            }else if (v == mBtnDelete){
                myAdapter.delete();
            }
        }
    };


    /**
     * True hides back and edit and shows select-all, complete and the action bar; false restores
     * the normal header; deselect-all is hidden both ways, so a new edit session always starts on
     * select-all. The mode is then pushed to the current page only.
     */
    public void setSelectionMode(boolean state) {
        if (state) {
            mIbtnBack.setVisibility(View.GONE);
            mBtnSelectAll.setVisibility(View.VISIBLE);
            mBtnDisselectAll.setVisibility(View.GONE);
            mBtnEdit.setVisibility(View.GONE);
            mBtnComplete.setVisibility(View.VISIBLE);
            mLlytAction.setVisibility(View.VISIBLE);
            myAdapter.changeMode(true);
        } else {
            mIbtnBack.setVisibility(View.VISIBLE);
            mBtnSelectAll.setVisibility(View.GONE);
            mBtnDisselectAll.setVisibility(View.GONE);
            mBtnComplete.setVisibility(View.GONE);
            mBtnEdit.setVisibility(View.VISIBLE);
            mLlytAction.setVisibility(View.GONE);
            myAdapter.changeMode(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The complete button is visible only while edit mode is on, so its visibility serves as
        // the edit-mode flag.
        if (mBtnComplete.getVisibility() == View.VISIBLE) {
            setSelectionMode(false);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Public helpers that show exactly one of the select and deselect buttons, matching the pair
     * the click listener swaps.
     */
    public void showDisSelectAllBtn() {
        mBtnDisselectAll.setVisibility(View.VISIBLE);
        mBtnSelectAll.setVisibility(View.GONE);
    }
    public void showSelectAllBtn() {
        mBtnDisselectAll.setVisibility(View.GONE);
        mBtnSelectAll.setVisibility(View.VISIBLE);
    }
    /**
     * Changes only whether clicks are handled; the button stays visible and looks the same.
     */
    public void setReadClickable(boolean isClickable) {
        mBtnSetRead.setClickable(isClickable);
    }
    public void setDeleteClickable(boolean isClickable) {
        mBtnDelete.setClickable(isClickable);
    }
    /**
     * Supplies the two message pages and keeps a handle on each, so the activity's bulk actions
     * reach the instance the pager actually displays.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        /**
         * The array length fixes the page count at two; position 0 becomes a UMMessageFragment and
         * any other position a TopicMessageFragment.
         */
        private final String tabTitlesCH[] = new String[]{"我的消息", "小组消息"};
        /**
         * Holds one MessageAction per tab position, so the bulk actions below reach the same
         * instance the pager shows; an entry exists only after instantiateItem has run for that
         * position.
         */
        private HashMap<Integer, MessageAction> hashMap = new HashMap<>();

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
         * position, so a fragment restored after recreation never passes through here; the cached
         * instance is reused and otherwise a new one is created, given its root and cached.
         */
        @Override
        public Fragment getItem(int position) {
            MessageAction messageAction = hashMap.get(position);
            if (null == messageAction) {
                if (position == 0) {
                    messageAction = new UMMessageFragment();
                } else {
                    messageAction = new TopicMessageFragment();
                }
                messageAction.setRoot(NotificationActivity.this);
                hashMap.put(position, messageAction);
            }
            return (Fragment) messageAction;
        }

        @Override
        public int getCount() {
            return tabTitlesCH.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitlesCH[position];
        }

        /**
         * super returns the restored fragment or the one built by getItem; re-caching it and
         * resetting its root keeps the map and root pointing at the attached instance and the
         * current activity, even after recreation.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            MessageAction messageAction = (MessageAction) item;
            messageAction.setRoot(NotificationActivity.this);
            hashMap.put(position, messageAction);
            return item;
        }

        /**
         * Acts on the page at the pager's current position only, so a tab that is not showing
         * keeps its previous mode.
         */
        public void changeMode(boolean editMode) {
            int currentItem = viewPager.getCurrentItem();
            // Throws NullPointerException if instantiateItem has not yet cached the current
            // position.
            hashMap.get(currentItem).changeMode(editMode);
        }

        /**
         * These three use the same current-position lookup as changeMode and share its requirement
         * that the page has been instantiated.
         */
        public void selectAll(boolean selectAll) {
            int currentItem = viewPager.getCurrentItem();
            hashMap.get(currentItem).selectAll(selectAll);
        }

        public void setRead() {
            int currentItem = viewPager.getCurrentItem();
            hashMap.get(currentItem).setRead();

        }

        public void delete() {
            int currentItem = viewPager.getCurrentItem();
            hashMap.get(currentItem).delete();
        }
    }

}
