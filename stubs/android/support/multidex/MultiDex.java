/*
 * Stand-in for android.support.multidex.MultiDex (multidex, not served by any registry): the VMs
 * this runs on load every dex file themselves, so install has nothing to do.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
