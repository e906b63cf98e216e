// Stand-in for the Mobclix ad SDK, which can't be had here: it lets the activities run and shows no ad.
package com.mobclix.android.sdk;

import android.app.Activity;

public class Mobclix {
    public static void onCreate(Activity activity) {
    }
}
