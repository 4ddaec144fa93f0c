/*
 * Opens the wallet screen through InvokeMyMigu against the PayFlow server and checks what the
 * server's account data produces on it: the balance, the note on expiring gift coins, the password
 * management entry and the first spend and gift records. firstRecord searches the pager's loaded
 * pages and tells them apart by their adapter's class, polling until the wanted page exists and
 * its records have arrived.
 */
package com.cmcc.migupaysdk.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.migupaysdk.PayFlow;
import com.cmcc.migupaysdk.chargemigu.InvokeMyMigu;
import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import pay.core.GiftRecordFragment;
import pay.core.ResourceUtil;
import pay.core.SpendRecordFragment;

import static org.junit.Assert.assertEquals;

/** My wallet: its balances, and the spend, top-up and gift records. */
@RunWith(RobolectricTestRunner.class)
public class MyMiGuActivityTest {

    /** The first record shown by the page whose list is filled by this adapter. */
    private static String firstRecord(final ViewPager pager, final Class<?> adapter, final String field) throws Exception {
        return PayFlow.await(new Callable<String>() {
            @Override
            public String call() {
                // Pages are matched by adapter class, not by their position among the pager's
                // children.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    PullToRefreshListView pull = (PullToRefreshListView) pager.getChildAt(i)
                            .findViewById(ResourceUtil.getId(pager.getContext(), "pf_lv_account_detail"));
                    ListView list = pull.getRefreshableView();
                    // The pull-to-refresh list adds a header, so ListView wraps the adapter in a
                    // HeaderViewListAdapter; the record adapter is the wrapped one.
                    ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
                    if (adapter.isInstance(shown) && shown.getCount() > 0) {
                        // Rendering row 0 through the adapter reads the first record without
                        // waiting for the ListView's layout.
                        View row = shown.getView(0, null, list);
                        return ((TextView) row.findViewById(ResourceUtil.getId(pager.getContext(), field))).getText().toString();
                    }
                }
                // null keeps await polling.
                return null;
            }
        });
    }

    @Test
    public void myWalletShowsBalancesAndRecords() throws Exception {
        PayFlow flow = new PayFlow();
        new InvokeMyMigu(flow.host, PayFlow.TOKEN, PayFlow.PASSID, "13800000001", 1, flow.server.getBase(), "06", "001")
                .goToMyMigu();
        final MyMiGuActivity wallet = Robolectric.buildActivity(MyMiGuActivity.class, PayFlow.next(flow.host)).setup().get();
        final TextView total = (TextView) wallet.findViewById(ResourceUtil.getId(wallet, "tv_total_migu"));
        // Waiting for the balance means the server's reply is applied before the other texts are
        // read.
        PayFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return total.getText().toString().equals("3,500");
            }
        });
        assertEquals("您有200个赠送咪咕币即将过期",
                ((TextView) wallet.findViewById(ResourceUtil.getId(wallet, "tv_expired_num"))).getText().toString());
        assertEquals("支付密码管理", ((TextView) wallet.findViewById(ResourceUtil.getId(wallet, "tv_key_manage"))).getText().toString());

        ViewPager pager = (ViewPager) wallet.findViewById(ResourceUtil.getId(wallet, "vp_budget_details"));
        assertEquals("Python 入门（第1课）", firstRecord(pager, SpendRecordFragment.SpendRecordAdapter.class, "tv_spend_source"));
        // ViewPager keeps only neighbouring pages loaded by default, so switching to page 2
        // creates the gift page firstRecord looks for.
        pager.setCurrentItem(2);
        assertEquals("+200个", firstRecord(pager, GiftRecordFragment.GiftRecordAdapter.class, "tv_count"));
    }
}
