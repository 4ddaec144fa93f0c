/*
 * Carries an action string and an int payload for template pages; post builds one from both values
 * and sends it on the default EventBus, and ACTION_REFRESH is the one action named here.
 */
package com.obletec.cmlearning.event;

import android.support.annotation.NonNull;

import de.greenrobot.event.EventBus;

public class TemplatePageEvent {

    public static String ACTION_REFRESH = "refresh";
    private String action;
    private int object;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getObject() {
        return object;
    }

    public void setObject(int object) {
        this.object = object;
    }

    /**
     * NonNull is only a lint hint; nothing here checks action at runtime.
     */
    public static void post(@NonNull String action, int object) {
        TemplatePageEvent templatePageEvent = new TemplatePageEvent();
        templatePageEvent.setAction(action);
        templatePageEvent.setObject(object);
        EventBus.getDefault().post(templatePageEvent);
    }
}
