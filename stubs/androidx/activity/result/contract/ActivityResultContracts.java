// Stand-in for androidx.activity.result.contract.ActivityResultContracts (not served here):
// only StartActivityForResult, whose input is the Intent to start.
package androidx.activity.result.contract;

public final class ActivityResultContracts {
    public static final class StartActivityForResult {
    }
}
