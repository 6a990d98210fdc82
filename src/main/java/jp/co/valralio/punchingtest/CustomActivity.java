/*
 * Lets the user set four test parameters with plus and minus buttons, then starts MainActivity
 * with them. onCreate loads the last saved values from the private "DataSave" preferences, with
 * defaults 60, 0, 10 and 1, shows them, and wires all nine buttons to one shared listener. The
 * listener keeps the values in fields, stops each at its bound and refreshes only the matching
 * label. Nothing is saved until Start, which writes the four values back under the same keys and
 * also passes them as intent extras. The interval is held in tenths of a second and turned into
 * seconds only for display and for the extra.
 */
package jp.co.valralio.punchingtest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CustomActivity extends AppCompatActivity {
    /**
     * Preferences file name used both for the read in onCreate and for the write in the Start
     * case, which share the keys beep1, beep2, interval and times.
     */
    final String DATA_NAME = "DataSave";
    private SharedPreferences sp;
    private int beep1;
    private int beep2;
    /**
     * Interval in tenths of a second, so each press moves it by 0.1 s; a stored 15 is shown and
     * sent as 1.5.
     */
    private int interval;
    private int times;
    private TextView beep1Label;
    private TextView beep2Label;
    private TextView intervalLabel;
    private TextView timesLabel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        sp = getSharedPreferences(DATA_NAME, MODE_PRIVATE);
        beep1 = sp.getInt("beep1", 60);
        beep2 = sp.getInt("beep2", 0);
        interval = sp.getInt("interval", 10);
        times = sp.getInt("times", 1);
        beep1Label = (TextView)findViewById(R.id.custom_beep1);
        beep2Label = (TextView)findViewById(R.id.custom_beep2);
        intervalLabel = (TextView)findViewById(R.id.custom_interval);
        timesLabel = (TextView)findViewById(R.id.custom_times);
        beep1Label.setText(Integer.toString(beep1));
        beep2Label.setText(Integer.toString(beep2));
        // Float division gives the one-decimal seconds text, so 10 shows as "1.0" rather than the
        // integer 1.
        intervalLabel.setText(Float.toString((float)interval / 10));
        timesLabel.setText(Integer.toString(times));

        ((Button) findViewById(R.id.custom_btn_beep1_plus)).setOnClickListener(listener);
        ((Button) findViewById(R.id.custom_btn_beep1_minus)).setOnClickListener(listener);
        ((Button) findViewById(R.id.custom_btn_beep2_plus)).setOnClickListener(listener);
        ((Button) findViewById(R.id.custom_btn_beep2_minus)).setOnClickListener(listener);
        ((Button) findViewById(R.id.custom_btn_interval_plus)).setOnClickListener(listener);
        ((Button) findViewById(R.id.custom_btn_interval_minus)).setOnClickListener(listener);
        ((Button) findViewById(R.id.custom_btn_times_plus)).setOnClickListener(listener);
        ((Button) findViewById(R.id.custom_btn_times_minus)).setOnClickListener(listener);
        ((Button) findViewById(R.id.custom_btn_start)).setOnClickListener(listener);
    }

    /**
     * One listener serves all nine buttons and picks the case by view id. As a field initializer
     * it already exists when onCreate registers it.
     */
    private View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            switch(v.getId()){
                case R.id.custom_btn_beep1_plus:
                    // Bounds enforced by the buttons: beep1 10..999, beep2 0..999, interval 10..30
                    // (1.0 to 3.0 s), times 1..99. Keeping beep1 at 10 or more lets MainActivity's
                    // shuffle end every round on a 1 kHz beep.
                    if(beep1 >= 999){
                        break;
                    }
                    beep1++;
                    // Only the label for the value that changed is refreshed. The fields hold the
                    // current settings until Start saves them.
                    beep1Label.setText(Integer.toString(beep1));
                    break;
                case R.id.custom_btn_beep1_minus:
                    if(beep1 <= 10){
                        break;
                    }
                    beep1--;
                    beep1Label.setText(Integer.toString(beep1));
                    break;
                case R.id.custom_btn_beep2_plus:
                    if(beep2 >= 999){
                        break;
                    }
                    beep2++;
                    beep2Label.setText(Integer.toString(beep2));
                    break;
                case R.id.custom_btn_beep2_minus:
                    if(beep2 <= 0){
                        break;
                    }
                    beep2--;
                    beep2Label.setText(Integer.toString(beep2));
                    break;
                case R.id.custom_btn_interval_plus:
                    // At 30 (3.0 s) further presses change nothing, and the label is left as it
                    // is.
                    if(interval >= 30){
                        break;
                    }
                    interval++;
                    intervalLabel.setText(Float.toString((float)interval / 10));
                    break;
                case R.id.custom_btn_interval_minus:
                    if(interval <= 10){
                        break;
                    }
                    interval--;
                    intervalLabel.setText(Float.toString((float)interval / 10));
                    break;
                case R.id.custom_btn_times_plus:
                    if(times >= 99){
                        break;
                    }
                    times++;
                    timesLabel.setText(Integer.toString(times));
                    break;
                case R.id.custom_btn_times_minus:
                    if(times <= 1){
                        break;
                    }
                    times--;
                    timesLabel.setText(Integer.toString(times));
                    break;
                case R.id.custom_btn_start:
                    // Saving first means the next visit to this screen starts from these values.
                    // apply() writes in the background and does not report failure.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("beep1", beep1);
                    editor.putInt("beep2", beep2);
                    editor.putInt("interval", interval);
                    editor.putInt("times", times);
                    editor.apply();

                    Intent intent = new Intent(v.getContext(), MainActivity.class);
                    intent.putExtra("beep1", beep1);
                    intent.putExtra("beep2", beep2);
                    // Sent as a float in seconds, so 25 becomes 2.5f. MainActivity reads it with
                    // getFloatExtra and multiplies it back to milliseconds.
                    intent.putExtra("interval", (float)interval / 10);
                    intent.putExtra("times", times);
                    // This activity does not finish, so it stays beneath the test screen.
                    startActivity(intent);
                    break;
            }
        }
    };
}
