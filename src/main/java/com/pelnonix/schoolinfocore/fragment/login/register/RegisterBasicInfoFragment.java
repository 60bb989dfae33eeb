/*
 * Collects the first name, last name, phone number and role for self-registration. When the
 * options ask for it, it also captures one device location. The constructor subscribes to the
 * event bus; after injection, a location listener and a provider-change receiver are set up only
 * if location is requested. Each RegistrationStartedEvent calls requestLocation, which asks for
 * permission, requests one update from each enabled provider, or offers the location settings.
 * Returning from settings with a provider on retries through LocationProviderChangedEvent.
 * validate and fillRegistrationParams check and copy the fields, adding coordinates when a fix has
 * arrived.
 */
package com.pelnonix.schoolinfocore.fragment.login.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.RegistrationSpinnerAdapter;
import com.pelnonix.schoolinfocore.event.LocationProviderChangedEvent;
import com.pelnonix.schoolinfocore.event.RegistrationStartedEvent;
import com.pelnonix.schoolinfocore.fragment.login.LoginFragmentBase;
import com.pelnonix.schoolinfocore.infrastructure.LocationProviderChangedReceiver;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.LocationHelper;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_register_basic_info)
public class RegisterBasicInfoFragment extends LoginFragmentBase {

	/**
	 * Request code matched in onRequestPermissionsResult to recognise the answer to
	 * requestLocation's permission prompt.
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
	@ViewById(R.id.registerFirstName)
	protected AppCompatEditText firstName;
	@ViewById(R.id.registerLastName)
	protected AppCompatEditText lastName;
	@ViewById(R.id.registerPhoneNumber)
	protected AppCompatEditText phoneNumber;
	@ViewById(R.id.registerRoleSelector)
	protected AppCompatSpinner roleSelector;
	@ViewById(R.id.registerRoleSelectorLabel)
	protected TextView roleSelectorLabel;
	@ViewById(R.id.registerRoleError)
	protected TextView roleSelectorError;
	@Bean
	protected AppThemeService appThemeService;
	@Bean
	protected OrganizationManager organizationManager;
	@SystemService
	protected LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Set when a single update is requested and cleared when a fix arrives; while true,
	 * requestLocation does nothing.
	 */
	private boolean locationRequestInProgress;
	/**
	 * True only after the user leaves for settings from the dialog; onLocationProviderChanged
	 * consumes it to retry once.
	 */
	private boolean turnOnLocationInProgress = false;
	private MaterialDialog locationDialog;
	/**
	 * First fix received; once it is non-null, requestLocation stops asking again.
	 */
	private Location location = null;
	private LocationProviderChangedReceiver locationProviderChangedReceiver;

	/**
	 * Registering in the constructor and unregistering in onDestroy keeps bus events flowing for
	 * the whole life of the instance.
	 */
	public RegisterBasicInfoFragment() {
		Bus.register(this);
	}

	@AfterInject
	protected void afterInjectRegisterBasicInfoFragment() {
		// The listener and receiver exist only when location is requested, so
		// removeLocationUpdates and onDestroy must tolerate nulls.
		if (organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions().isRequestLocation()) {
			initLocationListener();
		}
	}

