package com.pelnonix.schoolinfocore.job;

import com.pelnonix.schoolinfocore.AppTestBase;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class PortalJobTest extends AppTestBase {

    @Test
    public void findsASchoolSavesItAndOpensItsHomeScreen() {
        MainActivity_ main = openHome("Lakeside Academy");
        assertNotNull(PreferencesManager_.getInstance_(main).getSavedOrganization(101));
    }
}
