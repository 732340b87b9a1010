/*
 * Holds one deprecated method that throws IllegalStateException on every call. It never reads the
 * context, editor or string, so nothing is written.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RecentlyNonNull;

public class WorldReadablePrefs {
    @Deprecated
    public static void rejectWorldReadable(@RecentlyNonNull Context context, @RecentlyNonNull SharedPreferences.Editor editor, @RecentlyNonNull String str) {
        throw new IllegalStateException("world-readable shared preferences should only be used by apk");
    }
}
