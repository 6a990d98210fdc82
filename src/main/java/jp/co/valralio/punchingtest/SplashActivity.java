/*
 * Shows the splash layout, fades out the logo, and after three seconds opens MenuActivity and
 * closes itself. onDestroy cancels the pending switch, so it cannot fire after the screen is gone.
 */
package jp.co.valralio.punchingtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 登場画面を制御するクラスです。
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Bound to the main thread's looper; onDestroy clears every message it holds.
     */
    private Handler hdl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //3秒後に遷移する
        hdl = new Handler();
        hdl.postDelayed(new splashHandler(), 3000);

        //フェードアウトのアニメーション表示
        ImageView imgLogo = (ImageView)findViewById(R.id.splash);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Keeps the logo in its final, faded state after the animation ends instead of snapping
        // back.
        animation.setFillAfter(true);
        imgLogo.startAnimation(animation);

    }

    @Override
    protected void onDestroy() {
        // Leaving or rotating during the delay drops the pending switch; a recreated splash posts
        // its own.
        hdl.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * ハンドラークラスです。
     */
    class splashHandler implements Runnable {
        public void run() {
            // スプラッシュ完了後に実行するActivityを指定します
            Intent intent = new Intent(getApplication(), MenuActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from the menu does not
            // return here.
            SplashActivity.this.finish();
        }
    }
}
