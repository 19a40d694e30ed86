package base;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * The editor's base activity; it asks for runtime permissions, explaining them first where
 * Android says a rationale should be shown.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Asks for a permission; the answer reaches onRequestPermissionsResult with the request code.
     * Where a rationale should be shown, a dialog shows it and its OK asks.
     */
    public void requestPermission(final String permission, String rationale, final int requestCode) {
        // This is false before the first request and after the user has refused for good. In those
        // cases the system request is made at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK asks for the permission. Dismissing the dialog sends no
                            // request, so no result arrives.
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
