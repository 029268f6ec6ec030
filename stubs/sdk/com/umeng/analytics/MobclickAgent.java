// Stand-in for the Umeng analytics SDK's MobclickAgent: every call of it and of UMGameAgent is
// kept, in order, in the shared list calls as "method(args)" (Context arguments left out).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {
    /** Every call to this class and to UMGameAgent, e.g. "startLevel(1)", "onEvent(buy, {item=sword})". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        calls.add("onEvent(" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        calls.add("onEvent(" + eventId + ", " + map + ")");
    }
}
