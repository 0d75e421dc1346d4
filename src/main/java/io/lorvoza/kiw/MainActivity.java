/*
 * Flutter host activity whose behaviour all comes from FlutterActivity.
 */
package io.lorvoza.kiw;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {
}
