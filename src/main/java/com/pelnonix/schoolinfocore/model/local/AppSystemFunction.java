/*
 * Lists the app features the code can refer to by name. Moving constants around changes their
 * ordinal() values.
 */
package com.pelnonix.schoolinfocore.model.local;

public enum AppSystemFunction {
    Home,
    Newsfeed,
    Calendars,
    Contacts,
    Forms,
    Map,
    QuickLinks,
    AppStoreLinks,
    Documents,
    Pictures,
    InfoPage,
    SupplyLists,
    StudentId,
    MyAssignments,
    HallPass,
    TipLine,
    ShareApp,
    MyAlerts,
    Language,
    OkaloosaMyGrades,
    About,
    Sponsors,
    Web,
    MySites,
    OpenResource,
    MyProfile,
    DistrictMySites,
    VideoHighlights,
    Conversations
}
