/*
 * Lets the user choose the app's language from a list. A tap locks further taps with an atomic
 * flag, disables the menu and hides the list. Picking the language already stored in preferences
 * just opens the home fragment, while any other choice runs changeLanguage on a background thread.
 * That method checks the network: with a connection it saves the new code, clears revision hashes
 * and reruns startup for the current organization, and without one it hides progress, releases the
 * lock and goes back. onChangeLanguageDone restarts the activity with its own intent.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LanguagesAdapter;
import com.pelnonix.schoolinfocore.event.LanguageSelectionEndedEvent;
import com.pelnonix.schoolinfocore.event.LanguageSelectionStartedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/***
 * The fragment allows the user to select an application's language.
 */
@EFragment(R.layout.fragment_generic_list)
public class LanguagesFragment extends ContentFragmentBase {

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ContentManager contentManager;

    @Bean
    protected StartupService startupService;

    @Bean
    protected LanguagesAdapter languagesAdapter;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected Toaster toaster;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Atomic because the click handler clears it while changeLanguage, which runs on a background
     * thread, sets it again on failure.
     */
    private AtomicBoolean canSelectLanguage = new AtomicBoolean(true);


    @AfterViews
    protected void afterViewsLanguagesFragment() {
        // Pull-to-refresh is disabled and any running spinner is stopped for this list.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);

        final LanguagesFragment fragment = this;
        languagesAdapter.setSiaCellClickListener((ISiaCellModel model, SiaCell cell) -> {
            // Taps after the first one are ignored until the flag is set back to true.
            if (!fragment.canSelectLanguage.get())
                return;

            fragment.mainActivity.disableMenu();
            fragment.canSelectLanguage.set(false);
            fragment.recyclerView.setEnabled(false);
            fragment.recyclerView.setVisibility(View.INVISIBLE);

            final LanguageModel languageModel = (LanguageModel) model;

            String selectedLanguageGTranCode = fragment.preferencesManager.getSelectedLanguageGTranCode();
            // The stored code is checked for null first, so with no stored code every choice
            // counts as a change; when the stored and tapped codes match, only the home fragment
            // is opened and nothing is restarted.
            if (selectedLanguageGTranCode != null && selectedLanguageGTranCode.equals(languageModel.getGTranAbbreviation())) {
                fragment.openFragment(
                        HomeFragment_.
                                builder().
                                title(fragment.getString(R.string.Home)).build());

                return;
            }

            changeLanguage(languageModel.getGTranAbbreviation());
        });

        languagesAdapter.initAdapter(recyclerView);
        languagesAdapter.notifyDataSetChanged();
        recyclerView.setBackgroundColor(Utils.getColorWithAlpha(Color.WHITE, 0.7f));
    }

    @Background
    protected void changeLanguage(final String newSelectedLanguageGTranCode) {
        // Posted before the network check; on the failure branch it is paired with a
        // LanguageSelectionEndedEvent.
        Bus.post(new LanguageSelectionStartedEvent());
        ProgressIntentReceiver.broadcastProgressShowIntent(this.mainActivity);


        if (networkCheckerService.checkNetworkAndShowToast()) {
            // The preference is written and the hashes cleared before start is called, so both are
            // already in place when startup runs.
            preferencesManager.setSelectedLanguageGTranCode(newSelectedLanguageGTranCode);
            contentManager.clearAllRevisionHash();
            startupService.start(this.mainActivity, organizationManager.getCurrentOrgId());
        } else {
            ProgressIntentReceiver.broadcastProgressHideIntent(this.mainActivity);
            canSelectLanguage.set(true);
            Bus.post(new LanguageSelectionEndedEvent());
            // This method runs off the main thread, so onBackPressed is posted to the UI thread.
            mainActivity.runOnUiThread(() -> mainActivity.onBackPressed());
        }
    }

    /**
     * With REUSE the body runs directly when the caller is already on the main thread, instead of
     * being posted.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onChangeLanguageDone() {
        ProgressIntentReceiver.broadcastProgressHideIntent(this.mainActivity);
        // The intent is read before finish so that the same activity can be started again.
        final Intent intent = mainActivity.getIntent();
        mainActivity.finish();
        startActivity(intent);
    }
}
