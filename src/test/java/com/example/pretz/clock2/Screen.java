package com.example.pretz.clock2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part, for the start (RunClock) and the tests: starts MainActivity as a phone would
 * and hands its SurfaceView the surface that a phone's screen gives and Robolectric's lacks, a
 * canvas over a bitmap of the display's size.
 */
class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
    /**
     * Field initialisers run in order and before the constructor, so callbacks is set when
     * create() runs.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    final Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
    /**
     * These are the callbacks kept by the holder of MainActivity's SurfaceView. This screen passes
     * itself to them as the holder.
     */
    final Set<SurfaceHolder.Callback> callbacks =
            shadowOf((SurfaceView) activity.findViewById(R.id.surface)).getFakeSurfaceHolder().getCallbacks();
    boolean destroyed;

    Screen() {
        create();
    }

    void create() {
        // It is cleared before the callbacks run, so a clock they start gets a canvas.
        destroyed = false;
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceCreated(this);
        }
    }

    /** Takes the surface away, as a phone does when the app goes to the background. */
    void destroy() {
        // It is set before the callbacks run, so lockCanvas returns null from then on, even within
        // them.
        destroyed = true;
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceDestroyed(this);
        }
    }

    /** Like a phone's holder, gives no canvas once the surface is destroyed. */
    @Override
    public Canvas lockCanvas() {
        // Every canvas draws onto the same display-sized bitmap, which the tests read.
        return destroyed ? null : new Canvas(bitmap);
    }

    /** Sleeps past the timer's 1000 ms period, then runs the ticks it posted to the main looper. */
    void tick() throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
