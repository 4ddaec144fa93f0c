/*
 * Shows one tab per child category fetched from the server, each page a LessonCategoryFragment1
 * built from the ids passed in the launching Intent. onCreate reads the four extras, binds the
 * views and an empty adapter, then requests the category list. The response callback puts an "all"
 * entry with id "-1" first, hands the list to CategoryPagerAdapter (which rebinds the
 * SlidingTabLayout) and selects the tab matching the third-level id if one was given. After a
 * pause the tab widths are summed to decide whether to show the arrow that opens a four-column
 * popup grid for jumping between tabs, and the filter button posts a ShowPriceFilterEvent for the
 * current tab.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.ClassInfo;
import com.obletec.cmlearning.bean.Result.ResultInfo;
import com.obletec.cmlearning.event.ShowPriceFilterEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.ui.lesson.LessonSearchActivity;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.UIUtils;
import com.obletec.cmlearning.widget.SlidingTabLayout;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LessonCategoryActivity1 extends AbstractActivity
{
	ViewPager mViewPager;

	/**
	 * Filled only from the Intent extras written by showLessonCategoryActivity; an empty
	 * mSubCategoryId changes both which list is read from the response and which ids each page
	 * fragment receives.
	 */
	String mCategoryId;
	String mSubCategoryId;
	String mSSubCategoryId;
	String mSubCategoryName;

	ImageButton mIbtnBack;
	ImageButton mIbtnSearch;
	ImageButton mIbtnFilter;
	ImageView mIvArrow;

	TextView mTvTitle;
	SlidingTabLayout mSlidingTabLayout;

	/**
	 * Holds the tab list that the tab strip, the filter button and the popup grid all read by
	 * position.
	 */
	CategoryPagerAdapter mCategoryPagerAdapter;
	PopupWindow mPopupWindow;

	/**
	 * Starts the screen in the caller's task; the Context overload below adds
	 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-Activity
	 * context.
	 */
	public static void showLessonCategoryActivity( @NonNull Activity activity, @NonNull String categoryId, @NonNull String subCategoryId, @NonNull String ssubCategoryId, @NonNull String subCategoryName )
	{
		Intent i = new Intent( activity, LessonCategoryActivity1.class );
		i.putExtra( "categoryId", categoryId );
		i.putExtra( "subCategoryId", subCategoryId );
		i.putExtra( "ssubCategoryId", ssubCategoryId );
		i.putExtra( "subCategoryName", subCategoryName );
		activity.startActivity( i );
	}

	public static void showLessonCategoryActivity( @NonNull Context context, @NonNull String categoryId, @NonNull String subCategoryId, @NonNull String ssubCategoryId, @NonNull String subCategoryName )
	{
		Intent i = new Intent( context, LessonCategoryActivity1.class );
		i.putExtra( "categoryId", categoryId );
		i.putExtra( "subCategoryId", subCategoryId );
		i.putExtra( "ssubCategoryId", ssubCategoryId );
		i.putExtra( "subCategoryName", subCategoryName );
		i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		context.startActivity( i );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_lesson_category1 );
		// Order matters: the ids must be read before initData requests categories, and initUI must
		// bind mTvTitle before initData writes the title.
		initArguments();
		initUI();
		initData();
	}

	private void initArguments()
	{
		mCategoryId = getIntent().getStringExtra( "categoryId" );
		mSubCategoryId = getIntent().getStringExtra( "subCategoryId" );
		mSSubCategoryId = getIntent().getStringExtra( "ssubCategoryId" );
		mSubCategoryName = getIntent().getStringExtra( "subCategoryName" );
	}

	private void initData()
	{
		mTvTitle.setText( mSubCategoryName );
		getCategory();
	}

	private void initUI()
	{
		mIbtnBack = (ImageButton)findViewById( R.id.ibtn_back );
		mIbtnBack.setOnClickListener( mOnClickListener );
		mIbtnSearch = (ImageButton)findViewById( R.id.ibtn_search );
		mIbtnSearch.setOnClickListener( mOnClickListener );
		mIbtnFilter = (ImageButton)findViewById( R.id.ibtn_filter );
		mIbtnFilter.setOnClickListener( mOnClickListener );

		mTvTitle = (TextView)findViewById( R.id.tv_title );

		mSlidingTabLayout = (SlidingTabLayout)findViewById( R.id.sliding_tabs );
		mSlidingTabLayout.setCustomTabView( R.layout.sliding_tab, R.id.tv_title_selected, R.id.tv_title_nor );
		mSlidingTabLayout.setCustomTabColorizer( new SlidingTabLayout.TabColorizer()
		{

			@Override
			public int getIndicatorColor( int position )
			{
				// A colour of 0 is fully transparent ARGB, so neither indicator nor divider is
				// drawn visibly; selection is shown by the custom tab view instead.
				return 0;
			}

			@Override
			public int getDividerColor( int position )
			{
				return 0;
			}
		} );

		mViewPager = (ViewPager)findViewById( R.id.view_pager );
		// The adapter starts with an empty list, so the pager has no pages until setClassInfos
		// runs from the response.
		mCategoryPagerAdapter = new CategoryPagerAdapter( getSupportFragmentManager() );
		mViewPager.setAdapter( mCategoryPagerAdapter );

		mIvArrow = (ImageView)findViewById( R.id.iv_arrow );
		mIvArrow.setOnClickListener( mOnClickListener );
	}

	private void getCategory()
	{
		// The dialog is closed either in the finally block of onResponse or in onFailure.
		showProgressDialog( "获取分类中" );
		CMRequestManager.getLessonCategory( mCategoryId, mSubCategoryId, new CMCallback()
		{
			@Override
			public void onResponse( final String strResult )
			{
				try
				{
					// The anonymous TypeToken subclass carries the Result type to Gson at runtime.
					Type type = new TypeToken<Result>()
					{
					}.getType();
					final Result result = (Result)GsonUtil.fromJson( strResult, type );
					if( result.getResultInfo().isResultOK() )
					{
						runOnUiThreadWithStateCheck( new Runnable()
						{
							@Override
							public void run()
							{
								// The "all" entry is inserted at index 0, shifting every server
								// entry by one: for a server list [A, B] the tabs are [all, A, B],
								// and an mSSubCategoryId equal to B's id selects position 2.
								ClassInfo cInfo = new ClassInfo();
								cInfo.setClassId( "-1" );
								cInfo.setClassName( "全部" );
								cInfo.setHasChildren( "1" );

								ClassInfo subClassInfo = result.getSubClassInfo();
								// The server's name replaces the title taken from the Intent only
								// when it is present and non-empty.
								if( ( subClassInfo != null ) && !TextUtils.isEmpty( subClassInfo.getClassName() ) )
								{
									mTvTitle.setText( subClassInfo.getClassName() );
								}

								List<ClassInfo> thirdLevelClassList;
								// With no sub-category id the tabs come from the second-level
								// list, otherwise from the third-level list.
								if( TextUtils.isEmpty( mSubCategoryId ) )
								{
									thirdLevelClassList = result.getSecondLevelClassList();
								}
								else
								{
									thirdLevelClassList = result.getThirdLevelClassList();
								}
								// A missing list becomes an empty one so the "all" tab still
								// appears; add(0, ...) below changes the parsed list itself.
								if( thirdLevelClassList == null )
								{
									thirdLevelClassList = new ArrayList<ClassInfo>();
								}
								thirdLevelClassList.add( 0, cInfo );
								mCategoryPagerAdapter.setClassInfos( thirdLevelClassList );

								// With no third-level id nothing is selected here; the loop stops
								// at the first id match, and no match leaves the current page as
								// it is.
								if( !TextUtils.isEmpty( mSSubCategoryId ) )
								{
									for( int i = 0; i < thirdLevelClassList.size(); i++ )
									{
										ClassInfo classInfo = thirdLevelClassList.get(i);
										if( mSSubCategoryId.equals( classInfo.getClassId() ) )
										{
											mViewPager.setCurrentItem( i );
											break;
										}
									}
								}

							}
						} );

					}
					// wait for the tabs to be laid out before measuring them
					Thread.sleep( 500 );
					// Sums the widths of the tab layout's direct children and shows the arrow only
					// when they exceed the screen, e.g. tabs of 300, 400 and 500 px total 1200 px,
					// wider than a 1080 px screen; this block only ever makes the arrow visible.
					runOnUiThreadWithStateCheck( new Runnable()
					{
						@Override
						public void run()
						{
							int widthNeeded = 0;
							for( int i = 0; i < mSlidingTabLayout.getChildCount(); i++ )
							{
								widthNeeded += mSlidingTabLayout.getChildAt(i).getWidth();
							}
							int screenWidth = UIUtils.getScreenWidth();
							if( widthNeeded > screenWidth )
							{
								mIvArrow.setVisibility( View.VISIBLE );
							}
						}
					} );
				}
				catch( Exception e )
				{

				}
				finally
				{
					// Runs whether the result was OK, not OK, or parsing threw, so the dialog
					// closes in each case.
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure( Request request, IOException e )
			{
				super.onFailure( request, e );
				dismissProgressDialog();
			}
		} );
	}

	/**
	 * Supplies one page per ClassInfo; FragmentPagerAdapter calls getItem only when it has no
	 * fragment already stored for a position.
	 */
	class CategoryPagerAdapter extends FragmentPagerAdapter
	{
		List<ClassInfo> classInfos = new ArrayList<ClassInfo>();

		public CategoryPagerAdapter( FragmentManager fm )
		{
			super( fm );
		}

		/**
		 * Keeps the caller's list reference rather than a copy, notifies the pager, then rebinds
		 * the tab strip so its tabs are rebuilt from getPageTitle.
		 */
		public void setClassInfos( List<ClassInfo> classInfos )
		{
			this.classInfos = classInfos;
			notifyDataSetChanged();
			mSlidingTabLayout.setViewPager( mViewPager );
		}

		public ClassInfo getClassInfo( int position )
		{
			return classInfos.get( position );
		}

		@Override
		public CharSequence getPageTitle( int position )
		{
			return classInfos.get( position ).getClassName();
		}

		@Override
		public Fragment getItem( int position )
		{
			Fragment fragment;
			// Mirrors the choice in the response callback: with no sub-category id the tab's id is
			// passed as the sub-category and the third id is empty; otherwise the tab's id is the
			// third-level id.
			if( TextUtils.isEmpty( mSubCategoryId ) )
			{
				fragment = LessonCategoryFragment1.newInstance( mCategoryId, classInfos.get( position ).getClassId(), "" );
			}
			else
			{
				fragment = LessonCategoryFragment1.newInstance( mCategoryId, mSubCategoryId, classInfos.get( position ).getClassId() );
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			return classInfos.size();
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object )
		{
			// Pages still within getCount() are left attached instead of going through the default
			// handling; only a fragment whose position now lies past the end of the list is
			// removed through its own FragmentManager.
			if( position >= this.getCount() )
			{
				FragmentManager manager = ( (Fragment)object ).getFragmentManager();
				FragmentTransaction trans = manager.beginTransaction();
				trans.remove( (Fragment)object );
				trans.commit();
			}
		}
	}

	/**
	 * One listener serves all four controls, dispatching on the identity of the clicked view.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			if( v == mIbtnBack )
			{
				finish();
			}
			else if( v == mIbtnSearch )
			{
				LessonSearchActivity.showLessonSearchActivity( mContext );
			}
			else if( v == mIbtnFilter )
			{
				// Makes sure the current index exists in the adapter before reading its id; before
				// categories arrive the count is 0 and nothing is posted.
				if( mCategoryPagerAdapter.getCount() > mViewPager.getCurrentItem() )
				{
					ShowPriceFilterEvent event = new ShowPriceFilterEvent();
					event.setThirdClassId( mCategoryPagerAdapter.getClassInfo( mViewPager.getCurrentItem() ).getClassId() );
					EventBus.getDefault().post( event );
					MobclickAgent.onEvent( mContext, "course_class_filter" );
				}
			}
			else if( v == mIvArrow )
			{
				showCategoryPopupWindow();
				MobclickAgent.onEvent( mContext, "course_class_change" );
			}
		}
	};

	private void showCategoryPopupWindow()
	{
		// Closes any popup already open so at most one is shown.
		dismisPopupWindow();
		View contentView = LayoutInflater.from( mContext ).inflate( R.layout.layout_category_popup_window, null );
		contentView.findViewById( R.id.iv_arrow ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				dismisPopupWindow();
			}
		} );
		contentView.findViewById( R.id.llyt_cancel ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				dismisPopupWindow();
			}
		} );
		LinearLayout grid = (LinearLayout)contentView.findViewById( R.id.llyt_category );

		// four categories per row
		for( int i = 0; i < ( ( mCategoryPagerAdapter.getCount() + 3 ) / 4 ); i++ )
		{
			// The outer bound (count + 3) / 4 rounds up: 9 entries give 3 rows holding 4, 4 and 1,
			// with the inner loop stopping at the count.
			LinearLayout row = new LinearLayout( mContext );
			row.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
			for( int j = i * 4; j < ( i * 4 + 4 ) && j < mCategoryPagerAdapter.getCount(); j++ )
			{
				final ClassInfo classInfo = mCategoryPagerAdapter.getClassInfo( j );

				final TextView textView = new TextView( mContext );
				// Each cell is a quarter of the screen width minus 40dp, e.g. if dip2px(40)
				// returns 120 on a 1080 px screen, each cell is 240 px wide, plus a right and
				// bottom margin.
				LayoutParams params = new LayoutParams( ( UIUtils.getScreenWidth() - UIUtils.dip2px( 40 ) ) / 4, LayoutParams.WRAP_CONTENT );
				params.setMargins( 0, 0, (int)UIUtils.getDimension( R.dimen.margin ), (int)UIUtils.getDimension( R.dimen.margin ) );
				textView.setLayoutParams( params );
				textView.setGravity( Gravity.CENTER );
				textView.setBackgroundResource( R.drawable.ic_btn_price );
				textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14 );
				textView.setTextColor( ContextCompat.getColorStateList( mContext, R.color.color_category ) );
				textView.setText( classInfo.getClassName() );
				// Only the cell for the pager's current page starts selected, which also lets its
				// click handler skip re-selecting it.
				if( j == mViewPager.getCurrentItem() )
				{
					textView.setSelected( true );
				}
				final int position = j;
				textView.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						// Tapping the already selected cell only closes the popup; any other cell
						// moves the pager first.
						if( !textView.isSelected() )
						{
							mViewPager.setCurrentItem( position );
						}
						dismisPopupWindow();
					}
				} );
				row.addView( textView );
			}
			grid.addView( row );
		}

		// Focusable and outside-touchable, and given a background so that touches outside the
		// content can dismiss it.
		mPopupWindow = new PopupWindow( contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true );
		mPopupWindow.setOutsideTouchable( true );
		mPopupWindow.setBackgroundDrawable( new BitmapDrawable() );
		// Dropped down beneath the toolbar view so the grid opens under the title bar.
		mPopupWindow.showAsDropDown( mContext.findViewById( R.id.rlyt_toolbar ) );
	}

	private void dismisPopupWindow()
	{
		// Can be called when no popup has been created yet or it is already closed.
		if( mPopupWindow != null && mPopupWindow.isShowing() )
		{
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Gson target for the category response, filled by matching field names to JSON keys; only
	 * resultInfo, subClassInfo and the list chosen by mSubCategoryId are read.
	 */
	class Result
	{
		ResultInfo resultInfo;
		ClassInfo subClassInfo;
		List<ClassInfo> secondLevelClassList;
		List<ClassInfo> thirdLevelClassList;
		
		public List<ClassInfo> getSecondLevelClassList()
		{
			return secondLevelClassList;
		}

		public void setSecondLevelClassList( List<ClassInfo> secondLevelClassList )
		{
			this.secondLevelClassList = secondLevelClassList;
		}

		public ClassInfo getSubClassInfo()
		{
			return subClassInfo;
		}

		public void setSubClassInfo( ClassInfo subClassInfo )
		{
			this.subClassInfo = subClassInfo;
		}

		public ResultInfo getResultInfo()
		{
			return resultInfo;
		}

		public void setResultInfo( ResultInfo resultInfo )
		{
			this.resultInfo = resultInfo;
		}
		
		public List<ClassInfo> getThirdLevelClassList()
		{
			return thirdLevelClassList;
		}

		public void setThirdLevelClassList( List<ClassInfo> thirdLevelClassList )
		{
			this.thirdLevelClassList = thirdLevelClassList;
		}
	}
}
