// Stand-in for the ad and analytics manager of an ad service, which is not rebuilt here: the
// screens' lifecycle calls do nothing and no ad shows.
package ads;

import android.content.Context;

public class AdManager {
    public AdManager(Context context) {
    }

    public void init() {
    }

    public void load() {
    }

    public void loadAd() {
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public void release() {
    }
}
