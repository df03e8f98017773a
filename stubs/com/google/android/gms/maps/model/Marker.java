// Stand-in for the Google Maps SDK's Marker (see README: the Maps SDK needs Google Play services on a device).
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.Collection;

/** An icon on the map, drawn with its anchor on its position and turned by its rotation. */
public final class Marker {
    private final Collection<Marker> owner;
    private final Runnable redraw;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private String title;
    private String snippet;
    private float zIndex;
    private float rotation;
    private boolean visible = true;

    /** Made by the map, which lists it in owner and redraws through redraw. */
    public Marker(MarkerOptions options, Collection<Marker> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw.run();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        redraw.run();
    }

    /** Degrees clockwise, about the anchor. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        redraw.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw.run();
    }

    /** This stand-in opens no info windows. */
    public boolean isInfoWindowShown() {
        return false;
    }

    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }

    /** Draws the icon at its anchor. */
    public void draw(Canvas canvas, Projection projection) {
        if (!visible || icon == null) {
            return;
        }
        Point at = projection.toScreenLocation(position);
        canvas.save();
        canvas.rotate(rotation, at.x, at.y);
        canvas.drawBitmap(icon.bitmap, at.x - anchorU * icon.bitmap.getWidth(), at.y - anchorV * icon.bitmap.getHeight(), null);
        canvas.restore();
    }

    /** Whether the visible icon covers the screen point (x, y). */
    public boolean covers(Projection projection, float x, float y) {
        if (!visible || icon == null) {
            return false;
        }
        Point at = projection.toScreenLocation(position);
        float left = at.x - anchorU * icon.bitmap.getWidth();
        float top = at.y - anchorV * icon.bitmap.getHeight();
        return left <= x && x < left + icon.bitmap.getWidth() && top <= y && y < top + icon.bitmap.getHeight();
    }
}
