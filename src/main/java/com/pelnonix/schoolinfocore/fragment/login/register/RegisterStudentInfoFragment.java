/*
 * Handles the optional student step of registration, driven by the organization's registration
 * options. After views are bound, the student-name field and the relationship spinner are each
 * shown or hidden, and each is marked optional when not required. The spinner is filled with the
 * configured relationships, preceded by a placeholder whose id is -1. validate checks only the
 * fields that are both shown and required, and fillRegistrationParams copies the name and the
 * chosen relationship id into the request.
 */
package com.pelnonix.schoolinfocore.fragment.login.register;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.RegistrationSpinnerAdapter;
import com.pelnonix.schoolinfocore.fragment.login.LoginFragmentBase;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationOptionSet;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_register_student_info)
public class RegisterStudentInfoFragment extends LoginFragmentBase {

    @ViewById(R.id.registerStudentName)
    protected AppCompatEditText studentName;

    @ViewById(R.id.registerRelationshipToStudent)
    protected AppCompatSpinner relationshipToStudent;

    @ViewById(R.id.registerRelationshipToStudentLabel)
    protected TextView relationshipToStudentLabel;

    @ViewById(R.id.registerRelationshipToStudentError)
    protected TextView relationshipToStudentError;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected OrganizationManager organizationManager;

    @SuppressLint("SetTextI18n")
    @AfterViews
    protected void afterViewsRegisterStudentInfoFragment() {
        // While the base class's paused flag is set, nothing is configured, and the views keep
        // their layout defaults.
        if (paused){
            return;
        }

        // Suffix such as " (optional)" appended to labels of fields that are not required; the
        // leading space separates it from the field name.
        String optionalString = " " + getString(R.string.optional_label);

        // Options are read again here and in validate rather than cached, so each call uses the
        // settings current at that time.
        RegistrationOptions registrationOptions = organizationManager.getAppSettings()
                .getAuthOptions().getRegistrationOptions();

        if (registrationOptions.showStudentName()) {
            appThemeService.setLoginEditText(studentName);
            // When the field is required, the hint keeps whatever text the layout gave it.
            if (!registrationOptions.isStudentNameRequired())
            {
                studentName.setHint(getString(R.string.student_name) + optionalString);
            }
            studentName.setVisibility(View.VISIBLE);
        }
        else {
            studentName.setVisibility(View.GONE);
        }

        if (registrationOptions.showRelationshipToStudent()) {
            // The copy lets the placeholder be inserted without altering the options' own list.
            List<RegistrationOptionSet> relationships = new ArrayList<>(registrationOptions.getStudentRelationships());

            // Putting the placeholder at position 0 makes it the initial selection and shifts
            // every real option down by one. For example, the first configured relationship
            // appears at spinner position 1.
            relationships.add(0, new RegistrationOptionSet(-1, "Select Relationship to Student"));

            RegistrationSpinnerAdapter<RegistrationOptionSet> adapter
                    = new RegistrationSpinnerAdapter<>(loginActivity, relationships);

            // The listener only hides the error once a real option is chosen; picking the
            // placeholder never shows it, since only validate does that.
            relationshipToStudent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegistrationOptionSet option = (RegistrationOptionSet) adapter.getItem(position);

                    if (option == null)
                    {
                        return;
                    }

                    // Real options are expected to have non-negative ids, so only the -1
                    // placeholder is excluded here.
                    if (option.getId() > -1)
                    {
                        relationshipToStudentError.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The listener is attached before the adapter is set, so it already sees the selection
            // events that follow.
            relationshipToStudent.setAdapter(adapter);
            appThemeService.setLoginSpinnerTheme(relationshipToStudent);
            appThemeService.setLoginSpinnerLabelTheme(relationshipToStudentLabel);
            relationshipToStudent.setVisibility(View.VISIBLE);
            // A required field keeps the label text from the layout; only optional ones get the
            // suffix.
            if (!registrationOptions.isRelationshipToStudentRequired())
            {
                relationshipToStudentLabel.setText(getString(R.string.relationship_to_student) + optionalString);
            }
            relationshipToStudentLabel.setVisibility(View.VISIBLE);
        }
        else {
            relationshipToStudent.setVisibility(View.GONE);
            relationshipToStudentLabel.setVisibility(View.GONE);
        }

    }

    /**
     * Hidden or optional fields always pass. Errors are set or cleared per field, so the result is
     * true only when every checked field passes.
     */
    public boolean validate() {

        RegistrationOptions registrationOptions = organizationManager.getAppSettings().getAuthOptions()
                .getRegistrationOptions();

        boolean isValid = true;

        // The name counts as missing only when empty, and then an inline error is shown on the
        // field.
        if (registrationOptions.showStudentName()
                && registrationOptions.isStudentNameRequired()) {
            if (StringUtils.isNullOrEmpty(studentName.getText()))
            {
                studentName.setError("Enter Student Name");
                isValid = false;
            }
            else
            {
                studentName.setError(null);
            }
        }

        if (registrationOptions.showRelationshipToStudent()
                && registrationOptions.isRelationshipToStudentRequired())
        {
            RegistrationOptionSet selectedItem = (RegistrationOptionSet) relationshipToStudent.getSelectedItem();

            // Id -1 means the placeholder is still selected, so the separate error text is shown
            // instead of an inline field error.
            if (selectedItem.getId() == -1)
            {
                relationshipToStudentError.setVisibility(View.VISIBLE);
                isValid = false;
            }
            else
            {
                relationshipToStudentError.setVisibility(View.GONE);
            }
        }

        return isValid;
    }

    public void fillRegistrationParams(RegistrationParams param) {
        // The name text is copied even when the field is hidden, in which case it holds whatever
        // the layout started with.
        param.setStudentName(studentName.getText().toString());

        // With no selected item, as when the spinner is hidden and never given an adapter, the
        // relationship id on param is left untouched.
        if (relationshipToStudent.getSelectedItem() != null) {
            RegistrationOptionSet selectedItem = (RegistrationOptionSet) relationshipToStudent.getSelectedItem();
            int selectedId = selectedItem.getId();

            // The "Select Relationship to Student" placeholder (id -1) means no relationship was chosen

            param.setRelationshipToStudentId(selectedId == -1 ? null : Integer.valueOf(selectedId));
        }
    }
}
