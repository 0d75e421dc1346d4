package com.lorvoza.bcl_ble_flutter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * Turns Bluetooth on: asks the user through the bound activity, and answers from the activity
 * result that the registered listener receives.
 */
public class BluetoothHelper {

    private static final int REQUEST_CODE = 7302;

    private final Activity activity;
    private EnableCallback pending;

    public BluetoothHelper(Activity activity, PermissionHelper.ActivityResultRegistrar registrar) {
        this.activity = activity;
        registrar.register((requestCode, resultCode, data) -> {
            if (requestCode != REQUEST_CODE || pending == null) {
                return false;
            }
            EnableCallback callback = pending;
            pending = null;
            callback.onResult(resultCode == Activity.RESULT_OK);
            return true;
        });
    }

    /**
     * Answers true at once when Bluetooth is on, and false when the device has none.
     */
    public void enable(EnableCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.isEnabled()) {
            callback.onResult(adapter != null);
            return;
        }
        pending = callback;
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE);
    }

    public interface EnableCallback {
        void onResult(boolean value);
    }
}
