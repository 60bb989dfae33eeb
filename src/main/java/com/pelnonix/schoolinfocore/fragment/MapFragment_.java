/*
 * Extends MapFragment to wire in its services, the title argument, its view references and the
 * threads its marker methods run on. onCreate calls init_, which registers this fragment for
 * view-changed callbacks, reads the title argument, fetches the location manager and four
 * services, and then calls afterInjectMapFragment. Once the view exists, onViewCreated triggers
 * onViewChanged, which binds mapView and mapRoot and then runs both after-views hooks. Marker
 * setup and icon refresh calls made off the main thread are posted to it. loadMarkerIcon is always
 * queued on a background executor. FragmentBuilder_ builds the fragment with an optional title
 * argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler_;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapFragment_ extends MapFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier before init_ makes the registration inside init_
        // attach to onViewChangedNotifier_. The previous notifier is put back after
        // super.onCreate, so other registrations go to their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the services, the title and the
        // afterInjectMapFragment hook are already in place when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, there is no view to search, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes priority. Only when it returns null is
        // fragment_map inflated, with false so that the layout is not attached to the container
        // here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are cleared after the superclass teardown. onViewChanged binds them
        // again when the next view is created.
        contentView_ = null;
        mapView = null;
        mapRoot = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // This relies on the fragment being attached, because getActivity() supplies the context
        // for the system service and for every getInstance_ call.
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        filterHandler = SiaRecyclerViewFilterHandler_.getInstance_(getActivity());
        // The hook is called last, so it sees the title argument and all injected services.
        afterInjectMapFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listener registered in init_, which is this fragment, now
        // that contentView_ can be searched.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are bound first and the hooks run after. ContentFragmentBase's hook runs
        // before MapFragment's, so both hooks see mapView and mapRoot.
        mapView = ((MapView) hasViews.internalFindViewById(R.id.mapView));
        mapRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.mapRoot));
        afterViewsContentFragmentBase();
        afterViewsMapFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // title is overwritten only when the bundle exists and contains the key. Otherwise it
            // keeps its field value.
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setupSingleMarker(final boolean forceShowPrimaryLocation) {
        // On the main thread the superclass call runs at once. From any other thread it is posted
        // with delay 0, so the caller returns before the markers change. The two overrides that
        // follow use the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupSingleMarker(forceShowPrimaryLocation);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapFragment_.super.setupSingleMarker(forceShowPrimaryLocation);
                }

            }
            , 0);
        }
    }

    @Override
    protected void setupMarkers(final List<LocationDataNode> locations) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupMarkers(locations);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapFragment_.super.setupMarkers(locations);
                }

            }
            , 0);
        }
    }

    @Override
    protected void refreshMarkerIcon(final Marker marker, final BitmapDescriptor bitmapDescriptor) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshMarkerIcon(marker, bitmapDescriptor);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MapFragment_.super.refreshMarkerIcon(marker, bitmapDescriptor);
                }

            }
            , 0);
        }
    }

    @Override
    protected void loadMarkerIcon(final Marker marker) {
        // Always queued, even when called from a background thread. Any Throwable raised by the
        // superclass call is passed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MapFragment_.super.loadMarkerIcon(marker);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MapFragment>
    {


        @Override
        public MapFragment build() {
            // The builder's accumulated args bundle is set on a new MapFragment_, where
            // injectFragmentArguments_ reads it during onCreate.
            MapFragment_ fragment_ = new MapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            // Stored under TITLE_ARG, the same key that injectFragmentArguments_ looks up.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
