package com.dradetro.rtkpremium.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetro.rtkpremium.R;

/**
 * Draws marker icons from a layout: the drawable goes in its ImageView amu_image and the text in
 * its label amu_text. The layout decides where the label sits (over the cluster image, under an
 * item's image), so isCluster changes nothing here.
 */
public class CustomIconGenerator {

    private final View view;
    private final ImageView image;
    private final TextView label;

    public CustomIconGenerator(Context context, int layout) {
        view = LayoutInflater.from(context).inflate(layout, null);
        image = view.findViewById(R.id.amu_image);
        label = view.findViewById(com.google.maps.android.R.id.amu_text);
    }

    public Bitmap makeIcon(String text, int drawable, boolean isCluster) {
        image.setImageResource(drawable);
        label.setText(text);

        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap icon = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(icon));
        return icon;
    }
}
