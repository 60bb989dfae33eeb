/*
 * Handles the email-and-password step of registration. Once views are bound, the three text fields
 * get the login theme. validate checks them and shows an error on each failing field.
 * fillRegistrationParams copies their text into the registration request, but it performs no
 * checks itself, so only validate guards the values.
 */
package com.pelnonix.schoolinfocore.fragment.login.register;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.fragment.login.LoginFragmentBase;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_register_password)
public class RegisterPasswordFragment extends LoginFragmentBase {

    @ViewById(R.id.registerEmail)
    protected AppCompatEditText email;

    @ViewById(R.id.registerPassword)
    protected AppCompatEditText password;

    @ViewById(R.id.registerConfirmPassword)
    protected AppCompatEditText confirmPassword;

    @Bean
    protected AppThemeService appThemeService;

    @AfterViews
    protected void afterViewsRegisterPasswordFragment(){
        // While the base class's paused flag is set, the fields are left unthemed.
        if (paused){
            return;
        }

        appThemeService.setLoginEditText(email);
        appThemeService.setLoginEditText(password);
        appThemeService.setLoginEditText(confirmPassword);
    }

    /**
     * Every field is checked even after an earlier failure, so all errors appear at once. The
     * result is true only when all three pass, and each passing field has its error cleared with
     * setError(null).
     */
    public boolean validate() {

        boolean isValid = true;

        // Empty input gets the "Enter" message; only non-empty input is checked for format, so at
        // most one message shows.
        if (StringUtils.isNullOrEmpty(email.getText()))
        {
            email.setError("Enter your Email");
            isValid = false;
        }
        else if (!StringUtils.isValidEmail(email.getText()))
        {
            email.setError("Invalid Email");
            isValid = false;
        }
        else
        {
            email.setError(null);
        }

        if (StringUtils.isNullOrEmpty(password.getText()))
        {
            password.setError("Enter your Password");
            isValid = false;
        }
        else
        {
            password.setError(null);
        }

        if (StringUtils.isNullOrEmpty(confirmPassword.getText()))
        {
            confirmPassword.setError("Enter Confirm Password");
            isValid = false;
        }
        else if (!confirmPassword.getText().toString().equals(password.getText().toString()))
        {
            // Compares the string contents with the password as typed. For example, password "abc"
            // with confirm "abd" fails here. A non-empty confirm against an empty password also
            // fails, so both fields can show errors together.
            confirmPassword.setError("Confirm Password doesn't match");
            isValid = false;
        }
        else
        {
            confirmPassword.setError(null);
        }


        return isValid;
    }

    /**
     * Copies the text exactly as entered, including the confirmation, with no trimming.
     */
    public void fillRegistrationParams(RegistrationParams registrationParams) {
        registrationParams.setUserName(email.getText().toString());
        registrationParams.setPassword(password.getText().toString());
        registrationParams.setConfirmPassword(confirmPassword.getText().toString());
    }

}
