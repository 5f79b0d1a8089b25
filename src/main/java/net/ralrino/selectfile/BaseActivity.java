/*
 * Gives activities one permission request that ends in one of two overridable hooks,
 * onPermsGranted or onPermsDenied. Below Android M the system is not asked and the granted hook
 * runs at once; from M on, the system's answer arrives in onRequestPermissionsResult and is
 * reduced to one hook call.
 */
package net.ralrino.selectfile;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * Base Activity
 */
public abstract class BaseActivity extends Activity {

    protected void requestPerms(int requestCode, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, perms, requestCode);
        }
    }

    protected void onPermsGranted(int requestCode) {
    }

    protected void onPermsDenied(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denied entry makes the whole request denied. An empty result array skips the loop
        // and counts as granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermsDenied(requestCode);
                return;
            }
        }
        onPermsGranted(requestCode);
    }
}
