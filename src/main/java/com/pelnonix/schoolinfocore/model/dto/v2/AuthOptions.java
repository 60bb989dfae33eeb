package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * Sign-in settings of an organization. selfRegistrationRoles are the roles a new user may pick;
 * allRoles are every role of the organization. loginHelp is HTML shown when sign-in is the only way
 * in. cleverLoginUrl is the Clever sign-in page; Clever sign-in is offered only when it is set.
 */
public class AuthOptions {
    private boolean loginEnabled;
    private boolean registrationEnabled;
    private boolean googleEnabled;
    private boolean canSkipLogin;
    private List<AppRole> selfRegistrationRoles;
    private List<AppRole> allRoles;
    private String loginHelp;
    private String myProfileMenuLabel;
    private String cleverLoginUrl;
    private RegistrationOptions registrationOptions;

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public boolean isRegistrationEnabled() {
        return registrationEnabled;
    }

    public boolean isGoogleEnabled() {
        return googleEnabled;
    }

    public boolean isCanSkipLogin() {
        return canSkipLogin;
    }

    public List<AppRole> getSelfRegistrationRoles() {
        return selfRegistrationRoles;
    }

    public List<AppRole> getAllRoles() {
        return allRoles;
    }

    public String getLoginHelp() {
        return loginHelp;
    }

    public String getMyProfileMenuLabel() {
        return myProfileMenuLabel;
    }

    public String getCleverLoginUrl() {
        return cleverLoginUrl;
    }

    public RegistrationOptions getRegistrationOptions() {
        return registrationOptions;
    }
}
