// Stand-in for Flutter's activity: it creates the engine, registers the plugins through
// GeneratedPluginRegistrant as Flutter does, attaches them to itself, and hands permission and
// activity results to the plugins' listeners. No Flutter view is shown.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import c.a.d.a.d_2;
import c.a.d.a.o;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.List;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private final List<o.e_2> permissionListeners = new ArrayList<>();
    private final List<o.a_2> activityResultListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, flutterEngine);
        } catch (ReflectiveOperationException e) {
            Log.e("FlutterActivity", "plugins not registered", e);
        }
        flutterEngine.getPlugins().attachToActivity(new ActivityPluginBinding(this));
    }

    @Override
    protected void onDestroy() {
        flutterEngine.getPlugins().detachFromActivity();
        flutterEngine.destroy();
        super.onDestroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** A registrar of the old plugin API, bound to this activity. */
    public o.d_2 registrarFor(String pluginKey) {
        return new o.d_2() {
            @Override
            public Context d() {
                return getApplicationContext();
            }

            @Override
            public d_2 n() {
                return flutterEngine.k();
            }

            @Override
            public Context j() {
                return FlutterActivity.this;
            }

            @Override
            public Activity h() {
                return FlutterActivity.this;
            }

            @Override
            public o.d_2 a(o.e_2 listener) {
                addPermissionListener(listener);
                return this;
            }

            @Override
            public o.d_2 b(o.a_2 listener) {
                addActivityResultListener(listener);
                return this;
            }
        };
    }

    public void addPermissionListener(o.e_2 listener) {
        permissionListeners.add(listener);
    }

    public void addActivityResultListener(o.a_2 listener) {
        activityResultListeners.add(listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (o.e_2 listener : new ArrayList<>(permissionListeners)) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (o.a_2 listener : new ArrayList<>(activityResultListeners)) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }
}
