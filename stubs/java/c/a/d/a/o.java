// Stand-in for the Flutter engine's obfuscated PluginRegistry: the registrar of the old plugin API
// and the listeners for permission and activity results.
package c.a.d.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface o {
    /** Registrar: d() app context, n() messenger, j() active context, h() activity. */
    interface d_2 {
        Context d();

        c.a.d.a.d_2 n();

        Context j();

        Activity h();

        d_2 a(e_2 listener);

        d_2 b(a_2 listener);
    }

    interface e_2 {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface a_2 {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
