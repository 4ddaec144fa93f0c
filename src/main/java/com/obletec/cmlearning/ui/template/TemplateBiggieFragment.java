/*
 * Shows a vertical, card-stacked pager of Biggie entries fetched as JSON, with pull-to-refresh
 * allowed only while the first card is on top. requestData sends the request, and a successful
 * body goes through handleResult. handleResult parses data.list into Biggie objects, then on the
 * UI thread installs a fresh BiggieAdapter in the stack. The raw body is cached only if parsing
 * did not throw. Views are built once and reused across onCreateView calls, and a pair of guide
 * overlays is shown until the user taps the first one.
 */
package com.obletec.cmlearning.ui.template;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.Biggie;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.widget.CMWebView;
import com.obletec.cmlearning.widget.MyFlippableStackView;
import com.obletec.cmlearning.widget.MyStackPageTransformer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateBiggieFragment extends TemplatePageBaseFragment {
    private MyFlippableStackView stack;
    private ImageView background;
    /**
     * Looked up only while the guide has not been dismissed; otherwise both guide fields stay
     * null.
     */
    private View guide1;
    private View guide2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment falls back to type 1 and the biggie index endpoint; when
        // arguments exist, type and rqUrl are left as they stand after super.onCreate.
        Bundle arguments = getArguments();
        if (arguments == null) {
            type = 1;
            rqUrl = "api/biggie/index";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The built view is kept in the inherited view field, so a later onCreateView returns it
        // as is and none of the setup below runs twice.
        if (view != null) {
            return view;
        } else {
            // view is null before this call and is read right after it, so the lookups below
            // depend on super having inflated and stored it.
            super.onCreateView(inflater, container, savedInstanceState);
            stack = (MyFlippableStackView) view.findViewById(R.id.stack);
            background = (ImageView) view.findViewById(R.id.background);
            stack.initStack(3, MyStackPageTransformer.Orientation.VERTICAL, 0.84f, 0.62f, 0.5f, MyStackPageTransformer.Gravity.CENTER);
            stack.setOnPageChangeListener(onPageChangeListener);

            // The overlays show only until the stored flag is set; tapping guide1 sets it and
            // hides both, so later views skip this branch. guide2 gets no listener of its own.
            if (!CMPreferenceManager.getInstance().isBiggieGuide()) {
                guide1 = view.findViewById(R.id.guide1);
                guide2 = view.findViewById(R.id.guide2);
                guide1.setVisibility(View.VISIBLE);
                guide2.setVisibility(View.VISIBLE);
                guide1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CMPreferenceManager.getInstance().setBiggieGuide(true);
                        guide1.setVisibility(View.GONE);
                        guide2.setVisibility(View.GONE);
                    }
                });
            }
            return view;
        }

    }

    /**
     * Shared by the stack and by handleResult, which calls onPageSelected(0) by hand after
     * installing a new adapter.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Refresh is allowed only on the first card: at position 2, for example,
            // setEnabled(false) is called, so a pull gesture there starts no reload.
            if (position == 0) {
                mSwipeRefreshLayout.setEnabled(true);
            } else {
                mSwipeRefreshLayout.setEnabled(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void requestData() {
        // Both callbacks end by stopping the refresh spinner and hiding the GIF empty view on the
        // UI thread, so the loading state clears on success, on failure and on an unparsable body.
        CMRequestManager.getBiggie(rqUrl, new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    // handleResult runs before cacheResult, so a body that throws while parsing is
                    // only printed and is never cached.
                    handleResult(strResult);
                    cacheResult(strResult);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThreadWithStateCheck(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                            hideGifEmptyView();
                        }
                    });


                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                runOnUiThreadWithStateCheck(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        hideGifEmptyView();
                    }
                });

            }
        });


    }

    @Override
    protected void handleResult(String strResult) throws Exception {
        JSONObject jsonObject = new JSONObject(strResult);
        final ArrayList<Biggie> biggies = new ArrayList<>();

        // A missing data or list key leaves biggies empty, and the adapter is still installed with
        // zero pages.
        if (jsonObject.has("data")) {
            JSONObject dataObject = jsonObject.optJSONObject("data");

            if (dataObject.has("list")) {
                JSONArray jsonArray = dataObject.optJSONArray("list");

                Type typeToken = new TypeToken<Biggie>() {
                }.getType();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is read back as a JSON string and parsed by Gson into one
                    // Biggie, keeping the server's order.
                    Biggie biggie = (Biggie) GsonUtil.fromJson(jsonArray.getString(i), typeToken);
                    biggies.add(biggie);
                }
            }
        }

        // Parsing is done before this post; only the view updates go through
        // runOnUiThreadWithStateCheck.
        runOnUiThreadWithStateCheck(new Runnable() {
            @Override
            public void run() {
                background.setVisibility(View.VISIBLE);
                // A new adapter is built for every result rather than refilling the old one.
                BiggieAdapter mPageAdapter = new BiggieAdapter();
                mPageAdapter.setData(biggies);
                stack.setAdapter(mPageAdapter);
                // Calling onPageSelected(0) directly syncs the refresh switch with the first card
                // of the new adapter.
                onPageChangeListener.onPageSelected(0);
            }
        });
    }

    /**
     * Pages are plain views inflated on demand; data is the adapter's own list, filled only
     * through setData.
     */
    private class BiggieAdapter extends PagerAdapter {
        private ArrayList<Biggie> data = new ArrayList<>();

        public BiggieAdapter() {

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Binds one Biggie to a freshly inflated page: image URI, name, profile and
            // description. A tap on the body opens the item's link through CMWebView.checkUrl.
            final View v = LayoutInflater.from(mContext).inflate(R.layout.fragment_biggie,
                    container, false);
            SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.img);
            final Biggie biggie = data.get(position);
            Uri uri = Uri.parse(biggie.getImg());
            img.setImageURI(uri);
            TextView textView = (TextView) v.findViewById(R.id.name);
            textView.setText(biggie.getName());
            TextView profileView = (TextView) v.findViewById(R.id.profile);
            profileView.setText(biggie.getProfile());
            TextView descView = (TextView) v.findViewById(R.id.desc);
            descView.setText(biggie.getDesc());
            v.findViewById(R.id.body).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CMWebView.checkUrl(getContext(), biggie.getLink());

                }
            });
            // The tag ties the page view to its item so isViewFromObject can match it later.
            String fragmentTag = makeFragmentName(biggie.getId(), biggie.getModtime());
            v.setTag(fragmentTag);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Views are matched by tag, so two items with the same id and modtime count as the
            // same page.
            return view.getTag().equals(((View) object).getTag());
        }

        public void setData(ArrayList<Biggie> data) {
            // Clearing before addAll makes the passed list replace the current pages instead of
            // extending them; notifyDataSetChanged lets the pager pick up the new count.
            this.data.clear();
            this.data.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_flippable_stack;
    }

    /**
     * Builds a tag that identifies a page view by the item's id and modification time
     */
    private String makeFragmentName(long id, String modtime) {
        // For id 7 and modtime "12" the result is "android:switcher:7:12".
        return "android:switcher:" + id + ":" + modtime;
    }

}
