/*
 * Two unrelated helpers: one detects whether the device is in television UI mode, the other copies
 * the items of a list that pass a test.
 */
package com.welvinia.channelapp;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Util {
    public static boolean isTV(Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Only the television mode type counts; desk, car or normal modes all give false.
        return manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static <T> List<T> filterList(List<T> list, Predicate<T> predicate) {
        // A new list is returned each time, keeping input order; the input stays unchanged and an
        // empty input gives an empty result.
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
