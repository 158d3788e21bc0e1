// Stand-in for the engine's Java layer (not the real engine): loads the game's native library,
// which this build does not have, so the load only says so.
package org.norvanex.lib;

import android.util.Log;

public class SharedLoader {
    public static void load() {
        Log.i("SharedLoader", "no native game library in this build");
    }
}
