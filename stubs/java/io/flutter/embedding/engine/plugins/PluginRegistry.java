// Stand-in for the Flutter engine's plugin registry: attaches plugins to the engine, and activity-aware
// ones to the activity.
package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final List<Object> plugins = new ArrayList<>();
    private ActivityPluginBinding activity;

    public PluginRegistry(FlutterEngine engine) {
        binding = new FlutterPlugin.FlutterPluginBinding(engine);
    }

    /**
     * A plugin added twice is kept and attached twice, whereas Flutter's registry skips a plugin
     * whose class is already registered.
     */
    public void add(Object plugin) {
        plugins.add(plugin);
        if (plugin instanceof FlutterPlugin) {
            ((FlutterPlugin) plugin).onAttachedToEngine(binding);
        }
        if (activity != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activity);
        }
    }

    public <T> T get(Class<T> type) {
        for (Object plugin : plugins) {
            if (type.isInstance(plugin)) {
                return type.cast(plugin);
            }
        }
        return null;
    }

    public void attachToActivity(ActivityPluginBinding activity) {
        this.activity = activity;
        for (Object plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activity);
            }
        }
    }

    public void detachFromActivity() {
        for (Object plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activity = null;
    }

    /**
     * Activity-aware plugins get no onDetachedFromActivity here, whereas Flutter detaches them
     * from the activity before the engine.
     */
    public void removeAll() {
        for (Object plugin : plugins) {
            if (plugin instanceof FlutterPlugin) {
                ((FlutterPlugin) plugin).onDetachedFromEngine(binding);
            }
        }
        plugins.clear();
    }
}
