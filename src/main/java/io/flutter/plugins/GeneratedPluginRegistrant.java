/*
 * Adds one new instance of each of four plugins to the engine's plugin registry, in the listed
 * order. Among them are the BLE lock plugin and the web3 wallet plugin.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the plugins with the engine, as Flutter generates it.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new io.lorvoza.keyvox.keyvox_base.KeyvoxBasePlugin());
    flutterEngine.getPlugins().add(new io.lorvoza.keyvox.keyvoxbiz.KeyvoxBizPlugin());
    flutterEngine.getPlugins().add(new com.lorvoza.bcl_ble_flutter.FlutterBlePlugin());
    flutterEngine.getPlugins().add(new com.lorvoza.bcl_web3_flutter.FlutterWeb3Plugin());
  }
}
