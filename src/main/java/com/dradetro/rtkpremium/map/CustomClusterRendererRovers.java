/*
 * Draws clustered map items as vehicle markers for the Google Maps utility clustering library. The
 * library calls the two onBefore hooks while building each marker's options. A group goes through
 * the cluster icon generator with its size as text. A single item goes through the item icon
 * generator with an image picked from machineType and status. Each hook builds a bitmap, hands a
 * copy to the MarkerOptions, then recycles its own and sets the field back to null.
 * shouldRenderAsCluster decides which hook a group reaches.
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

public class CustomClusterRendererRovers extends DefaultClusterRenderer<MyCluster> {

    /**
     * Built once in the constructor from the item layout and reused for every single-item marker.
     */
    public CustomIconGenerator mIconGeneratorItem;
    /**
     * Likewise for group markers, built from the cluster layout.
     */
    public CustomIconGenerator mIconGeneratorCluster;
    private Context mContext;

    /**
     * Holds the generated icon only while a hook runs, because each hook recycles it and resets it
     * to null before returning.
     */
    public Bitmap clusterBitmap;
    public Bitmap markerBitmap;

    /**
     * The context is kept for the icon generators, while the map and cluster manager go only to
     * the superclass.
     */
    public CustomClusterRendererRovers(Context context, GoogleMap map, ClusterManager<MyCluster> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        mIconGeneratorItem = new CustomIconGenerator(mContext, R.layout.map_marker_item);
        mIconGeneratorCluster = new CustomIconGenerator(mContext, R.layout.map_marker_cluster);
    }

    /**
     * Reached for groups that shouldRenderAsCluster accepts. The icon text is the member count, so
     * a group of 7 shows "7" on the cluster_rovers image. The third makeIcon argument is true
     * here, where single items pass false.
     */
    @Override
    protected void onBeforeClusterRendered(Cluster<MyCluster> cluster, MarkerOptions markerOptions) {
        int drawableSource = R.drawable.cluster_rovers;
        clusterBitmap = mIconGeneratorCluster.makeIcon(String.valueOf(cluster.getSize()), drawableSource, true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterBitmap.copy(clusterBitmap.getConfig(), false)));
        // Centers the cluster icon on the group position, whereas single markers anchor at their
        // bottom edge.
        markerOptions.anchor(0.5f, 0.5f);
        // The descriptor gets a copy, since the map reads its bitmap only when the marker is added
        // later. Recycling must stay after the copy.
        if (clusterBitmap != null) {
            clusterBitmap.recycle();
        }
        clusterBitmap = null;
    }

    /**
     * machineType selects the vehicle family and status selects its colour: 5 gives yellow, 4
     * gives green and every other value gives red. For example, machineType 2 with status 4 gives
     * rover_combine_green, and with status 0 it gives rover_combine_red.
     */
    @Override
    protected void onBeforeClusterItemRendered(MyCluster item, MarkerOptions markerOptions) {
        // Every branch below assigns a value, so this is never null when it reaches makeIcon.
        Integer drawable = null;
        //0-Tractor
        //1-Excavator
        //2-Combine
        //3-Self-propelled ss
        //4-Grader
        //5-Drainage plow
        //6-Forage harvester
        //7-Surveyor
        //8-Boat
        //9-Car
        //10-Emergency vehicle
        //11-Others
        //12-Truck

        if (item.machineType == 0) {
            if (item.status == 5) {
                drawable = R.drawable.rover_tractor_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_tractor_green;
            } else {
                drawable = R.drawable.rover_tractor_red;
            }
        } else if (item.machineType == 1) {
            if (item.status == 5) {
                drawable = R.drawable.rover_excavator_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_excavator_green;
            } else {
                drawable = R.drawable.rover_excavator_red;
            }
        } else if (item.machineType == 2) {
            if (item.status == 5) {
                drawable = R.drawable.rover_combine_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_combine_green;
            } else {
                drawable = R.drawable.rover_combine_red;
            }
        } else if (item.machineType == 3) {
            if (item.status == 5) {
                drawable = R.drawable.rover_self_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_self_green;
            } else {
                drawable = R.drawable.rover_self_red;
            }
        } else if (item.machineType == 4) {
            if (item.status == 5) {
                drawable = R.drawable.rover_grader_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_grader_green;
            } else {
                drawable = R.drawable.rover_grader_red;
            }
        } else if (item.machineType == 5) {
            if (item.status == 5) {
                drawable = R.drawable.rover_drainage_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_drainage_green;
            } else {
                drawable = R.drawable.rover_drainage_red;
            }
        } else if (item.machineType == 6) {
            if (item.status == 5) {
                drawable = R.drawable.rover_forage_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_forage_green;
            } else {
                drawable = R.drawable.rover_forage_red;
            }
        } else if (item.machineType == 7) {
            if (item.status == 5) {
                drawable = R.drawable.rover_surveyor_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_surveyor_green;
            } else {
                drawable = R.drawable.rover_surveyor_red;
            }
        } else if (item.machineType == 8) {
            if (item.status == 5) {
                drawable = R.drawable.rover_boat_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_boat_green;
            } else {
                drawable = R.drawable.rover_boat_red;
            }
        } else if (item.machineType == 9) {
            if (item.status == 5) {
                drawable = R.drawable.rover_car_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_car_green;
            } else {
                drawable = R.drawable.rover_car_red;
            }
        } else if (item.machineType == 10) {
            if (item.status == 5) {
                drawable = R.drawable.rover_emergency_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_emergency_green;
            } else {
                drawable = R.drawable.rover_emergency_red;
            }
        } else if (item.machineType == 11) {
            if (item.status == 5) {
                drawable = R.drawable.rover_others_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_others_green;
            } else {
                drawable = R.drawable.rover_others_red;
            }
        } else if (item.machineType == 12) {
            if (item.status == 5) {
                drawable = R.drawable.rover_truck_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_truck_green;
            } else {
                drawable = R.drawable.rover_truck_red;
            }
        } else if (item.machineType == 13) {
            // Type 13 is absent from the list above but has its own set of images.
            if (item.status == 5) {
                drawable = R.drawable.rover_uav_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_uav_green;
            } else {
                drawable = R.drawable.rover_uav_red;
            }
        } else if (item.machineType == 666) {
            // 666 reuses the surveyor images of type 7.
            if (item.status == 5) {
                drawable = R.drawable.rover_surveyor_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_surveyor_green;
            } else {
                drawable = R.drawable.rover_surveyor_red;
            }
        } else {
            // Any other type, negative or unlisted, falls back to the tractor images of type 0, so
            // an unknown machine still gets a marker.
            if (item.status == 5) {
                drawable = R.drawable.rover_tractor_yellow;
            } else if (item.status == 4) {
                drawable = R.drawable.rover_tractor_green;
            } else {
                drawable = R.drawable.rover_tractor_red;
            }
        }

        // Unlike a cluster, the text drawn on the icon is the item's snippet rather than a count.
        markerBitmap = mIconGeneratorItem.makeIcon(item.snippet, drawable, false);
        // The title is kept on the options, so the map can show it in the marker's info window.
        markerOptions.title(item.title);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap.copy(markerBitmap.getConfig(), false)));
        // A bottom-center anchor puts the icon's lower edge on the item's position.
        markerOptions.anchor(0.5f, 1.0f);
        if (markerBitmap != null) {
            markerBitmap.recycle();
        }
        markerBitmap = null;
    }

    /**
     * Groups of three or more become a cluster marker, while one or two nearby items are each
     * drawn with their own vehicle icon.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<MyCluster> cluster) {
        return cluster.getSize() > 2;
    }
}
