// Stand-in for androidx.appcompat.app.AppCompatActivity (not served here): a plain Activity whose
// registerForActivityResult starts the activity for a result and hands the result to the callback.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends Activity {
    private final List<ActivityResultCallback<ActivityResult>> callbacks = new ArrayList<>();

    /**
     * Unlike AndroidX, which throws when this is called after the activity is STARTED, this stub
     * accepts registration at any time.
     */
    public ActivityResultLauncher<Intent> registerForActivityResult(
            ActivityResultContracts.StartActivityForResult contract,
            ActivityResultCallback<ActivityResult> callback) {
        final int requestCode = callbacks.size() + 1;
        callbacks.add(callback);
        return new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent input) {
                startActivityForResult(input, requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 1 && requestCode <= callbacks.size()) {
            callbacks.get(requestCode - 1).onActivityResult(new ActivityResult(resultCode, data));
        }
    }
}
