/*
 * Starts the main screen, waits for the playlist and the lyric image, and lets delayed work run
 * for a second. It then prints every visible text and renders the window to target/screen.png.
 * Native graphics mode makes the drawing produce real pixels.
 */
package com.velnelor.xinyu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Harness {

    @Test
    public void start() throws Exception {
        View screen = startMain().getWindow().getDecorView();
        final ImageView ad = (ImageView) screen.findViewById(R.id.imgLyricImg);
        waitForRows(20);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ad.getDrawable() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void print(View view) {
        // isShown also checks ancestors, so text inside hidden groups is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
