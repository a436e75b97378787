// Stand-in for the Fabric SDK class Fabric: Fabric is shut down and not served to this build;
// this keeps the kits it is given in memory.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {

    private static final List<Kit> KITS = Collections.synchronizedList(new ArrayList<Kit>());
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        KITS.addAll(Arrays.asList(kits));
        return INSTANCE;
    }
}
