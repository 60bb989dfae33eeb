/*
 * Lists hall passes in a RecyclerView, with a themed back button that returns through
 * MainActivity. The list must be passed with setHallPasses before the view is built, because the
 * after-views hook reads it only once. It is held in a plain field, not in the arguments.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.HallPassAdapter;
import com.pelnonix.schoolinfocore.model.dto.HallPass;
import com.pelnonix.schoolinfocore.service.AppThemeService;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pending_hall_passes)
public class PendingHallPassesFragment extends ContentFragmentBase {

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected HallPassAdapter hallPassAdapter;

    @ViewById(R.id.dialogPendingHallPassesListView)
    protected RecyclerView hallPassListView;

    @ViewById(R.id.dialogPendingHallPassesBackButton)
    protected Button backButton;

    /**
     * Stays null until setHallPasses is called; if it is still null, this fragment gives the
     * adapter no items.
     */
    private List<HallPass> hallPasses;

    public void setHallPasses(List<HallPass> hallPasses) {
        this.hallPasses = hallPasses;
    }

    @Click(R.id.dialogPendingHallPassesBackButton)
    protected void onBackClick() {
        mainActivity.onBackPressed();
    }

    @AfterViews
    protected void afterViewsPendingHallPassesFragment() {
        appThemeService.setTextColor(backButton);
        // The adapter is attached before items are set. Because items are set only here, a later
        // setHallPasses call does not refresh the list.
        hallPassAdapter.initAdapter(hallPassListView);

        if (hallPasses != null) {
            hallPassAdapter.setItems(hallPasses);
        }
    }

}
