package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LocationAdapter;
import com.pelnonix.schoolinfocore.event.LocationFolderNavigationEvent;
import com.pelnonix.schoolinfocore.event.LocationSelectedEvent;
import com.pelnonix.schoolinfocore.event.LocationsReadyEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * The list tab of MapFragment: one level of the location tree. Tapping a folder asks MapFragment
 * to open the folder's level (LocationFolderNavigationEvent); tapping a location shows it on the
 * map (LocationSelectedEvent). The top level also tells MapFragment which locations to mark
 * (LocationsReadyEvent) each time its list is loaded.
 */
@EFragment(R.layout.fragment_generic_list)
public class LocationsFragment extends OfflineFragmentBase {

    @Bean
    protected LocationAdapter locationAdapter;

    private LocationDataNode parentNode;

    public LocationDataNode getParentNode() {
        return parentNode;
    }

    /**
     * Must be called before the fragment's onCreate, because afterInjectLocationsFragment hands the
     * node to the adapter. Null shows the top level.
     */
    public void setParentNode(LocationDataNode parentNode) {
        this.parentNode = parentNode;
    }

    @AfterInject
    protected void afterInjectLocationsFragment() {
        if (parentNode != null) {
            locationAdapter.setParentNode(parentNode);
        }
    }

    @AfterViews
    protected void afterViewsLocationsFragment() {
        final LocationsFragment fragment = this;

        locationAdapter.setSiaCellClickListener((model, cell) -> {
            LocationDataNode location = (LocationDataNode) model;
            // Empty nodes do nothing on tap.
            if (location.isEmpty()) {
                return;
            }

            if (location.isLeaf()) {
                Bus.post(new LocationSelectedEvent(location));
            } else {
                Bus.post(new LocationFolderNavigationEvent(location));
            }
        });

        locationAdapter.initAdapter(recyclerView, () -> {
            fragment.enableFilter(fragment.locationAdapter);
            if (fragment.parentNode == null) {
                Bus.post(new LocationsReadyEvent(getLeaves(fragment.locationAdapter.getOriginalItems())));
            }
        });
        locationAdapter.loadItems();
    }

    /**
     * Every location below the given nodes, folders left out.
     */
    private static List<LocationDataNode> getLeaves(List<LocationDataNode> nodes) {
        List<LocationDataNode> leaves = new ArrayList<>();
        if (nodes == null) {
            return leaves;
        }
        for (LocationDataNode node : nodes) {
            if (node.isEmpty()) {
                continue;
            }
            if (node.isLeaf()) {
                leaves.add(node);
            } else {
                leaves.addAll(getLeaves(node.getChildren()));
            }
        }
        return leaves;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationAdapter != null) {
            locationAdapter.onDestroy();
        }
    }
}
