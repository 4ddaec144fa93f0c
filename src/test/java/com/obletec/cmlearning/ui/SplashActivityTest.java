/*
 * A single test walks through a first launch and then a second one. The first splash, with no ad
 * cached, finishes at once into the introduction and downloads the ad in the background. The
 * introduction leads to the interest choice and then home, where the test checks tab switching,
 * the update dialog and the update download. A second splash then shows the cached ad. The helper
 * next checks which screen an activity started and builds that screen from its intent. The steps
 * have to stay in this order, because the second splash relies on the ad file and preferences the
 * first pass stored.
 */
package com.obletec.cmlearning.ui;

import static com.obletec.cmlearning.ui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.StandIns;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.ui.ig.GroupTabFragment;
import com.obletec.cmlearning.util.ImageUtils;
import com.obletec.cmlearning.widget.CMFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLEncoder;

import me.shenfan.updateapp.UpdateService;

/** The launch from the splash screen, with and without a downloaded start-up ad. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static <A extends Activity> A next(Activity from, Class<A> screen) throws Exception {
        // The next started intent is consumed here, so each call moves on to the following start;
        // if nothing was started, the component lookup fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void firstRunIntroInterestsHomeAndTheUpdateThenTheAdWithSkip() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // no ad yet: the splash goes on at once and fetches the ad for the next start
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        IntroductionActivity intro = next(splash, IntroductionActivity.class);
        String ad = StandIns.learningServer + "media/ad.png";
        // The cached ad is stored under the ad cache directory, named by the URL-encoded ad
        // address.
        File adFile = new File(ImageUtils.getADStartUpCachePath(), URLEncoder.encode(ad, "utf-8"));
        waitFor(() -> adFile.length() > 0);
        assertEquals(ad, CMPreferenceManager.getInstance().getStartUpADPicUrl());

        ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Tapping the introduction's first content view marks it read, which is what sends the
        // next launch past it.
        assertTrue(CMPreferenceManager.getInstance().getIntroductionRead());
        YourInterestActivity interests = next(intro, YourInterestActivity.class);
        ListView choices = interests.findViewById(R.id.lv_interest);
        // Views are taken from the adapter for positions 0 and 2 and clicked as items, and
        // confirming stores both choices as one comma-joined string.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        interests.findViewById(R.id.btn_confirm).performClick();
        assertEquals("101,103", CMPreferenceManager.getInstance().getGuessYouLike());

        HomeActivity home = next(interests, HomeActivity.class);
        CMFragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        // Home opens on the find tab.
        assertEquals(FindPageFragment.TAG, tabs.getCurrentTabTag());
        // Every tab is visited once so each fragment gets added; after idling, the last one chosen
        // (category) is visible while the others stay added but hidden.
        tabs.setCurrentTabByTag(GroupTabFragment.TAG);
        tabs.setCurrentTabByTag(MineFragment.TAG);
        tabs.setCurrentTabByTag(CategoryFragment.TAG);
        ShadowLooper.idleMainLooper();
        for (String tab : new String[]{FindPageFragment.TAG, GroupTabFragment.TAG, MineFragment.TAG}) {
            assertTrue(home.getSupportFragmentManager().findFragmentByTag(tab).isHidden());
        }
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(CategoryFragment.TAG).isVisible());
        // The update dialog comes only after the version check answers, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本2.6.0", shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(app).getNextStartedService();
        // Other services may have been started first; the loop skips them until it reaches the
        // UpdateService intent.
        while (!UpdateService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        assertEquals(StandIns.learningServer + "media/update.apk", download.getStringExtra("url"));
        // Robolectric does not run started services, so the download service is built and its
        // command delivered by hand.
        Robolectric.buildService(UpdateService.class, download).startCommand(0, 1);
        File apk = new File(ImageUtils.getUpdateDirectory(), "2.6.0.apk");
        // The download counts as done when the saved apk is as long as the file it is served from.
        waitFor(() -> apk.length() == new File("stubs/learning/media/update.apk").length());

        // the next start shows the downloaded ad; a tap on it is kept for home, skip goes on
        SplashActivity adSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View skip = adSplash.findViewById(R.id.ibtn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        adSplash.findViewById(R.id.ad_img).performClick();
        skip.performClick();
        HomeActivity again = next(adSplash, HomeActivity.class);
        // Home starts the web page by itself, from the ad tap that the splash handed on, and the
        // page gets the feature address as its "url" extra.
        CMWebViewActivity page = next(again, CMWebViewActivity.class);
        assertEquals(StandIns.learningServer + "media/feature.html", page.getIntent().getStringExtra("url"));
    }
}
