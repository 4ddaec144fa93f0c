package com.obletec.cmlearning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.multiscreen.TVBox;
import com.chinamobile.multiscreen.TVBoxUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.obletec.cmlearning.CMLearningApplication;
import com.obletec.cmlearning.GroupJobs;
import com.obletec.cmlearning.LoggedIn;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.db.TVBoxSqliteManager;
import com.obletec.cmlearning.util.WimoUtilTest;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Pairing a TV box from its QR code, listing it in My TV box and connecting to the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTVBoxActivityTest {

    @Test
    public void aScannedBoxIsListedAndConnectsOnlyTheAccountsItHolds() throws Exception {
        StandIns.start();
        // Every stored box is removed first so the list count below starts from zero.
        for (TVBox box : TVBoxUtils.getAllTVBoxes(TVBoxSqliteManager.getSqliteDataBase())) {
            TVBoxUtils.removeAddedTVBox(TVBoxSqliteManager.getSqliteDataBase(), box.getDeviceId());
        }
        // No box is connected at the start, so the refused connect can be checked by reading null
        // afterwards.
        CMLearningApplication.setTVBox(null);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A newly created account, which the box does not hold, is logged in for the first
        // connect.
        GroupJobs.logInNew(from, "13900000301");
        MyTVBoxActivity myTVBox = scan(StandIns.tvBox.getBarcodeText());

        // A scanned box opens a rename dialog; confirming it keeps the default name checked below
        // as 电视0.
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = myTVBox.findViewById(R.id.recycler_tv_list);
        // Robolectric runs no layout pass on its own, so the list would have no child views
        // without this step.
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("电视0", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        // After the tap the row is laid out again and fetched again, since the view object shown
        // at position 0 can change.
        layout(list);
        row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llyt_action).getVisibility());

        // an account that the box does not hold
        row.findViewById(R.id.btn_connect).performClick();
        // the connect thread logs the box's answer once it has it: refused
        WimoUtilTest.waitFor(() -> ShadowLog.getLogsForTag("connect tv 127.0.0.1").toString().contains("1011"));
        ShadowLooper.idleMainLooper();
        // The refused connect leaves no box set on the application.
        assertNull(CMLearningApplication.getTVBox());

        // the box's account
        LoggedIn.logIn(from, "13800000001", "abc123");
        row.findViewById(R.id.btn_connect).performClick();
        // Each poll lays the list out again, because the status text shows only on the row that is
        // bound afresh.
        WimoUtilTest.waitFor(() -> {
            layout(list);
            return "已连接".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        });

        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        // Delete acts at once on the database, so the count is read without waiting.
        assertEquals(0, TVBoxUtils.getAllTVBoxes(TVBoxSqliteManager.getSqliteDataBase()).size());
    }

    /** the scanner reads the code: the decoder's result reaches the scan screen, which opens My TV box */
    private static MyTVBoxActivity scan(String code) throws Exception {
        ActivityController<BarcodeCaptureActivity> controller = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup();
        BarcodeView barcodeView = ((CompoundBarcodeView) controller.get().findViewById(R.id.barcode_view)).getBarcodeView();
        // resultHandler is a private field of BarcodeView, read by reflection so the test can post
        // to it the message the decoder posts.
        Field resultHandler = BarcodeView.class.getDeclaredField("resultHandler");
        resultHandler.setAccessible(true);
        BarcodeResult result = new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        // The message carries a QR result with only the text, so the scan screen gets the result
        // it would get from a real decode.
        Message.obtain((Handler) resultHandler.get(barcodeView), com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        // Idling delivers the message, and the scan screen handles it by starting My TV box.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MyTVBoxActivity.class, next).setup().get();
    }

    /**
     * Measures the view at exactly 480 by 800 pixels and lays it out to match, after the main
     * looper's pending work has run.
     */
    private static void layout(View view) {
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
