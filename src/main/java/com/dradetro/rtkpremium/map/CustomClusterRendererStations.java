/*
 * Follows the same clustering scheme as the rover renderer, but for stations. Groups of three or
 * more get the cluster_stations image with their count as text. Single items get a station image
 * chosen from status, with their snippet as text. Each hook recycles its own bitmap after copying
 * it into the marker options.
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

public class CustomClusterRendererStations extends DefaultClusterRenderer<MyCluster> {

    public CustomIconGenerator mIconGeneratorItem;
    public CustomIconGenerator mIconGeneratorCluster;
    private Context mContext;

    public Bitmap clusterBitmap;
    public Bitmap markerBitmap;

    public CustomClusterRendererStations(Context context, GoogleMap map, ClusterManager<MyCluster> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        mIconGeneratorItem = new CustomIconGenerator(mContext, R.layout.map_marker_item);
        mIconGeneratorCluster = new CustomIconGenerator(mContext, R.layout.map_marker_cluster);
    }

    /**
     * A group of 4 stations is drawn as "4" on cluster_stations, centered on the group position.
     */
    @Override
    protected void onBeforeClusterRendered(Cluster<MyCluster> cluster, MarkerOptions markerOptions) {
        int drawableSource = R.drawable.cluster_stations;
        clusterBitmap = mIconGeneratorCluster.makeIcon(String.valueOf(cluster.getSize()), drawableSource, true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterBitmap.copy(clusterBitmap.getConfig(), false)));
        markerOptions.anchor(0.5f, 0.5f);
        // Recycled only after the descriptor's copy has been made from it.
        if (clusterBitmap != null) {
            clusterBitmap.recycle();
        }
        clusterBitmap = null;
    }

    /**
     * status is compared with 1.0 and 2.0, so only exactly 1 picks yellow. A status of 2 and every
     * other value, such as 0 or 3, give blue.
     */
    @Override
    protected void onBeforeClusterItemRendered(MyCluster item, MarkerOptions markerOptions) {
        Integer drawable = null;
        if (item.status == 2.0) {
            drawable = R.drawable.station_blue_marker;
        } else if (item.status == 1.0) {
            drawable = R.drawable.station_yellow_marker;
        } else {
            drawable = R.drawable.station_blue_marker;
        }

        markerBitmap = mIconGeneratorItem.makeIcon(item.snippet, drawable, false);
        markerOptions.title(item.title);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap.copy(markerBitmap.getConfig(), false)));
        // A bottom-center anchor puts the marker's lower edge on the station position.
        markerOptions.anchor(0.5f, 1.0f);
        if (markerBitmap != null) {
            markerBitmap.recycle();
        }
        markerBitmap = null;
    }

    /**
     * Two nearby stations still show as two markers, and a third makes them a cluster.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<MyCluster> cluster) {
        return cluster.getSize() > 2;
    }
}
