/*
 * Builds a multiple-choice list from the category names, ticks the ids already stored and writes
 * the ticked ids back on confirm. List row i stands for mCategoryIds[i], which is the id at i+1 in
 * the resource array, so the names array and both id arrays must keep the same order. Which id
 * array is used follows the debug-platform setting.
 */
package com.obletec.cmlearning.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.event.TemplatePageEvent;
import com.obletec.cmlearning.ui.template.TemplatePageBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Interest pick: the lesson categories to tick. The ticked category ids are stored, comma
 * separated, as the catalogue ids that the discover page's selection asks for. On the first run
 * it goes on to home; opened again (from settings) it refreshes the selection page.
 */
public class YourInterestActivity extends AbstractActivity {

    private ListView mLvInterest;
    private String[] mCategoryIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_interest);
        // the first entry of the category arrays is "all", not an interest
        String[] names = getResources().getStringArray(R.array.lesson_category_name);
        String[] ids = getResources().getStringArray(CMPreferenceManager.getInstance().getDebugPlatform()
                ? R.array.debug_lesson_category_id : R.array.release_lesson_category_id);
        // Dropping index 0 from both arrays keeps them aligned. With ids {a, b, c} and names {All,
        // X, Y}, row 0 shows X and maps to b.
        mCategoryIds = Arrays.copyOfRange(ids, 1, ids.length);
        mLvInterest = (ListView) findViewById(R.id.lv_interest);
        mLvInterest.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                Arrays.copyOfRange(names, 1, names.length)));
        String stored = CMPreferenceManager.getInstance().getGuessYouLike();
        // Nothing is ticked while nothing has been stored. contains compares whole ids, so a
        // stored "1" does not tick "12".
        if (stored != null) {
            List<String> chosen = Arrays.asList(stored.split(","));
            for (int i = 0; i < mCategoryIds.length; i++) {
                mLvInterest.setItemChecked(i, chosen.contains(mCategoryIds[i]));
            }
        }
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must be read before saving. After setGuessYouLike the value is never null
                // again, since even no ticks store an empty string, so a later read would always
                // report that this is not the first run.
                boolean firstRun = CMPreferenceManager.getInstance().getGuessYouLike() == null;
                List<String> chosen = new ArrayList<String>();
                SparseBooleanArray checked = mLvInterest.getCheckedItemPositions();
                for (int i = 0; i < mCategoryIds.length; i++) {
                    if (checked.get(i)) {
                        chosen.add(mCategoryIds[i]);
                    }
                }
                CMPreferenceManager.getInstance().setGuessYouLike(TextUtils.join(",", chosen));
                if (firstRun) {
                    HomeActivity.showHomeActivity(mContext);
                } else {
                    TemplatePageEvent.post(TemplatePageEvent.ACTION_REFRESH,
                            TemplatePageBaseFragment.TYPE_TEMPLATE_SELECTION);
                }
                finish();
            }
        });
    }
}
