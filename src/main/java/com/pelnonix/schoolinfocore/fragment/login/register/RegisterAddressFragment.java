/*
 * Builds the address step of self-registration: a street line, zip code and city, plus country and
 * state spinners. Once the views are bound, it themes the widgets and fills the country spinner
 * from the registration options. Each country selection rebuilds the state spinner from the states
 * with a matching country id. validate() and fillRegistrationParams() later read the entered text
 * and the spinners' selected items, treating id -1 as a placeholder meaning "nothing chosen".
 */
package com.pelnonix.schoolinfocore.fragment.login.register;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.CountryAdapter;
import com.pelnonix.schoolinfocore.adapter.StateAdapter;
import com.pelnonix.schoolinfocore.fragment.login.LoginFragmentBase;
import com.pelnonix.schoolinfocore.model.dto.Country;
import com.pelnonix.schoolinfocore.model.dto.State;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationAddress;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_register_address)
public class RegisterAddressFragment extends LoginFragmentBase {
	@ViewById(R.id.registerAddressLine)
	protected AppCompatEditText addressLine;
	@ViewById(R.id.registerAddressZip)
	protected AppCompatEditText addressZip;
	@ViewById(R.id.registerAddressCity)
	protected AppCompatEditText addressCity;
	@ViewById(R.id.registerAddressState)
	protected AppCompatSpinner addressState;
	@ViewById(R.id.registerAddressStateLabel)
	protected TextView addressStateLabel;
	@ViewById(R.id.registerAddressCountry)
	protected AppCompatSpinner addressCountry;
	@ViewById(R.id.registerAddressCountryLabel)
	protected TextView addressCountryLabel;
	@ViewById(R.id.registerCountryError)
	protected TextView countryError;
	@ViewById(R.id.registerStateError)
	protected TextView stateError;
	@Bean
	protected AppThemeService appThemeService;
	@Bean
	protected OrganizationManager organizationManager;

