/*
 * Shows an organization's locations on an embedded map, with a second tab that lists them through
 * nested child fragments. Lifecycle calls are forwarded to the MapView by hand, and
 * afterViewsMapFragment builds the two tabs and requests the map asynchronously. Bus events then
 * drive the rest: a list arriving or changing rebuilds the markers, folder navigation pushes list
 * fragments, and a selection moves the camera. Each rebuild clears the map and recreates every
 * marker, then loads icons on a background thread and applies them on the UI thread. googleMap,
 * markers and primaryLocation are shared by all of these paths, and the marker and camera methods
 * need googleMap to be set first.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.LocationFolderNavigationEvent;
import com.pelnonix.schoolinfocore.event.LocationSelectedEvent;
import com.pelnonix.schoolinfocore.event.LocationsReadyEvent;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.infrastructure.FeatureChecker;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TabUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.AnimatedTabHostListener;
import com.pelnonix.schoolinfocore.view.MapInfoWindow;
import com.pelnonix.schoolinfocore.view.MapInfoWindow_;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

@EFragment(R.layout.fragment_map)
public class MapFragment extends ContentFragmentBase implements GoogleMap.OnMapLoadedCallback, View.OnFocusChangeListener {

	/**
	 * Matched in onRequestPermissionsResult so that only this fragment's location prompt is
	 * handled there.
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

	/**
	 * Tab tags. Tab index 0 is the map and index 1 is the list, following the order of addTab. The
	 * tab-changed listener stores the selected tag in currentTabId.
	 */
	public static final String TAB_MAP = "Map";
	public static final String TAB_LOCATION_LIST = "Locations";


	@Bean
	protected OrganizationManager organizationManager;

	@Bean
	protected SiaRecyclerViewFilterHandler filterHandler;

	@ViewById(R.id.mapRoot)
	protected LinearLayout mapRoot;

	@ViewById(R.id.mapView)
	protected MapView mapView ;

	@Bean
	protected AppThemeService appThemeService;

	/**
	 * Zoom level used for every camera move in this fragment.
	 */
	private static final int DEFAULT_ZOOM = 14;

	@SystemService
	protected LocationManager locationManager;
	private LocationListener locationListener;

	/**
	 * Stays null until the getExtendedMapAsync callback runs. The marker and camera methods
	 * dereference it without a check, so they need the map to be ready.
	 */
	protected GoogleMap googleMap;

	/**
	 * Location the camera falls back to and whose info window opens. It can be set by a caller, by
	 * the map callback (the root's first child), or by addMarkers when it is still null.
	 */
	protected LocationDataNode primaryLocation;
	/**
	 * Replaced by a new list on each marker rebuild. The info-window lookups search it by identity
	 * of each marker's data node.
	 */
	private List<Marker> markers;

	/**
	 * Kept from onCreate because MapView.onCreate runs later, in afterViewsMapFragment.
	 */
	protected Bundle savedInstanceState;

	/**
	 * Set in onAttach. Used for map initialization, hiding the keyboard and the single-marker info
	 * window.
	 */
	private Activity activity;

	protected TabHost mapTabHost;

	private String currentTabId;

	public String getCurrentTabId() {
		return currentTabId;
	}

	public enum MapMode {
		LOCATIONS,
		SINGLE_LOCATION,
	}

	/**
	 * LOCATIONS marks every leaf location and reacts to list events. SINGLE_LOCATION shows only
	 * primaryLocation, and its tab setup stops before the change listener is added.
	 */
	private MapMode mapMode = MapMode.LOCATIONS;

	/**
	 * Parent node for the list fragment. If it has children, the map callback switches to the list
	 * tab and marks those children.
	 */
	private LocationDataNode rootLocationNode;


	public void setRootLocationNode(LocationDataNode value) {
		rootLocationNode = value;
	}

	/**
	 * Registers at construction and unregisters in onDestroy, so events can arrive before the
	 * views or the map exist.
	 */
	public MapFragment() {
		Bus.register(this);
	}

	public void setMapMode(MapMode mapMode) {
		this.mapMode = mapMode;
	}

	public void setPrimaryLocation(LocationDataNode primaryLocation) {
		this.primaryLocation = primaryLocation;
	}


	@AfterInject
	protected void afterInjectMapFragment() {
		// The listener centres the camera on a fix and then removes itself, so only the first fix
		// moves the camera. It also hides the progress indicator shown by requestLocation.
		locationListener = new LocationListener() {
			@Override
			@SuppressLint("MissingPermission")
			public void onLocationChanged(Location location) {
				ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);

				moveCameraToLocation(location.getLatitude(), location.getLongitude(), DEFAULT_ZOOM);

				if (ContextCompat.checkSelfPermission(
						mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(
								mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

					locationManager.removeUpdates(locationListener);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			// No fix will come from a disabled provider, so the progress indicator is hidden here.
			@Override
			public void onProviderDisabled(String provider) {
				ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
			}
		};
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// grantResults follows the array order used in requestLocation: index 0 is fine location
		// and index 1 is coarse. If neither is granted, the camera falls back to primaryLocation.
		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
			// Either the fine or the coarse entry of the request is enough.
			// Passing false keeps a refusal from re-prompting in a loop.
			if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
					(grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				requestLocation(false);
			} else {
				moveCameraToPrimaryLocation();
				showPrimaryInfoWindow();
			}
		}
	}

	@AfterViews
	protected void afterViewsMapFragment() {
		// MapView needs its lifecycle forwarded manually; onResume forwards the resume again
		// later.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();

		MapsInitializer.initialize(activity);

		final MapFragment fragment = this;
		// The callback runs asynchronously and uses mapTabHost, which is assigned further down in
		// this method.
		mapView.getExtendedMapAsync(extendedGoogleMap -> {
			fragment.googleMap = extendedGoogleMap;

			if (fragment.googleMap != null) {
				fragment.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				fragment.googleMap.setOnMapLoadedCallback(fragment);

				fragment.loadLocationFragment(fragment.rootLocationNode);

				// For example, a root with three children selects the list tab, makes the first
				// child primary and marks the leaves under those three nodes.
				if (fragment.rootLocationNode != null &&
						fragment.rootLocationNode.getChildren() != null &&
						fragment.rootLocationNode.getChildren().size() > 0) {
					fragment.mapTabHost.setCurrentTab(1);
					fragment.primaryLocation = fragment.rootLocationNode.getChildren().get(0);
					fragment.setupMarkers(fragment.rootLocationNode.getChildren());
				}
			}
		});

		mapTabHost = mapRoot.findViewById(android.R.id.tabhost);
		// setup must run before any addTab call on a TabHost found by id.
		mapTabHost.setup();

		TabHost.TabSpec mapTab = mapTabHost.newTabSpec(TAB_MAP);
		mapTab.setContent(R.id.tab_one_container);
		// Both tab indicators are image-only, tinted with the theme's bottom-bar colour.
		final Drawable mapDrawable = ContextCompat.getDrawable(mainActivity, R.drawable.bb_globe);
		ImageUtils.setColorFilter(mapDrawable, organizationManager.getAppTheme().getBottomBarTintColor());
		mapTab.setIndicator("", mapDrawable);
		mapTabHost.addTab(mapTab);

		TabHost.TabSpec listTab = mapTabHost.newTabSpec(TAB_LOCATION_LIST);
		listTab.setContent(R.id.tab_two_container);
		final Drawable listDrawable = ContextCompat.getDrawable(mainActivity, R.drawable.bb_list);
		ImageUtils.setColorFilter(listDrawable, organizationManager.getAppTheme().getBottomBarTintColor());
		listTab.setIndicator("", listDrawable);
		mapTabHost.addTab(listTab);

		TabWidget tabWidget = mapTabHost.findViewById(android.R.id.tabs);
		appThemeService.setBottomBarBackground(tabWidget);

		AppTheme appTheme = organizationManager.getAppTheme();
		TabUtils.setTabColors(mapTabHost, appTheme);
		// In single-location mode no change listener is attached, so currentTabId stays null.
		if (mapMode == MapMode.SINGLE_LOCATION) {
			return;
		}
		mapTabHost.getTabWidget().setVisibility(View.VISIBLE);
		// After each switch, the tabs are recoloured for the new selection and the tag is
		// recorded.
		mapTabHost.setOnTabChangedListener(new AnimatedTabHostListener(mapTabHost, tabId -> {
			TabUtils.setTabColors(fragment.mapTabHost, appTheme);
			fragment.currentTabId = tabId;
		}));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Utils.hideKeyboard(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);

		activity = (Activity)context;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mapView != null) { mapView.onResume(); }

		// Locations are marked as seen both on resume and on destroy.
		contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.LOCATIONS);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mapView != null) { mapView.onPause(); }
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onDestroy() {
		super.onDestroy();

		// Stops updates so that a late fix cannot move the camera of a destroyed map.
		if (locationListener != null) { locationManager.removeUpdates(locationListener); }

		if (mapView != null) { mapView.onDestroy(); }

		Bus.unregister(this);

		contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.LOCATIONS);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mapView != null) { mapView.onSaveInstanceState(outState); }
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if (mapView != null) { mapView.onLowMemory(); }
	}


	@Subscribe
	public void onLocationsChanged(LocationsChangedEvent event) {
		// LOCATIONS mode rebuilds every marker from the new list. Otherwise the same node id is
		// looked up in the new list and the single marker is rebuilt, skipping the device location
		// so the camera stays on the updated node.
		if (mapMode == MapMode.LOCATIONS) {
			setupMarkers(event.getItems());
		} else if (primaryLocation != null) {
			LocationDataNode node = DataNodeUtils.getDataNodeById(event.getItems(), primaryLocation.getNodeId());
			if (node != null) {
				primaryLocation = node;
				setupSingleMarker(true);
			}
		}
	}

	/**
	 * Each call pushes a new LocationsFragment into the list tab. The back-stack tag is
	 * "LocationRoot" for a null node and otherwise, for example, "Location_42" for node id 42.
	 * Slide animations apply only to non-root entries.
	 */
	private void loadLocationFragment(LocationDataNode node) {
		LocationsFragment fragment = LocationsFragment_.builder().build();
		fragment.setParentNode(node);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		// Add the transaction to the back stack so the user can navigate back
		String fragmentTag = "LocationRoot";
		if (node != null) {
			fragmentTag = "Location_" + node.getNodeId();

			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		}

		transaction.addToBackStack(fragmentTag);
		transaction.replace(R.id.tab_two_container, fragment);

		// Allows a commit after the state has been saved, accepting that such a transaction can be
		// lost on restore.
		transaction.commitAllowingStateLoss();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLocationFolderNavigation(LocationFolderNavigationEvent event) {
		loadLocationFragment(event.getLocation());
	}

	/**
	 * A selection from the list centres the camera, opens the matching marker's window and
	 * switches to the map tab. The window opens only if the event carries the same node object
	 * that a marker holds.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLocationSelected(LocationSelectedEvent event) {
		moveCameraToLocation(event.getLocation().getLatitude(), event.getLocation().getLongitude(), DEFAULT_ZOOM);
		openInfoWindowForLocation(event.getLocation());
		mapTabHost.setCurrentTab(0);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLocationsReady(LocationsReadyEvent event) {
		// As in onLocationsChanged, only LOCATIONS mode marks every location.
		if (mapMode != MapMode.LOCATIONS) {
			return;
		}
		setupMarkers(event.getLocations());
		// With a null list or fewer than two top-level entries, the tabs are hidden and the map
		// tab is forced. For example, a single location leaves only the map visible.
		if ((event.getLocations() == null || event.getLocations().size() < 2) && mapTabHost != null && mapTabHost.getTabWidget() != null) {
			mapTabHost.getTabWidget().setVisibility(View.GONE);

			if (mapTabHost.getCurrentTab() != 0) {
				mapTabHost.setCurrentTab(0);
			}
		}
	}

	@Override
	public void onMapLoaded() {
		// Only single-location mode builds its marker here; LOCATIONS mode builds markers from
		// events.
		if (mapMode == MapMode.SINGLE_LOCATION) {
			setupSingleMarker(false);
		}
	}

	/**
	 * REUSE runs the method directly when already on the UI thread and posts it otherwise. While
	 * paused, the rebuild is skipped entirely.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setupSingleMarker(boolean skipCurrentLocation) {
		if (paused) {
			return;
		}

		// clear removes the old markers, so the old list is discarded with them.
		markers = new ArrayList<>();

		googleMap.clear();

		// Requires primaryLocation to be non-null.
		LocationDataNode location = primaryLocation;

		MarkerOptions options = new MarkerOptions();
		options.position(new LatLng(location.getLatitude(), location.getLongitude()));
		options.title(location.getName());
		options.data(location);
		// The snippet holds the node id as text, while data holds the node itself for the
		// info-window adapter.
		options.snippet(String.valueOf(location.getNodeId()));

		Marker marker = googleMap.addMarker(options);
		markers.add(marker);

		// Returning null from getInfoWindow keeps the default frame, and only the contents come
		// from a MapInfoWindow bound to the node.
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			// Use default InfoWindow frame
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			// Defines the contents of the InfoWindow
			@Override
			public View getInfoContents(Marker marker) {
				LocationDataNode node = (LocationDataNode)marker.getData();

				MapInfoWindow infoWindow = MapInfoWindow_.build(activity);
				infoWindow.bind(node, marker);

				return infoWindow;
			}
		});

		// With the feature on and no skip, the camera follows the device. Otherwise it goes to the
		// primary location and opens the only marker's window.
		if (FeatureChecker.useCurrentLocation(mainActivity) && !skipCurrentLocation) {
			requestLocation(true);
		} else {
			moveCameraToPrimaryLocation();
			markers.get(0).showInfoWindow();
		}
	}

	@SuppressLint("MissingPermission")
	private void requestLocation(boolean askForPermission) {
		// Either permission is enough. The network provider with zero minimum time and distance
		// reports as soon as it can, and the listener stops after the first fix.
		if (ContextCompat.checkSelfPermission(
				mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(
						mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		} else if (askForPermission) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, LOCATION_PERMISSION_REQUEST_CODE);
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setupMarkers(List<LocationDataNode> locations) {
		if (paused) {
			return;
		}

		markers = new ArrayList<>();

		googleMap.clear();
		addMarkers(locations);

		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			// Use default InfoWindow frame
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			// Defines the contents of the InfoWindow
			@Override
			public View getInfoContents(Marker marker) {
				LocationDataNode node = (LocationDataNode)marker.getData();

				MapInfoWindow infoWindow = MapInfoWindow_.build(mainActivity);
				infoWindow.bind(node, marker);

				return infoWindow;
			}
		});

		// Unlike single mode there is no skip flag, so every rebuild re-requests the device
		// location while the feature is on.
		if (FeatureChecker.useCurrentLocation(mainActivity)) {
			requestLocation(true);
		} else {
			moveCameraToPrimaryLocation();
			showPrimaryInfoWindow();
		}
	}

	/**
	 * Walks the tree recursively: leaves become markers and other nodes recurse into their
	 * children. For example, a folder with two leaves plus a subfolder with one leaf yields three
	 * markers.
	 */
	private void addMarkers(List<LocationDataNode> nodes) {
		if (nodes == null) {return;}

		for (LocationDataNode location : nodes) {
			if (location.isLeaf()) {
				// Picks the first primary leaf whose absolute node id equals the current org id,
				// only while primaryLocation is unset.
				if (location.isPrimary() && primaryLocation == null && Math.abs(location.getNodeId()) == organizationManager.getCurrentOrgId()) {
					primaryLocation = location;
				}

				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(location.getLatitude(), location.getLongitude()));
				options.title(location.getName());
				options.data(location);
				options.snippet(String.valueOf(location.getNodeId()));

				Marker marker = googleMap.addMarker(options);
				markers.add(marker);
				// Icons load asynchronously, so each marker shows the default icon until its image
				// arrives.
				loadMarkerIcon(marker);
			} else {
				addMarkers(location.getChildren());
			}
		}
	}

	/**
	 * Runs on a background thread because Glide's submit().get() blocks, requesting a 200 by 200
	 * bitmap. On interruption or load failure the stack trace is printed and the default icon
	 * stays.
	 */
	@Background
	protected void loadMarkerIcon(Marker marker) {
		LocationDataNode node = (LocationDataNode)marker.getData();
		if (node == null) { return; }

		try {
			String imageUrl = UrlUtils.getFileResourceUrl(node.getImage());
			// Nodes without an image keep the default marker icon.
			if (StringUtils.isNullOrEmpty(imageUrl)) { return; }

			Bitmap bitmap = GlideApp
				.with(mainActivity)
				.asBitmap()
				.load(imageUrl)
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.skipMemoryCache(false)
				.priority(Priority.IMMEDIATE)
				.submit(200, 200)
				.get();

			if (bitmap != null) {
				refreshMarkerIcon(marker, BitmapDescriptorFactory.fromBitmap(bitmap));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Icon changes run on the UI thread. While paused the icon is not applied, and it is not
	 * retried.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void refreshMarkerIcon(Marker marker, BitmapDescriptor descriptor) {
		if (paused) {
			return;
		}

		marker.setIcon(descriptor);
	}

	private void showPrimaryInfoWindow() {
		if (markers == null) {return;}

		for (Marker marker : markers) {
			LocationDataNode markerLocation = (LocationDataNode)marker.getData();
			// Compares by reference, so only the exact primaryLocation object matches.
			if (markerLocation == primaryLocation) {
				marker.showInfoWindow();
				return;
			}
		}
	}

	private void moveCameraToPrimaryLocation() {
		if (primaryLocation == null) {return;}

		moveCameraToLocation(primaryLocation.getLatitude(), primaryLocation.getLongitude(), DEFAULT_ZOOM);
	}

	/**
	 * Bearing and tilt are zero, and moveCamera jumps without animation.
	 */
	private void moveCameraToLocation(double latitude, double longitude, int zoom) {
		CameraUpdate cameraUpdate =
			CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), zoom, 0, 0));

		googleMap.moveCamera(cameraUpdate);
	}

	/**
	 * Finds the marker whose data is this same node object and opens its window. No marker
	 * matches, and nothing opens, if the node is not one of the marked objects.
	 */
	private void openInfoWindowForLocation(LocationDataNode location) {
		if (markers == null) {return;}

		for (int i = 0; i < markers.size(); ++i) {
			Marker marker = markers.get(i);

			LocationDataNode markerLocation = (LocationDataNode)marker.getData();
			if (markerLocation == location) {
				marker.showInfoWindow();
				return;
			}
		}
	}
}
