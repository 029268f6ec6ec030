// Stand-in for the auth SDK's event log (com.alipay.sdk.app.statistic.a): keeps each event as
// "type,name,detail"; tests read them with events().
package com.alipay.sdk.app.statistic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a {
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void a(String type, String name, String detail) {
        EVENTS.add(type + "," + name + "," + detail);
    }

    /** Every logged event, in order (the live synchronized list). */
    public static List<String> events() {
        return EVENTS;
    }
}
