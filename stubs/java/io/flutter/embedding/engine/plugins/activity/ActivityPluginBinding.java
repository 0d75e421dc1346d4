// Stand-in for the Flutter engine's ActivityPluginBinding: the activity, and its permission-result and
// activity-result listeners.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.PluginRegistry;

/**
 * In this stub it is a class built around one activity, whereas Flutter declares
 * ActivityPluginBinding as an interface.
 */
public class ActivityPluginBinding {
    private final FlutterActivity activity;

    public ActivityPluginBinding(FlutterActivity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        activity.addRequestPermissionsResultListener(listener);
    }

    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        activity.addActivityResultListener(listener);
    }
}
