/*
 * Clicks each menu button and checks which screen it starts and with which extras. Each preset
 * must open MainActivity with its two beep counts, and the custom button must open CustomActivity.
 */
package jp.co.valralio.punchingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * JUnit creates a new test instance for every test method, so each test gets its own freshly
     * set-up menu.
     */
    private final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

    /**
     * Returns the intent the click started, or null if the click started none.
     */
    private Intent click(int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void presetsOpenTheTestWithTheirBeepCounts() {
        Intent first = click(R.id.btn_start1);
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(60, first.getIntExtra("beep1", -1));
        assertEquals(0, first.getIntExtra("beep2", -1));
        // The first preset sends only the two beep counts, with no interval or times extras.
        assertFalse(first.hasExtra("interval") || first.hasExtra("times"));

        Intent second = click(R.id.btn_start2);
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(65, second.getIntExtra("beep1", -1));
        assertEquals(30, second.getIntExtra("beep2", -1));
    }

    @Test
    public void customButtonOpensTheSettings() {
        assertEquals(CustomActivity.class.getName(), click(R.id.btn_start3).getComponent().getClassName());
    }
}
