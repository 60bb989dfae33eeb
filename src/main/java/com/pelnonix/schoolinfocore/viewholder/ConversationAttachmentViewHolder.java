/*
 * Binds one row of a conversation's attachment list. The row shows a thumbnail for an image
 * attachment or a tinted type icon otherwise, the name, a line of the form "<time ago> by <sender
 * full name>" and the sender's avatar. A click goes to the optional listener after a debounce
 * check and a click animation.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.configuration.AppConfig;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationAttachmentModel;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.FileUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.TimeAgo;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.ChatUserImageView;

public class ConversationAttachmentViewHolder extends SiaViewHolder {

    private AppThemeService appThemeService;
    private ImageView attachmentIcon;
    private TextView attachmentName;
    private TextView attachmentInfo;
    private ChatUserImageView senderImage;
    /**
     * Time of the last accepted click, in elapsedRealtime milliseconds. It starts at 0, so the
     * first click passes once the device has been up longer than CLICK_THRESHOLD.
     */
    private long lastClickTimestamp = 0;

    public ConversationAttachmentViewHolder(@NonNull View itemView) {
        super(itemView);

        attachmentIcon = itemView.findViewById(R.id.conversationAttachmentImage);
        attachmentName = itemView.findViewById(R.id.conversationAttachmentName);
        attachmentInfo = itemView.findViewById(R.id.conversationAttachmentInfo);
        senderImage = itemView.findViewById(R.id.conversationAttachmentSenderImage);

        appThemeService = AppThemeService_.getInstance_(itemView.getContext());
    }

    public void bind(ConversationAttachmentModel model, IClickListener<ConversationAttachmentModel> clickListener) {
        if (model.getAttachment().isImage()) {
            // The thumbnail is loaded from the attachment's file resource URL at the chat
            // attachment maximum size.
            SiaGlide.load(
                    attachmentIcon.getContext(),
                    attachmentIcon,
                    UrlUtils.getFileResourceUrl(model.getAttachment().getId()),
                    DisplayUtils.getChatAttachmentImageMaxSize(),
                    true,
                    false,
                    true,
                    null,
                    null,
                    null);
        } else {
            attachmentIcon.setImageDrawable(getFileIcon(model.getAttachment().getType()));
        }

        attachmentName.setText(model.getAttachment().getName());
        // String.format uses the default locale, and the relative time comes from TimeAgo applied
        // to the local creation time.
        String timeAgo = String.format(
                "%s by %s", TimeAgo.getString(model.getLocalCreatedAt()),
                model.getSender().getFullName());
        attachmentInfo.setText(timeAgo);

        senderImage.bind(model.getSender().getImageLinkOrFileGuid(), model.getSender().getUserName(), model.getSender().getInitials());

        if (clickListener != null) {
            itemView.setClickable(true);
            itemView.setOnClickListener(v -> {
                // Clicks that come within CLICK_THRESHOLD of the last accepted one are dropped.
                // The timestamp is recorded before the animation starts, and the listener runs
                // when AnimationHelper calls back.
                if (SystemClock.elapsedRealtime() - lastClickTimestamp < AppConfig.CLICK_THRESHOLD) return;
                lastClickTimestamp = SystemClock.elapsedRealtime();
                AnimationHelper.animateClick(itemView, () -> clickListener.onClick(model));
            });
        }
    }

    /**
     * Tinted with the current theme's navbar color, not with the chat text color that chat bubbles
     * use.
     */
    private Drawable getFileIcon(String fileType) {
        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), FileUtils.getFileIconResId(fileType));
        ImageUtils.setColorFilter(drawable, appThemeService.getCurrentAppTheme().getNavbarColor());
        return drawable;
    }

}
