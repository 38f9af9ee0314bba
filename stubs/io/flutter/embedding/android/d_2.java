// Stand-in for the Flutter engine's activity: creates the engine stand-in and hands it to D.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

public class d_2 extends Activity {
    private a_2 flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new a_2();
        D(flutterEngine);
    }

    /** Called with the engine once the activity is created. */
    public void D(a_2 flutterEngine) {
    }

    public a_2 getFlutterEngine() {
        return flutterEngine;
    }
}
