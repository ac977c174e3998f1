/*
 * Robolectric tests that start MainActivity on a landscape 1280x720 dp screen through Screen,
 * which supplies the activity and a bitmap-backed surface. Each test changes the activity by
 * clicking its views and then calls Screen.tick, which sleeps past the timer period and runs the
 * posted ticks on the main looper. It then reads the result back from the time text view and from
 * pixel colours on the surface bitmap. The live-clock checks accept any second that passed during
 * the tick, so the real clock cannot make them fail. The training tests freeze the time, move it
 * with the plus and minus buttons through set(), and compare LED rows built by expectedLeds with
 * the rows read by leds().
 */
package com.example.pretz.clock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own activity and
     * surface.
     */
    final Screen screen = new Screen();
    final MainActivity activity = screen.activity;
    final int[] rowTexts = {R.id.textView0, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView_total};
    /**
     * The order matters: trainingButtonsMoveTheFrozenTime pairs these buttons with the moves +60,
     * +1, -60 and -1 minutes.
     */
    final int[] buttons = {R.id.button_pl1hour, R.id.button_pl1min, R.id.button_mi1hour, R.id.button_mi1min};

    /** Stops the test's timer, so that it posts no ticks into the next test. */
    @After
    public void destroySurface() {
        screen.destroy();
    }

    @Test
    public void startHidesTheActionBarInLandscapeFullscreen() {
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is one bit in the flags mask, so a nonzero AND means the flag is set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void liveClockShowsTheSecondsAndTheTimeOnTheLeds() throws Exception {
        List<Calendar> seconds = tickSeconds();
        assertShowsOneOf(seconds, "  time: --:--:%tS\n");
        // The LEDs show minutes of the day, so every candidate second is mapped to its expected
        // row pattern.
        assertOneOf(seconds.stream().map(second -> expectedLeds(minutes(second))).collect(Collectors.toList()), leds());
        assertVisibility(View.INVISIBLE, rowTexts);
        assertVisibility(View.INVISIBLE, buttons);

        // The surface goes while a tick is posted: that tick draws nothing and the timer stops,
        // until the next surface starts the clock again.
        Thread.sleep(1100);
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1100);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        screen.create();
        assertShowsOneOf(tickSeconds(), "  time: --:--:%tS\n");
    }

    @Test
    public void helpShowsTheRowTextsTheTotalAndTheFullTime() throws Exception {
        click(R.id.check_help);
        assertShowsOneOf(tickSeconds(), "  time: %tT\n");
        assertVisibility(View.VISIBLE, rowTexts);
        click(R.id.check_help);
        screen.tick();
        assertVisibility(View.INVISIBLE, rowTexts);
        assertTrue(text(R.id.textView_time).startsWith("  time: --:--:"));
    }

    @Test
    public void trainingButtonsMoveTheFrozenTime() throws Exception {
        int start = startTraining();
        assertVisibility(View.VISIBLE, buttons);
        // The shown time is in minutes of the day, so one hour is 60 and one minute is 1.
        int[] moves = {60, 1, -60, -1};
        int time = start;
        for (int i = 0; i < 4; i++) {
            click(buttons[i]);
            screen.tick();
            time += moves[i];
            assertEquals(time, shownTime());
        }
        set(17 * 60 + 47);
        assertEquals("  time: 17:47:00\n", text(R.id.textView_time));
        assertEquals("-|rr|rrr|rr--|rrrrr", leds());
        // 17:47 is 5 h 47 min pm: 0 units of 6 h, 2 of 2 h (4 h), 3 of 30 min, 2 of 6 min and 5 of
        // 1 min, which gives 360*0+120*2+30*3+6*2+5 = 347 minutes past noon.
        assertEquals(Arrays.asList("0* 6h", "2* 2h", "      3* 30 min", "      2*  6 min", "      5*  1 min", "05h 47min (pm)"),
                Arrays.asList(text(R.id.textView0), text(R.id.textView1), text(R.id.textView2), text(R.id.textView3),
                        text(R.id.textView4), text(R.id.textView_total)));

        click(R.id.check_training);
        screen.tick();
        assertShowsOneOf(tickSeconds(), "  time: %tT\n");
        assertVisibility(View.INVISIBLE, buttons);
    }

    @Test
    public void webpageOpensThePageAddress() throws Exception {
        screen.tick();
        click(R.id.webpage);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://binaryclock.example/ludus/binary_clock.htm", intent.getDataString());
    }

    @Test
    public void trainingWrapsAtMidnightAndLabelsMidnightAndNoon() throws Exception {
        startTraining();
        set(23 * 60 + 30);
        click(R.id.button_pl1hour);
        screen.tick();
        // 23:30 plus one hour wraps past midnight to 00:30, which is 30 minutes.
        assertEquals(30, shownTime());

        set(20);
        click(R.id.button_mi1hour);
        screen.tick();
        assertEquals(23 * 60 + 20, shownTime());

        set(0);
        assertEquals("0 (12) h 00min (am)", text(R.id.textView_total));
        click(R.id.button_mi1min);
        screen.tick();
        assertEquals(23 * 60 + 59, shownTime());

        set(11 * 60 + 59);
        // 11:59 is 719 minutes, the last am minute, so every LED is lit green (1, 2, 3, 4 and 5
        // per row).
        assertEquals("g|gg|ggg|gggg|ggggg", leds());
        set(12 * 60);
        assertEquals("   12 h 00min (pm)", text(R.id.textView_total));
        set(12 * 60 + 1);
        // 12:01 leaves a remainder of 1 after the 12-hour modulo, so only the first LED of the
        // 1-minute row is lit, in red for pm.
        assertEquals("-|--|---|----|r----", leds());
    }

    /** Ticks once and returns each second of the system clock during the tick: the frame shows one of them. */
    List<Calendar> tickSeconds() throws Exception {
        Calendar second = Calendar.getInstance();
        second.set(Calendar.MILLISECOND, 0);
        screen.tick();
        Calendar after = Calendar.getInstance();
        List<Calendar> seconds = new ArrayList<>();
        // The start second has its milliseconds cleared, so a second that began before the tick is
        // still included. For example, a tick from 10:00:00.700 to 10:00:01.900 yields 10:00:00
        // and 10:00:01.
        for (; !second.after(after); second.add(Calendar.SECOND, 1)) {
            seconds.add((Calendar) second.clone());
        }
        return seconds;
    }

    void assertShowsOneOf(List<Calendar> seconds, String format) {
        assertOneOf(seconds.stream().map(second -> String.format(format, second)).collect(Collectors.toList()),
                text(R.id.textView_time));
    }

    /** Ticks training and help on and returns the frozen time, in minutes. */
    int startTraining() throws Exception {
        click(R.id.check_training);
        click(R.id.check_help);
        screen.tick();
        screen.tick();
        // Once training is on, the seconds read :00, so the time counts in whole minutes.
        assertTrue(text(R.id.textView_time).endsWith(":00\n"));
        return shownTime();
    }

    /** Moves the training time forward to the given minute of the day with the plus buttons. */
    void set(int time) throws Exception {
        // Adding a whole day before the modulo keeps the step forward in 0..1439. For example,
        // going from 00:30 to 00:20 is (20-30+1440)%1440 = 1430, which is 23 hour clicks and 50
        // minute clicks.
        int forward = (time - shownTime() + 24 * 60) % (24 * 60);
        for (int i = 0; i < forward / 60; i++) {
            click(R.id.button_pl1hour);
        }
        for (int i = 0; i < forward % 60; i++) {
            click(R.id.button_pl1min);
        }
        screen.tick();
        assertEquals(time, shownTime());
    }

    /** The time of "  time: HH:MM:SS", in minutes. */
    int shownTime() {
        String shown = text(R.id.textView_time);
        // "  time: " is 8 characters long, so the hours are at 8..9 and the minutes at 11..12. A
        // text with fewer than 13 characters throws.
        return Integer.parseInt(shown.substring(8, 10)) * 60 + Integer.parseInt(shown.substring(11, 13));
    }

    static int minutes(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** The LED rows for a time, as leds() reads them: 6 h, 2 h, 30 min, 6 min and 1 min units. */
    static String expectedLeds(int time) {
        // Hours from 12 on only switch the colour to red, and the pattern repeats every 720
        // minutes.
        int rest = time % (12 * 60);
        int[] units = {6 * 60, 2 * 60, 30, 6, 1};
        String lit = time >= 12 * 60 ? "r" : "g";
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            rows.append(i > 0 ? "|" : "");
            for (int j = 0; j <= i; j++) {
                // Row i has i+1 LEDs, and the first rest/units[i] of them are lit. After each row,
                // rest keeps only the part below that row's unit.
                rows.append(j < rest / units[i] ? lit : "-");
            }
            rest %= units[i];
        }
        return rows.toString();
    }

    /** Reads the LEDs at their centres on the surface, row by row: g green, r red, - grey. */
    String leds() {
        int w = screen.bitmap.getWidth();
        int h = screen.bitmap.getHeight();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            rows.append(i > 0 ? "|" : "");
            for (int j = 0; j <= i; j++) {
                // Row i's i+1 LEDs are h/6 apart and centred on the middle of the width. Each row
                // is h/6 tall, and the sample point sits h/12 into the row plus 20 pixels.
                int pixel = screen.bitmap.getPixel(w / 2 - i * h / 12 + j * h / 6, h / 12 + i * h / 6 + 20);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                // A clear lead of 50 in one channel marks a lit LED, and channels within 20 of
                // each other mark grey. Any other colour gives "?", so no expected pattern can
                // match it.
                rows.append(green > red + 50 ? "g" : red > green + 50 ? "r" : Math.abs(red - green) < 20 ? "-" : "?");
            }
        }
        return rows.toString();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void assertVisibility(int visibility, int[] ids) {
        for (int id : ids) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    static void assertOneOf(List<String> expected, String actual) {
        // The message lists every accepted value, so a failure shows the whole window of
        // candidates.
        assertTrue(actual + " is not one of " + expected, expected.contains(actual));
    }
}
