// Stand-in for the Flutter engine's FlutterPlugin interface and its binding (a() context, b() messenger).
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import c.a.d.a.d_2;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.g.a_2;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding extends a_2.b_2 {
        public FlutterPluginBinding(FlutterEngine engine) {
            super(engine);
        }

        public Context a() {
            return d().getContext();
        }

        public d_2 b() {
            return d().k();
        }
    }
}
