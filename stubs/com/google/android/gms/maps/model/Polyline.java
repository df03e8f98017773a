// Stand-in for the Google Maps SDK's Polyline (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line through points, drawn in its colour and width (px). */
public final class Polyline {
    private final Collection<Polyline> owner;
    private final Runnable redraw;
    private final List<LatLng> points;
    private float width = 10;
    private int color = 0xFF000000;

    /** Made by the map, which lists it in owner and redraws through redraw. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        points = new ArrayList<>(options.points);
    }

    public void setWidth(float width) {
        this.width = width;
        redraw.run();
    }

    public void setColor(int color) {
        this.color = color;
        redraw.run();
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }

    public void draw(Canvas canvas, Projection projection) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
