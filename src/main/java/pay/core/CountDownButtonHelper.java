/*
 * Shows a 60-second countdown on a button, ticking about once a second. At the end it re-enables
 * the button, restores its text and calls listener.onFinish2 if a listener is set. The timer is
 * created but not started, and nothing here disables the button, so the caller must call
 * timer.start() and disable the button itself.
 */
package pay.core;

import android.os.CountDownTimer;
import android.widget.Button;

public final class CountDownButtonHelper
{
    public CountDownTimer timer;
    public Button button;
    public CountDownListener listener;

    public CountDownButtonHelper(final Button button, final String text)
    {
        this.button = button;
        this.timer = new CountDownTimer(60 * 1000, 990)
        {
            public void onTick(long time)
            {
            	// Adding 15 ms lifts ticks that land just under a whole second: 58990 ms shows 59
            	// rather than 58.
            	button.setText(((time + 15) / 1000) + text);
            	SdkLogger.debug("CountDownButtonHelper", "time = " + time + " text = " + ((time + 15) / 1000));
            }

            public void onFinish()
            {
            	button.setEnabled(true);
            	button.setText(text);
            	if (listener != null)
            	{
            		listener.onFinish2();
            	}
            }
        };
    }

    public static interface CountDownListener
    {
        void onFinish2();
    }
}