	@SuppressLint("SetTextI18n")
	@AfterViews
	protected void afterViewsRegisterAddressFragment() {
		// When the base class reports the fragment as paused, none of the theming or adapter setup
		// below runs.
		if (paused) {
			return;
		}
		// The leading space separates the appended optional label from the field name, so the
		// result reads as the field name, a space, then the optional label.
		String optional = " " + getString(R.string.optional_label);
		RegistrationOptions options = organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions();
		appThemeService.setLoginEditText(addressCity);
		appThemeService.setLoginEditText(addressLine);
		appThemeService.setLoginEditText(addressZip);
		appThemeService.setLoginSpinnerTheme(addressCountry);
		appThemeService.setLoginSpinnerTheme(addressState);
		appThemeService.setLoginSpinnerLabelTheme(addressCountryLabel);
		appThemeService.setLoginSpinnerLabelTheme(addressStateLabel);
		// Only an optional address gets the suffix on its three hints and two spinner labels; a
		// required one keeps the layout's text.
		if (!options.isAddressRequired()) {
			addressCity.setHint(getString(R.string.city) + optional);
			addressLine.setHint(getString(R.string.address) + optional);
			addressZip.setHint(getString(R.string.zip_postal_code) + optional);
			addressCountryLabel.setText(getString(R.string.country) + optional);
			addressStateLabel.setText(getString(R.string.state) + optional);
		}

		// Copying into a new ArrayList lets the placeholder be inserted at index 0 without
		// changing the list held by the options.
		List<Country> countries = new ArrayList<>(options.getAvailableCountries());
		if (!options.isAddressRequired()) {
			Country country = new Country();
			// Id -1 marks the placeholder. For example, countries [A, B] become [select-country,
			// A, B], and the spinner opens on the placeholder.
			country.setId(-1);
			country.setName(getString(R.string.select_country));
			countries.add(0, country);
		}
		CountryAdapter countryAdapter = new CountryAdapter(loginActivity, R.layout.list_item_country, countries);
		addressCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
				// Positions map straight into the countries list, because the adapter was built
				// over that same list.
				Country country = countryAdapter.getItem(position);
				if (country == null) {
					return;
				}
				// Picking a real country hides the country error; picking the placeholder leaves
				// any shown error as it is.
				if (country.getId() > -1) {
					countryError.setVisibility(View.GONE);
				}
				List<State> statesForCountry = new ArrayList<>();
				// Linear filter over all available states. For the placeholder (id -1), only
				// states whose country id is -1 would match.
				for (State s : options.getAvailableStates()) {
					if (country.getId() == s.getCountryId()) {
						statesForCountry.add(s);
					}
				}

				// Sorting happens before any placeholder is inserted, so a placeholder added at
				// index 0 stays first.
				Collections.sort(statesForCountry, (s1, s2) -> s1.getName().compareToIgnoreCase(s2.getName()));
				// With no matching states, the spinner gets one disabled entry. Its id is set to
				// -1 only for an optional address; otherwise it keeps whatever id a new State has.
				if (statesForCountry.size() == 0) {
					State state = new State();
					if (!options.isAddressRequired()) {
						state.setId(-1);
					}
					state.setName("Select Country First");
					statesForCountry.add(state);
					addressState.setEnabled(false);
				} else {
					addressState.setEnabled(true);
					if (!options.isAddressRequired()) {
						State state = new State();
						state.setId(-1);
						state.setName(getString(R.string.select_state));
						statesForCountry.add(0, state);
					}
				}

				// A fresh adapter and listener are made on every country selection, replacing
				// those built for the previous country.
				StateAdapter stateAdapter = new StateAdapter(loginActivity,
						R.layout.list_item_country,
						statesForCountry);
				addressState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View selectedView, int selectedPosition, long selectedId) {
						State state = stateAdapter.getItem(selectedPosition);
						if (state == null) {
							return;
						}
						// Only a real state hides the state error.
						if (state.getId() > -1) {
							stateError.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				// Swapping the adapter drops the previous state choice; the spinner then shows the
				// new list's first entry.
				addressState.setAdapter(stateAdapter);
				addressState.setVisibility(View.VISIBLE);
				addressStateLabel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The spinner reports its initial selection after layout, which runs the listener above
		// and reveals the state spinner.
		addressCountry.setAdapter(countryAdapter);
		// The state spinner and its label stay hidden until a country selection event populates
		// them.
		addressState.setVisibility(View.GONE);
		addressStateLabel.setVisibility(View.GONE);
	}

	/**
	 * Returns true at once when the address is hidden or optional. Otherwise every check runs, so
	 * all errors show together instead of stopping at the first.
	 */
	public boolean validate() {
		RegistrationOptions options = organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions();
		boolean valid = true;
		if (options.showAddress() && options.isAddressRequired()) {
			if (StringUtils.isNullOrEmpty(addressLine.getText())) {
				addressLine.setError("Enter your Address Line");
				valid = false;
			} else {
				addressLine.setError(null);
			}
			if (StringUtils.isNullOrEmpty(addressZip.getText())) {
				addressZip.setError("Enter your ZIP/Postal Code");
				valid = false;
			} else {
				addressZip.setError(null);
			}
			if (StringUtils.isNullOrEmpty(addressCity.getText())) {
				addressCity.setError("Enter your City");
				valid = false;
			} else {
				addressCity.setError(null);
			}
			// The casts rely on the adapters holding State and Country objects built in
			// afterViewsRegisterAddressFragment.
			State state = (State) addressState.getSelectedItem();
			Country country = (Country) addressCountry.getSelectedItem();
			if (state.getId() == -1) {
				stateError.setVisibility(View.VISIBLE);
				valid = false;
			} else {
				stateError.setVisibility(View.GONE);
			}
			if (country.getId() == -1) {
				countryError.setVisibility(View.VISIBLE);
				valid = false;
			} else {
				countryError.setVisibility(View.GONE);
			}
		}
		return valid;
	}

	/**
	 * Copies the text as typed, so empty fields become empty strings. A placeholder id -1 becomes
	 * null; for example, the select-state entry gives a null stateId, while a country with id 5
	 * gives 5.
	 */
	public void fillRegistrationParams(RegistrationParams registrationParams) {
		RegistrationAddress address = new RegistrationAddress();
		address.setCity(addressCity.getText().toString());
		address.setZip(addressZip.getText().toString());
		address.setAddress(addressLine.getText().toString());
		// Skipped when the spinner has no selected item, leaving the id unset on the address.
		if (addressState.getSelectedItem() != null) {
			Integer stateId = ((State) addressState.getSelectedItem()).getId() == -1
					? null
					: ((State) addressState.getSelectedItem()).getId();
			address.setStateId(stateId);
		}

		if (addressCountry.getSelectedItem() != null) {
			Integer countryId = ((Country) addressCountry.getSelectedItem()).getId() == -1
					? null
					: ((Country) addressCountry.getSelectedItem()).getId();
			address.setCountryId(countryId);
		}
		// The address object replaces whatever address the params already held.
		registrationParams.setAddress(address);
	}
}
