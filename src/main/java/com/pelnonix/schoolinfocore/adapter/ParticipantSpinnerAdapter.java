/*
 * Feeds a spinner with conversation participants sorted by name. The closed view and the drop-down
 * rows are drawn with the same participant row layout and view holder. It keeps its own list and
 * count instead of the ArrayAdapter's storage, so rows come from getParticipant.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.viewholder.ParticipantViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParticipantSpinnerAdapter
    extends ArrayAdapter<ConversationParticipantModel>
{

    private final List<ConversationParticipantModel> participants;

    public ParticipantSpinnerAdapter(@NonNull Context context) {
        // Resource 0 is passed because the views are inflated here in createView, not by
        // ArrayAdapter.
        super(context, 0);
        participants = new ArrayList<>();
    }

    public void loadParticipants(List<ConversationParticipantModel> participants) {
        // Copies the given elements into the owned list, so later changes to the caller's list do
        // not show here until the next load.
        this.participants.clear();
        this.participants.addAll(participants);

        sortParticipants();
        notifyDataSetChanged();
    }

    private void sortParticipants() {
        Collections.sort(participants, (lhs, rhs) -> lhs.getFullName().compareToIgnoreCase(rhs.getFullName()));
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    private View createView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ConversationParticipantModel participant = getParticipant(position);
        ParticipantViewHolder holder;

        // A new row is inflated and its holder stored in the tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_participant, parent, false);
            holder = new ParticipantViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ParticipantViewHolder)convertView.getTag();
        }

        // Binds with selection disabled and with neither admin nor remove-mode state, using the
        // same argument order as ParticipantAdapter.
        holder.bind(participant, true, false, false);

        return convertView;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    public ConversationParticipantModel getParticipant(int position) {
        return participants.get(position);
    }
}
