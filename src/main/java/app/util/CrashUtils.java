package app.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import java.util.Objects;

public final class CrashUtils {
    /**
     * Any exception from the not-null checks is logged, not thrown, and the result is false on
     * every path.
     */
    public static boolean addExceptionToDropBox(@RecentlyNonNull Context context, @RecentlyNonNull Throwable throwable) {
        try {
            Objects.requireNonNull(context);
            Objects.requireNonNull(throwable);
        } catch (Exception e) {
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
        }
        return false;
    }
}
