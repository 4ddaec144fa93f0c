/*
 * Signs in for today on SignInActivity, checks the month header and today's calendar cell, opens
 * MyPrizeActivity to see the earned prize, then exchanges the prize through a popup that needs an
 * SMS code. The screen loads its state from the learning server, so each step polls until the
 * labels change. The code comes from StandIns.learning, which keeps the last code sent for purpose
 * "prize".
 */
package com.obletec.cmlearning.ui.sign;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;

import net.zalsabex.xrecycleview.XRecyclerView;
import net.zalsabex.xrecycleview.XRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Test
    public void signInTodayThenExchangeThePrizeWithItsSmsCode() throws Exception {
        LoggedIn.logIn(Robolectric.buildActivity(Activity.class).setup().get(), "13800000001", "abc123");
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity screen = controller.get();
        TextView sign = screen.findViewById(R.id.tv_sign);
        // Once today's state is loaded, the button reads "签到" (sign in).
        LoggedIn.waitFor(() -> "签到".equals(sign.getText().toString()));
        Calendar today = Calendar.getInstance();
        // The header shows "<year>年<month>月"; Calendar.MONTH counts from zero, hence the +1.
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月",
                ((TextView) screen.findViewById(R.id.tv_year_month)).getText().toString());

        sign.performClick();
        // After signing, it reads "今日已签到" (signed in today) and stops being clickable.
        LoggedIn.waitFor(() -> "今日已签到".equals(sign.getText().toString()));
        assertFalse(sign.isClickable());
        GridView calendar = screen.findViewById(R.id.egv_sign_calendar);
        // The GridView has no children until Robolectric populates them from its adapter.
        shadowOf(calendar).populateItems();
        // Weekday of the 1st, stepping back (day − 1) mod 7 from today (Calendar: 1 Sunday ... 7
        // Saturday). For Wednesday (4) the 10th: 4 − 9 % 7 = 2, Monday. The result can drop to −5,
        // which is still the right weekday mod 7.
        int first = today.get(Calendar.DAY_OF_WEEK) - (today.get(Calendar.DAY_OF_MONTH) - 1) % 7;
        // (first + 6) % 7 is the number of blank cells before the 1st in a Sunday-first grid, and
        // adding day − 1 gives today's cell. For a Monday 1st, the 10th is at 1 + 9 = 10.
        View todayCell = calendar.getChildAt((first + 6) % 7 + today.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), ((TextView) todayCell.findViewById(R.id.tv_day)).getText().toString());
        assertEquals(View.VISIBLE, todayCell.findViewById(R.id.im_signed).getVisibility());
        TextView prize = screen.findViewById(R.id.tv_prize_status);
        // "条件已满足，可领取学习书签" (condition met, study bookmark can be claimed).
        assertEquals("条件已满足，可领取学习书签", ((TextView) screen.findViewById(R.id.tv_activity_desc)).getText().toString());

        // my prizes
        screen.findViewById(R.id.v_my_prize).performClick();
        ActivityController<MyPrizeActivity> prizeController = Robolectric.buildActivity(MyPrizeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        MyPrizeActivity prizes = prizeController.get();
        XRecyclerView list = prizes.findViewById(R.id.recycler_view);
        // Waits for the single prize row, "学习书签" (study bookmark), then lays out the list so its
        // row view exists.
        LoggedIn.waitFor(() -> ((XRecyclerViewAdapter) list.getAdapter()).getWrappedItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("学习书签", ((TextView) list.findViewById(R.id.tv_prize_name)).getText().toString());

        // the exchange asks for its SMS code
        prize.performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.et_phone)).setText("13900000021");
        pop.findViewById(R.id.tv_get_prize).performClick();
        // Submitting with no code gives "请输入验证码" (please enter the code).
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        pop.findViewById(R.id.tv_get_verify_code).performClick();
        LoggedIn.waitFor(() -> StandIns.learning.lastSmsCode("prize", "13900000021") != null);
        ((EditText) pop.findViewById(R.id.et_verify_code)).setText(StandIns.learning.lastSmsCode("prize", "13900000021"));
        pop.findViewById(R.id.tv_get_prize).performClick();
        // The status turns "已领取" (claimed), with the toast "兑换成功" (exchanged).
        LoggedIn.waitFor(() -> "已领取".equals(prize.getText().toString()));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        prizeController.pause().stop().destroy(); // both leave the event bus
        controller.pause().stop().destroy();
    }
}
