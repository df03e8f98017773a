/*
 * Draws every single station with the red station image and its snippet as text. Only the item
 * hook is overridden, and clustering starts above 1000 items, so groups up to that size stay
 * individual markers. A group large enough to cluster gets DefaultClusterRenderer's built-in
 * cluster icon.
 */
package com.dradetro.rtkpremium.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradetro.rtkpremium.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class CustomClusterRendererStationsRed extends DefaultClusterRenderer<MyCluster> {

    /**
     * The only icon generator here, since this renderer has no cluster generator or cluster
     * bitmap.
     */
    public CustomIconGenerator mIconGeneratorItem;
    private Context mContext;

    public Bitmap markerBitmap;

    public CustomClusterRendererStationsRed(Context context, GoogleMap map, ClusterManager<MyCluster> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        mIconGeneratorItem = new CustomIconGenerator(mContext, R.layout.map_marker_item);
    }

    @Override
    protected void onBeforeClusterItemRendered(MyCluster item, MarkerOptions markerOptions) {
        // status is not consulted, unlike in the other station renderer.
        Integer drawable = R.drawable.station_red_marker;
        // The snippet becomes the icon text, and recycling follows the descriptor's copy as in the
        // other renderers.
        markerBitmap = mIconGeneratorItem.makeIcon(item.snippet, drawable, false);
        markerOptions.title(item.title);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap.copy(markerBitmap.getConfig(), false)));
        markerOptions.anchor(0.5f, 1.0f);
        if (markerBitmap != null) {
            markerBitmap.recycle();
        }
        markerBitmap = null;
    }

    /**
     * A group of 1000 items is still drawn as one marker per item, while 1001 would become a
     * cluster.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<MyCluster> cluster) {
        return cluster.getSize() > 1000;
    }
}
