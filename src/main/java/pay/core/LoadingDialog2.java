/*
 * Shows a centered, untitled, non-cancelable dialog at 0.8 window alpha with the contentView field
 * as its content. While it is shown, a Timer posts step numbers to a Handler for a loading
 * animation, and dismiss cancels that timer before closing.
 */
package pay.core;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public final class LoadingDialog2 extends Dialog {

    private Handler handler;// Loading Handler
    private int stepIndex;// loading_step
    private Timer timer;
    private View contentView;

    protected LoadingDialog2() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 透明背景
        getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 0.8f; // 背景不透明度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(contentView);
        // The first tick comes after 200 ms and then every 500 ms on the Timer's own thread, which
        // is why step values go through a Handler rather than touching views.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Keeps the message code within 1..3: any value outside that range, including
                    // the initial 0, becomes 1.
                    if (stepIndex > 3 || stepIndex <= 0) {
                        stepIndex = 1;
                    }
                    handler.sendEmptyMessage(stepIndex);
                }
            }, 200, 500);
        }
    }

    @Override
    public void dismiss() {
        // The timer is nulled so a later onCreate schedules a fresh one, since a cancelled Timer
        // cannot be reused.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.dismiss();
    }

}
