/*
 * Plays the user at the system prompts. Each run empties the queue of activities started for a
 * result on the shadow activity and answers every permission or Bluetooth request found there,
 * using the current values of the two flags. Launcher sets those flags from answer lines, and
 * DartSide runs this while each call waits. A permission answer also grants the permissions in the
 * shadow application, and a Bluetooth yes switches the simulated Bluetooth on, so later checks see
 * the new state.
 */
package io.lorvoza.kiw.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import io.lorvoza.kiw.sim.SimulatedLock;

import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The user at the system prompts: answers each permission prompt and Bluetooth prompt that the app
 * opens, yes or no as set, the way the system hands the answer back. Run it while the app waits.
 */
public class Prompts implements Runnable {
    private final Activity activity;
    public boolean grantPermissions = true;
    public boolean enableBluetooth = true;

    public Prompts(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        // This loops until the queue is empty, so several prompts opened during one wait are all
        // answered in this run.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            Intent prompt = started.intent;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.getAction())) {
                String[] permissions = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] grants = new int[permissions.length];
                // Every requested permission gets the same answer, which makes PermissionHelper's
                // check come out all true or all false.
                Arrays.fill(grants, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (grantPermissions) {
                    // Without this grant, activity.checkSelfPermission would keep reporting the
                    // permissions missing, and the next request would prompt again.
                    shadowOf(activity.getApplication()).grantPermissions(permissions);
                }
                // The reply carries the names and results in the extras under which the system
                // returns a permission request's answer to the activity.
                shadow.receiveResult(prompt, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
            } else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(prompt.getAction())) {
                if (enableBluetooth) {
                    // Bluetooth is switched on before the result arrives, so code reacting to
                    // RESULT_OK already finds it enabled.
                    SimulatedLock.bluetooth(true);
                }
                shadow.receiveResult(prompt, enableBluetooth ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
        }
    }
}
