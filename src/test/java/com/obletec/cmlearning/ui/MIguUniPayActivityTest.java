package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.obletec.cmlearning.event.MiguUniPayEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import pay.core.PayResultLauncher;
import pay.core.PayResultParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The payment SDK's result reaches the app's result screen, which hands it on as an event. */
@RunWith(RobolectricTestRunner.class)
public class MIguUniPayActivityTest {
    private final List<MiguUniPayEvent> events = new ArrayList<>();

    public void onEvent(MiguUniPayEvent event) {
        events.add(event);
    }

    @Test
    public void theSdksResultIsPostedAsAnEvent() {
        Activity sdkScreen = Robolectric.buildActivity(Activity.class).setup().get();
        PayResultParams unpaid = new PayResultParams();
        unpaid.setOrderResult("2");
        unpaid.setCode("6001");
        unpaid.setMessage("用户中途取消");
        PayResultLauncher.launch(sdkScreen, unpaid);
        Intent result = shadowOf(sdkScreen).getNextStartedActivity();
        ResolveInfo target = sdkScreen.getPackageManager().resolveActivity(result, 0);
        assertEquals(MIguUniPayActivity.class.getName(), target.activityInfo.name);

        EventBus.getDefault().register(this);
        try {
            Robolectric.buildActivity(MIguUniPayActivity.class, result).setup();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, events.size());
        assertEquals("用户中途取消", events.get(0).getMessage());
        assertFalse(events.get(0).isPurchaseSucccess());
    }
}
