/*
 * Base activity that asks for a Permission's runtime permissions and reports the outcome to its
 * callback. The Permission is kept in a field so the system's later answer can be matched to it by
 * request code.
 */
package dorlevo.colorflashlight.simplifypermissions;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import dorlevo.colorflashlight.Activity.SettingActivity;

/**
 * Asks for a Permission's runtime permissions and tells its callback the answer.
 */
public class MarshmallowSupportActivity extends AppCompatActivity {

    private Permission permission;

    /**
     * Calls onPermissionGranted at once when every permission is already granted; otherwise asks
     * for them, and onRequestPermissionsResult tells the callback.
     */
    public void requestAppPermissions(Permission permission) {
        this.permission = permission;
        // Already granted: the callback runs at once and no dialog is shown.
        if (SettingActivity.hasPermissions(this, permission.permissions)) {
            permission.callback.onPermissionGranted(permission.requestCode);
        } else {
            ActivityCompat.requestPermissions(this, permission.permissions, permission.requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers under another request code, or arriving before any request, are ignored.
        if (permission == null || requestCode != permission.requestCode) {
            return;
        }
        // The first refused permission decides: if it may still be asked for, the callback hears a
        // denial, otherwise that access was removed. An empty grantResults skips the loop and is
        // reported as granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    permission.callback.onPermissionDenied(requestCode);
                } else {
                    permission.callback.onPermissionAccessRemoved(requestCode);
                }
                return;
            }
        }
        permission.callback.onPermissionGranted(requestCode);
    }
}
