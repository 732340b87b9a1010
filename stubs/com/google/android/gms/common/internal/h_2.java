// Stand-in for the GMS not-null check that app.util calls.
package com.google.android.gms.common.internal;

public final class h_2 {
    public static <T> T h(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
