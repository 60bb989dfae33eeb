/*
 * Fills one row of a conversation participant list with an avatar or selection mark, a name, a
 * role line, and either an admin icon or a remove button. Removals and selection changes are not
 * sent to a listener; they are posted on the app Bus as
 * UserRemovedParticipantFromConversationEvent and ConversationParticipantSelectionChanged.
 * Selection is stored on the model, and setupImageView redraws the avatar from it both in bind and
 * in the tap handler. recycle releases the avatar image when the row leaves use.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ConversationParticipantSelectionChanged;
import com.pelnonix.schoolinfocore.event.UserRemovedParticipantFromConversationEvent;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.ChatUserImageView;

public class ParticipantViewHolder extends RecyclerView.ViewHolder {
    private ChatUserImageView imageView;
    private TextView nameView;
    private TextView roleView;
    private ImageView adminIconView;
    private ImageButton removeButton;

    /**
     * Set while a tap is being handled, so a tap that re-enters during the Bus post returns at
     * once.
     */
    private boolean clicked;

    public ParticipantViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.participantImage);
        nameView = itemView.findViewById(R.id.participantName);
        roleView = itemView.findViewById(R.id.participantRole);
        adminIconView = itemView.findViewById(R.id.participantAdminIcon);
        removeButton = itemView.findViewById(R.id.participantRemoveButton);
    }

    public void bind(final ConversationParticipantModel conversationParticipantModel, final boolean makeGroupAsOneToOneConversation, boolean isAdmin, boolean canRemove){
        setupImageView(conversationParticipantModel);

        nameView.setText(conversationParticipantModel.getFullName());

        setupRoleText(conversationParticipantModel);

        // Admin rows show the tinted admin icon and always hide the remove button, whatever
        // canRemove says.
        if(isAdmin){
            removeButton.setVisibility(View.GONE);
            adminIconView.setVisibility(View.VISIBLE);
            final Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.my_profile_icon);
            ImageUtils.setColorFilter(drawable, ContextCompat.getColor(itemView.getContext(), R.color.participant_list_item));
            adminIconView.setImageDrawable(drawable);
        }else {
            adminIconView.setVisibility(View.GONE);
            if(canRemove){
                final Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.baseline_close_white_24);
                ImageUtils.setColorFilter(drawable, ContextCompat.getColor(itemView.getContext(), R.color.participant_list_item));
                removeButton.setImageDrawable(drawable);
                // The event carries the participant model, and the removal is left to whoever
                // handles the event on the Bus.
                removeButton.setOnClickListener(view -> Bus.post(new UserRemovedParticipantFromConversationEvent(conversationParticipantModel)));
                removeButton.setVisibility(View.VISIBLE);
            }else{
                removeButton.setVisibility(View.GONE);
            }
        }

        // When the group is treated as a one-to-one conversation, rows cannot be selected, so no
        // tap listener is set.
        if(!makeGroupAsOneToOneConversation) {
            itemView.setOnClickListener(v -> {
                if(clicked) return;
                clicked = true;
                // The selection is toggled on the model, the avatar is redrawn from it, and only
                // then is the change posted, so receivers see the new state.
                conversationParticipantModel.setSelected(!conversationParticipantModel.isSelected());
                setupImageView(conversationParticipantModel);
                Bus.post(new ConversationParticipantSelectionChanged(conversationParticipantModel));
                clicked = false;
            });
        }
    }

    private void setupRoleText(final ConversationParticipantModel conversationParticipantModel) {
        // A null role becomes an empty string so the suffix logic below can test its length.
        String role = StringUtils.isNullOrEmpty(conversationParticipantModel.getRole()) ? "" : conversationParticipantModel.getRole();

        // A participant with no last login date gets "(Pending Login)", with a space in front only
        // when there is a role. "Teacher" gives "Teacher (Pending Login)", and no role gives just
        // "(Pending Login)".
        if (conversationParticipantModel.getLastLoginDate() == null) {
            if (role.length() > 0) role += " ";
            role += "(Pending Login)";
        }
        roleView.setText(role);
        // The role line is hidden only when there is no role and the user has logged in.
        roleView.setVisibility((StringUtils.isNullOrEmpty(role)) ? View.GONE : View.VISIBLE);
    }

    private void setupImageView(final ConversationParticipantModel conversationParticipantModel){
        // A selected participant shows the selection mark in place of the avatar. Deselecting
        // binds the avatar again from the image link, user name and initials.
        if(conversationParticipantModel.isSelected()){
            imageView.showSelectedView();
        }else {
            imageView.bind(
                    conversationParticipantModel.getImageLinkOrFileGuid(),
                    conversationParticipantModel.getUserName(),
                    conversationParticipantModel.getInitials());
        }
    }

    public void recycle(){
        // Guarded because findViewById can return null when the layout lacks the id.
        if(imageView != null){
            imageView.recycleImage();
        }
    }
}
