package com.zallavia.app.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part and no more. Starts the API server stand-in, points the API host
 * setting at it, launches the manifest's launcher (Main), follows it to the screen it opens,
 * prints that screen's name and saves a picture of it to target/start.png. With
 * -Dstart.signedIn=true it starts signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        StartPath start = new StartPath();
        try {
            if (Boolean.getBoolean("start.signedIn")) {
                start.signIn();
            }
            start.launch(start.launcher(null));
            Intent opened = start.nextStarted();
            Activity screen = start.launch(opened);
            StartPath.await(() -> screen.getWindow().getDecorView().getWidth() > 0);
            System.out.println("Main opened " + StartPath.screen(opened));
            long settle = System.currentTimeMillis() + 2000; // the screen's first answers from the server
            StartPath.await(() -> System.currentTimeMillis() > settle);

            View root = screen.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + file.getAbsolutePath());
        } finally {
            start.stop();
        }
    }
}
