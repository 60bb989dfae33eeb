/*
 * Adapts ChatMessageViewHolder to messages from other participants. It supplies the view ids of
 * the received-message layout to the base class, reports isSentMessage as false, and in onBind
 * adds the sender's name and avatar. Which of the two appear depends on the message's layout type:
 * a run of messages from one sender shows the name once at the top and the avatar once at the
 * bottom.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideRequest;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageLayoutType;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;
import com.pelnonix.schoolinfocore.view.ChatUserImageView;

public class ReceivedMessageHolder extends ChatMessageViewHolder {
    private TextView senderNameView;
    private ChatUserImageView userImageView;

    public ReceivedMessageHolder(@NonNull final View itemView, final GlideRequest<Bitmap> request) {
        super(itemView, request);
        userImageView = itemView.findViewById(R.id.receivedMessageSenderImage);
        senderNameView = itemView.findViewById(R.id.receivedMessageSenderName);
    }

    /**
     * Each of these getters returns the id of one received-layout view. This lets the shared base
     * class find its image, file, text and status views without knowing which layout it sits in.
     */
    @Override
    protected int getImageViewId() {
        return R.id.receivedMessageImage;
    }

    @Override
    protected int getFileTextViewId() {
        return R.id.receivedMessageFileText;
    }

    @Override
    protected int getFileIconViewId() {
        return R.id.receivedMessageFileIcon;
    }

    @Override
    protected int getFileViewId() {
        return R.id.receivedMessageFileView;
    }

    @Override
    protected int getMessageViewId() {
        return R.id.receivedMessageText;
    }

    @Override
    protected int getMessageStatusViewId() {
        return R.id.receivedMessageStatus;
    }

    @Override
    protected boolean isSentMessage() {
        return false;
    }

    @Override
    public void onBind(final ConversationMessageModel conversationMessageModel) {
        // The sender name appears above the first message of a run (Top) and on a lone message
        // (Single). getParticipant must not be null in these cases.
        if (conversationMessageModel.getLayoutType() == ConversationMessageLayoutType.Top
                || conversationMessageModel.getLayoutType() == ConversationMessageLayoutType.Single) {
            senderNameView.setVisibility(View.VISIBLE);
            senderNameView.setText(conversationMessageModel.getParticipant().getFullName());
        }else {
            senderNameView.setVisibility(View.GONE);
        }

        // The avatar sits beside the last message of a run (Bottom) and a lone message (Single).
        // Other rows use INVISIBLE rather than GONE, so their bubbles keep the same indent as the
        // row with the avatar.
        if (conversationMessageModel.getLayoutType() == ConversationMessageLayoutType.Bottom
                || conversationMessageModel.getLayoutType() == ConversationMessageLayoutType.Single) {
            userImageView.setVisibility(View.VISIBLE);
            userImageView.bind(
                    conversationMessageModel.getParticipant().getImageLinkOrFileGuid(),
                    conversationMessageModel.getParticipant().getUserName(),
                    conversationMessageModel.getParticipant().getInitials());
        }else{
            userImageView.setVisibility(View.INVISIBLE);
        }
    }
}
