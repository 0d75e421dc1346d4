// Stand-in for the Flutter engine's FlutterPlugin interface and its binding.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final FlutterEngine engine;

        public FlutterPluginBinding(FlutterEngine engine) {
            this.engine = engine;
        }

        public FlutterEngine getFlutterEngine() {
            return engine;
        }

        /**
         * This returns the engine's own context, which FlutterActivity sets to the activity,
         * whereas Flutter gives plugins the application context.
         */
        public Context getApplicationContext() {
            return engine.getContext();
        }

        public BinaryMessenger getBinaryMessenger() {
            return engine.getDartExecutor();
        }
    }
}
