/*
 * Forwards activity lifecycle events to the PageTracker singleton. onActivityResumed reports a
 * page entry and onActivityPaused a page exit, so each foreground period of an activity becomes
 * one enter/exit pair. The other callbacks do nothing.
 */
package com.zendarel.uem.comm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zendarel.uem.statistics.page.PageTracker;

/**
 * Records the page flow from API 14 on: each resumed activity enters a page, each paused one
 * leaves it.
 */
final class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityResumed(Activity activity) {
		PageTracker.getInstance(activity.getApplicationContext()).onPageEnter(activity, null);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Pausing, not stopping, ends the page, so a partly covering activity on top already
		// closes the page below it.
		PageTracker.getInstance(activity.getApplicationContext()).onPageExit(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
