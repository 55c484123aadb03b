/*
 * Configures Core with a splash image, root directory name, context and database encryption when
 * the activity is created, then calls Core.init.
 */
package com.nd.mobile;

import android.app.Activity;
import android.os.Bundle;

import es.raldetec.amplus.core.Core;

public class MainActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Core.setSplashResource(getResources(), R.drawable.splash);
        Core.setRootDirectoryName("nd");
        Core.setContext(this);
        Core.setDbEncrypted(true);
        // Called after all the setters above, so they have already run when init starts.
        Core.init(this);
    }
}
