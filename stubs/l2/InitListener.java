// Stand-in for the ad SDK's initialisation listener (the ad service is not rebuilt here).
package l2;

public interface InitListener {
    void onInitialized(InitStatus status);
}
