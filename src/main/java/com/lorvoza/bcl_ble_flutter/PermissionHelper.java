/*
 * Asks once for whichever permissions from a fixed list are still missing. request sends them to
 * the activity under REQUEST_CODE and keeps the callback as pending. The listener given to the
 * registrar in the constructor answers that callback when the result comes back. One request can
 * be outstanding at a time.
 */
package com.lorvoza.bcl_ble_flutter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Asks for the Bluetooth and location permissions through the bound activity, and answers from the
 * permission result that the registered listener receives.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 7301;
    /**
     * The list is fixed when the class loads. From Android S on it is the Bluetooth scan and
     * connect permissions plus fine location; before that, fine and coarse location.
     */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Activity activity;
    private PermissionCallback pending;

    public PermissionHelper(Activity activity, PermissionListenerRegistrar registrar) {
        this.activity = activity;
        // Results under another request code, or with nothing pending, are passed over by
        // returning false, leaving them to other listeners.
        registrar.register((requestCode, permissions, grantResults) -> {
            if (requestCode != REQUEST_CODE || pending == null) {
                return false;
            }
            PermissionCallback callback = pending;
            // pending is cleared before the callback runs, so a new request made inside the
            // callback is not wiped out.
            pending = null;
            // An empty result means the request was cancelled.
            boolean granted = grantResults.length > 0;
            // All results must be granted: {GRANTED, DENIED} gives false.
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            callback.onResult(granted);
            return true;
        });
    }

    /**
     * Answers true at once when every permission is already granted.
     */
    public void request(PermissionCallback callback) {
        // Only the permissions not yet granted are requested, so a partly granted set prompts for
        // the rest alone.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true);
            return;
        }
        // A second request made before the answer replaces this callback, and the first caller is
        // never answered.
        pending = callback;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public interface PermissionCallback {
        void onResult(boolean value);
    }

    public interface PermissionListenerRegistrar {
        void register(PluginRegistry.RequestPermissionsResultListener listener);
    }

    public interface ActivityResultRegistrar {
        void register(PluginRegistry.ActivityResultListener listener);
    }
}