	@AfterViews
	protected void afterViewsRegisterBasicInfoFragment() {
		if (paused) {
			return;
		}
		AuthOptions authOptions = organizationManager.getAppSettings().getAuthOptions();
		appThemeService.setLoginEditText(firstName);
		appThemeService.setLoginEditText(lastName);
		appThemeService.setLoginSpinnerTheme(roleSelector);
		appThemeService.setLoginSpinnerLabelTheme(roleSelectorLabel);

		List<AppRole> registeringRoles = new ArrayList<>(authOptions.getSelfRegistrationRoles());
		// The placeholder with id -1 at index 0 is what validate flags as "no role chosen".
		registeringRoles.add(0, new AppRole(-1, getString(R.string.select_one)));
		RegistrationSpinnerAdapter<AppRole> roleAdapter = new RegistrationSpinnerAdapter<>(loginActivity,
				registeringRoles);
		roleSelector.setAdapter(roleAdapter);
		roleSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AppRole role = roleAdapter.getItem(position);
				if (role == null) {
					return;
				}
				if (role.getId() > -1) {
					roleSelectorError.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Uses the label from the registration options when it is non-empty; otherwise it falls
		// back to the default string.
		if (StringUtils.isNullOrEmpty(authOptions.getRegistrationOptions().getRoleSelectorLabel())) {
			roleSelectorLabel.setText(R.string.select_your_role);
		} else {
			roleSelectorLabel.setText(authOptions.getRegistrationOptions().getRoleSelectorLabel());
		}
		RegistrationOptions options = authOptions.getRegistrationOptions();
		// Hiding the phone field does not stop fillRegistrationParams from reading its text.
		if (options.showPhoneNumber()) {
			appThemeService.setLoginEditText(phoneNumber);
			if (!options.isPhoneNumberRequired()) {
				phoneNumber.setHint(getString(R.string.phone_number) + " " + getString(R.string.optional_label));
			}
			phoneNumber.setVisibility(View.VISIBLE);
		} else {
			phoneNumber.setVisibility(View.GONE);
		}
	}

	/**
	 * Every check runs even after a failure, so all errors appear together. The role check applies
	 * regardless of options.
	 */
	public boolean validate() {
		boolean valid = true;
		if (StringUtils.isNullOrEmpty(firstName.getText())) {
			firstName.setError("Enter your First Name");
			valid = false;
		} else {
			firstName.setError(null);
		}
		if (StringUtils.isNullOrEmpty(lastName.getText())) {
			lastName.setError("Enter your Last Name");
			valid = false;
		} else {
			lastName.setError(null);
		}
		AppRole role = (AppRole) roleSelector.getSelectedItem();
		if (role.getId() == -1) {
			roleSelectorError.setVisibility(View.VISIBLE);
			valid = false;
		} else {
			roleSelectorError.setVisibility(View.GONE);
		}
		RegistrationOptions options = organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions();
		// When the phone is hidden or optional, any earlier error is cleared so a stale message
		// does not stay on the field.
		if (options.showPhoneNumber() && options.isPhoneNumberRequired()) {
			if (StringUtils.isNullOrEmpty(phoneNumber.getText())) {
				phoneNumber.setError("Enter your Phone Number");
				valid = false;
			} else {
				phoneNumber.setError(null);
			}
		} else {
			phoneNumber.setError(null);
		}

		return valid;
	}

	public void fillRegistrationParams(RegistrationParams registrationParams) {
		registrationParams.setFirstName(firstName.getText().toString());
		registrationParams.setLastName(lastName.getText().toString());
		// Sent even when the phone field is hidden, in which case it carries whatever text the
		// field holds.
		registrationParams.setPhoneNumber(phoneNumber.getText().toString());
		if (roleSelector.getSelectedItem() != null) {
			registrationParams.setRole(((AppRole) roleSelector.getSelectedItem()).getId());
		}
		if (location != null) {
			// The doubles are narrowed to float, keeping about seven significant digits; for
			// example, 12.3456789 becomes roughly 12.345679.
			registrationParams.setLongitude((float) location.getLongitude());
			registrationParams.setLatitude((float) location.getLatitude());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Bus.unregister(this);
		// Cancels any pending single-update requests so the listener does not fire after
		// destruction.
		removeLocationUpdates();
		if (locationProviderChangedReceiver != null) {
			loginActivity.unregisterReceiver(locationProviderChangedReceiver);
			locationProviderChangedReceiver = null;
		}
	}

	@UiThread
	@SuppressLint("MissingPermission")
	public void requestLocation() {
		// Returns at once when location is not requested, a request is pending, or a fix is
		// already held.
		if (!organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions().isRequestLocation() ||
			locationRequestInProgress ||
			location != null) {
			return;
		}
		// Continues if either fine or coarse permission is granted. Otherwise it asks for both on
		// API 23 and later and returns; on older versions it just returns.
		if (ActivityCompat.checkSelfPermission(loginActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(loginActivity,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION},
						LOCATION_PERMISSION_REQUEST_CODE);
			}
			return;
		}

		boolean isGpsEnabled = LocationHelper.isGpsProviderEnabled(loginActivity);
		boolean isNetworkEnabled = LocationHelper.isNetworkProviderEnabled(loginActivity);

		// Both providers may be asked at once. The first fix to arrive wins, because the listener
		// then removes every update registered for it.
		if (isGpsEnabled) {
			locationRequestInProgress = true;
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
					locationListener,
					Looper.getMainLooper());
		}
		if (isNetworkEnabled) {
			locationRequestInProgress = true;
			locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
					locationListener,
					Looper.getMainLooper());
		}
		// With neither provider on, the settings dialog is built once and reused, and shown again
		// only if it is not already visible.
		if (!isGpsEnabled && !isNetworkEnabled) {
			RegisterBasicInfoFragment fragment = this;
			if (locationDialog == null) {
				locationDialog = new MaterialDialog.Builder(loginActivity).cancelable(true)
						.title(R.string.turn_on_location_services_message)
						.positiveText(R.string.settings)
						.negativeText(R.string.cancel)
						.onPositive((dialog, which) -> {
							fragment.locationDialog.dismiss();
							fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							// Set after launching settings, so the next provider-enabled event
							// retries the request.
							fragment.turnOnLocationInProgress = true;
						})
						.onNegative((d, w) -> {
							fragment.locationDialog.dismiss();
							fragment.turnOnLocationInProgress = false;
						})
						.build();
				locationDialog.show();
			} else if (!locationDialog.isShowing()) {
				locationDialog.show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
			// Either the fine (index 0) or the coarse (index 1) result triggers a retry.
			if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				// Retrying runs the full guard sequence again, now with permission granted.
				requestLocation();
			}
		}
	}

	private void initLocationListener() {
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location newLocation) {
				// Removing the updates cancels the other provider's still-pending single request.
				removeLocationUpdates();
				locationRequestInProgress = false;
				location = newLocation;
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// Listens for provider-change broadcasts; onDestroy unregisters it and clears the field.
		locationProviderChangedReceiver = new LocationProviderChangedReceiver();
		loginActivity.registerReceiver(locationProviderChangedReceiver,
				new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	/**
	 * Sticky delivery hands over an event posted while the fragment was not yet subscribed;
	 * removing it afterwards stops it being redelivered. A retry happens only when the user went
	 * to settings and the event reports a provider enabled.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onLocationProviderChanged(LocationProviderChangedEvent event) {
		if (turnOnLocationInProgress && event.isEnabled()) {
			turnOnLocationInProgress = false;
			requestLocation();
		}
		Bus.removeStickyEvent(LocationProviderChangedEvent.class);
	}

	@Subscribe
	public void onRegisterButtonClicked(RegistrationStartedEvent event) {
		requestLocation();
	}

	@SuppressLint("MissingPermission")
	private void removeLocationUpdates() {
		// Both can be null: the listener when location is not requested, the manager before
		// injection.
		if (locationManager == null || locationListener == null) {
			return;
		}
		locationManager.removeUpdates(locationListener);
	}

}
