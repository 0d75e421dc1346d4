// Stand-in for the host's obfuscated NonNull annotation (androidx.annotation.NonNull).
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface h0 {
}
