/*
 * Binds a message the user sent, reusing the chat base class for text, file and image parts and
 * adding a delivery-status button. The overridden id getters give the base class the views of the
 * sent-message layout, and isSentMessage marks this holder as the outgoing side. onBind only
 * refreshes the status icon, which shows whether the message failed, was delivered or was sent.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.FailedMessageClickedEvent;
import com.pelnonix.schoolinfocore.glide.GlideRequest;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;
import com.pelnonix.schoolinfocore.service.Bus;

public class SentMessageHolder extends ChatMessageViewHolder {

    private ImageButton deliveryStatusButton;

    public SentMessageHolder(@NonNull View itemView, GlideRequest<Bitmap> imageRequest) {
        super(itemView, imageRequest);
        deliveryStatusButton = itemView.findViewById(R.id.sentMessageDeliveryStatusButton);
    }

    @Override
    protected int getMessageViewId() {
        return R.id.sentMessageText;
    }

    @Override
    protected int getMessageStatusViewId() {
        return R.id.sentMessageStatus;
    }

    @Override
    protected int getFileViewId() { return R.id.sentMessageFileView; }

    @Override
    protected int getFileIconViewId() { return R.id.sentMessageFileIcon; }

    @Override
    protected int getFileTextViewId() { return R.id.sentMessageFileText; }

    @Override
    protected int getImageViewId() {
        return R.id.sentMessageImage;
    }

    @Override
    protected boolean isSentMessage() { return true; }

    @Override
    public void onBind(ConversationMessageModel item) {
        setupDeliveryStatusButton(item);
    }

    /**
     * Checks run in a fixed order, so a message flagged as unsendable shows the error icon even if
     * its delivered or sent flags are also set, and delivered wins over sent. Each branch sets or
     * clears the click listener because the holder is reused for other messages, and a
     * failed-message handler from an earlier bind would otherwise stay attached.
     */
    private void setupDeliveryStatusButton(ConversationMessageModel item) {
        if(item.isCannotSend()) {
            // Tapping the error icon posts the message on the bus instead of acting here, leaving
            // the retry or removal to whoever listens for that event.
            deliveryStatusButton.setOnClickListener(view -> Bus.post(new FailedMessageClickedEvent(item)));
            deliveryStatusButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.chat_error), PorterDuff.Mode.SRC_IN);
            deliveryStatusButton.setImageResource(R.drawable.baseline_error_white_24);
            deliveryStatusButton.setVisibility(View.VISIBLE);
        } else if(item.isDelivered()) {
            deliveryStatusButton.setOnClickListener(null);
            deliveryStatusButton.setColorFilter(appThemeService.getChatMainBackgroundColor());
            deliveryStatusButton.setImageResource(R.drawable.baseline_done_all_white_18);
            deliveryStatusButton.setVisibility(View.VISIBLE);
        } else if(item.isSent()) {
            deliveryStatusButton.setOnClickListener(null);
            deliveryStatusButton.setColorFilter(appThemeService.getChatMainBackgroundColor());
            deliveryStatusButton.setImageResource(R.drawable.baseline_check_white_18);
            deliveryStatusButton.setVisibility(View.VISIBLE);
        } else {
            deliveryStatusButton.setOnClickListener(null);
            // INVISIBLE rather than GONE keeps the button's space, so the bubble layout does not
            // shift when a status appears.
            deliveryStatusButton.setVisibility(View.INVISIBLE);
        }
    }
}
