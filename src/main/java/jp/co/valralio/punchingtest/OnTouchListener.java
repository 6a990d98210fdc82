/*
 * Callbacks for touch-down and touch-up with integer coordinates, implemented by MainActivity.
 */
package jp.co.valralio.punchingtest;

import java.util.EventListener;

public interface OnTouchListener extends EventListener {
    // タッチダウン
    void touched(int x, int y);
    // タッチアップ
    void touchedUp(int x, int y);
}
