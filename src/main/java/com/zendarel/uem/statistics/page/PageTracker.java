/*
 * Records the pages (activities) a user visits as a singly linked list of timed records, turns the
 * list into a JSON array and stores it in the data store. onPageResume and onPageEnter append
 * records and close the previous one, onPageExit stamps the exit time, and reportAndReset stores
 * the list and empties it. While pages are entered, SaveLinkTask copies the list to preferences
 * under "page_link", and reportSavedLink later moves that copy into the data store.
 */
package com.zendarel.uem.statistics.page;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.zendarel.uem.util.PrefsHelper;
import com.zendarel.uem.statistics.page.model.PageNode;
import com.zendarel.uem.statistics.page.model.PageRecord;
import com.zendarel.uem.storage.UemDataStore;
import com.zendarel.uem.task.RecordQueryRequest;
import com.zendarel.uem.task.TaskQueue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PageTracker {
    private static PageTracker instance;
    
    private String screenResolution;
    /**
     * head is where buildJson starts and tail is where onPageEnter appends; both are null when the
     * list is empty.
     */
    private PageNode head,tail;
    private PageRecord currentPage;

    private Context context;
    SharedPreferences prefs;
    AtomicBoolean flushing = new AtomicBoolean(false);
   
    /**
     * Time the current save window began, where 0 means not started; onPageEnter starts it and
     * SaveLinkTask resets it.
     */
    long failStartTime = 0;
    private static final long MAX_TIME = 5 * 1000;

    private PageTracker() {
        new ClearFlagTask(this);
        screenResolution = PrefsHelper.getInstance(context).getString("screen_rp", null); 
    }

    /**
     * The stored context is replaced on every call, but the "uem_page" preferences are created
     * only once, from the first non-null context.
     */
    public static PageTracker getInstance(Context context) {
        if (instance == null) {
            instance = new PageTracker();
        } 
        instance.context = context;
        if (instance.prefs == null && context != null) {
            instance.prefs = context.getSharedPreferences("uem_page",
                    Context.MODE_PRIVATE);
        }
        return instance;
    }
 
    /**
     * Requires a non-null head, because the do-while reads it before any check; nodes without a
     * record are skipped.
     */
    final String buildJson() throws JSONException  {
        PageNode tmp = head;
        JSONArray array = new JSONArray();
        JSONObject obj;
        do {
            if(tmp.getPage() != null){
                obj = new JSONObject();
                obj.put("PIT", tmp.getPage().getStartTime());
                obj.put("POT", tmp.getPage().getEndTime());
                obj.put("PN", tmp.getPage().getName());
                obj.put("PAN", tmp.getPage().getAliasName());
                obj.put("VPOT", tmp.getPage().getNextPageEnterTime()); 
                array.put(obj);
            }
            tmp = tmp.getNext();
        } while (tmp != null);
        return array.toString();
    }
 
    public final void reportAndReset() { 
        if(head != null) {
            try{
                String report = buildJson();
                // An empty list serialises as "[]" (2 characters), so only output holding at least
                // one record is stored.
                if (report.length() > 10) {
                    UemDataStore.getInstance(context).save(303, report);
                }
                clearSavedLink();
            } catch (Exception e) {
            }
        }

        // The list is emptied whether or not storing succeeded.
        tail = null;
        head = null;
        currentPage = null;
        failStartTime = 0;
        RecordQueryRequest.refresh();
        PageTimer.getInstance().reset();
    }

    private void saveAsync() {
        if (prefs == null && context != null) {
            prefs = context.getSharedPreferences("uem_page",
                    Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            TaskQueue.create(new SaveLinkTask(this)).start();
        }
    }

    private void clearSavedLink() {
        try {
            // Any failure, including preferences that are still null, is ignored.
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("page_link");
            edit.commit();
        } catch (Exception e) {
        }
    }

    public final void onPageExit(Activity activity) {
        // Acts only while the current page is still open (end time 0 from onPageEnter), so a
        // closed page keeps its first exit time.
        if (currentPage == null || currentPage.getEndTime() <= 100) {
            new StringBuilder("\u9000\u51fa\u9875\u9762\uff1a").append(activity.getClass().getName()).append("     ")
                    .append(System.currentTimeMillis());
            RecordQueryRequest.refresh();

            PageTimer pt = PageTimer.getInstance();
            pt.markEnd();
            if (currentPage != null) {
                currentPage.setEndTime(System.currentTimeMillis());
            }
        }
    }

    public final void onPageEnter(Activity activity, String alias) {
        if (activity == null) {
            return;
        }

        RecordQueryRequest.refresh();
        PageTimer.getInstance().markStart(); 

        String page = activity.getClass().getName();
        new StringBuilder("\u8fdb\u5165\u9875\u9762\uff1a").append(page).append("   ").append(alias).append("    ")
                .append(System.currentTimeMillis());

        try {
            // A missing alias falls back to the class name, and a longer one is cut to its first
            // 50 characters.
            if (TextUtils.isEmpty(alias)) {
                alias = page;
            } else {
                if (alias.length() > 50) {
                    alias = alias.substring(0, 50);
                }
            }
            PageRecord pr = new PageRecord();
            pr.setName(page);
            pr.setAliasName(alias);
            pr.setStartTime(System.currentTimeMillis());
            // An end time of 0 marks the record as open for onPageExit and for the close step
            // below.
            pr.setEndTime(0);
            if (tail == null) {
                tail = new PageNode();
                tail.setPage(pr);
                tail.setNext(null);
                head = tail;
            } else {
                PageNode node = new PageNode();
                node.setPage(pr);
                // Closes the previous page at the new page's enter time, but only if onPageExit
                // has not already done so.
                if (tail.getPage().getEndTime() == 0) { 
                    tail.getPage().setEndTime(System.currentTimeMillis());
                }
                tail.getPage().setNextPageEnterTime(pr.getStartTime());

                // Indexes count up from the first node's default 0, so the third node has index 2.
                node.setIndex(tail.getIndex() + 1);
                node.setNext(null);

                tail.setNext(node);

                tail = tail.getNext();

            }
            currentPage = pr;
        } catch (Exception e) {
        } finally {
            // Persist the page link once more than MAX_TIME has passed since it was last reset
            if (failStartTime == 0) {
                failStartTime = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - failStartTime > MAX_TIME) {
                    // This needs at least three pages and more than 5 s since the window opened;
                    // for example, a start at 1000 and an entry at 6500 qualify. The window stays
                    // open until a save succeeds.
                    if(tail.getIndex() > 1){
                        saveAsync();
                    }
                }
            }
        }

        // Measured once and cached, with the larger dimension first, so a 1080x1920 portrait
        // screen gives "1920x1080".
        if (TextUtils.isEmpty(screenResolution)) {
            Display d = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            d.getMetrics(outMetrics);
            final int w = outMetrics.widthPixels;
            final int h = outMetrics.heightPixels;
            screenResolution = (w > h) ? (w + "x" + h) : (h + "x" + w);
            PrefsHelper.getInstance(activity.getApplicationContext())
                    .putString("screen_rp", screenResolution);
        }
    }

    public final void reportSavedLink() {
        if (prefs != null) {
            String savedReport = prefs.getString("page_link", "");
            // A blank copy, or one of 10 characters or fewer after trimming, is left where it is.
            if(!TextUtils.isEmpty(savedReport) && savedReport.trim().length() > 10){
                UemDataStore.getInstance(context)
                .save(303, savedReport);
                clearSavedLink();
            }
        }
    }

    public final void onPageResume(Activity activity, String pageName) {
        // A new record starts when there is no started current page or below API 14. Otherwise a
        // repeat resume of the same activity only updates a given alias, and a different activity
        // adds nothing.
        if (currentPage == null || currentPage.getStartTime() <= 0
                || Build.VERSION.SDK_INT < 14) {
            onPageEnter(activity, pageName);
        } else {
            if (currentPage.getName().equals(activity.getClass().getName())) {
                if (!TextUtils.isEmpty(pageName)) {
                    currentPage.setAliasName(pageName);
                }
            }
        }
    }
}
