/*
 * Callback that receives a result as a key and a message string.
 */
package app.listener;

import androidx.annotation.RecentlyNonNull;

/**
 * Result listener
 */
public interface ResultListener {
    void onResult(@RecentlyNonNull String key, @RecentlyNonNull String message);
}
