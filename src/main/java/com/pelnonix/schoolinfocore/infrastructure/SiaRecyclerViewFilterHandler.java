/*
 * Binds a SearchView to a FilterableAsyncAdapter and pushes typed text into the adapter's filter.
 * Local lists are filtered on every keystroke and the search field is hidden when there are fewer
 * than ten items. Remote lists always show the field and wait one second after the last keystroke
 * before setting the filter and starting a load. A new Timer replaces the previous one on each
 * change, and refreshAdapterFilter runs on the UI thread through the generated subclass.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.FilterableAsyncAdapter;
import com.pelnonix.schoolinfocore.service.OrganizationManager;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class SiaRecyclerViewFilterHandler {

    /**
     * The pending remote-filter timer; it is cancelled and replaced on every text change.
     */
    private Timer filterTimer;

    @Bean
    protected OrganizationManager organizationManager;

    private FilterableAsyncAdapter filterAdapter;
    private SearchView searchView;
    private View filterContainer;
    private boolean remote;

    /**
     * Debounce delay in milliseconds for remote filtering.
     */
    private final long MAX_FILTER_DELAY = 1000;

    public SiaRecyclerViewFilterHandler() {}

    /**
     * Stores the views and the mode, then sets up the search listener. A null adapter, search view
     * or activity makes the call do nothing, leaving earlier bindings in place.
     */
    public void bind(Activity context, FilterableAsyncAdapter filterableAsyncAdapter, View filterContainer, SearchView searchView, boolean remote) {
        //dont allow to many nullpointers, also this is better than asserting every single parameter.
        if (filterableAsyncAdapter == null || searchView == null || context == null) {
            return;
        }

        this.filterContainer = filterContainer;
        this.filterAdapter = filterableAsyncAdapter;
        this.searchView = searchView;
        this.remote = remote;

        register(context);
    }

    private void register(final Activity context) {

        if (filterAdapter == null) {
            return;
        }

        // Copied into a final local so the anonymous listener can read it.
        final boolean isRemote = this.remote;

        // The decision uses the item count at bind time; for example, a local list of seven items
        // hides the filter container and never registers a listener.
        if (filterAdapter.getItemCount() < 10 && !remote) {
            filterContainer.setVisibility(View.GONE);
            return;
        }

        filterContainer.setVisibility(View.VISIBLE);

        searchView.setActivated(true);
        searchView.onActionViewExpanded();

        searchView.setQueryHint(context.getString(R.string.search));

        searchView.setFocusable(true);
        searchView.setIconified(false);
        // Submitting does nothing extra; returning false leaves the default SearchView handling in
        // place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                final String newText = s;

                // Cancelling the previous timer gives the debounce: typing "a" then "ab" within a
                // second applies only "ab".
                if (filterTimer != null) {
                    filterTimer.cancel();
                }

                if (isRemote) {
                    final Timer timer = new Timer();
                    filterTimer = timer;
                    filterTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            refreshAdapterFilter(newText);
                            // Stops this timer's background thread once its single task has run.
                            timer.cancel();
                        }
                    }, MAX_FILTER_DELAY);
                } else {
                    refreshAdapterFilter(newText);
                }
                return false;
            }
        });

        // The view is left expanded without input focus.
        searchView.clearFocus();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void refreshAdapterFilter(String s) {
        // Sets the filter every time, and only a remote adapter is also told to start loading.
        if (filterAdapter != null) {
            filterAdapter.setFilter(s);
            if (remote) {
                filterAdapter.beginLoad();
            }
        }
    }
}
