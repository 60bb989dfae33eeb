/*
 * Base view holder for one chat message bubble, shared by the sent and received layouts.
 * Subclasses supply the view ids, say whether the message was sent, and add an onBind hook. bind
 * runs a fixed series of steps: the subclass hook, top margin, text, status line, image, file row
 * and click handlers. Each step sets its views for both the shown and the hidden case, so a reused
 * holder is overwritten. An image comes either from a local upload URI or from the first image
 * attachment's server URL, and both loads end in loadImage. Bubble backgrounds and text colors
 * come from AppThemeService and depend on direction and on the message's place in a group.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ChatAttachmentClickedEvent;
import com.pelnonix.schoolinfocore.event.FailedMessageClickedEvent;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideRequest;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.model.dto.conversation.AttachmentModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageLayoutType;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.FileUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.Size;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class ChatMessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Corner radius passed to Glide's roundedCorners option, used only when showing a local upload
     * image.
     */
    public static final int CORNER_RADIUS = 15;
    /**
     * Bound on the longer image side. setImageViewSize uses it, local loads use it as the override
     * size, and remote URLs carry it as the width query parameter. It is read once, when the class
     * is initialized.
     */
    private static final int maxImageSize = DisplayUtils.getChatAttachmentImageMaxSize();
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("h:mm aa");
    /**
     * Request passed in at construction and reused for every remote image load this holder makes.
     */
    private GlideRequest<Bitmap> remoteImageRequest;
    /**
     * Target of the latest remote load. setupImageView keeps it so the next bind can clear it
     * before anything else, and a result still arriving for an earlier message then never reaches
     * imageView.
     */
    private CustomTarget<Bitmap> remoteImageTarget;
    protected TextView messageView;
    protected TextView messageStatusView;
    protected ImageView imageView;
    protected View fileView;
    protected ImageView fileIconView;
    protected TextView fileTextView;

    /**
     * Theme lookup obtained from the item view's context. It supplies the sent text color, the
     * sent bubble tint and the file icon tint.
     */
    protected AppThemeService appThemeService;

    /**
     * The abstract id getters are called here, from the superclass constructor, before any
     * subclass field is initialized. They must therefore return values that do not depend on
     * subclass instance state.
     */
    public ChatMessageViewHolder(@NonNull View itemView, GlideRequest<Bitmap> remoteImageRequest) {
        super(itemView);
        messageView = itemView.findViewById(getMessageViewId());
        messageStatusView = itemView.findViewById(getMessageStatusViewId());
        imageView = itemView.findViewById(getImageViewId());
        fileView = itemView.findViewById(getFileViewId());
        fileIconView = itemView.findViewById(getFileIconViewId());
        fileTextView = itemView.findViewById(getFileTextViewId());
        this.remoteImageRequest = remoteImageRequest;
        this.appThemeService = AppThemeService_.getInstance_(itemView.getContext());
    }

    /**
     * The subclass hook runs first. The shared steps that follow each read the model directly and
     * do not depend on one another's results.
     */
    public void bind(ConversationMessageModel message) {
        onBind(message);
        setupLayout(message);
        setupMessageText(message);
        setupMessageStatus(message);
        setupImageView(message);
        setupFileView(message);
        setupClick(message);
    }

    protected abstract void onBind(ConversationMessageModel message);

    /**
     * Cancels any Glide load bound to imageView for a holder that is being recycled. Any exception
     * Glide throws here is ignored.
     */
    public void recycle() {
        try {
            if (imageView != null) {
                GlideApp.with(itemView.getContext()).clear(imageView);
            }
        } catch (Exception ignore) {
        }
    }

    protected abstract boolean isSentMessage();

    protected abstract int getMessageViewId();

    protected abstract int getMessageStatusViewId();

    protected abstract int getImageViewId();

    protected abstract int getFileViewId();

    protected abstract int getFileIconViewId();

    protected abstract int getFileTextViewId();

    /**
     * Only the first message of a group (Top) or a standalone message (Single) gets a 10 dp gap
     * above it. Middle, Bottom and a null layout type get a zero margin and sit flush against the
     * bubble above, even though getBackground treats null as Single.
     */
    protected void setupLayout(ConversationMessageModel message) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (message.getLayoutType() != ConversationMessageLayoutType.Top && message.getLayoutType() != ConversationMessageLayoutType.Single) {
            params.topMargin = 0;
        } else {
            params.topMargin = DisplayUtils.dpToPx(10, itemView.getContext());
        }
    }

    /**
     * The body goes through StringUtils.trim with a newline argument. The result decides whether
     * the text bubble is shown and whether the image and file views get a bottom margin.
     */
    protected String getMessage(ConversationMessageModel message) {
        return StringUtils.trim(message.getMessageBody(), "\n");
    }

    /**
     * Sent bubbles use the theme's chat text color for text and links. Received bubbles use white
     * on a gray-tinted background. Linkify runs after setText because it scans the text already
     * set. ALL covers web URLs, email addresses, phone numbers and map addresses.
     */
    protected void setupMessageText(ConversationMessageModel message) {
        String text = getMessage(message);
        if (StringUtils.isNullOrEmpty(text)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setBackground(getBackground(message.getLayoutType()));
            if (isSentMessage()) {
                messageView.setTextColor(appThemeService.getChatTextColor());
                messageView.setLinkTextColor(appThemeService.getChatTextColor());
            } else {
                messageView.setTextColor(Color.WHITE);
                messageView.setLinkTextColor(Color.WHITE);
            }
            messageView.setText(text);
            Linkify.addLinks(messageView, Linkify.ALL);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the model's status, or hides the view when it is null or empty. onMessageClicked may
     * later replace the text with the send time, and the next bind resets it.
     */
    protected void setupMessageStatus(ConversationMessageModel message) {
        if (StringUtils.isNullOrEmpty(message.getStatus())) {
            messageStatusView.setVisibility(View.GONE);
        } else {
            messageStatusView.setVisibility(View.VISIBLE);
            messageStatusView.setText(message.getStatus());
        }
    }

    protected void setupImageView(ConversationMessageModel message) {
        // Clearing first means a late bitmap for the message this holder showed before cannot be
        // drawn over the new one.
        if (remoteImageTarget != null) {
            GlideApp.with(itemView.getContext()).clear(remoteImageTarget);
            remoteImageTarget = null;
        }
        // For a local upload, the size is read from the URI before loading, so the view is laid
        // out at its final proportions before the bitmap arrives. Local images get rounded corners
        // and no bottom margin.
        if (message.getUploadingImageUri() != null) {
            Size imageSize = ImageUtils.getImageSize(itemView.getContext(), message.getUploadingImageUri());
            setImageViewSize(imageSize.getWidth(), imageSize.getHeight());
            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = 0;
            imageView.setVisibility(View.VISIBLE);
            GlideApp.with(imageView)
                    .asBitmap()
                    .load(message.getUploadingImageUri())
                    .override(maxImageSize)
                    .roundedCorners(itemView.getContext(), CORNER_RADIUS)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            loadImage(resource, transition);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            // Remote images show the progress drawable at its natural size while loading. The URL
            // asks for the image with width set to maxImageSize.
            String url = getImageUrl(message);
            if (url != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setImageResource(R.drawable.progress_animation);
                imageView.setVisibility(View.VISIBLE);
                GlideUrlWithQueryParameter glideUrl = new GlideUrlWithQueryParameter(url, "width", String.valueOf(maxImageSize));
                remoteImageTarget = remoteImageRequest
                        .load(glideUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                loadImage(resource, transition);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });

                // A 2 dp bottom margin is used only when the message also has text to show.
                if (!StringUtils.isNullOrEmpty(getMessage(message))) {
                    ((LinearLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(2, imageView.getContext());
                } else {
                    ((LinearLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = 0;
                }
            } else {
                // With no image, the view is hidden, any load on it is cancelled, and the progress
                // drawable is restored for the next remote bind.
                imageView.setVisibility(View.GONE);
                GlideApp.with(itemView.getContext()).clear(imageView);
                imageView.setImageResource(R.drawable.progress_animation);
            }
        }
    }

    /**
     * Shared completion for both kinds of load. It switches to FIT_END and resizes the view to the
     * bitmap's proportions. It then lets the transition animate into imageView, and sets the
     * bitmap directly when transition returns false.
     */
    private void loadImage(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        if (imageView == null) return;
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
        setImageViewSize(resource.getWidth(), resource.getHeight());
        if (!transition.transition(resource, new BitmapImageViewTarget(imageView))) {
            imageView.setImageBitmap(resource);
        }
    }

    /**
     * Scales so that the longer side equals maxImageSize while keeping the aspect ratio; the other
     * side is truncated to an int. With maxImageSize 600, a 400x800 image is portrait, so factor
     * 0.75 gives 300x600. A 1200x800 image gives factor 0.5 and 600x400. Square images take the
     * else branch. Small images are scaled up as well.
     */
    protected void setImageViewSize(int width, int height) {
        if (width < height) {
            float factor = (float) maxImageSize / height;
            imageView.getLayoutParams().width = (int) (width * factor);
            imageView.getLayoutParams().height = maxImageSize;
        } else {
            float factor = (float) maxImageSize / width;
            imageView.getLayoutParams().width = maxImageSize;
            imageView.getLayoutParams().height = (int) (height * factor);
        }
    }

    /**
     * Every listener is cleared first because a reused holder still has the listeners from its
     * previous message. A message that could not be sent reacts only on the whole row, posting
     * FailedMessageClickedEvent. Otherwise, the first attachment's id is posted from the image
     * view or the file view, depending on its type. A message with a creation time also shows its
     * send time when tapped.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void setupClick(ConversationMessageModel message) {
        itemView.setOnClickListener(null);
        imageView.setOnClickListener(null);
        fileView.setOnClickListener(null);
        messageView.setOnClickListener(null);
        messageView.setOnTouchListener(null);
        if (message.isCannotSend()) {
            itemView.setOnClickListener(v -> Bus.post(new FailedMessageClickedEvent(message)));
        } else {
            if (message.getAttachments() != null && message.getAttachments().size() > 0) {
                AttachmentModel attachment = message.getAttachments().get(0);
                // Only attachment 0 becomes clickable. Its type picks the view, so a first
                // attachment that is a file makes the image view inert even if an image is shown.
                View clickedView = attachment.isImage() ? imageView : fileView;
                clickedView.setOnClickListener(v -> Bus.post(new ChatAttachmentClickedEvent(attachment.getId())));
            }
            if (message.getCreatedAt() != null) {
                itemView.setOnClickListener(v -> onMessageClicked(message));
                messageView.setOnClickListener(v -> onMessageClicked(message));
                // Requests focus on press and returns false, so the TextView still handles the
                // touch itself, including the click listener and links.
                messageView.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.requestFocus();
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Puts the local creation time into the status line in hour:minute AM/PM form and shows it.
     * The text stays until the next bind runs setupMessageStatus.
     */
    private void onMessageClicked(ConversationMessageModel message) {
        if (message.getCreatedAt() == null) return;
        messageStatusView.setText(message.getLocalCreatedAt().toString(formatter));
        messageStatusView.setVisibility(View.VISIBLE);
    }

    protected void setupFileView(ConversationMessageModel message) {
        // A pending upload takes precedence over attachments. Its name comes from the content URI,
        // and its bottom margin is reset to zero in this branch.
        if (message.getUploadingFile() != null) {
            String fileName = FileUtils.getFileName(itemView.getContext(), message.getUploadingFile().getUri());
            fileTextView.setText(fileName);
            fileTextView.setTextColor(appThemeService.getChatTextColor());
            // The underline flag is OR-ed into the current flags and never cleared, so it stays on
            // this TextView across rebinds.
            fileTextView.setPaintFlags(fileTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            fileIconView.setImageDrawable(getFileIcon(message.getUploadingFile().getMimeType()));
            fileView.setBackground(getBackground(message.getLayoutType()));
            fileView.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) fileView.getLayoutParams()).bottomMargin = 0;
        } else {
            // With no upload, the first attachment that is not an image is shown, with a 2 dp
            // bottom margin when the message also has text.
            AttachmentModel attachment = getFileAttachment(message);
            if (attachment != null) {
                fileTextView.setText(attachment.getName());
                fileTextView.setTextColor(appThemeService.getChatTextColor());
                fileTextView.setPaintFlags(fileTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                fileIconView.setImageDrawable(getFileIcon(attachment.getType()));
                fileView.setBackground(getBackground(message.getLayoutType()));
                fileView.setVisibility(View.VISIBLE);
                if (!StringUtils.isNullOrEmpty(getMessage(message))) {
                    ((LinearLayout.LayoutParams) fileView.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(2, fileView.getContext());
                } else {
                    ((LinearLayout.LayoutParams) fileView.getLayoutParams()).bottomMargin = 0;
                }
            } else {
                fileView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the icon resource for the given type string and tints it with the chat text color
     * for both sent and received messages.
     */
    private Drawable getFileIcon(String fileType) {
        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), FileUtils.getFileIconResId(fileType));
        ImageUtils.setColorFilter(drawable, appThemeService.getChatTextColor());
        return drawable;
    }

    /**
     * Returns the server URL of the first image attachment. It returns null when the list is null
     * or holds no image.
     */
    private String getImageUrl(ConversationMessageModel message) {
        if (message.getAttachments() == null) return null;
        for (AttachmentModel attachment : message.getAttachments()) {
            if (attachment.isImage()) {
                return UrlUtils.getFileResourceUrl(attachment.getId());
            }
        }
        return null;
    }

    /**
     * Returns the first attachment that is not an image, or null when the list is null or holds
     * only images.
     */
    private AttachmentModel getFileAttachment(ConversationMessageModel message) {
        if (message.getAttachments() == null) return null;
        for (AttachmentModel attachment : message.getAttachments()) {
            if (!attachment.isImage()) {
                return attachment;
            }
        }
        return null;
    }

    /**
     * Picks the sent or received bubble drawable for the layout type. The text bubble and the file
     * row use the same choice.
     */
    protected Drawable getBackground(ConversationMessageLayoutType layoutType) {
        if (isSentMessage()) {
            return getSentMessageBackground(itemView.getContext(), layoutType);
        }
        return getReceivedMessageBackground(itemView.getContext(), layoutType);
    }

    /**
     * A null layout type falls back to Single. Received bubbles are tinted gray. Single uses the
     * same drawable for both directions, so only the tint tells sent and received apart.
     */
    private Drawable getReceivedMessageBackground(Context context, ConversationMessageLayoutType layoutType) {
        if (layoutType == null) layoutType = ConversationMessageLayoutType.Single;
        Drawable drawable;

        switch (layoutType) {
            case Top:
                drawable = ContextCompat.getDrawable(context, R.drawable.chat_message_received_background_top);
                break;
            case Middle:
                drawable = ContextCompat.getDrawable(context, R.drawable.chat_message_received_background_middle);
                break;
            case Bottom:
                drawable = ContextCompat.getDrawable(context, R.drawable.chat_message_received_background_bottom);
                break;
            case Single:
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.chat_message_background_single);
                break;
        }

        ImageUtils.setColorFilter(drawable, Color.GRAY);

        return drawable;
    }

    /**
     * Uses the same shape choice as the received variant, but tinted with the theme's chat main
     * background color.
     */
    private Drawable getSentMessageBackground(Context context, ConversationMessageLayoutType layoutType) {
        if (layoutType == null) layoutType = ConversationMessageLayoutType.Single;
        Drawable drawable;

        switch (layoutType) {
            case Top:
                drawable = ContextCompat.getDrawable(context, R.drawable.chat_message_sent_background_top);
                break;
            case Middle:
                drawable = ContextCompat.getDrawable(context, R.drawable.chat_message_sent_background_middle);
                break;
            case Bottom:
                drawable = ContextCompat.getDrawable(context, R.drawable.chat_message_sent_background_bottom);
                break;
            case Single:
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.chat_message_background_single);
                break;
        }

        ImageUtils.setColorFilter(drawable, appThemeService.getChatMainBackgroundColor());

        return drawable;
    }
}
