// Stand-in for Flutter's application class, which adds nothing that this app uses.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
