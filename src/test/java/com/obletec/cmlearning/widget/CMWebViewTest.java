package com.obletec.cmlearning.widget;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.obletec.cmlearning.bean.ContentInfo;
import com.obletec.cmlearning.bean.Pic;
import com.obletec.cmlearning.event.RefreshWebViewEvent;
import com.obletec.cmlearning.ui.CMWebViewActivity;
import com.obletec.cmlearning.ui.PictureViewerActivity;
import com.obletec.cmlearning.ui.group.TopicDetailActivity;
import com.obletec.cmlearning.ui.lesson.LessonDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CMWebViewTest {
    private Activity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void setUp() {
        // A new activity per test starts every test with an empty queue of started activities.
        activity = Robolectric.setupActivity(Activity.class);
        shadowActivity = shadowOf(activity);
    }

    /**
     * Takes the oldest started Intent, or null when none is left. Each call uses one up, so the
     * checks must follow the order in which the screens were started.
     */
    private Intent next() {
        return shadowActivity.getNextStartedActivity();
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() {
        // A plain http link opens in CMWebViewActivity, with the address passed whole in the "url"
        // extra.
        assertTrue(CMWebView.checkUrl(activity, "http://127.0.0.1:8080/media/feature.html"));
        Intent web = next();
        assertEquals(CMWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/media/feature.html", web.getStringExtra("url"));

        // page=lesson with a contentId opens LessonDetailActivity. The extra holds a ContentInfo,
        // keyed by that class's simple name.
        assertTrue(CMWebView.checkUrl(activity, "miguxue://view_page?page=lesson&contentId=c1"));
        Intent lesson = next();
        assertEquals(LessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("c1", ((ContentInfo) lesson.getSerializableExtra(ContentInfo.class.getSimpleName())).getContentId());

        // As the topic pages wrap their pictures: the picture address is taken whole, "&" and all.
        assertTrue(CMWebView.checkUrl(activity, "miguxue://view_page?page=photo&&src=http://h/p.png?w=1&h=2"));
        Intent photo = next();
        assertEquals(PictureViewerActivity.class.getName(), photo.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Pic> pics = (List<Pic>) photo.getSerializableExtra("pics");
        assertEquals("http://h/p.png?w=1&h=2", pics.get(0).getUrl());

        // The CMLearning scheme is matched in this mixed-case form, and the showtopic host opens
        // TopicDetailActivity.
        assertTrue(CMWebView.checkUrl(activity, "CMLearning://showtopic?topicId=1"));
        assertEquals(TopicDetailActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void linksThatNameNoScreenAreLeftToTheCaller() {
        // null, the empty string, a non-web scheme, a lesson link without contentId, an unknown
        // page and an unknown CMLearning host must all return false.
        for (String url : new String[]{null, "", "tel:10086", "miguxue://view_page?page=lesson",
                "miguxue://view_page?page=unknown&id=1", "CMLearning://unknown?id=1"}) {
            // The url is the assertion message, so a failure names the link that slipped through.
            assertFalse(url, CMWebView.checkUrl(activity, url));
        }
        // None of the refused links may have started a screen.
        assertNull(next());
    }

    @Test
    public void aTappedWebLinkLoadsInPlaceUnlessNewScreensAreWanted() {
        CMWebView webView = new CMWebView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false from shouldOverrideUrlLoading means the WebView loads the web link itself. An app
        // link still returns true and opens its screen.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next.html"));
        assertNull(next());
        assertTrue(client.shouldOverrideUrlLoading(webView, "miguxue://view_page?page=lesson&contentId=c2"));
        assertEquals(LessonDetailActivity.class.getName(), next().getComponent().getClassName());

        // Once new screens are wanted, web links are taken over as well and open in a new
        // CMWebViewActivity.
        webView.setOpenInNewActivity(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next.html"));
        assertEquals(CMWebViewActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pageReloadsAfterLoginAndBridgesGetActivityResults() {
        CMWebView webView = new CMWebView(activity);
        activity.setContentView(webView);
        // A one-element array, so the anonymous bridge can write the request code it receives.
        final int[] results = {0};
        CMWebView.WebViewJavaScrip bridge = new CMWebView.WebViewJavaScrip() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                results[0] = requestCode;
            }
        };
        // The bridge is tied to this activity and view and registered under "MGCloud". The request
        // code passed to webView.onActivityResult must then reach the bridge's own
        // onActivityResult.
        bridge.setRoot(activity, webView);
        webView.addJavascriptInterface(bridge, "MGCloud");
        webView.onActivityResult(MGCloudJS.RESULT_LOAD_IMAGE, Activity.RESULT_OK, new Intent());
        assertEquals(MGCloudJS.RESULT_LOAD_IMAGE, results[0]);

        webView.loadUrl("http://127.0.0.1/page.html");
        // The event is posted on the default EventBus. After the main looper has run, the view
        // must have called reload() exactly once.
        EventBus.getDefault().post(new RefreshWebViewEvent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void aFinishedPageGivesItsShareDataAndAPageWithoutAddressHidesSharing() {
        CMWebView webView = new CMWebView(activity);
        // Set by onHideOptionMenu, which is how the view asks its host to hide sharing.
        final boolean[] hidden = {false};
        webView.setICMWebView(new CMWebView.ICMWebView() {
            @Override
            public void onReceiveTitle(String title) {
            }

            @Override
            public void onReceiveProgress(int progress) {
            }

            @Override
            public void onHideOptionMenu() {
                hidden[0] = true;
            }
        });
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing a page makes the view evaluate a script. The callback taken from the shadow is
        // fed the JSON that the page would answer with.
        client.onPageFinished(webView, "http://127.0.0.1/topic.html");
        // What the page's script answers: no Open Graph tags, its first picture.
        shadowOf(webView).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("{\"title\":\"\",\"desc\":\"\",\"link\":\"\",\"img\":\"http://h/1.png\"}");
        // The img value becomes the share image, and the empty title is kept as "" rather than
        // replaced.
        assertEquals("http://h/1.png", webView.getShareImgUrl());
        assertEquals("", webView.getShareTitle());
        assertFalse(hidden[0]);

        // For about:blank the script answers "null", and that answer must hide the share menu.
        client.onPageFinished(webView, "about:blank");
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(hidden[0]);
    }
}
