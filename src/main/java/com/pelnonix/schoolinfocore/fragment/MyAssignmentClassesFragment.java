/*
 * Lists the saved classes of the current organisation from a local ORMLite table. Tapping a class
 * opens the add-or-edit fragment in edit mode, the add menu item opens it in add mode, and a long
 * press asks for confirmation and then deletes the class. The database helper is taken after
 * injection and released in onDestroy, and the DAO is built from that helper. Each reload filters
 * by the current organisation id and switches between the list and the empty message.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MyClassesAdapter;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_assignment_classes)
public class MyAssignmentClassesFragment extends ContentFragmentBase {

    @ViewById(R.id.myClassesList)
    protected RecyclerView myClassesList;
    @ViewById(R.id.myClassesNoClasses)
    protected SiaShadowLayout myClassesNoClasses;

    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected MyClassesAdapter myClassesAdapter;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected ConfirmDialogService confirmDialogService;

    private SiaOrmLiteHelper ormLiteHelper;
    /**
     * Stays null when DAO creation fails during initOrmLite.
     */
    private Dao<MyClass, Long> myClassesDao;

    @AfterInject
    protected void afterInjectMyAssignmentClassesFragment() {
        initOrmLite();
    }

    private void initOrmLite() {
        // Every getHelper call must be balanced by releaseHelper, which happens in onDestroy.
        ormLiteHelper = OpenHelperManager.getHelper(getActivity(), SiaOrmLiteHelper.class);
        try {
            this.myClassesDao = ormLiteHelper.getDao(MyClass.class);
        } catch (SQLException e) {
            Log.e("ORMLite", "Could not create DAO myClassesDao", e);
        }
    }

    @AfterViews
    protected void afterViewsMyAssignmentClassesFragment() {
        appThemeService.setTheme(myClassesNoClasses);
        setToolBarTitle(R.string.My_Classes);
        // The fragment is captured for the click lambda, which opens the editor from it.
        final MyAssignmentClassesFragment fragment = this;

        myClassesAdapter.setSiaCellClickListener((model, siaCell) -> {
            MyClass myClass = (MyClass) model;
            // Built through the builder so injection applies; the mode and the class are set
            // before the editor is shown.
            AddOrEditMyAssignmentClassFragment addOrEditFragment = AddOrEditMyAssignmentClassFragment_.builder().build();
            addOrEditFragment.setEditMode(AddOrEditMyAssignmentClassFragment.EditMode.EDIT);
            addOrEditFragment.setCurrentClass(myClass);
            fragment.openFragment(addOrEditFragment, true);
        });

        myClassesAdapter.setSiaCellLongClickListener((model, siaCell) -> {
            final MyClass myClass = (MyClass) model;
            String deleteClassPrompt = getString(R.string.delete) + " " + myClass.getClassName();
            // The delete runs only if the user confirms; the list is then reloaded so the removed
            // row disappears and the empty message can appear.
            confirmDialogService.showConfirmDialog(mainActivity, deleteClassPrompt, getString(R.string.delete), () -> {
                try{
                    myClassesDao.delete(myClass);
                    reloadClassesAdapter();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
            // Returning true consumes the long press, so no tap follows it.
            return true;
        });

        myClassesAdapter.initAdapter(myClassesList);
        // Updates visibility from whatever the adapter already holds; reloadClassesAdapter checks
        // again after querying.
        showMessageIfEmpty();
        reloadClassesAdapter();
        Utils.hideKeyboard(mainActivity);
    }

    private void showMessageIfEmpty() {
        if (myClassesAdapter.getItemCount() == 0) {
            myClassesList.setVisibility(View.GONE);
            myClassesNoClasses.setVisibility(View.VISIBLE);
        } else {
            myClassesNoClasses.setVisibility(View.GONE);
            myClassesList.setVisibility(View.VISIBLE);
        }
    }

    private void reloadClassesAdapter() {
        try {
            // Selects only rows whose orgId column equals the current organisation; on an
            // SQLException the adapter keeps its previous items.
            List<MyClass> orgClassList = myClassesDao.queryBuilder().where()
                    .eq("orgId", organizationManager.getCurrentOrgId())
                    .query();
            myClassesAdapter.setItems(orgClassList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs even when the query fails, so visibility always matches the adapter's current
        // count.
        showMessageIfEmpty();
    }

    /**
     * Without an explicit id, AndroidAnnotations matches the menu item whose id is the method name
     * without the Selected suffix.
     */
    @OptionsItem
    protected void actionClassAddSelected() {
        AddOrEditMyAssignmentClassFragment addFragment = AddOrEditMyAssignmentClassFragment_.builder().build();
        addFragment.setEditMode(AddOrEditMyAssignmentClassFragment.EditMode.ADD);
        openFragment(addFragment, true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.my_assignment_classes, menu);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        // Tells the base class that this screen supplies an options menu, so onCreateOptionsMenu
        // is called.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // tell the helper manager that we are finished with the helper so that it can do cleanup
        OpenHelperManager.releaseHelper();
        // The field is cleared because the helper may be closed once the release call above has
        // run.
        this.ormLiteHelper = null;
    }
}
