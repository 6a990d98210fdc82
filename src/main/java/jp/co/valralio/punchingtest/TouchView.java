/*
 * An image view that draws into its own off-screen bitmap and shows that bitmap. firstCircle must
 * run first, once the view has a size, because only it creates the bitmap and canvas that
 * drawCircle and clear draw on. A touch down reports its position to the listener and draws a red
 * circle at that point. Lifting the finger reports the position again and paints the view white.
 */
package jp.co.valralio.punchingtest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchView extends AppCompatImageView {

    private Bitmap mBmp = null;
    Paint paint;
    Paint paintbk;
    Canvas canvas;
    /**
     * Radius in pixels of the circle drawn at each touch point.
     */
    public float cr = 10;
    public double dx;
    private jp.co.valralio.punchingtest.OnTouchListener listener;

    public TouchView(Context context) {
        super(context);
        init();
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);

        paintbk = new Paint();
        paintbk.setAntiAlias(true);
        paintbk.setStyle(Paint.Style.FILL);
        paintbk.setColor(Color.WHITE);
    }

    private void makeCanvas() {
        // The bitmap is created once, at the view's size on the first call. Bitmap.createBitmap
        // throws if the width or height is still zero.
        if(mBmp == null) {
            mBmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(mBmp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int X;
        int Y;
        // 座標はビュー中心を原点とし、上方向を正として通知する
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                X = (int)event.getX() - getWidth()/2;
                Y = (int)event.getY() - getHeight()/2 ;
                if (listener != null) {
                    // Example: in a 400×600 view, a touch at (300, 100) gives X = 100 and Y =
                    // -200. It is reported as (100, 200), with up as positive.
                    listener.touched(X, Y*-1);
                }
                drawCircle((int)event.getX(), (int)event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                X = (int)event.getX() - getWidth()/2;
                Y = (int)event.getY() - getHeight()/2 ;
                if (listener != null) {
                    listener.touchedUp(X, Y*-1);
                }
                clear();
                break;
        }
        // Returning true for every action, including ACTION_DOWN, is what lets this view receive
        // the later ACTION_UP of the same gesture.
        return true;
    }

    public void firstCircle(){

        // 0.5 / 2.54 is about 0.197, so dx = 320 gives a radius of about 63 pixels.
        float dc = (float) (dx * (0.5 / 2.54));
        makeCanvas();
        canvas.drawRect(0, 0, getWidth(), getHeight(), paintbk);
        canvas.drawCircle(getWidth()/2, getHeight()/2, dc, paint);
        setImageBitmap(mBmp);
    }


    public void drawCircle(int x, int y){
        canvas.drawRect(0, 0, getWidth(), getHeight(), paintbk);
        canvas.drawCircle(x, y, cr, paint);
        setImageBitmap(mBmp);
    }
    public void clear(){
        canvas.drawRect(0, 0, getWidth(), getHeight(), paintbk);
        setImageBitmap(mBmp);
    }

    public void setOnTouchListener(jp.co.valralio.punchingtest.OnTouchListener listener) {
        this.listener = listener;
    }
}
