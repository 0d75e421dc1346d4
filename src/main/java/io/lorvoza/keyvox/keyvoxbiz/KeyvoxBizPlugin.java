package io.lorvoza.keyvox.keyvoxbiz;

import android.os.Build;

import androidx.annotation.h0;

import c.a.d.a.l;
import c.a.d.a.m;
import c.a.d.a.o;

public class KeyvoxBizPlugin implements io.flutter.embedding.engine.g.a_2 , m.c_2 {
    private m channel;

    /**
     * The channel here is local; only onAttachedToEngine sets the field.
     */
    public static void registerWith(o.d_2 registrar) {
        m channel = new m(registrar.n(), "keyvoxbiz");
        channel.f(new KeyvoxBizPlugin());
    }

    @Override
    public void onAttachedToEngine(@h0 io.flutter.embedding.engine.g.a_2.b_2 binding) {
        channel = new m(binding.d().k(), "keyvoxbiz");
        channel.f(this);
    }

    @Override
    public void onDetachedFromEngine(@h0 io.flutter.embedding.engine.g.a_2.b_2 binding) {
        // Uses the field that onAttachedToEngine set.
        channel.f(null);
    }

    @Override
    public void onMethodCall(@h0 l call, @h0 m.d_2 result) {
        // Only "getPlatformVersion" gets the Android release string; every other name takes the
        // else branch.
        if (call.a.equals("getPlatformVersion")) {
            result.b("Android " + Build.VERSION.RELEASE);
        } else {
            result.c();
        }
    }
}
