// Stand-in for the pay SDK's RecordEvent: an event of key/value fields; upload keeps it in a
// list that tests read back with uploaded().
package com.mellario.pay.sdk.normal.zimon.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecordEvent {
    private static final List<RecordEvent> UPLOADED = Collections.synchronizedList(new ArrayList<RecordEvent>());

    private final String type;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public RecordEvent(String type) {
        this.type = type;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public void upload(Context context) {
        UPLOADED.add(this);
    }

    public String getType() {
        return type;
    }

    public String get(String key) {
        return values.get(key);
    }

    /** Every uploaded event, in upload order (the live synchronized list). */
    public static List<RecordEvent> uploaded() {
        return UPLOADED;
    }
}
