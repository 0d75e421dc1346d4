package com.lorvoza.bcl_ble_flutter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import c.a.d.a.d_2;
import c.a.d.a.o;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Works with both registration paths. The channel handler is built first, and the activity is
 * bound to it afterwards.
 */
public class FlutterBlePlugin implements FlutterPlugin, ActivityAware {

    private ChannelHandler channelHandler;

    /**
     * Binds the activity only when registrar.j() returns an Activity.
     */
    public static void registerWith(o.d_2 registrar) {
        FlutterBlePlugin plugin = new FlutterBlePlugin();
        plugin.setupChannel(registrar.d(), registrar.n());
        if (registrar.j() instanceof Activity) {

            plugin.bindActivity(registrar.h(), registrar::a, registrar::b);
        }
    }

    private void setupChannel(Context context, d_2 messenger) {
        channelHandler = new ChannelHandler(context, messenger);
    }

    private void bindActivity(Activity activity, PermissionHelper.PermissionListenerRegistrar listener, PermissionHelper.ActivityResultRegistrar onTapCallback) {
        // Does nothing if the channel has not been set up.
        if (channelHandler != null) {
            channelHandler.attachActivity(activity, listener, onTapCallback);
        }
    }

    /**
     * Assumes setupChannel ran. Afterwards, activity binds do nothing.
     */
    private void teardown() {
        channelHandler.release();
        channelHandler = null;
    }

    private void detachActivity() {
        if (channelHandler != null) {
            channelHandler.detachActivity();
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {

        bindActivity(binding.getActivity(), binding::a, binding::b);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

        setupChannel(binding.a(), binding.b());
    }

    @Override
    public void onDetachedFromActivity() {

        detachActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

        // Config-change detach and reattach reuse the normal paths, so the handler is rebound to
        // the recreated activity.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

        teardown();

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

        onAttachedToActivity(binding);
    }
}
