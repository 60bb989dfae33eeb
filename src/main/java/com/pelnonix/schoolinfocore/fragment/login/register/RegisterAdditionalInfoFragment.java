/*
 * Shows up to four optional spinners for extra registration details and copies the choices into
 * the registration request. After the views are bound, the registration options from the
 * organization's app settings decide which spinner and label pairs are visible. Shown spinners get
 * an adapter over their option list and the login theme; hidden ones get neither. The language
 * list gains a leading opt-out entry, and the voter list is reordered so the entry with id 3 comes
 * first. fillRegistrationParams later reads each spinner's current selection and sets only the
 * fields that have one.
 */
package com.pelnonix.schoolinfocore.fragment.login.register;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.RegistrationSpinnerAdapter;
import com.pelnonix.schoolinfocore.fragment.login.LoginFragmentBase;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationOptionSet;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_register_additional_info)
public class RegisterAdditionalInfoFragment extends LoginFragmentBase {

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected OrganizationManager organizationManager;

    @ViewById(R.id.registerPreferredLanguage)
    protected AppCompatSpinner preferredLanguage;

    @ViewById(R.id.registerPreferredLanguageLabel)
    protected TextView preferredLanguageLabel;

    @ViewById(R.id.registerMaritalStatus)
    protected AppCompatSpinner maritalStatus;

    @ViewById(R.id.registerMaritalStatusLabel)
    protected TextView maritalStatusLabel;

    @ViewById(R.id.registerHouseholdIncome)
    protected AppCompatSpinner householdIncome;

    @ViewById(R.id.registerHouseholdIncomeLabel)
    protected TextView householdIncomeLabel;

    @ViewById(R.id.registerRegisteredToVote)
    protected AppCompatSpinner registeredToVote;

    @ViewById(R.id.registerRegisteredToVoteLabel)
    protected TextView registeredToVoteLabel;

    @AfterViews
    protected void afterViewsRegisterAdditionalInfoFragment() {
        // While the fragment is flagged as paused, setup is skipped entirely. The spinners then
        // have no adapter and keep the visibility the layout gives them.
        if (paused){
            return;
        }
        // Each of the four sections below reads one flag from these options. It either fills,
        // themes and shows its pair of views, or hides both.
        RegistrationOptions options = organizationManager.getAppSettings().getAuthOptions().getRegistrationOptions();
        //preferredLanguage
        if (options.showPreferredLanguage()) {
            List<LanguageModel> data = LanguageModel.getAvailableLanguages(loginActivity);
            //add no selection
            data.add(0, new LanguageModel("Prefer not to say", "", ""));
            RegistrationSpinnerAdapter<LanguageModel> arrayAdapater = new RegistrationSpinnerAdapter<>(loginActivity, data);
            preferredLanguage.setAdapter(arrayAdapater);
            appThemeService.setLoginSpinnerTheme(preferredLanguage);
            appThemeService.setLoginSpinnerLabelTheme(preferredLanguageLabel);
            preferredLanguage.setVisibility(View.VISIBLE);
            preferredLanguageLabel.setVisibility(View.VISIBLE);
        } else{
            // A hidden spinner gets no adapter, so its getSelectedItem returns null and
            // fillRegistrationParams leaves that field unset.
            preferredLanguage.setVisibility(View.GONE);
            preferredLanguageLabel.setVisibility(View.GONE);
        }

        //maritalStatus
        if (options.showMaritalStatus()) {
            // The list and its order come straight from the registration options, and no opt-out
            // entry is added here.
            RegistrationSpinnerAdapter<RegistrationOptionSet> arrayAdapater = new RegistrationSpinnerAdapter<>(loginActivity, options.getMaritalStatuses());
            maritalStatus.setAdapter(arrayAdapater);
            appThemeService.setLoginSpinnerTheme(maritalStatus);
            appThemeService.setLoginSpinnerLabelTheme(maritalStatusLabel);
            maritalStatus.setVisibility(View.VISIBLE);
            maritalStatusLabel.setVisibility(View.VISIBLE);
        }
        else{
            maritalStatus.setVisibility(View.GONE);
            maritalStatusLabel.setVisibility(View.GONE);
        }

        //householdIncome
        if (options.showHouseholdIncome()) {
            RegistrationSpinnerAdapter<RegistrationOptionSet> arrayAdapater = new RegistrationSpinnerAdapter<>(loginActivity, options.getHouseholdIncomes());
            householdIncome.setAdapter(arrayAdapater);
            appThemeService.setLoginSpinnerTheme(householdIncome);
            appThemeService.setLoginSpinnerLabelTheme(householdIncomeLabel);
            householdIncome.setVisibility(View.VISIBLE);
            householdIncomeLabel.setVisibility(View.VISIBLE);
        }
        else{
            householdIncome.setVisibility(View.GONE);
            householdIncomeLabel.setVisibility(View.GONE);
        }

        //registeredToVote
        if (options.showRegisteredToVote()) {
            List<RegistrationOptionSet> voterOptions = options.getRegisteredToVoteOptions();
            //move the option with id 3 to the top of the list
            RegistrationOptionSet notVoter = null;
            // The first match wins. If no option has id 3, the list keeps its order. Example: ids
            // 1, 2, 3 become 3, 1, 2.
            for(RegistrationOptionSet option : voterOptions){
                if (option.getId() == 3){
                    notVoter = option;
                    break;
                }
            }
            if (notVoter != null){
                // Removing the entry and re-inserting it at index 0 leaves the other entries in
                // their relative order. An entry already at the front stays there.
                voterOptions.remove(notVoter);
                voterOptions.add(0, notVoter);
            }
            RegistrationSpinnerAdapter<RegistrationOptionSet> arrayAdapater = new RegistrationSpinnerAdapter<>(loginActivity, voterOptions);
            registeredToVote.setAdapter(arrayAdapater);
            appThemeService.setLoginSpinnerTheme(registeredToVote);
            appThemeService.setLoginSpinnerLabelTheme(registeredToVoteLabel);
            registeredToVote.setVisibility(View.VISIBLE);
            registeredToVoteLabel.setVisibility(View.VISIBLE);
        }
        else{
            registeredToVote.setVisibility(View.GONE);
            registeredToVoteLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Must run while the view exists, because the spinner fields are null before binding and after
     * onDestroyView. Each cast relies on the adapter item type chosen during setup: LanguageModel
     * for language and RegistrationOptionSet for the rest. A null selection, as on a hidden
     * spinner, leaves that params field as it was.
     */
    public void fillRegistrationParams(RegistrationParams params){
        if (preferredLanguage.getSelectedItem() != null){
            params.setPreferredLanguage(((LanguageModel)preferredLanguage.getSelectedItem()).getName());
        }
        if (maritalStatus.getSelectedItem() != null){
            params.setMaritalStatusId(((RegistrationOptionSet)maritalStatus.getSelectedItem()).getId());
        }
        if (householdIncome.getSelectedItem() != null){
            params.setHouseholdIncomeId(((RegistrationOptionSet)householdIncome.getSelectedItem()).getId());
        }
        if (registeredToVote.getSelectedItem() != null){
            params.setRegisteredToVoteId(((RegistrationOptionSet)registeredToVote.getSelectedItem()).getId());
        }
    }
}
