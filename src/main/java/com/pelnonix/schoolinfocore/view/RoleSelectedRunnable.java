package com.pelnonix.schoolinfocore.view;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;

/**
 * Runs when a role is picked in the role selector dialog. RoleSelectorDialogFactory sets the
 * picked role and the dialog just before run is called, so run can read both.
 */
public abstract class RoleSelectedRunnable implements Runnable {

    private AppRole appRole;

    private MaterialDialog dialog;

    public AppRole getAppRole() {
        return appRole;
    }

    public void setAppRole(AppRole appRole) {
        this.appRole = appRole;
    }

    public MaterialDialog getDialog() {
        return dialog;
    }

    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }
}
