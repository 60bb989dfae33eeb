/*
 * Fills one row of a conversation list with an avatar, title, last-message preview, relative time
 * and a muted marker, and handles tap and long-press. The constructor looks up the row's views
 * once and applies the current app theme. bind is then called for each conversation the row shows,
 * so every branch sets both the shown and the hidden state of its views, clearing what an earlier
 * conversation left behind. The avatar and the preview's sender label both come from one
 * participant, taken from the last message or else from the conversation owner.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILongClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.configuration.AppConfig;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TimeAgo;
import com.pelnonix.schoolinfocore.view.ChatUserImageView;

public class ConversationViewHolder extends SiaViewHolder {

    private ChatUserImageView image;
    private TextView title;
    private TextView message;
    private TextView time;
    private ImageView mutedIcon;
    private AppThemeService appThemeService;
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime. It belongs to the holder
     * rather than to a conversation, so it carries over when the row is rebound.
     */
    private long lastClickTimestamp = 0;

    public ConversationViewHolder(View itemView) {
        super(itemView);
        image = (ChatUserImageView) itemView.findViewById(R.id.conversationListItemImageView);
        title = (TextView) itemView.findViewById(R.id.conversationListItemTitle);
        message = (TextView) itemView.findViewById(R.id.conversationListItemLastMessage);
        time = (TextView) itemView.findViewById(R.id.conversationListItemTime);
        mutedIcon = itemView.findViewById(R.id.conversationListItemMutedIcon);
        appThemeService = AppThemeService_.getInstance_(itemView.getContext());
        appThemeService.setTheme(itemView, true, false);
    }

    public void bind(
            final ConversationModel conversation,
            final IClickListener<ConversationModel> clickListener,
            final ILongClickListener<ConversationModel> longClickListener){

        // The last message's sender is used first. The owner is used when there is no last message
        // or it has no participant, and participant can still be null when there is no owner
        // either.
        final ConversationParticipantModel participant;
        if(conversation.getLastMessage() != null && conversation.getLastMessage().getParticipant() != null){
            participant = conversation.getLastMessage().getParticipant();
        }else{
            participant = conversation.getOwner();
        }
        if(participant != null){
            image.bind(participant.getImageLinkOrFileGuid(), participant.getUserName(), participant.getInitials());
            image.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the avatar's space in the layout even though
            // nothing is drawn.
            image.setVisibility(View.INVISIBLE);
        }
        // Unattended conversations show the preview and time in bold. Both are reset to normal in
        // the other case because the views are reused.
        message.setTypeface(null, conversation.isAttended() ? Typeface.NORMAL : Typeface.BOLD);
        time.setTypeface(null, conversation.isAttended() ? Typeface.NORMAL : Typeface.BOLD);
        final String conversationTitle = StringUtils.isNullOrEmpty(conversation.getTitle()) ? conversation.getFallbackTitle() : conversation.getTitle();
        title.setText(conversationTitle);

        if(conversation.isMuted()){
            // The notifications-off icon is tinted with the current theme's text color before it
            // is shown.
            final Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.baseline_notifications_off_white_18);
            ImageUtils.setColorFilter(drawable, appThemeService.getCurrentAppTheme().getTextColor());
            mutedIcon.setImageDrawable(drawable);
            mutedIcon.setVisibility(View.VISIBLE);
        }else{
            mutedIcon.setVisibility(View.GONE);
        }

        if(conversation.getLastMessage() != null){
            String lastMsgBody = conversation.getLastMessage().getMessageBody();
            final boolean hasText = !StringUtils.isNullOrEmpty(lastMsgBody);
            // With no body text, the preview uses a stock phrase chosen only by the first
            // attachment: an image gives the sent_an_image string and anything else gives
            // sent_an_attachment. With no attachments either, lastMsgBody keeps its empty or null
            // value.
            if (!hasText) {
                if(conversation.getLastMessage().getAttachments() != null && conversation.getLastMessage().getAttachments().size() > 0) {
                    final boolean isImage = conversation.getLastMessage().getAttachments().get(0).isImage();
                    lastMsgBody = isImage ? itemView.getContext().getString(R.string.sent_an_image) : itemView.getContext().getString(R.string.sent_an_attachment);
                }
            }
            String senderName;

            final int currentUserId = UserProfileService_.getInstance_(itemView.getContext()).getUserId();
            // Messages from the current user are labelled with the you string instead of a full
            // name, matched by comparing user ids.
            if (participant != null)
                senderName = currentUserId == participant.getUserId() ? itemView.getContext().getString(R.string.you) : participant.getFullName();
            else
                senderName = "Deleted user";

            // The colon follows the name only when real text follows. "Ann Lee" with "Hello" gives
            // "Ann Lee: Hello", while an attachment gives the name, a space and the stock phrase.
            if(hasText) senderName += ":";

            message.setText(String.format("%s %s", senderName, lastMsgBody));
        }else{
            message.setText(R.string.no_messages_yet);
        }
        if(conversation.getLastMessage() != null) {
            time.setVisibility(View.VISIBLE);
            // TimeAgo turns the last message's local creation time into the label. The view is
            // shown or hidden on every bind to match whether a last message exists.
            time.setText(TimeAgo.getString(conversation.getLastMessage().getLocalCreatedAt()));
        }else {
            time.setVisibility(View.GONE);
        }
        if(clickListener != null){
            itemView.setClickable(true);
            itemView.setOnClickListener(view -> {
                // A tap arriving sooner than AppConfig.CLICK_THRESHOLD after the last accepted one
                // is dropped, so a quick double tap reaches the listener once. The listener call
                // is handed to AnimationHelper.animateClick as its callback.
                if ((SystemClock.elapsedRealtime() - lastClickTimestamp < AppConfig.CLICK_THRESHOLD)) return;
                lastClickTimestamp = SystemClock.elapsedRealtime();
                AnimationHelper.animateClick(itemView, () -> clickListener.onClick(conversation));
            });
        }
        if(longClickListener != null){
            // The listener's return value is passed back to Android as whether the long press was
            // consumed.
            itemView.setOnLongClickListener(view -> longClickListener.onLongClick(conversation));
        }
    }
}
