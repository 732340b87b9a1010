// Stand-in for the ad SDK's entry point (the ad service is not rebuilt here): initialising
// reports success at once and loads nothing.
package g2;

import android.content.Context;

import l2.InitListener;
import l2.InitStatus;

public class AdsSdk {
    public static void initialize(Context context, InitListener listener) {
        listener.onInitialized(new InitStatus());
    }
}
