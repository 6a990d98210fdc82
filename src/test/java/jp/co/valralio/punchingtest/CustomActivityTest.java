/*
 * Drives the custom-settings screen under Robolectric by reading its four value labels and
 * clicking its plus, minus and start buttons. The first test changes each value, presses start,
 * checks the extras sent to MainActivity, then opens a fresh screen to show that the chosen values
 * were kept. The second test writes starting values straight into the "DataSave" preferences, then
 * presses buttons past each bound.
 */
package jp.co.valralio.punchingtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
    private CustomActivity custom;

    private void open() {
        custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
    }

    /**
     * Values are matched by position to the beep1, beep2, interval and times labels, so callers
     * must pass at least four.
     */
    private void assertShown(String... values) {
        int[] labels = {R.id.custom_beep1, R.id.custom_beep2, R.id.custom_interval, R.id.custom_times};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(values[i], ((TextView) custom.findViewById(labels[i])).getText().toString());
        }
    }

    private void press(int id, int times) {
        for (int i = 0; i < times; i++) {
            custom.findViewById(id).performClick();
        }
    }

    @Test
    public void startSavesTheSettingsAndOpensTheTestWithThem() {
        open();
        // These are the values a fresh screen shows before any button is pressed.
        assertShown("60", "0", "1.0", "1");

        press(R.id.custom_btn_beep1_plus, 2);
        press(R.id.custom_btn_beep2_plus, 3);
        // Five presses take the interval from 1.0 to 1.5, so each press adds 0.1 seconds; the
        // float extra below checks exactly that.
        press(R.id.custom_btn_interval_plus, 5);
        press(R.id.custom_btn_times_plus, 1);
        press(R.id.custom_btn_start, 1);

        Intent intent = shadowOf(custom).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(62, intent.getIntExtra("beep1", -1));
        assertEquals(3, intent.getIntExtra("beep2", -1));
        assertEquals(1.5f, intent.getFloatExtra("interval", -1), 1e-6);
        assertEquals(2, intent.getIntExtra("times", -1));

        // A new activity instance shows the last started values, so start must have stored them
        // before leaving.
        open();
        assertShown("62", "3", "1.5", "2");
    }

    /** Saves the four values, reopens the screen and presses each of the buttons twice. */
    private void pressTwiceFrom(int beep1, int beep2, int interval, int times, int... buttons) {
        // commit() writes synchronously, so the activity built by open() right after reads these
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", Context.MODE_PRIVATE).edit()
                .putInt("beep1", beep1).putInt("beep2", beep2)
                .putInt("interval", interval).putInt("times", times).commit();
        open();
        for (int button : buttons) {
            press(button, 2);
        }
    }

    @Test
    public void buttonsStopAtTheBounds() {
        // Each start value sits one step inside its lower bound, so the second press must change
        // nothing: 11 to 10, 1 to 0, an interval of 11 to 1.0, and 2 to 1.
        pressTwiceFrom(11, 1, 11, 2, R.id.custom_btn_beep1_minus, R.id.custom_btn_beep2_minus,
                R.id.custom_btn_interval_minus, R.id.custom_btn_times_minus);
        assertShown("10", "0", "1.0", "1");

        // Each start value sits one step inside its upper bound: 998 stops at 999, 29 stops at
        // 3.0, and 98 stops at 99.
        pressTwiceFrom(998, 998, 29, 98, R.id.custom_btn_beep1_plus, R.id.custom_btn_beep2_plus,
                R.id.custom_btn_interval_plus, R.id.custom_btn_times_plus);
        assertShown("999", "999", "3.0", "99");
    }
}
