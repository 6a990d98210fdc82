/*
 * Runs one test session. It plays a timed series of beeps in two tones, records the time and
 * position of each touch on a TouchView, and hands the results as CSV text to ResultActivity.
 * onCreate reads the beep counts, interval and round count from the intent, sizes the target image
 * from the display density and builds the first beep order. onStart then starts a daemon Timer
 * whose ticks call update(). Before the first touch is released each tick only replays one tone;
 * after it, five ticks count down, then each tick plays the next entry of beepOrder, and any
 * further round rebuilds the order and reschedules. Timer threads and the UI thread share the
 * lists and flags, the touch callbacks and complete() are synchronized on the activity, and label
 * changes made from timer tasks are posted through mHandler.
 */
package jp.co.valralio.punchingtest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements OnTouchListener {
    private TouchView touchView;
    private TextView ctdownLabel;
    /**
     * Target side in centimetres. It is divided by 2.54 and multiplied by the dpi to get pixels,
     * so 7 cm at 320 dpi gives (int) 881.9 = 881 px.
     */
    private float targetSize = 7.0f;

    private int beep1 = 60;
    private int beep2 = 0;
    /**
     * Milliseconds between ticks. onCreate sets it from the seconds extra, so 1.5f becomes 1500.
     */
    private long interval = 1000;
    /**
     * Rounds still to run. It is decremented when a round's last beep plays, and start() treats a
     * value below 1 as a finished session.
     */
    private int times = 1;
    /**
     * Counts down during a round and is also the index into beepOrder, so the sequence is consumed
     * from its last element backwards.
     */
    private int totalBeep = 0;

    private Timer timer;
    /**
     * The two sounds are built with 1000 and 2000. update() plays sound1 for false entries of
     * beepOrder, which the CSV marks as 1kHz, and sound2 for true ones, marked 2kHz.
     */
    private SoundEffect sound1 = new SoundEffect(1000);
    private SoundEffect sound2 = new SoundEffect(2000);
    /**
     * Beep, touch and release times are all seconds since firstDate, so they share one time base.
     */
    private List<Double> beepTimes = new ArrayList<>();
    private List<Double> touchTimes = new ArrayList<>();
    private List<Double> touchUpTimes = new ArrayList<>();
    private List<CMPoint> touchPoints = new ArrayList<>();
    /**
     * One round's order: false is the 1000 sound and true the 2000 sound. initBeep rebuilds it for
     * each round.
     */
    private List<Boolean> beepOrder = new ArrayList<>();
    /**
     * Tone of each beep actually played, across all rounds. Each entry lines up with the entry of
     * beepTimes at the same index.
     */
    private List<Boolean> beepTones = new ArrayList<>();
    /**
     * System.nanoTime() taken in start(). nanoTime only serves for differences, and those are not
     * moved by changes to the wall clock.
     */
    private long firstDate;
    private double dx;
    private double dy;
    private TextView startLabel;
    /**
     * Set when the first touch is released. Until then no touch is recorded and ticks only replay
     * one tone.
     */
    private boolean firstTouch = false;
    private boolean lastTouch = false;
    /**
     * Set by complete(). After that, touched and touchedUp record nothing more.
     */
    private boolean completed = false;
    private ImageView target;
    /**
     * Ticks left in the countdown after the first touch. Five ticks go by showing 4, 3, 2, 1 and
     * then the start text, and the first test beep plays on the tick after that.
     */
    private short countdown = 5;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        beep1 = intent.getIntExtra("beep1", 60);
        beep2 = intent.getIntExtra("beep2", 0);
        // The cast truncates the float product to whole milliseconds. MenuActivity's presets send
        // no interval, so they get the 1.0f default, which is 1000 ms.
        interval = (int)(1000 * intent.getFloatExtra("interval", 1.0f));
        times = intent.getIntExtra("times", 1);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Pixels per inch on each axis. They size the target and also turn touch pixels into
        // centimetres.
        dx = displayMetrics.xdpi;
        dy = displayMetrics.ydpi;

        startLabel = (TextView)findViewById(R.id.startLabel);
        ImageButton button = (ImageButton)findViewById(R.id.btn_complete);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        ctdownLabel = (TextView)findViewById(R.id.ctdownLabel);
        ctdownLabel.setVisibility(View.GONE);

        touchView = (TouchView) findViewById(R.id.touchView);
        touchView.setOnTouchListener(this);
        touchView.dx = dx;
        // Passes 1.5 mm converted to pixels: dx pixels per inch divided by 25.4 mm per inch, times
        // 1.5. At 320 dpi this is about 18.9.
        touchView.cr = (float)(dx * 1.5 / 25.4);

        target = (ImageView) findViewById(R.id.target);
        int w = (int)(targetSize / 2.54 * dx);
        int h = (int)(targetSize / 2.54 * dy);
		// A new ARGB_8888 bitmap starts fully transparent. Set as the image at w by h, it lets the
		// scaled target, drawn centred as the background, show through.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap origInp = BitmapFactory.decodeResource(getResources(), R.drawable.target);
        Bitmap bMapScaled = Bitmap.createScaledBitmap(origInp, w, h, false);
        target.setImageBitmap(bitmap);
        BitmapDrawable targetImage = new BitmapDrawable(getResources(), bMapScaled);
        targetImage.setGravity(Gravity.CENTER);
        target.setBackground(targetImage);
        // Must run before onStart's start(), because the first tick after the first touch indexes
        // beepOrder.
        initBeep();
    }

    @Override protected void onStart() {
        super.onStart();
        start();
    }

    @Override protected void onStop() {
        // Cancelling the ticks before super.onStop keeps beeps from playing while the screen is
        // hidden. start() schedules a new timer when the screen returns.
        stop();
        super.onStop();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        touchView.firstCircle();
    }

    /**
     * Builds this round's order with beep1 false entries and beep2 true ones. It also resets b1ct,
     * b2ct and totalBeep, so update() reads indexes totalBeep-1 down to 0.
     */
    private void initBeep() {
        b1ct = 0;
        b2ct = 0;
        totalBeep = beep1 + beep2;
        beepOrder.clear();
        List<Boolean> array = new ArrayList<>();
        // With no second tone the order is all false, so it is used without a shuffle.
        if (beep2 <= 0){
            for (int i = 0; i < beep1; i++) {
                beepOrder.add(false);
            }
            return;
        }
        int max = beep1 > beep2 ? beep1 : beep2;
        // Interleaving up to the larger count adds exactly beep1 false and beep2 true entries; 65
        // and 30 give 95 entries.
        for (int i = 0; i < max; i++) {
            if (i < beep1) {
                array.add(false);
            }
            if (i < beep2) {
                array.add(true);
            }
        }
        // Shuffle until the last beep is not a 2kHz one, when there is a 1 kHz one; update() plays
        // index 0 last.
        do {
            Boolean tmp;
            int size = array.size(), idx;
            while (size > 0) {
                // Each position is swapped with a random one at or before it, chosen in 0..size
                // after the decrement.
                idx = (int) (Math.random() * size--);
                tmp = array.get(size);
                array.set(size, array.get(idx));
                array.set(idx, tmp);
            }
        } while (beep1 > 0 && array.get(0));
        beepOrder = array;
    }


    /**
     * Counts of each tone played in the current round. initBeep resets both.
     */
    int b1ct = 0;
    int b2ct = 0;
    private void update() {
        long time = System.nanoTime() - firstDate;
        // Each countdown tick only posts a label change to the UI thread and returns without a
        // beep or a timestamp.
        if(firstTouch && countdown > 0) {
            countdown--;
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    if(countdown == 0) {
                        ctdownLabel.setText("開始");
                    } else {
                        ctdownLabel.setText(Short.toString(countdown));
                    }
                }
            });
            return;
        }
        if(firstTouch) {
            if(ctdownLabel.getVisibility() != View.GONE){
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        ctdownLabel.setVisibility(View.GONE);
                    }
                });
            }
            totalBeep--;
            sound1.stop();
            sound2.stop();
            if(beepOrder.get(totalBeep)){
                b2ct++;
                sound2.play();
                beepTones.add(true);
            } else {
                b1ct++;
                sound1.play();
                beepTones.add(false);
            }
            // Seconds since firstDate; 2,500,000,000 ns is recorded as 2.5. The same index in
            // beepTones holds the tone.
            beepTimes.add((double) time / 1000000000);

            // The round ends when the index reaches 0. If rounds remain, a new order and timer
            // start the next round one interval later. Otherwise the end label appears, after 2 s
            // unless lastTouch is set, and complete() runs 4 s later.
            if (totalBeep < 1) {
                // Cancelling from inside the timer's own task stops any later ticks, while the
                // current run carries on to its end.
                timer.cancel();
                times--;
                if (times > 0) {
                    initBeep();
                    // A cancelled Timer cannot take new tasks, so each round needs a fresh one.
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            update();
                        }
                    }, interval, interval);
                } else {
                    if(lastTouch){
                        showEnd();
                    } else {
                        Timer showTimer = new Timer(true);
                        showTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                showEnd();
                            }
                        }, 2000);
                    }

                    // The field holds this one-shot timer, so stop() or complete() can cancel the
                    // pending completion through the same field.
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            complete();
                        }
                    }, 4000);
                }
            }
        } else {
            // Before the first touch, each tick restarts only the sound1 tone and nothing is
            // recorded.
            sound1.stop();
            sound1.play();
        }
    }

    private void start() {
        // Back after the last round, whose pending completion stop() cancelled.
        if (times < 1) {
            complete();
            return;
        }
        // Nothing is recorded before the first touch, so a run that has begun keeps its records
        // and time base when the screen returns.
        if (!firstTouch) {
            beepTimes.clear();
            touchTimes.clear();
            touchUpTimes.clear();
            touchPoints.clear();
            beepTones.clear();

            firstDate = System.nanoTime();
        }

        // Daemon timer. The first tick fires one interval after start, and then again each
        // interval after that.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                update();
            }
        }, interval, interval);
    }

    private void stop() {
        // Guards against a timer that complete() has already cancelled and cleared.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Created while the activity is built on the main thread, so posted Runnables run there and
     * may change views.
     */
    Handler mHandler = new Handler();

    /**
     * Posts to the main thread because it is called from Timer tasks.
     */
    private void showEnd() {
        mHandler.post(new Runnable(){
            public void run() {
                startLabel.setText(R.string.main_stop);
                startLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stops ticking, turns the records into CSV and replaces this screen with ResultActivity. It
     * is reached from the complete button and from the 4-second task.
     */
    private synchronized void complete() {
        Log.v("Main", "Complete.");
        // Set first so touches arriving after this point are no longer recorded. This method may
        // run on the Timer thread via the 4-second task; it shares its lock with the touch methods.
        completed = true;
        /* タイマー停止 */
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        /* 結果をCSV形式のテキストに変換 */
        String csvText = makeCsvText();

        /* 結果画面へ渡す */
        Intent intent = new Intent(this, ResultActivity.class);
        // The whole CSV travels as one string extra.
        intent.putExtra("result_csv", csvText);
        startActivity(intent);
        // finish() takes the test off the back stack, so Back from the results does not return to
        // it.
        finish();
    }

    /* 結果をCSV形式のテキストに変換 */
    private String makeCsvText() {
        // Builds one row per measurement, each with a label cell and then one value per cell,
        // every value followed by a comma. Rows come out as beep time, 1kHz, 2kHz, touch time,
        // touch out time, x and y. For example, a 2000 beep at 2.5 s adds "2.5000," to the time
        // row, "," to 1kHz and "1," to 2kHz.
        StringBuilder touchTimeRow = new StringBuilder();
        StringBuilder touchOutTimeRow = new StringBuilder();
        StringBuilder xRow = new StringBuilder();
        StringBuilder yRow = new StringBuilder();
        touchTimeRow.append("touch time[sec],");
        touchOutTimeRow.append("touch out time[sec],");
        xRow.append("x-coordinate[cm],");
        yRow.append("y-coordinate[cm],");
        int i;
        for (i = 0; i < touchTimes.size(); i++) {
            // Locale.US forces a dot as the decimal separator, which matters because commas
            // separate the cells.
            touchTimeRow.append(String.format(Locale.US, "%.4f", touchTimes.get(i)));
            touchTimeRow.append(",");
            xRow.append(String.format(Locale.US, "%.4f", touchPoints.get(i).x));
            xRow.append(",");
            yRow.append(String.format(Locale.US, "%.4f", touchPoints.get(i).y));
            yRow.append(",");
        }
        // Release times have their own count, so they get their own loop.
        for (i = 0; i < touchUpTimes.size(); i++) {
            touchOutTimeRow.append(String.format(Locale.US, "%.4f", touchUpTimes.get(i)));
            touchOutTimeRow.append(",");
        }
        touchTimeRow.append("\n");
        touchOutTimeRow.append("\n");
        xRow.append("\n");
        yRow.append("\n");

        StringBuilder beepTimeRow = new StringBuilder();
        StringBuilder beep1kHzRow = new StringBuilder();
        StringBuilder beep2kHzRow = new StringBuilder();
        beepTimeRow.append("beep time[sec],");
        beep1kHzRow.append("1kHz,");
        beep2kHzRow.append("2kHz,");
        for (i = 0; i < beepTimes.size(); i++) {
            beepTimeRow.append(String.format(Locale.US, "%.4f", beepTimes.get(i)));
            beepTimeRow.append(",");
            // beepTones and beepTimes are appended together in update(), so index i refers to the
            // same beep in both.
            if(beepTones.get(i)) {
                beep1kHzRow.append(",");
                beep2kHzRow.append("1,");
            } else {
                beep1kHzRow.append("1,");
                beep2kHzRow.append(",");
            }
        }
        beepTimeRow.append("\n");
        beep1kHzRow.append("\n");
        beep2kHzRow.append("\n");

        return beepTimeRow.append(beep1kHzRow).append(beep2kHzRow).append(touchTimeRow).append(touchOutTimeRow).append(xRow).append(yRow).toString();
    }

    @Override
    public synchronized void touched(int x, int y) {
        if(!firstTouch) {
            startLabel.setVisibility(View.GONE);
            ctdownLabel.setVisibility(View.VISIBLE);
        } else if(!completed) {
            long time = System.nanoTime() - firstDate;
            // touchTimes and touchPoints are appended together, so makeCsvText can index
            // touchPoints by the size of touchTimes.
            touchTimes.add((double) time / 1000000000);
            CMPoint point = new CMPoint();
            // Pixels divided by pixels per inch give inches, and times 2.54 give centimetres; 320
            // px at 320 dpi is 2.54 cm.
            point.x = (float)(x / dx * 2.54);
            point.y = (float)(y / dy * 2.54);
            touchPoints.add(point);
            Log.v("time", time + " " + point.x + " " + point.y);
        }
    }

    @Override
    public synchronized void touchedUp(int x, int y) {
        if(!firstTouch) {
            firstTouch = true;
        } else if (!completed) {
            long time = System.nanoTime() - firstDate;
            touchUpTimes.add((double) time / 1000000000);
        }
    }

    /**
     * Touch position in centimetres, as touched() computes it.
     */
    public class CMPoint {
        float x, y;
    }
}
