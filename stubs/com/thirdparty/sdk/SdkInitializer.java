// A plain stand-in for the third-party SDK's initializer, not the real SDK: it does nothing.
package com.thirdparty.sdk;

import android.content.Context;

public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Context context) {
    }
}
