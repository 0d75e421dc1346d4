/*
 * Flutter plugin that answers calls on the keyvoxbiz channel, wired either through the registrar
 * path or the engine attach/detach lifecycle. Both paths send calls to onMethodCall, which replies
 * with the Android release string.
 */
package io.lorvoza.keyvox.keyvoxbiz;

import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class KeyvoxBizPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set only by onAttachedToEngine, so onDetachedFromEngine must follow an attach.
     */
    private MethodChannel channel;

    /**
     * Registrar path: builds its own channel and plugin instance and leaves the field unset.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "keyvoxbiz");
        channel.setMethodCallHandler(new KeyvoxBizPlugin());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "keyvoxbiz");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // On release 13 this replies "Android 13"; any other method name gets notImplemented.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            result.notImplemented();
        }
    }
}
