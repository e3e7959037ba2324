/*
 * Starts the app as the launcher would and records its first screen. It prints where the API
 * server listens and which activity opened, then draws the window into a bitmap of the window's
 * size and saves it as a PNG.
 */
package com.nortebex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The program's start (README): the API server replacement, then the app from its manifest; the first screen goes to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity first = TestApp.launch();
        System.out.println("API server replacement on " + TestApp.server().url() + "; first screen: " + first.getClass().getName());
        View root = first.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view renders the whole window, and native graphics mode gives it real
        // pixels.
        root.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
