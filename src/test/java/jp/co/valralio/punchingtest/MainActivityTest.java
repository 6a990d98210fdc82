/*
 * Runs the test screen under Robolectric while its own timers run in real time. Each test builds
 * the screen from the same extras the custom screen sends, touches it at offsets from the touch
 * view's centre, and polls with waitUntil until a visible state appears. The tests then read the
 * CSV handed to ResultActivity row by row and count the "1" marks. Together they cover a full
 * two-round run, the complete button, a run with only 2 kHz beeps, and leaving and returning
 * during a run.
 */
package jp.co.valralio.punchingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TouchView touchView;

    /**
     * An interval of 0.2 s keeps a run of a few beeps well inside waitUntil's 15-second limit.
     */
    private void start(int beep1, int beep2, int times) {
        Intent intent = new Intent()
                .putExtra("beep1", beep1).putExtra("beep2", beep2)
                .putExtra("interval", 0.2f).putExtra("times", times);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        touchView = activity.findViewById(R.id.touchView);
    }

    /** Touches the touch view at (dx, dy) pixels from its centre, screen coordinates. */
    private void touch(int action, int dx, int dy) {
        // The down time and the event time are both set to now, and the meta state is 0, so each
        // event stands alone as a single-pointer touch.
        long now = SystemClock.uptimeMillis();
        touchView.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                touchView.getWidth() / 2 + dx, touchView.getHeight() / 2 + dy, 0));
    }

    private void tap(int dx, int dy) {
        touch(MotionEvent.ACTION_DOWN, dx, dy);
        touch(MotionEvent.ACTION_UP, dx, dy);
    }

    /** Lets the run's timers work in real time, idling the main looper, until done holds. */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The whole wait is capped at 15 s of wall-clock time, and going past it fails with "timed
        // out".
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Idling runs whatever the timer threads have posted to the main looper, such as label
            // changes; without it the screen would never update.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the cells after the first line that starts with the label and a comma. The limit of
     * -1 keeps trailing empty strings, so "beep time[sec],1.0000," gives ["1.0000", ""], a length
     * of one more than the number of values.
     */
    private String[] row(String csv, String label) {
        for (String line : csv.split("\n")) {
            if (line.startsWith(label + ",")) {
                return line.substring(label.length() + 1).split(",", -1);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private int count(String[] cells, String value) {
        int n = 0;
        for (String cell : cells) {
            n += cell.equals(value) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void runCountsDownPlaysEveryRoundRecordsTouchesAndOpensResult() throws Exception {
        // One 1 kHz beep among four 2 kHz ones: it must close each of the two rounds.
        start(1, 4, 2);
        TextView startLabel = activity.findViewById(R.id.startLabel);
        TextView countdownLabel = activity.findViewById(R.id.ctdownLabel);
        assertEquals(View.GONE, countdownLabel.getVisibility());

        // The countdown starts on the press itself, before the finger is lifted.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(View.GONE, startLabel.getVisibility());
        assertEquals(View.VISIBLE, countdownLabel.getVisibility());
        touch(MotionEvent.ACTION_UP, 0, 0);

        // The watcher is added after the first text is captured, so shown lists the starting text
        // followed by every later change.
        List<String> shown = new ArrayList<>();
        shown.add(countdownLabel.getText().toString());
        countdownLabel.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        waitUntil(() -> countdownLabel.getVisibility() == View.GONE);
        assertEquals(List.of("5", "4", "3", "2", "1", "開始"), shown);

        // In the CSV, y counts upward, so a tap 20 px above the centre is expected at +20 px.
        // Pixels become centimetres as px / dpi × 2.54; at 160 dpi, 40 px would be 0.635 cm.
        tap(40, -20);
        tap(-80, 60);
        waitUntil(() -> startLabel.getVisibility() == View.VISIBLE);
        // When the run ends, the start label comes back showing the stop text.
        assertEquals(activity.getString(R.string.main_stop), startLabel.getText().toString());

        // complete() runs on the timer's thread: it starts the result, then finishes.
        waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());

        String csv = result.getStringExtra("result_csv");
        String[] kHz1 = row(csv, "1kHz");
        String[] kHz2 = row(csv, "2kHz");
        assertEquals(11, row(csv, "beep time[sec]").length);
        // Exactly one 1 kHz mark per round, at indexes 4 and 9, the fifth and tenth beeps, so it
        // closes each round.
        assertEquals(2, count(kHz1, "1"));
        assertEquals(8, count(kHz2, "1"));
        assertEquals("1", kHz1[4]);
        assertEquals("1", kHz1[9]);

        String[] x = row(csv, "x-coordinate[cm]");
        String[] y = row(csv, "y-coordinate[cm]");
        // These are the two taps made after the countdown plus the trailing cell; the press that
        // started the countdown is not recorded.
        assertEquals(3, row(csv, "touch time[sec]").length);
        assertEquals(3, row(csv, "touch out time[sec]").length);
        double xdpi = activity.getResources().getDisplayMetrics().xdpi;
        double ydpi = activity.getResources().getDisplayMetrics().ydpi;
        assertEquals(40 / xdpi * 2.54, Double.parseDouble(x[0]), 1e-3);
        assertEquals(20 / ydpi * 2.54, Double.parseDouble(y[0]), 1e-3);
        assertEquals(-80 / xdpi * 2.54, Double.parseDouble(x[1]), 1e-3);
        assertEquals(-60 / ydpi * 2.54, Double.parseDouble(y[1]), 1e-3);
    }

    @Test
    public void completeButtonOpensResultAtOnceWithWhatWasRecorded() throws Exception {
        // A single-tone run: every beep is 1 kHz.
        start(20, 0, 1);
        tap(0, 0);
        TextView countdownLabel = activity.findViewById(R.id.ctdownLabel);
        waitUntil(() -> countdownLabel.getVisibility() == View.GONE);
        tap(10, 10);

        // The click runs synchronously on the main thread, so the result is already started when
        // the next line reads it, with no waiting.
        activity.findViewById(R.id.btn_complete).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        String csv = result.getStringExtra("result_csv");
        // Subtracting 1 drops the trailing empty cell.
        int beeps = row(csv, "beep time[sec]").length - 1;
        // Completing during the run leaves fewer than the 20 planned beeps, but at least one has
        // played.
        assertTrue(beeps >= 1 && beeps < 20);
        assertEquals(beeps, count(row(csv, "1kHz"), "1"));
        assertEquals(0, count(row(csv, "2kHz"), "1"));
        // This is the one tap made after the countdown, plus the trailing cell.
        assertEquals(2, row(csv, "touch time[sec]").length);
    }

    @Test
    public void runOfOnly2kHzBeepsStartsAndPlaysThem() throws Exception {
        // A shuffle that never ends blocks the main thread, which no test timeout can stop.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(30000);
                Runtime.getRuntime().halt(1);
            } catch (InterruptedException started) {
            }
        });
        watchdog.start();
        start(0, 2, 1);
        // Once setup returns, the interrupt wakes the sleep into the empty catch, so the thread
        // ends without halting.
        watchdog.interrupt();
        tap(0, 0);
        waitUntil(activity::isFinishing);
        String csv = shadowOf(activity).getNextStartedActivity().getStringExtra("result_csv");
        assertEquals(2, count(row(csv, "2kHz"), "1"));
    }

    @Test
    public void leavingAndReturningKeepsTheRecordsAndStillOpensResult() throws Exception {
        start(5, 0, 1);
        tap(0, 0);
        TextView countdownLabel = activity.findViewById(R.id.ctdownLabel);
        waitUntil(() -> countdownLabel.getVisibility() == View.GONE);
        tap(10, 10);
        // Pausing and resuming mid-run has the same effect as leaving the screen and coming back.
        controller.pause().stop().restart().resume();

        // Leaving after the last beep, during the wait for the result, must not lose it either.
        TextView startLabel = activity.findViewById(R.id.startLabel);
        waitUntil(() -> startLabel.getVisibility() == View.VISIBLE);
        controller.pause().stop().restart().resume();
        waitUntil(activity::isFinishing);
        String csv = shadowOf(activity).getNextStartedActivity().getStringExtra("result_csv");
        assertEquals(5, count(row(csv, "1kHz"), "1"));
        // Five beeps plus the trailing cell show that no beep was lost or repeated across the two
        // interruptions.
        assertEquals(6, row(csv, "beep time[sec]").length);
        assertEquals(2, row(csv, "touch time[sec]").length);
    }
}
