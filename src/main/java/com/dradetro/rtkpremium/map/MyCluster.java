/*
 * Carries one map item for the clustering library: its position, title and snippet, plus a status
 * and a machine type kept as Double values. The fields are public, so callers can change them
 * after construction.
 */
package com.dradetro.rtkpremium.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyCluster implements ClusterItem {

    public LatLng position;
    public Double status;
    public Double machineType;
    public String title;
    public String population;
    public String snippet;

    public MyCluster(Double status, LatLng position, String title, String snippet, Double machineType) {
        this.status = status;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.machineType = machineType;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    /**
     * Every item reports the same z-index, 0.
     */
    @Override
    public Float getZIndex() { return 0.0f; }

    /**
     * Returns the current field value, which may be null if null was passed in.
     */
    public Double getStatus() {
        return status;
    }

    public Double getMachineType() {
        return machineType;
    }
}
