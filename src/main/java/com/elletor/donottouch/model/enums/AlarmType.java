/*
 * Pairs each alarm type with an integer code and fills a lookup map at class load, so get(int) can
 * map a code back to its type; NEW uses 99.
 */
package com.elletor.donottouch.model.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AlarmType {
    DEFAULT(0), RINGTONE(1), NOTIFICATION(2), NEW(99), CUSTOM(3);

    int value;

    private static final Map<Integer, AlarmType> lookup = new HashMap<Integer, AlarmType>();

    static {
        for (AlarmType s : EnumSet.allOf(AlarmType.class))
            lookup.put(s.getValue(), s);
    }

    private AlarmType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown code, such as 4, gives null.
     */
    public static AlarmType get(int code) {
        return lookup.get(code);
    }
}
