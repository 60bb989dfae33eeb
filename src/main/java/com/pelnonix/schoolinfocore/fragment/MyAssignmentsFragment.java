/*
 * Shows the assignments saved on the device for the current organization and lets the user open,
 * delete or add them. After injection an ORMLite DAO is obtained. After the views are bound, the
 * adapter gets click and long-click handlers and is filled by reloadAssignments, which queries,
 * sorts and switches between the list and the empty panel. Deleting goes through a confirmation
 * dialog and then reloads the list, and the helper taken at injection is released in onDestroy.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.GenericAdapter;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Lists the assignments stored on the device for the current organization, soonest due date first
 * (assignments without a date last). Tapping one opens the editor, and a long press deletes it after
 * confirmation. The toolbar adds an assignment or opens the list of classes.
 */
@EFragment(R.layout.fragment_my_assignments)
public class MyAssignmentsFragment extends ContentFragmentBase {

    @ViewById(R.id.myAssignmentsList)
    protected RecyclerView myAssignmentsList;
    @ViewById(R.id.myAssignmentsNoAssignments)
    protected SiaShadowLayout myAssignmentsNoAssignments;

    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected ConfirmDialogService confirmDialogService;

    /**
     * Held from injection until onDestroy; the DAO below comes from it.
     */
    private SiaOrmLiteHelper ormLiteHelper;
    /**
     * Null when getDao failed; reloadAssignments then shows an empty list.
     */
    private Dao<MyAssignment, Integer> myAssignmentsDao;
    private MyAssignmentsAdapter myAssignmentsAdapter;

    @AfterInject
    protected void afterInjectMyAssignmentsFragment() {
        initOrmLite();
    }

    /**
     * The helper obtained here is released in onDestroy. If getDao throws, the DAO stays null.
     */
    private void initOrmLite() {
        // Each getHelper call must be matched by the releaseHelper in onDestroy, or the helper's
        // usage count never drops back.
        ormLiteHelper = OpenHelperManager.getHelper(getActivity(), SiaOrmLiteHelper.class);
        try {
            myAssignmentsDao = ormLiteHelper.getDao(MyAssignment.class);
        } catch (SQLException e) {
            Log.e("ORMLite", "Could not create DAO myAssignmentsDao", e);
        }
    }

    @AfterViews
    protected void afterViewsMyAssignmentsFragment() {
        appThemeService.setTheme(myAssignmentsNoAssignments);
        final MyAssignmentsFragment fragment = this;

        // A new adapter is created each time the view is created, so the list is rebuilt from the
        // database whenever the fragment's view comes back.
        myAssignmentsAdapter = new MyAssignmentsAdapter(mainActivity);
        myAssignmentsAdapter.setSiaCellClickListener((model, siaCell) -> {
            AddOrEditMyAssignmentFragment editFragment = AddOrEditMyAssignmentFragment_.builder().build();
            editFragment.setEditMode(AddOrEditMyAssignmentFragment.EditMode.EDIT);
            // The editor receives the stored assignment object itself, taken from the tapped item.
            editFragment.setCurrentAssignment(((AssignmentItem) model).assignment);
            fragment.openFragment(editFragment, true);
        });

        myAssignmentsAdapter.setSiaCellLongClickListener((model, siaCell) -> {
            final MyAssignment assignment = ((AssignmentItem) model).assignment;
            String deletePrompt = getString(R.string.delete) + " " + assignment.getName();
            // The delete runs only on confirm; the list is reloaded even if the delete throws, so
            // it shows what the database holds after the attempt.
            confirmDialogService.showConfirmDialog(mainActivity, deletePrompt, getString(R.string.delete), () -> {
                try {
                    myAssignmentsDao.delete(assignment);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                reloadAssignments();
            });
            // Returning true marks the long press as handled.
            return true;
        });

        myAssignmentsAdapter.initAdapter(myAssignmentsList);
        reloadAssignments();
        Utils.hideKeyboard(mainActivity);
    }

    private void reloadAssignments() {
        List<AssignmentItem> items = new ArrayList<>();
        // With no DAO, or when the query throws, the list stays empty and the no-assignments panel
        // is shown.
        if (myAssignmentsDao != null) {
            try {
                for (MyAssignment assignment : myAssignmentsDao.queryBuilder().where()
                        .eq("orgId", organizationManager.getCurrentOrgId())
                        .query()) {
                    items.add(new AssignmentItem(assignment));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Dated assignments sort ascending and undated ones go last. Comparing an undated A with
        // one due on day 5 returns 1, so A follows it. Two undated ones compare equal and keep
        // their query order, because the sort is stable.
        Collections.sort(items, (first, second) -> {
            DateTime firstDate = first.assignment.getDate();
            DateTime secondDate = second.assignment.getDate();
            if (firstDate == null || secondDate == null) {
                return firstDate == null ? (secondDate == null ? 0 : 1) : -1;
            }
            return firstDate.compareTo(secondDate);
        });
        myAssignmentsAdapter.setItems(items);

        // After each reload exactly one of the list and the empty panel is visible.
        if (items.isEmpty()) {
            myAssignmentsList.setVisibility(View.GONE);
            myAssignmentsNoAssignments.setVisibility(View.VISIBLE);
        } else {
            myAssignmentsNoAssignments.setVisibility(View.GONE);
            myAssignmentsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matched by method name to the actionAssignmentAdd menu item.
     */
    @OptionsItem
    protected void actionAssignmentAddSelected() {
        AddOrEditMyAssignmentFragment addFragment = AddOrEditMyAssignmentFragment_.builder().build();
        addFragment.setEditMode(AddOrEditMyAssignmentFragment.EditMode.ADD);
        openFragment(addFragment, true);
    }

    @OptionsItem
    protected void actionMyClassesSelected() {
        openFragment(MyAssignmentClassesFragment_.builder().build(), true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu is inflated before its icons are themed, since the icons exist only after
        // inflation.
        inflater.inflate(R.menu.my_assignments, menu);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in initOrmLite.
        OpenHelperManager.releaseHelper();
        ormLiteHelper = null;
    }

    /**
     * One assignment as a SiaCell: its name, then its class and due date.
     */
    private static class AssignmentItem implements ISiaCellModel {
        private final MyAssignment assignment;

        AssignmentItem(MyAssignment assignment) {
            this.assignment = assignment;
        }

        @Override
        public void bindToSIACell(SiaCell cell) {
            cell.setBodyHeaderText(assignment.getName(), 1);

            // Class name and due date, each only if present, are joined by " - "; with a class but
            // no date the line is just the class name, and with neither it is empty.
            List<String> details = new ArrayList<>();
            if (assignment.getMyClass() != null && assignment.getMyClass().getClassName() != null) {
                details.add(assignment.getMyClass().getClassName());
            }
            if (assignment.getDate() != null) {
                details.add(DateTimeFormat.mediumDate().print(assignment.getDate()));
            }
            cell.setBodyText(android.text.TextUtils.join(" - ", details));
            cell.showNavigationArrow();
        }

        @Override
        public boolean matchesFilter(String filter) {
            // Only the name is lowercased, so the filter must already be lower case to match; an
            // assignment without a name never matches.
            return assignment.getName() != null && assignment.getName().toLowerCase().contains(filter);
        }
    }

    /**
     * Adds nothing to GenericAdapter except setting its context field.
     */
    private static class MyAssignmentsAdapter extends GenericAdapter<AssignmentItem> {
        MyAssignmentsAdapter(Context context) {
            this.context = context;
        }
    }
}
