package app.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

public final class CrashUtils {
    /**
     * Any exception from the h_2.h checks is logged, not thrown, and the result is false on every
     * path.
     */
    public static boolean addExceptionToDropBox(@RecentlyNonNull Context context, @RecentlyNonNull Throwable throwable) {
        try {
            com.google.android.gms.common.internal.h_2.h(context);
            com.google.android.gms.common.internal.h_2.h(throwable);
        } catch (Exception e) {
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
        }
        return false;
    }
}
