// Stand-in for the ad SDK's initialisation status (the ad service is not rebuilt here).
package l2;

public class InitStatus {
}
