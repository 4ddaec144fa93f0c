/*
 * Shows lessons for one top-level category in a fragment container, with back and search buttons
 * and a title showing the category name. onCreate binds the views, loads parallel name and id
 * arrays from resources, then picks the starting category. That category comes from an intent
 * categoryId, which also forwards the sub and third level extras, or else from the stored
 * preference. The chosen index in which, and the id kept in the title tag, are shared by the
 * search button and by category switches.
 */
package com.obletec.cmlearning.ui.lesson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ClassInfo;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.ui.ChooseCategoryPopupWindow;

import java.io.Serializable;
import java.util.List;

/*
*课程分类列表
*/
public class LessonCategoryActivity extends AbstractActivity {
	public static void showLessonCategoryActivity(Context context) {
		Intent intent = new Intent(context, LessonCategoryActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The lists are cast to Serializable to fit putExtra, so a List implementation that is not
	 * serializable throws ClassCastException here.
	 */
	public static void showLessonCategoryActivity(Context context
			, String categoryId, String subCategoryId
			, List<ClassInfo> subCategories, List<ClassInfo> thirdCategories) {
		Intent intent = new Intent(context, LessonCategoryActivity.class);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("subCategoryId", subCategoryId);
		intent.putExtra("subCategories",  (Serializable) subCategories);
		intent.putExtra("thirdCategories", (Serializable) thirdCategories);
		context.startActivity(intent);
	}
	
	ImageButton mIbtnBack;
	ImageButton mIbtnSearch;
	TextView mTvTitle;
	
	/**
	 * category and categoryId are parallel arrays, where index i names and identifies the same
	 * category.
	 */
	String[] category;
	String[] categoryId;
	/**
	 * Stays 0 when no id matches, so search then uses the first category id.
	 */
	int which;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_category);
		
		// Order matters: setDefaultCategory needs mTvTitle from initUI and both arrays from
		// initCategory.
		initUI();
		initCategory();
		setDefaultCategory();
	}
	
	private void setDefaultCategory() {
		String cId = getIntent().getStringExtra("categoryId");
		if (cId != null) {
			// The loop does not break, so if ids repeat, every match commits a replacement and the
			// last match wins.
			for (int i=0; i < categoryId.length; i++) {
				if (categoryId[i].equals(cId)) {
					which = i;
					getSupportFragmentManager().beginTransaction().replace(R.id.flyt_container
							, LessonCategoryFragment.newInstance(category[which], categoryId[which]
							, getIntent().getStringExtra("subCategoryId")
							, (List<ClassInfo>) getIntent().getSerializableExtra("subCategories")
							, (List<ClassInfo>) getIntent().getSerializableExtra("thirdCategories"))).commit();
					mTvTitle.setText(category[which]);
					mTvTitle.setTag(categoryId[which]);
				}
			}
		} else {
			// With no intent id, the saved preference selects the index; if nothing matches, no
			// fragment is added.
			for (int i=0; i < categoryId.length; i++) {
				if (categoryId[i].equals(CMPreferenceManager.getInstance().getLessonCategory())) {
					setCategory(i);
				}
			}
		}
	}
	
	private void initCategory() {
		category = getResources().getStringArray(R.array.lesson_category_name);
		// Only the id array depends on the debug flag, so both id arrays must line up by index
		// with the shared name array.
		if (CMPreferenceManager.getInstance().getDebugPlatform()) {
			categoryId = getResources().getStringArray(R.array.debug_lesson_category_id);
		} else {
			categoryId = getResources().getStringArray(R.array.release_lesson_category_id);
		}
	}

	private void setCategory(int which) {
		// The parameter shadows the field, so this.which is needed to store the index that search
		// reads.
		this.which = which;
		getSupportFragmentManager().beginTransaction().replace(R.id.flyt_container
				, LessonCategoryFragment.newInstance(category[which], categoryId[which])).commit();
		mTvTitle.setText(category[which]);
		// The tag keeps the current id so showChooseCategory can pass it to the popup.
		mTvTitle.setTag(categoryId[which]);
	}

	private void initUI() {
		mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		mIbtnBack.setOnClickListener(mOnClickListener);
		
		mIbtnSearch = (ImageButton) findViewById(R.id.ibtn_search);
		mIbtnSearch.setOnClickListener(mOnClickListener);
		
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setOnClickListener(mOnClickListener);
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mIbtnBack) {
				finish();
			} else if (v == mIbtnSearch) {
				// Search is limited to the category currently shown.
				LessonSearchActivity.showLessonSearchActivity(mContext, categoryId[which]);
			} else if (v == mTvTitle) {
			}
		}
	};
	
	/**
	 * The callbacks map to fixed indices 0 to 4, so the resource arrays must hold at least five
	 * entries in callback order.
	 */
	private void showChooseCategory() {
		ChooseCategoryPopupWindow.showChooseCategory(mContext, mTvTitle, (String) mTvTitle.getTag()
				, new ChooseCategoryPopupWindow.IChooseCategory() {
					@Override
					public void onChooseSynthetic() {
						setCategory(0);
					}
					
					@Override
					public void onChooseEnglish() {
						setCategory(1);
					}
					
					@Override
					public void onChooseSchool() {
						setCategory(2);
					}
					
					@Override
					public void onChooseCareer() {
						setCategory(3);
					}
					
					@Override
					public void onChooseKid() {
						setCategory(4);
					}
				}, false);
	}
}
