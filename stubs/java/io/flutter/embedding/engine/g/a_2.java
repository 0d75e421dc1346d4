// Stand-in for the Flutter engine's obfuscated FlutterPlugin interface and its binding.
package io.flutter.embedding.engine.g;

import io.flutter.embedding.engine.FlutterEngine;

public interface a_2 {
    void onAttachedToEngine(b_2 binding);

    void onDetachedFromEngine(b_2 binding);

    class b_2 {
        private final FlutterEngine engine;

        public b_2(FlutterEngine engine) {
            this.engine = engine;
        }

        public FlutterEngine d() {
            return engine;
        }
    }
}
