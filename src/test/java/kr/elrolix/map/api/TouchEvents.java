/*
 * Builds MotionEvents and sends them straight to a GLView's onTouchEvent, for one-finger drags and
 * taps and for two-finger gestures. send records the down time on ACTION_DOWN, and every later
 * event of the gesture reuses it. A gesture must therefore start with a down before any move. Each
 * event is recycled once the view has handled it.
 */
package kr.elrolix.map.api;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.evrevik.libvworld.map.GLView;

/** Touches sent to the map view as a device sends them. */
class TouchEvents {
    private final GLView view;
    /**
     * Uptime of the last ACTION_DOWN; it stays 0 until a down is sent.
     */
    private long downTime;

    TouchEvents(GLView view) {
        this.view = view;
    }

    /** One finger: down, then moves through the points, then up at the last one. */
    void drag(float... xy) {
        send(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            send(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        send(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    void tap(float x, float y) {
        drag(x, y);
    }

    void send(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN)
            downTime = now;
        // Single-pointer event with meta state 0.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Two fingers: down at the first pair, moves through the later pairs (x0, y0, x1, y1 each), up. */
    void twoFingers(float... xy) {
        send(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // Pointer index 1 is set in the action's index bits, so the second finger goes down at
        // xy[2], xy[3].
        sendTwo(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy, 0);
        // Each later group of four values is one move of both fingers. For example, 12 values give
        // moves at xy[4..7] and xy[8..11], and both fingers lift at the last group.
        for (int i = 4; i < xy.length; i += 4)
            sendTwo(MotionEvent.ACTION_MOVE, xy, i);
        sendTwo(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy, xy.length - 4);
        // The first finger lifts at the first pair of the last group.
        send(MotionEvent.ACTION_UP, xy[xy.length - 4], xy[xy.length - 3]);
    }

    /**
     * Pointer ids are 0 and 1, and xy[at..at+3] holds x0, y0, x1, y1.
     */
    private void sendTwo(int action, float[] xy, int at) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int p = 0; p < 2; p++) {
            properties[p] = new MotionEvent.PointerProperties();
            properties[p].id = p;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = xy[at + 2 * p];
            coords[p].y = xy[at + 2 * p + 1];
        }
        // Meta, button, device, edge, source and flags are all zero, and the precision is 1 on
        // both axes.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
