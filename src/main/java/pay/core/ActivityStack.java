/*
 * A process-wide singleton list of screens. Screens add or push themselves and remove or pop
 * themselves, and the top is the last one added. The finish methods close screens and drop them
 * from the list. Every access to the list goes through synchronized methods of the single
 * instance.
 */
package pay.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The sign-in SDK's screens that are open, oldest first. */
public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public void push(Activity activity) {
        add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public void pop(Activity activity) {
        remove(activity);
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized void finishAllActivities() {
        // Loops over a copy, so a remove made while finishing cannot disturb the iteration; the
        // list is then cleared whatever finish did.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public synchronized void finishTopActivity() {
        Activity top = getTopActivity();
        if (top != null) {
            top.finish();
            // Removed right after finishing, so a later pop by the same activity finds nothing and
            // changes nothing.
            activities.remove(top);
        }
    }
}
