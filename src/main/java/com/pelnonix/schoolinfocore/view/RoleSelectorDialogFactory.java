/*
 * Builds and shows a single-choice Material dialog of app roles and passes the picked role to a
 * callback. The shared `roles` field ties the methods together: initRoles fills it from app
 * settings, getIndexOfAppRole refills it and looks up the preselected entry, and buildDialog reads
 * it to fill the items. The click handler reads the same field when the user picks a role, to map
 * the clicked position back to a role object.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.service.AppSettingsService;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class RoleSelectorDialogFactory {

    @Bean
    protected AppSettingsService appSettingsService;

    /**
     * Null until a show method or getIndexOfAppRole stores a list; buildDialog and its click
     * handler rely on it being set by then.
     */
    private List<AppRole> roles = null;

    public MaterialDialog showRoleSelectorDialog(final Context context, final int appSettingsId, final RoleSelectedRunnable roleSelectedRunnable) {
        // Defaults: nothing preselected, only self-registration roles, and the dialog cannot be
        // dismissed without choosing.
        return showRoleSelectorDialog(context, appSettingsId, null, true, false, roleSelectedRunnable);
    }

    public MaterialDialog showRoleSelectorDialog(final Context context, final int appSettingsId, final AppRole preSelectedRole, final RoleSelectedRunnable roleSelectedRunnable) {
        return showRoleSelectorDialog(context, appSettingsId, preSelectedRole, true, false, roleSelectedRunnable);
    }

    public MaterialDialog showRoleSelectorDialog(final Context context, final int appSettingsId, final AppRole preSelectedRole, final boolean selfregistrationRolesOnly, final boolean cancelable, final RoleSelectedRunnable roleSelectedRunnable) {
        initRoles(appSettingsId, selfregistrationRolesOnly);
        // getIndexOfAppRole runs initRoles again with the same arguments, so the list it searches
        // is the one just loaded; -1 leaves no item checked.
        int selectedItemIndex = getIndexOfAppRole(appSettingsId, preSelectedRole, selfregistrationRolesOnly);
        return buildDialog(context, selectedItemIndex, cancelable, roleSelectedRunnable);
    }

    public MaterialDialog showRoleSelectorDialog(final Context context, final List<AppRole> roles, final RoleSelectedRunnable roleSelectedRunnable) {
        // A caller-supplied list replaces the settings lookup entirely; nothing is preselected and
        // the dialog is not cancelable.
        this.roles = roles;
        return buildDialog(context, -1, false, roleSelectedRunnable);
    }

    private MaterialDialog buildDialog(final Context context, int selectedItemIndex, boolean cancelable, final RoleSelectedRunnable roleSelectedRunnable) {
        return new MaterialDialog.Builder(context)
                .title(R.string.select_your_role)
                .items(roles)
                .itemsCallbackSingleChoice(selectedItemIndex, (dialog, view, which, text) -> {
                    // `which` indexes `roles` directly, because the dialog items were built from
                    // that same list in the same order.
                    AppRole selected = roles.get(which);
                    roleSelectedRunnable.setAppRole(selected);
                    roleSelectedRunnable.setDialog(dialog);
                    // The role and dialog are set before run so the runnable can read both and
                    // close the dialog itself if it needs to.
                    roleSelectedRunnable.run();
                    return true;
                })
                .cancelable(cancelable)
                .show();
    }

    private void initRoles(int appSettingsId, boolean selfregistrationRolesOnly) {
        AppSettings appSettings;
        // Settings for the given id are used only when already cached; otherwise the no-argument
        // getAppSettings result is used and the id is ignored.
        if (appSettingsService.isAppSettingsInCache(appSettingsId)) {
            appSettings = appSettingsService.getAppSettings(appSettingsId);
        } else {
            appSettings = appSettingsService.getAppSettings();
        }

        this.roles = selfregistrationRolesOnly ? appSettings.getAuthOptions().getSelfRegistrationRoles() : appSettings.getAuthOptions().getAllRoles();
    }

    public int getIndexOfAppRole(int appSettingsId, AppRole appRole) {
        return getIndexOfAppRole(appSettingsId, appRole, true);
    }

    public int getIndexOfAppRole(int appSettingsId, AppRole appRole, boolean selfregisratonRolesOnly) {
        initRoles(appSettingsId, selfregisratonRolesOnly);
        if (appRole != null) {
            for (int i = 0; i < roles.size(); i++) {
                AppRole role = roles.get(i);
                // Roles match by id rather than by object, and the first matching position is
                // returned.
                if (appRole.getId() == role.getId()) {
                    return i;
                }
            }
        }
        // Returned both for a null role and for a role whose id is not in the list.
        return -1;
    }

}
