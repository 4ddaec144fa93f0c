/*
 * Records a custom event by building an EventRecord with up to ten string parameters and saving
 * its JSON under type 404 in UemDataStore. If anything throws, the event is dropped silently.
 */
package com.zendarel.uem.statistics.event;

import android.content.Context;

import com.zendarel.uem.statistics.event.model.EventParam;
import com.zendarel.uem.statistics.event.model.EventRecord;
import com.zendarel.uem.storage.UemDataStore;

import java.util.Map;

public final class EventAction {

    public static void onEvent(String eventId, Context context) {
        onEvent(eventId, null, context);
    }

    private static final int MAX_PARAM_COUNT = 10;

    public static void onEvent(String eventId, Map paramsMap, Context context) {
        try {
            EventRecord eventRecord = new EventRecord(eventId);

            if (null != paramsMap && paramsMap.size() > 0) {

                int paramCount = 0;

                for (Object aParamsMap : paramsMap.keySet()) {

                    String key = (String) aParamsMap;
                    // Keys and values are cast to String; a non-string entry throws and the whole
                    // event is discarded.
                    String value = (String) paramsMap.get(key);

                    paramCount++;
                    eventRecord.addParam(new EventParam(key, value));

                    // Stops after ten parameters; which ten depends on the map's iteration order.
                    if (paramCount >= MAX_PARAM_COUNT) break;
                }
            }

            EventManager.getInstance();
            UemDataStore.getInstance(context).save(404, eventRecord.toString());

        } catch (Exception e) {
        }
    }

}
