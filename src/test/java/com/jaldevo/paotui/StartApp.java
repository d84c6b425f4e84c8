/*
 * Runs the app as one Robolectric test: it starts the backend server, opens MainActivity, draws
 * the window into a PNG under target, then prints the texts on screen and stops the server.
 */
package com.jaldevo.paotui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevo.paotui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.RunnerServer;

/**
 * The app's start: Android is the host, and Robolectric stands for it here. Starts the backend stand-in,
 * opens MainActivity, saves a picture of the screen and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        RunnerServer server = RunnerServer.start();
        // setupActivity takes the activity through create, start, resume and visible, so its decor
        // view has been laid out and has a size for the bitmap below.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View view) {
        // The walk is depth-first in child order and enters every ViewGroup, but prints a TextView
        // only when isShown, which also needs every ancestor to be visible.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
