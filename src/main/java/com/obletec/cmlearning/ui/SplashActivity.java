/*
 * Startup screen that either shows a cached startup ad with a skip countdown or goes straight to
 * HomeActivity. The ad picture URL comes from preferences. If it is empty, fresh ad data is
 * requested and the home screen opens at once. Otherwise the picture is loaded from the ad cache
 * under the URL-encoded URL as its file name, and a Timer counts down once per second, updating
 * the skip label, before opening the home screen. The skip button cancels the timer and opens the
 * home screen early. Umeng page tracking is done by hand only while an ad is on show.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.ad.StartUpADUtil;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.util.ImageUtils;
import com.obletec.cmlearning.util.UMStatistics;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页广告界面
 */
public class SplashActivity extends AbstractActivity {

    /**
     * Delay in milliseconds before each countdown tick.
     */
    long mTimeMillis = 1000;
    Timer timer = new Timer();
    /**
     * Ticks left in the countdown; it is decremented by the timer task and shown in the skip
     * label.
     */
    int total = 3;

    private TextView skip;

    private String startUpADPicUrl;

    public static void showSplashActivity(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch only brought an already running task to the front, this screen closes at
        // once, with no layout and no ad.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // Also decides whether page tracking is automatic, through isAutoStatistical.
            startUpADPicUrl = CMPreferenceManager.getInstance().getStartUpADPicUrl();

            setContentView(R.layout.activity_splash);

            skip = (TextView) findViewById(R.id.ibtn_skip);
            skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The timer is cancelled first so that a pending tick cannot open the home
                    // screen a second time.
                    timer.cancel();

                    MobclickAgent.onEvent(mContext,"screen_ad_skip");

                    HomeActivity.showHomeActivity(mContext);
                    finish();
                }
            });

            ImageView adImg = (ImageView) findViewById(R.id.ad_img);

            if (!TextUtils.isEmpty(startUpADPicUrl)) {

                skip.setVisibility(View.VISIBLE);

                try {
                    // Encoding turns the whole URL into a single file name, for example each "/"
                    // becomes "%2F", and the picture is looked up under that name in the ad cache
                    // directory.
                    String picName = URLEncoder.encode(startUpADPicUrl, "utf-8");// 图片名称

                    File pic = new File(ImageUtils.getADStartUpCachePath() + "/" + picName);

                    // 获取图片宽高
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Only the bounds are decoded, so no bitmap is allocated; a missing or
                    // undecodable file leaves outWidth and outHeight at -1, which the check below
                    // rejects.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pic.getAbsolutePath(), opts);// 解析图片
                    int w = opts.outWidth;
                    int h = opts.outHeight;

                    // When the picture is missing or broken the image stays empty, but the
                    // countdown still runs.
                    if (pic.exists() && w > 0 && h > 0) { // 图片正常才显示
                        // 显示图片
                        try {
                            FileInputStream in = new FileInputStream(pic);
                            Drawable drawable = Drawable.createFromStream(in, null);
                            adImg.setImageDrawable(drawable);

                            final String startUpADLinkUrl = CMPreferenceManager.getInstance().getStartUpADLinkUrl();

                            // A click on the ad only records a statistics event and sets the
                            // clicked flag in preferences; it does not leave this screen.
                            if(!TextUtils.isEmpty(startUpADLinkUrl)) { // 有网址才链接
                                adImg.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        UMStatistics.onEvent("screen_ad_click",startUpADLinkUrl);

                                        CMPreferenceManager.getInstance().setStartUpADIsClick(true);
                                    }
                                });
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The countdown starts and ad data is refreshed whether or not the picture was
                // shown.
                schedule();

                StartUpADUtil.requestData();
            }else{

                StartUpADUtil.requestData();

                HomeActivity.showHomeActivity(mContext);

                finish();
            }
        }
    }

    /**
     * Each call schedules a single tick after mTimeMillis, and the tick schedules the next one
     * from the UI thread. Starting from total 3, the ticks at about 1, 2 and 3 seconds show 跳过2,
     * 跳过1 and 跳过0, and the tick at about 4 seconds finds total 0 and opens the home screen.
     */
    private void schedule() {
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                if (total <= 0) {
                    HomeActivity.showHomeActivity(mContext);
                    finish();
                } else {
                    total--;
                    runOnUiThreadWithStateCheck(new Runnable() {

                        @Override
                        public void run() {
                            skip.setText("跳过" + total);
                            schedule();
                        }
                    });

                }
            }
        }, mTimeMillis);
    }

    /**
     * Back is ignored, so the countdown or the skip button are the only ways forward.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        if(!isAutoStatistical()) {
            // The ".ad" suffix keeps this page name apart from the name used for automatic
            // tracking.
            String pageName= getPackageName()+"."+getLocalClassName()+".ad";

            MobclickAgent.onPageStart(pageName);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(!isAutoStatistical()) {
            String pageName= getPackageName()+"."+getLocalClassName()+".ad";

            MobclickAgent.onPageEnd(pageName);
        }
        super.onPause();
    }

    @Override
    protected boolean isAutoStatistical() {
        // Returns false when an ad URL is set, which turns on the manual page tracking in onResume
        // and onPause; otherwise it defers to the superclass.
        return TextUtils.isEmpty(startUpADPicUrl)?super.isAutoStatistical():false;
    }
}
