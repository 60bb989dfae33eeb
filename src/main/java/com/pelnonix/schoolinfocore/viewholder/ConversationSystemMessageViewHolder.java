/*
 * Shows a system message in a conversation as plain text. The body is set as given, with no
 * trimming, link detection or bubble styling.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;

public class ConversationSystemMessageViewHolder extends RecyclerView.ViewHolder {

    private TextView message;

    public ConversationSystemMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        message = itemView.findViewById(R.id.chatSystemMessageText);
    }

    /**
     * A null body leaves the TextView showing empty text.
     */
    public void bind(ConversationMessageModel messageModel) {
        message.setText(messageModel.getMessageBody());
    }
}
