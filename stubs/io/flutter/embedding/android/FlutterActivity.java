/*
 * Stand-in for the Flutter embedding's FlutterActivity: onCreate switches from the launch theme to
 * the NormalTheme named in the manifest, builds a FlutterEngine and hands it to
 * configureFlutterEngine. Nothing is rendered.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            int normalTheme = info.metaData == null ? 0 : info.metaData.getInt("io.flutter.embedding.android.NormalTheme");
            if (normalTheme != 0) {
                setTheme(normalTheme);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
