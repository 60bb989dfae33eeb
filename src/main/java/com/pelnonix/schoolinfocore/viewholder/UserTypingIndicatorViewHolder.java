/*
 * Shows which chat participant is typing: their avatar beside a three-dot loader inside a
 * received-message bubble. The theme colours are read once in the constructor, since they do not
 * depend on the participant, and bind only restarts the loader and loads the avatar.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.agrawalsuneet.dotsloader.loaders.LazyLoader;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.view.ChatUserImageView;

public class UserTypingIndicatorViewHolder extends RecyclerView.ViewHolder {

    private ChatUserImageView userImage;
    private LazyLoader progress;

    public UserTypingIndicatorViewHolder(@NonNull View itemView) {
        super(itemView);

        userImage = itemView.findViewById(R.id.typingIndicatorUserImage);
        progress = itemView.findViewById(R.id.typingIndicatorProgress);

        // The dots take the chat text colour and the container takes the secondary background
        // colour, so the indicator looks like an incoming message in the current theme.
        AppThemeService service = AppThemeService_.getInstance_(itemView.getContext());
        int textColor = service.getChatTextColor();
        progress.setFirstDotColor(textColor);
        progress.setSecondDotColor(textColor);
        progress.setThirdDotColor(textColor);

        LinearLayout progressContainer = itemView.findViewById(R.id.typingIndicatorProgressContainer);
        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.chat_message_received_background_middle);
        ImageUtils.setColorFilter(drawable, service.getChatSecondaryBackgroundColor());
        progressContainer.setBackground(drawable);
    }

    public void bind(ConversationParticipantModel participant) {
        progress.initView();

        // The avatar view gets the image link or file id, the user name and the initials together.
        userImage.bind(participant.getImageLinkOrFileGuid(), participant.getUserName(), participant.getInitials());
    }
}
