/*
 * Reads the default display's width in pixels from the WindowManager at construction and keeps it
 * in a public field.
 */
package app.stock;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {
    public float screenWidth;

    public ScreenMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // A snapshot in physical pixels for the orientation at construction time; it is not
        // updated afterwards.
        this.screenWidth = displayMetrics.widthPixels;
    }
}
