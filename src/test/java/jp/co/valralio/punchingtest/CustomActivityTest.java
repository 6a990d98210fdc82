package jp.co.valralio.punchingtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
    private CustomActivity custom;

    private CustomActivity open() {
        custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
        return custom;
    }

    private String label(int id) {
        return ((TextView) custom.findViewById(id)).getText().toString();
    }

    private void press(int id, int times) {
        for (int i = 0; i < times; i++) {
            custom.findViewById(id).performClick();
        }
    }

    @Test
    public void startSavesTheSettingsAndOpensTheTestWithThem() {
        open();
        assertEquals("60", label(R.id.custom_beep1));
        assertEquals("0", label(R.id.custom_beep2));
        assertEquals("1.0", label(R.id.custom_interval));
        assertEquals("1", label(R.id.custom_times));

        press(R.id.custom_btn_beep1_plus, 2);
        press(R.id.custom_btn_beep2_plus, 3);
        press(R.id.custom_btn_interval_plus, 5);
        press(R.id.custom_btn_times_plus, 1);
        press(R.id.custom_btn_start, 1);

        Intent intent = shadowOf(custom).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(62, intent.getIntExtra("beep1", -1));
        assertEquals(3, intent.getIntExtra("beep2", -1));
        assertEquals(1.5f, intent.getFloatExtra("interval", -1), 1e-6);
        assertEquals(2, intent.getIntExtra("times", -1));

        open();
        assertEquals("62", label(R.id.custom_beep1));
        assertEquals("3", label(R.id.custom_beep2));
        assertEquals("1.5", label(R.id.custom_interval));
        assertEquals("2", label(R.id.custom_times));
    }

    @Test
    public void buttonsStopAtTheBounds() {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        sp.edit().putInt("beep1", 11).putInt("beep2", 1).putInt("interval", 11).putInt("times", 2).commit();
        open();
        press(R.id.custom_btn_beep1_minus, 2);
        press(R.id.custom_btn_beep2_minus, 2);
        press(R.id.custom_btn_interval_minus, 2);
        press(R.id.custom_btn_times_minus, 2);
        assertEquals("10", label(R.id.custom_beep1));
        assertEquals("0", label(R.id.custom_beep2));
        assertEquals("1.0", label(R.id.custom_interval));
        assertEquals("1", label(R.id.custom_times));

        sp.edit().putInt("beep1", 998).putInt("beep2", 998).putInt("interval", 29).putInt("times", 98).commit();
        open();
        press(R.id.custom_btn_beep1_plus, 2);
        press(R.id.custom_btn_beep2_plus, 2);
        press(R.id.custom_btn_interval_plus, 2);
        press(R.id.custom_btn_times_plus, 2);
        assertEquals("999", label(R.id.custom_beep1));
        assertEquals("999", label(R.id.custom_beep2));
        assertEquals("3.0", label(R.id.custom_interval));
        assertEquals("99", label(R.id.custom_times));
    }
}
