/*
 * Registers one back camera, builds the chosen activity with an intent made from system
 * properties, runs it to the resumed state, then prints the visible view tree depth first with
 * resource names and texts.
 */
package com.jalnorio.splitpic.newproject;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the app's screen named by -Dlaunch (CameraActivity by default) under Robolectric, the
 * host here, and prints what is on screen. -Dextra.NAME=VALUE becomes the intent extra NAME.
 * Run: mvn -B test -Dtest=Launch -Dlaunch=LayoutActivity -Dextra.style=LAYOUT_STYLE_QUAD
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // CameraActivity finishes when no camera is registered, so one back camera at index 0 is
        // added before any screen starts.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        // An unknown name throws ClassNotFoundException, and a class that is not an Activity fails
        // in asSubclass with ClassCastException.
        Class<? extends Activity> screen = Class.forName("com.jalnorio.splitpic.newproject.ui.activities."
                + System.getProperty("launch", "CameraActivity")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Every extra.* property becomes a string extra, so -Dextra.style=X puts "style" = "X";
        // screens reading other extra types see nothing.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring("extra.".length()), System.getProperty(key));
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // A screen that called finish during setup, such as one with no camera, is marked "
        // (finished)".
        System.out.println(screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + " shows:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped with their whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Only positive ids with a nonzero top byte, the package part of a resource id, are looked
        // up; generated ids print no name instead of failing the lookup.
        String id = view.getId() > 0 && view.getId() >>> 24 != 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
