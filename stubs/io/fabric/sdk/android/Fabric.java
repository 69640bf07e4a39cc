// Stand-in for the Fabric SDK: `with` keeps the kits it is given, reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Object[] kits = new Object[0];

    public static void with(Context context, Object... kits) { Fabric.kits = kits; }
    public static Object[] getKits() { return kits; }
}
