package com.pelnonix.schoolinfocore.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelnonix.schoolinfocore.event.AppIconChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Switches the launcher icon to the organization that is opened. The icons are the manifest's
 * activity-alias entries of the launcher activity, of which one is enabled at a time: an alias
 * with an "OrgId" meta-data entry (and "Canada" set to true when the organization is on the
 * Canadian server, whose ids are their own) shows that organization's icon; an alias without
 * "OrgId" is the default icon. A manifest without such aliases has nothing to switch.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppIconService {

    private static final String META_ORG_ID = "OrgId";
    private static final String META_CANADA = "Canada";

    @RootContext
    protected Context context;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * True when the manifest has an icon for at least one organization.
     */
    public boolean canChangeIcon() {
        for (ActivityInfo alias : getIconAliases()) {
            if (isOrganizationAlias(alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the organization's icon, or the default icon when it has none. Nothing changes while
     * the user has turned icon changes off. A switch to an organization's icon is posted as a
     * sticky AppIconChangedEvent, so the home screen can tell the user.
     */
    public void changeIcon(int orgId, boolean isCanada) {
        if (preferencesManager.isAppIconChangesDisabled()) {
            return;
        }

        ActivityInfo target = null;
        for (ActivityInfo alias : getIconAliases()) {
            if (isOrganizationAlias(alias)
                    && alias.metaData.getInt(META_ORG_ID) == orgId
                    && alias.metaData.getBoolean(META_CANADA, false) == isCanada) {
                target = alias;
                break;
            }
        }

        if (target == null) {
            resetIcon();
            return;
        }

        boolean changed = !isEnabled(target);
        for (ActivityInfo alias : getIconAliases()) {
            setEnabled(alias, alias.name.equals(target.name));
        }

        if (changed) {
            Bus.postSticky(new AppIconChangedEvent());
        }
    }

    /**
     * Shows the default icon again.
     */
    public void resetIcon() {
        for (ActivityInfo alias : getIconAliases()) {
            setEnabled(alias, !isOrganizationAlias(alias));
        }
    }

    /**
     * The drawable of the organization icon shown now, or null while the default icon is shown.
     */
    public Integer getCurrentAppIconResourceId() {
        for (ActivityInfo alias : getIconAliases()) {
            if (isOrganizationAlias(alias) && isEnabled(alias)) {
                int icon = alias.getIconResource();
                return icon != 0 ? icon : null;
            }
        }
        return null;
    }

    private List<ActivityInfo> getIconAliases() {
        List<ActivityInfo> aliases = new ArrayList<>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS);
            if (packageInfo.activities != null) {
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    // an activity-alias names the activity it stands for
                    if (activityInfo.targetActivity != null) {
                        aliases.add(activityInfo);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return aliases;
    }

    private static boolean isOrganizationAlias(ActivityInfo alias) {
        Bundle metaData = alias.metaData;
        return metaData != null && metaData.containsKey(META_ORG_ID);
    }

    private boolean isEnabled(ActivityInfo alias) {
        int setting = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context.getPackageName(), alias.name));
        if (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return alias.enabled;
        }
        return setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private void setEnabled(ActivityInfo alias, boolean enabled) {
        if (isEnabled(alias) == enabled) {
            return;
        }
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), alias.name),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
