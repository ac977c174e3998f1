package com.example.pretz.clock2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as its host: mvn test -Dtest=RunClock. Lets the clock tick,
 * prints what textView_time shows after each tick and writes the screen to target/clock.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunClock {
    @Test
    public void run() throws Exception {
        Screen screen = new Screen();
        TextView time = (TextView) screen.activity.findViewById(R.id.textView_time);
        // Each tick sleeps 1.1 s, so this loop runs for about 5.5 s.
        for (int i = 0; i < 5; i++) {
            screen.tick();
            System.out.print(time.getText());
        }
        // The views are drawn over the surface as a phone composes them; the decor view would
        // paint the window background over the surface.
        Bitmap views = Bitmap.createBitmap(screen.bitmap.getWidth(), screen.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        screen.activity.findViewById(android.R.id.content).draw(new Canvas(views));
        // The copy is mutable because a Canvas needs that, and it leaves the surface bitmap as the
        // clock drew it.
        Bitmap picture = screen.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(picture).drawBitmap(views, 0, 0, null);
        // The path is relative to the working directory, and target must already exist, as it does
        // under Maven.
        try (FileOutputStream out = new FileOutputStream("target/clock.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/clock.png");
    }
}
