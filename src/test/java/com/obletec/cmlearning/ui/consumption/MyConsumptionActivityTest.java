/*
 * Checks the consumption screen for a logged-in account that the learning server marks as having
 * paid for c2. The screen's first fragment lists purchases and its second lists monthly
 * subscriptions. A long press on a subscription, once confirmed, cancels it, and the row's status
 * then carries the cancel date. Home is kept through its controller so the test can take it
 * through destroy at the end.
 */
package com.obletec.cmlearning.ui.consumption;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.ui.HomeActivity;
import com.obletec.cmlearning.ui.MineFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyConsumptionActivityTest {

    private static TextView row(View tab, int id) {
        ListView list = tab.findViewById(R.id.lv_my_consumption);
        // populateItems makes the list create its row views, so getChildAt(0) exists; only the
        // first row is ever read.
        shadowOf(list).populateItems();
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void purchasesAndMonthlySubscriptionsThenCancelOne() throws Exception {
        StandIns.start();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View mine = MineFragmentTest.mineTab(home);
        LoggedIn.logIn(home, "13800000001", "abc123");
        // The paid mark has to be set before the consumption screen opens, since the screen loads
        // its lists when it is created.
        StandIns.learning.setPaid("13800000001", "c2");
        mine.findViewById(R.id.tv_my_consumption).performClick();
        MyConsumptionActivity screen = Robolectric.buildActivity(MyConsumptionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Fragment order is relied on: index 0 is the purchases tab and index 1 the monthly tab.
        View purchases = screen.getSupportFragmentManager().getFragments().get(0).getView();
        View monthly = screen.getSupportFragmentManager().getFragments().get(1).getView();
        LoggedIn.waitFor(() -> ((ListView) purchases.findViewById(R.id.lv_my_consumption)).getCount() == 1
                && ((ListView) monthly.findViewById(R.id.lv_my_consumption)).getCount() == 1);
        assertEquals("英语考试冲刺", row(purchases, R.id.tv_lesson_name).getText().toString());
        assertEquals("英语包月", row(monthly, R.id.tv_name).getText().toString());
        assertEquals("已包月", row(monthly, R.id.tv_status).getText().toString());

        ListView list = monthly.findViewById(R.id.lv_my_consumption);
        // The long-click listener is called directly for the first row, and the confirmation
        // dialog it opens is accepted.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, hence the +1; the parts are not zero-padded, so month 3,
        // day 5 gives "-3-5" at the end.
        String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        LoggedIn.waitFor(() -> row(monthly, R.id.tv_status).getText().toString().startsWith("已退订"));
        assertEquals("已退订 【" + today + "退订】", row(monthly, R.id.tv_status).getText().toString());
        controller.pause().stop().destroy(); // Home and Mine leave the event bus
    }
}
