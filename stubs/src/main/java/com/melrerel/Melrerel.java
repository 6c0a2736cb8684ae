// Stand-in for the Melrerel push and inbox SDK: Setup keeps the application context and the
// configuration and logs that it is set up. No push or inbox service is reached.
package com.melrerel;

import android.content.Context;
import android.util.Log;

public class Melrerel {

    /** What the app hands to Setup. */
    public interface Configuration {
    }

    private static Context sContext;
    private static Configuration sConfiguration;

    public static void Setup(Context context, Configuration configuration) {
        sContext = context.getApplicationContext();
        sConfiguration = configuration;
        Log.i("Melrerel", "Set up with " + configuration.getClass().getSimpleName());
    }
}
