// Stand-in for the Flutter engine's ActivityPluginBinding: the activity, and its permission-result (a)
// and activity-result (b) listeners.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import c.a.d.a.o;
import io.flutter.embedding.android.FlutterActivity;

public class ActivityPluginBinding {
    private final FlutterActivity activity;

    public ActivityPluginBinding(FlutterActivity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void a(o.e_2 listener) {
        activity.addPermissionListener(listener);
    }

    public void b(o.a_2 listener) {
        activity.addActivityResultListener(listener);
    }
}
