/*
 * Stand-in for the statistics SDK's device helper, which no package registry serves.
 */
package com.gau.go.gostaticsdk.utiltool;

import android.content.Context;

public class Machine {
    private Machine() {
    }

    /**
     * The language of the configured locale, e.g. "en".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
