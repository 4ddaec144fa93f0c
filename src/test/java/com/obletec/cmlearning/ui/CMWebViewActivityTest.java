/*
 * Opens CMWebViewActivity through its static showCMWebViewActivity, naming MGCloudJS as the bridge
 * class and its JavaScript name, then calls the bridge as the page's script would and works the
 * share menu. The started Intent is taken from the application's shadow and built into the
 * activity, so the screen gets exactly the extras the app passes.
 */
package com.obletec.cmlearning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.widget.MGCloudJS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** A web page with the app's JavaScript bridge and the share menu. */
@RunWith(RobolectricTestRunner.class)
public class CMWebViewActivityTest {

    @Test
    public void aPageWithTheBridgeSharesByTextMessage() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        String url = StandIns.learningServer + "media/feature.html";
        CMWebViewActivity.showCMWebViewActivity(app, url, MGCloudJS.class.getName(), "MGCloudJS");
        Intent intent = shadowOf(app).getNextStartedActivity();
        CMWebViewActivity page = Robolectric.buildActivity(CMWebViewActivity.class, intent).setup().get();
        // The WebView's shadow records the last loaded URL and the registered JavaScript
        // interfaces, which is how the test reaches the bridge object the activity added.
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals(url, web.getLastLoadedUrl());

        // what the page's script calls
        MGCloudJS bridge = (MGCloudJS) web.getJavascriptInterface("MGCloudJS");
        bridge.toast("欢迎来到英语专题");
        assertEquals("欢迎来到英语专题", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.btn_share).performClick();
        // The share menu is a PopupWindow; its buttons are reached through the latest popup
        // recorded on the application's shadow.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_weibo).performClick();
        assertEquals("未安装微博或版本不支持", ShadowToast.getTextOfLatestToast());
        // The menu is opened again so getLatestPopupWindow returns the popup for the second
        // choice.
        page.findViewById(R.id.btn_share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sms).performClick();
        // The SMS Intent is started from the page activity, so it is read from that activity's
        // shadow.
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith(url));

        // The bridge's close finishes the activity that hosts it.
        bridge.close();
        assertTrue(page.isFinishing());
    }
}
