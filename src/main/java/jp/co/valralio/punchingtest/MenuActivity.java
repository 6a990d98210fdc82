/*
 * Menu with three choices. Two fixed presets go straight to MainActivity: 60 beeps of one tone, or
 * 65 and 30 of the two tones. The third opens the custom settings screen. The presets pass no
 * interval or round count, so MainActivity falls back to 1.0 s and a single round.
 */
package jp.co.valralio.punchingtest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        ((Button) findViewById(R.id.btn_start1)).setOnClickListener(listener);
        ((Button) findViewById(R.id.btn_start2)).setOnClickListener(listener);
        ((Button) findViewById(R.id.btn_start3)).setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            switch(v.getId()){
                case R.id.btn_start1:
                    Intent intent = new Intent(v.getContext(), MainActivity.class);
                    intent.putExtra("beep1", 60);
                    // A beep2 of 0 makes MainActivity's initBeep build an all-false order with no
                    // shuffle.
                    intent.putExtra("beep2", 0);
                    startActivity(intent);
                    break;
                case R.id.btn_start2:
                    Intent intent2 = new Intent(v.getContext(), MainActivity.class);
                    intent2.putExtra("beep1", 65);
                    intent2.putExtra("beep2", 30);
                    startActivity(intent2);
                    break;
                case R.id.btn_start3:
                    Intent intent3 = new Intent(v.getContext(), CustomActivity.class);
                    startActivity(intent3);
                    break;
            }
        }
    };
}
