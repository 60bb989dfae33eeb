package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

import java.util.Collection;
import java.util.List;

/**
 * Organizations near the user, nearest first.
 */
public class PortalAppsByDistanceResult {
    private List<PortalAppModel> closestSchools;

    public PortalAppsByDistanceResult(List<PortalAppModel> closestSchools) {
        this.closestSchools = closestSchools;
    }

    public List<PortalAppModel> getClosestSchools() {
        return closestSchools;
    }

    /**
     * True when at least one nearby organization is not among the given ids.
     */
    public boolean hasAnyNonSavedSchool(Collection<Integer> savedSchoolIds) {
        for (PortalAppModel school : closestSchools) {
            if (savedSchoolIds == null || !savedSchoolIds.contains(school.getId())) {
                return true;
            }
        }
        return false;
    }
}
