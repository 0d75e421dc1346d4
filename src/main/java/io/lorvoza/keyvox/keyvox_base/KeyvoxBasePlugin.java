package io.lorvoza.keyvox.keyvox_base;

import androidx.annotation.h0;

import c.a.d.a.l;
import c.a.d.a.m;
import c.a.d.a.o;

public class KeyvoxBasePlugin implements io.flutter.embedding.engine.g.a_2 , m.c_2 {
    private m channel;

    /**
     * The channel here is local; only onAttachedToEngine sets the field.
     */
    public static void registerWith(o.d_2 registrar) {
        m channel = new m(registrar.n(), "keyvox_base");
        channel.f(new KeyvoxBasePlugin());
    }

    @Override
    public void onAttachedToEngine(@h0 io.flutter.embedding.engine.g.a_2.b_2 binding) {
        channel = new m(binding.d().k(), "keyvox_base");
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
            result.b("Android " + android.os.Build.VERSION.RELEASE);
        } else {
            result.c();
        }
    }
}
