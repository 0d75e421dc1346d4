/*
 * Registers the BLE channel with Flutter, either through the legacy registrar or through the
 * embedding lifecycle callbacks. Engine attach creates a ChannelHandler on the application
 * context. Activity attach then hands it the activity along with registrars for permission and
 * activity-result listeners. Activity detach, including detach for configuration changes, only
 * detaches the activity. Engine detach releases the handler and drops it. The handler must exist
 * before an activity is bound, because bindActivity does nothing while channelHandler is null.
 */
package com.lorvoza.bcl_ble_flutter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterBlePlugin implements FlutterPlugin, ActivityAware {

    private ChannelHandler channelHandler;

    /**
     * Binds the activity only when registrar.activeContext() returns an Activity.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        FlutterBlePlugin plugin = new FlutterBlePlugin();
        plugin.setupChannel(registrar.context(), registrar.messenger());
        if (registrar.activeContext() instanceof Activity) {

            // Method references to the registrar adapt its listener-registration methods to the
            // two PermissionHelper registrar interfaces.
            plugin.bindActivity(registrar.activity(), registrar::addRequestPermissionsResultListener,
                    registrar::addActivityResultListener);
        }
    }

    private void setupChannel(Context context, BinaryMessenger messenger) {
        channelHandler = new ChannelHandler(context, messenger);
    }

    private void bindActivity(Activity activity, PermissionHelper.PermissionListenerRegistrar permissionRegistrar, PermissionHelper.ActivityResultRegistrar activityResultRegistrar) {
        if (channelHandler != null) {
            channelHandler.attachActivity(activity, permissionRegistrar, activityResultRegistrar);
        }
    }

    /**
     * Requires a prior setupChannel; once the handler is released and nulled, later activity
     * callbacks skip it through their null checks.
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

        bindActivity(binding.getActivity(), binding::addRequestPermissionsResultListener,
                binding::addActivityResultListener);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

        setupChannel(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivity() {

        detachActivity();
    }

    /**
     * A configuration change is handled like a full detach; the matching reattach runs the normal
     * attach path with the new binding.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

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
