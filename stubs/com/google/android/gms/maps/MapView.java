// Stand-in for the Google Maps SDK's MapView (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The view that shows a GoogleMap. As with the real view, the map exists once onCreate is
 * forwarded, is drawn from onResume until onPause, and is gone after onDestroy. Taps and drags on
 * the view reach the map.
 */
public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean resumed;
    private boolean laidOut;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
        invalidate();
    }

    /** Releases the map: the view no longer draws it, hands it out or passes touches to it. */
    public void onDestroy() {
        map = null;
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (map != null) {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut && map != null && getWidth() > 0 && getHeight() > 0) {
            laidOut = true;
            mainHandler.post(map::loaded);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (resumed && map != null) {
            map.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean first = !dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (first || dragging) {
                    dragging = true;
                    map.drag(x - lastX, y - lastY, first);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnded();
                } else {
                    map.tap(x, y);
                }
                break;
        }
        return true;
    }
}
