/*
 * Shows conversation participants in a RecyclerView as a name-sorted, filterable list with
 * selection state. The full list and the displayed list are kept apart: loadParticipants fills
 * both, and ParticipantFilter builds a new displayed list from a snapshot of the full list.
 * publishResults then swaps that list in, sorts it and switches between the list and the empty
 * view. Both lists hold the same model objects, so selections made through the displayed list show
 * up in getSelectedUserIds, which reads the full list. Each filtering pass ends by posting
 * ParticipantFilteringCompleted on the bus.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ParticipantFilteringCompleted;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.viewholder.ParticipantViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class ParticipantAdapter
    extends RecyclerView.Adapter<ParticipantViewHolder>
    implements Filterable
{

    /**
     * Only one filter instance is kept, so a role set on it stays in effect for later filter
     * calls.
     */
    private final ParticipantFilter filter;
    /**
     * Full list, guarded by its own monitor because filtering reads it on the filter's worker
     * thread while loads replace it.
     */
    private final List<ConversationParticipantModel> participants;
    /**
     * Displayed rows; RecyclerView positions index into this list.
     */
    private final List<ConversationParticipantModel> filteredParticipants;

    private View emptyView;
    private RecyclerView recyclerView;
    private boolean disableSelection;
    private boolean removeMode;
    /**
     * Compared with each participant's user id at bind time. With the default 0, only a
     * participant whose id is 0 is marked as admin.
     */
    private int adminId;

    @RootContext
    protected Context context;

    public ParticipantAdapter() {
        filter = new ParticipantFilter();
        participants = new ArrayList<>();
        filteredParticipants = new ArrayList<>();
    }

    public void setDisableSelection(boolean disableSelection) {
        this.disableSelection = disableSelection;
    }

    public void setRemoveMode(boolean removeMode) {
        this.removeMode = removeMode;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public void init(RecyclerView recyclerView) {
        init(recyclerView, null);
    }

    /**
     * Attaches this adapter and a vertical LinearLayoutManager. emptyView may be null, in which
     * case empty results leave the visibility of both views unchanged.
     */
    public void init(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.recyclerView.setAdapter(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Instructs the adapter to load participants into its data model.
     * <p>
     * When the list action returns an empty result, the recycler view's
     * emptyview logic is taken over.
     *
     * @param participants List of participants.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadParticipants(List<ConversationParticipantModel> participants) {

        // A null list leaves the current contents and views untouched.
        if (participants == null) {
            return;
        }

        synchronized (this.participants) {
            this.participants.clear();
            this.participants.addAll(participants);
        }
        // Any previous filter result is dropped. After a load the displayed list is the whole new
        // list, not narrowed by any text or role filter until the filter runs again.
        filteredParticipants.clear();

        // The argument and the full list hold the same elements here, so testing either gives the
        // same answer.
        if (participants.size() > 0) {
            filteredParticipants.addAll(participants);
            sortItems();
            showListView();
        } else {
            showEmptyView();
        }

        notifyDataSetChanged();
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_participant,
            viewGroup,
            false);

        return new ParticipantViewHolder(v);
    }

    /** {@inheritDoc} */
    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        ConversationParticipantModel participant = filteredParticipants.get(position);
        // For example, with adminId 7 only the participant whose user id is 7 is bound as admin.
        boolean isAdmin = participant.getUserId() == adminId;
        holder.bind(participant, disableSelection, isAdmin, removeMode);
    }

    /** {@inheritDoc} */
    @Override
    public int getItemCount() {
        return filteredParticipants.size();
    }

    private void sortItems() {
        // Sorts by name ignoring case, so "bob" comes before "Carl". Only the displayed list is
        // reordered, not the full one.
        Collections.sort(filteredParticipants, (lhs, rhs) -> lhs.getFullName().compareToIgnoreCase(rhs.getFullName()));
    }

    public List<Integer> getSelectedUserIds() {
        // A set, so a user id found on several selected entries is returned once. The result order
        // follows the HashSet, not the displayed order.
        Set<Integer> userIds = new HashSet<>();

        // Reads the full list, so selected participants hidden by the current filter are still
        // returned.
        for (ConversationParticipantModel participant : participants) {
            if (participant.isSelected()) {
                userIds.add(participant.getUserId());
            }
        }

        return new ArrayList<>(userIds);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showEmptyView() {

        if (recyclerView != null) {
            // Recycled holders are dropped even when no empty view was given.
            recyclerView.getRecycledViewPool().clear();
        }

        // Without an empty view, the visibility of the RecyclerView is left as it is.
        if (emptyView == null) {
            return;
        }

        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showListView() {
        if (emptyView == null) {
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewRecycled(@NonNull ParticipantViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /** {@inheritDoc} */
    @Override
    public ParticipantFilter getFilter() {
        return filter;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void changeSelectionForFilteredItems(boolean selected) {
        // Only the rows currently shown change; participants hidden by the filter keep their
        // selection.
        if (filteredParticipants == null || filteredParticipants.size() == 0) {
            return;
        }

        for (ConversationParticipantModel filteredParticipant : filteredParticipants) {
            filteredParticipant.setSelected(selected);
        }

        notifyDataSetChanged();
    }

    public boolean isEveryFilteredParticipantSelected() {
        // Returns false, not true, when no rows are shown.
        if (filteredParticipants == null || filteredParticipants.size() == 0) {
            return false;
        }

        for (ConversationParticipantModel participant : filteredParticipants) {
            if (!participant.isSelected()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Filters participants by a text pattern and an optional role.
     */
    public class ParticipantFilter extends Filter {

        /**
         * Compared case-insensitively with each participant's role; null or empty means no role
         * restriction. It is read on the worker thread during filtering.
         */
        private String roleFilter;

        public String getRoleFilter() {
            return roleFilter;
        }

        public void setRoleFilter(final String roleFilter) {
            this.roleFilter = roleFilter;
        }

        /** {@inheritDoc} */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cased and trimmed, so "  Ann " becomes "ann" and a pattern of only spaces
            // counts as empty.
            String filterPattern = constraint.toString().toLowerCase().trim();

            FilterResults results = new FilterResults();

            final List<ConversationParticipantModel> snapshot;
            // Copies the full list under its lock so the loops below never iterate a list that a
            // load may be clearing.
            synchronized (participants) {
                snapshot = new ArrayList<>(participants);
            }

            if (StringUtils.isNullOrEmpty(filterPattern) && StringUtils.isNullOrEmpty(roleFilter)) {
                // With no pattern and no role, a copy of the full list is returned; publishResults
                // copies it into the displayed list.
                results.values = snapshot;
                results.count = snapshot.size();
            } else {
                // Local list that shadows the displayed-list field; the field itself is only
                // changed in publishResults.
                final List<ConversationParticipantModel> filteredParticipants = new ArrayList<>();
                applyFilter(filteredParticipants, snapshot, filterPattern);
                results.values = filteredParticipants;
                results.count = filteredParticipants.size();
            }

            return results;
        }

        private void applyFilter(final List<ConversationParticipantModel> filteredParticipants,
            final List<ConversationParticipantModel> participants, final String filterPattern) {
            if (participants == null) {
                return;
            }

            // When both are set, a participant must match the text and the role: pattern "ann"
            // with role "teacher" keeps only teachers that match "ann".
            if (!StringUtils.isNullOrEmpty(filterPattern) && !StringUtils.isNullOrEmpty(roleFilter)) {
                for (ConversationParticipantModel p : participants) {
                    if (p.matchesFilter(filterPattern) && roleFilter.equalsIgnoreCase(p.getRole())) {
                        filteredParticipants.add(p);
                    }
                }
            } else if (!StringUtils.isNullOrEmpty(filterPattern)) {
                for (ConversationParticipantModel p : participants) {
                    if (p.matchesFilter(filterPattern)) {
                        filteredParticipants.add(p);
                    }
                }
            } else if (!StringUtils.isNullOrEmpty(roleFilter)) {
                for (ConversationParticipantModel p : participants) {
                    if (roleFilter.equalsIgnoreCase(p.getRole())) {
                        filteredParticipants.add(p);
                    }
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // performFiltering always sets values, so this branch runs on every pass; the bus
            // event below is posted either way.
            if (results.values != null) {

                // performFiltering always stores an ArrayList, which keeps this cast valid.
                final List<ConversationParticipantModel> items = (ArrayList<ConversationParticipantModel>) results.values;

                // Runs on the main thread, where the displayed list is replaced by the new result.
                filteredParticipants.clear();

                if (items.size() > 0) {
                    filteredParticipants.addAll(items);
                    sortItems();
                    showListView();
                } else {
                    showEmptyView();
                }

                notifyDataSetChanged();
            }

            // Posted after the views and selection-dependent rows are updated, so listeners can
            // read the new state, for example through isEveryFilteredParticipantSelected.
            Bus.post(new ParticipantFilteringCompleted());
        }
    }
}
