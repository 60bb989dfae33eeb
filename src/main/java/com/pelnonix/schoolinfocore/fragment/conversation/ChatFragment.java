/*
 * Runs the screen for one conversation: it shows the message list, sends text, image and file
 * messages, and keeps the view in step with the server. Outgoing messages go into the adapter at
 * once under a random client UUID. They are then replaced by the server's copy when the request
 * succeeds, or marked as unsendable when it fails, and the failed-message dialog sends them back
 * through the same upload or send path. Socket handlers and the event bus are registered in
 * onResume (or when the socket connects) and removed again in onPause. The conversation must
 * therefore be set before the views are built or the fragment resumes. Rename, close and delete
 * check the network and ownership before calling the API, and many network callbacks skip their UI
 * work once the paused flag is set.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.ChatMessageAdapter;
import com.pelnonix.schoolinfocore.adapter.EmojiTabAdapter;
import com.pelnonix.schoolinfocore.adapter.UserTypingIndicatorAdapter;
import com.pelnonix.schoolinfocore.event.ChatAttachmentClickedEvent;
import com.pelnonix.schoolinfocore.event.ConversationEditedEvent;
import com.pelnonix.schoolinfocore.event.EmojiSelectedEvent;
import com.pelnonix.schoolinfocore.event.FailedMessageClickedEvent;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.event.SocketServiceStateChangedEvent;
import com.pelnonix.schoolinfocore.fragment.conversation.emoji.EmojiService;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.UploadingFile;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.AttendConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.CloseConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.CreateConversationMessageCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.DeleteConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.LeaveConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.MuteConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.RenameConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.UnmuteConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.v2.SystemFunction;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.ContentOnlineResult;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ConversationService;
import com.pelnonix.schoolinfocore.service.FileUploaderService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.socket.SocketEventHandler;
import com.pelnonix.schoolinfocore.socket.event.ConversationClosed;
import com.pelnonix.schoolinfocore.socket.event.ConversationDeleted;
import com.pelnonix.schoolinfocore.socket.event.ConversationRenamed;
import com.pelnonix.schoolinfocore.socket.event.MessageCreatedInConversation;
import com.pelnonix.schoolinfocore.socket.event.ParticipantsAddedToConversation;
import com.pelnonix.schoolinfocore.socket.event.ParticipantsRemovedFromConversation;
import com.pelnonix.schoolinfocore.socket.event.UserStartedTyping;
import com.pelnonix.schoolinfocore.socket.event.UserStoppedTyping;
import com.pelnonix.schoolinfocore.util.CameraUtils;
import com.pelnonix.schoolinfocore.util.CollectionUtils;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.FileUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.NetworkStatusIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

@EFragment(R.layout.fragment_chat)
public class ChatFragment extends ConversationFragmentBase {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each must
     * differ from the others and from any other code this fragment starts activities with.
     */
    private static final int IMAGE_PICKER_RESULT_CODE = 3;
    private static final int FILE_PICKER_RESULT_CODE = 4;
    private static final int CAMERA_RESULT_CODE = 5;

    /**
     * Permission request codes. The image and file pickers use separate codes so that a grant
     * reopens the picker the user actually asked for. The camera code covers one or both of the
     * camera and write permissions.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE_FOR_IMAGES = 1;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE_FOR_FILES = 2;
    private static final int CAMERA_REQUEST_CODE = 6;

    /**
     * Next page to fetch in loadNextNewsPage. It starts at 2 because refreshMessages fetches the
     * first page with a null index, and refreshMessages resets it to 2 whenever new content
     * arrives. It is set to -1 once a page returns nothing new, which stops all further page
     * loads.
     */
    private int nextPageIndex = 2;
    /**
     * Set as soon as the user confirms a delete. onConversationDeleted reads it and skips its own
     * cache removal and back navigation, because the delete success callback already does both.
     */
    private boolean deletionInProgress;
    /**
     * Set when a message from another user arrives over the socket. onPause then sends an attend
     * command even if the conversation was already attended, and clears the flag.
     */
    private boolean receivedNewMessage;
    /**
     * File ids of attachments that are being downloaded and opened. A second click on the same
     * attachment is ignored until the success or failure callback removes the id.
     */
    private final Set<String> attachmentOpenRequests = CollectionUtils.newConcurrentHashSet();

    @Bean
    protected ConversationService conversationService;
    /**
     * The model every action here reads and mutates. It must be set through setConversation before
     * afterViews and onResume run, since both dereference it at once. onConversationEdited
     * replaces the whole object when a matching edit event arrives.
     */
    ConversationModel conversation;

    public void setConversation(ConversationModel conversation) {
        this.conversation = conversation;
    }

    /**
     * Returns silently when there is no network (the checker shows its own toast) or when the
     * current user is not the owner. The dialog is prefilled with the current title and limits
     * input to 1 to 100 characters. The local title, toolbar title and cache change only after the
     * server accepts the rename.
     */
    @OptionsItem(R.id.conversationRename)
    protected void onEditConversationName() {
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        if (conversation.getOwner() == null || conversation.getOwner().getUserId() != userProfileService.getUserId()) {
            return;
        }

        new MaterialDialog.Builder(mainActivity)
                .title("Rename Conversation")
                .inputRange(1, 100)
                .input("Name your conversation", conversation.getTitle(), true, (dialog, rawInput) -> {
                    // The raw dialog input becomes the new title exactly as typed. The success
                    // callback reads it back from the command rather than from the dialog.
                    RenameConversationCommand command = new RenameConversationCommand(conversation.getId(), rawInput.toString());

                    apiClient.instance().renameConversation(command).enqueue(new SimpleCallback<Void>() {
                        @Override
                        public void success(Response<Void> response) {
                            // When paused, this return also skips updating the local model and
                            // cache, not just the toast, so the new title shows up only after the
                            // next server refresh.
                            if (paused) {
                                return;
                            }

                            conversation.setTitle(command.getTitle());
                            setTitle();
                            conversationService.updateConversationCache(conversation);

                            // Other subscribers, including this fragment's sticky
                            // onConversationEdited handler, receive the updated model through this
                            // event.
                            Bus.post(new ConversationEditedEvent(conversation));

                            toaster.showToast("Conversation renamed");
                        }

                        @Override
                        public void error(Response<?> response, String message, Throwable t) {
                            if (paused) {
                                return;
                            }

                            toaster.showToast(R.string.something_went_wrong_try_again);
                        }
                    });
                })
                .build()
                .show();
    }

    /**
     * Passes the same conversation object, not a copy, so participant changes made by the socket
     * handlers below are seen by that screen as well.
     */
    @OptionsItem(R.id.conversationViewParticipants)
    protected void onViewParticipantsClick() {
        ViewParticipantsFragment fragment = ViewParticipantsFragment_.builder().build();
        fragment.setConversation(conversation);
        mainActivity.openFragment(fragment, true);
    }

    /**
     * Only the conversation id is passed; the attachments screen works from the id alone.
     */
    @OptionsItem(R.id.conversationAttachments)
    protected void onConversationAttachmentsClick() {
        ConversationAttachmentsFragment fragment = ConversationAttachmentsFragment_.builder().build();
        fragment.setConversationId(conversation.getId());
        mainActivity.openFragment(fragment, true);
    }

    /**
     * Chooses unmute or mute from the local muted flag. On success it flips the flag, writes the
     * new mute state to the cache and invalidates the options menu, so onCreateOptionsMenu redraws
     * the toggle with the matching icon and title.
     */
    @OptionsItem(R.id.conversationMuteToggle)
    protected void onConversationMuteToggleClick() {
        if (conversation.isMuted()) {
            apiClient.instance()
                    .unmuteConversation(new UnmuteConversationCommand(conversation.getId()))
                    .enqueue(new SimpleCallback<Void>() {
                        @Override
                        public void success(Response<Void> response) {
                            conversation.setMuted(false);
                            conversationService.updateCacheConversationMuted(conversation.getId(), false);

                            mainActivity.invalidateOptionsMenu();

                            toaster.showToast("Conversation unmuted");
                        }

                        @Override
                        public void error(Response<?> response, String message, Throwable t) {
                            if (paused) {
                                return;
                            }

                            toaster.showToast(R.string.something_went_wrong_try_again);
                        }
                    });
        } else {
            apiClient.instance()
                    .muteConversation(new MuteConversationCommand(conversation.getId()))
                    .enqueue(new SimpleCallback<Void>() {
                        @Override
                        public void success(Response<Void> response) {
                            conversation.setMuted(true);
                            conversationService.updateCacheConversationMuted(conversation.getId(), true);

                            mainActivity.invalidateOptionsMenu();

                            toaster.showToast("Conversation muted");
                        }

                        @Override
                        public void error(Response<?> response, String message, Throwable t) {
                            if (paused) {
                                return;
                            }

                            toaster.showToast(R.string.something_went_wrong_try_again);
                        }
                    });
        }
    }

    /**
     * Only the owner can close, and only with network. The dialog is dismissed right after the
     * request is queued, without waiting for the response; the view switches to its closed state
     * only on success.
     */
    @OptionsItem(R.id.conversationClose)
    protected void onConversationCloseClick() {
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        if (conversation.getOwner() == null || conversation.getOwner().getUserId() != userProfileService.getUserId()) {
            return;
        }

        new MaterialDialog.Builder(mainActivity)
                .title("Close conversation")
                .content("Are you sure?")
                .positiveText("Close")
                .negativeText("Cancel")
                .onPositive((dialog, which) -> {
                    CloseConversationCommand command = new CloseConversationCommand(conversation.getId());

                    apiClient.instance().closeConversation(command).enqueue(new SimpleCallback<Void>() {
                        @Override
                        public void success(Response<Void> response) {
                            if (paused) {
                                return;
                            }

                            closeConversationView();
                        }

                        @Override
                        public void error(Response<?> response, String message, Throwable t) {
                            if (paused) {
                                return;
                            }

                            toaster.showToast(R.string.something_went_wrong_try_again);
                        }
                    });

                    dialog.dismiss();
                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .build()
                .show();
    }

    /**
     * With REUSE propagation the method runs directly when already on the UI thread and is posted
     * to it otherwise. That lets socket handlers and network callbacks call it. Invalidating the
     * menu makes onCreateOptionsMenu hide rename, close and the mute toggle for the closed
     * conversation.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void closeConversationView() {
        conversation.setClosed(true);

        mainActivity.invalidateOptionsMenu();

        Utils.hideKeyboard(mainActivity);

        // The views can be null once the view hierarchy is gone while a socket event or callback
        // still arrives; the model is still marked closed in that case.
        if (toolbar != null && closedLabel != null) {
            toolbar.setVisibility(View.GONE);
            closedLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Owner-only delete, with network required. deletionInProgress is set before the request so
     * that a ConversationDeleted socket event arriving first only shows a toast. The cache entry
     * is removed on success even when paused, while the back navigation happens only when not
     * paused.
     */
    @OptionsItem(R.id.conversationDelete)
    protected void onConversationDeleteClick() {
        if (!networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        if (conversation.getOwner() == null || conversation.getOwner().getUserId() != userProfileService.getUserId()) {
            return;
        }

        new MaterialDialog.Builder(mainActivity)
                .title("Delete conversation")
                .content("Are you sure?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .onPositive((dialog, which) -> {
                    deletionInProgress = true;
                    DeleteConversationCommand command = new DeleteConversationCommand(conversation.getId());

                    apiClient.instance().deleteConversation(command).enqueue(new SimpleCallback<Void>() {
                        @Override
                        public void success(Response<Void> response) {
                            conversationService.deleteConversationFromCache(conversation.getId());

                            if (paused) {
                                return;
                            }

                            mainActivity.onBackPressed();
                        }

                        @Override
                        public void error(Response<?> response, String message, Throwable t) {
                            if (paused) {
                                return;
                            }

                            toaster.showToast(R.string.something_went_wrong_try_again);
                        }
                    });

                    dialog.dismiss();
                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .build()
                .show();
    }

    /**
     * Only non-owners may leave: a conversation with no owner counts as not owned here. The menu
     * hides this option for the owner anyway. On success the user is taken back from this screen.
     */
    @OptionsItem(R.id.conversationLeave)
    protected void onConversationLeaveClick() {
        if (conversation.getOwner() != null && conversation.getOwner().getUserId() == userProfileService.getUserId()) {
            return;
        }

        LeaveConversationCommand command = new LeaveConversationCommand(conversation.getId(), userProfileService.getUserId());

        apiClient.instance().leaveConversation(command).enqueue(new SimpleCallback<Void>() {
            @Override
            public void success(Response<Void> response) {
                if (paused) {
                    return;
                }

                toaster.showToast("You've successfully left the conversation");
                mainActivity.onBackPressed();
            }

            @Override
            public void error(Response<?> response, String message, Throwable t) {
                if (paused) {
                    return;
                }

                toaster.showToast(R.string.something_went_wrong_try_again);
            }
        });
    }

    @Bean
    protected Toaster toaster;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected ApiClient apiClient;
    @Bean
    protected UserProfileService userProfileService;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected FileService fileService;
    @Bean
    protected UserTypingIndicatorAdapter typingIndicatorAdapter;
    @Bean
    protected ChatMessageAdapter messageAdapter;
    @Bean
    protected FileUploaderService fileUploaderService;
    @Bean
    protected EmojiService emojiService;

    @ViewById(R.id.chatListView)
    protected RecyclerView chatList;
    @ViewById(R.id.chatNetworkIndicator)
    protected NetworkStatusIndicator networkIndicator;
    @ViewById(R.id.chatAddPhotoButton)
    protected ImageButton addPhotoButton;
    @ViewById(R.id.chatCapturePhotoButton)
    protected ImageButton capturePhotoButton;
    @ViewById(R.id.chatTextInput)
    protected EditText textInput;
    @ViewById(R.id.chatSendButton)
    protected ImageButton sendButton;
    @ViewById(R.id.chatTypingIndicatorListView)
    protected RecyclerView typingIndicatorList;
    @ViewById(R.id.chatConversationClosedLabel)
    protected TextView closedLabel;
    /**
     * The composer row and closedLabel are shown one at a time. afterViews sets them from the
     * closed flag, and closeConversationView swaps them later.
     */
    @ViewById(R.id.chatToolbar)
    protected LinearLayout toolbar;
    /**
     * The emoji panel. The emoji button shows it, and both the switch-to-keyboard button and a
     * visible keyboard hide it again.
     */
    @ViewById(R.id.chatEmojiTools)
    protected LinearLayout emojiTools;
    @ViewById(R.id.chatEmojiViewPager)
    protected ViewPager emojiPager;
    @ViewById(R.id.chatEmojiTabs)
    protected TabLayout emojiTabs;
    @ViewById(R.id.chatScrollToBottomButton)
    protected FloatingActionButton scrollToBottomButton;
    @ViewById(R.id.chatAttachFileButton)
    protected ImageButton attachFileButton;

    /**
     * Skips exactly one refreshMessages call. onActivityResult and an attachment click set it, so
     * the resume that follows returning from a picker, the camera or a file viewer does not reload
     * the list over the optimistic upload entries. refreshMessages clears it when it skips.
     */
    private boolean disableRefreshingOnce;
    /**
     * True only while changeInputText replaces the text, so text set by the code, such as clearing
     * after a send, does not count as the user typing.
     */
    private boolean disableUserTypingDetection;
    /**
     * Ensures at most one UserStartedTyping is emitted per burst of typing;
     * sendUserStoppedTypingEvent clears it.
     */
    private boolean userStartedTypingEventSent;

    /**
     * The single pending stopped-typing timer. Every keystroke cancels it and replaces it with a
     * fresh one.
     */
    private Timer userStoppedTypingTimer;
    /**
     * The file the camera app writes into. openCamera sets it and onActivityResult reads it for
     * CAMERA_RESULT_CODE.
     */
    private File currentPhotoFile;

    /**
     * Each change that leaves the text non-empty restarts the five-second timer, unless the change
     * came from changeInputText. The stopped event therefore fires five seconds after the last
     * keystroke. Clearing the field by hand does not restart the timer. The send button is enabled
     * only when the text has a non-whitespace character.
     */
    @TextChange(R.id.chatTextInput)
    protected void onTextChanged() {
        Editable text = textInput.getText();

        if (!disableUserTypingDetection && text.length() > 0) {
            startUserStoppedTypingTimer();
        }

        sendButton.setEnabled(!StringUtils.isNullOrWhiteSpace(text));
    }

    /**
     * Jumps to the last adapter position, which is the newest message at the bottom of the list.
     */
    @Click(R.id.chatScrollToBottomButton)
    protected void onScrollToBottomClick() {
        if (chatList == null || messageAdapter == null) {
            return;
        }

        chatList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    /**
     * Hides the keyboard before showing the panel. Otherwise onKeyboardVisibilityChangedEvent
     * would see a visible keyboard and hide the panel again.
     */
    @Click(R.id.chatAddEmojiButton)
    protected void onAddEmojiClick() {
        Utils.hideKeyboard(mainActivity);
        emojiTools.setVisibility(View.VISIBLE);
    }

    /**
     * Without read-storage permission it only asks for it; onRequestPermissionsResult opens the
     * picker once the permission is granted.
     */
    @Click(R.id.chatAddPhotoButton)
    protected void onAddPhotoClick() {
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE_FOR_IMAGES);
        } else {
            openImagePicker();
        }
    }

    /**
     * Requests only the permissions that are missing, all under CAMERA_REQUEST_CODE. For example,
     * if the camera is granted and write is not, only write is requested. The result handler opens
     * the camera only when every returned grant is granted.
     */
    @Click(R.id.chatCapturePhotoButton)
    protected void onCapturePhotoClick() {
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean hasWritePermission = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!hasCameraPermission && !hasWritePermission) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
        } else if (!hasCameraPermission) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        } else if (!hasWritePermission) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
        } else {
            openCamera();
        }
    }

    @Click(R.id.chatAttachFileButton)
    protected void onAttachFileClick() {
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE_FOR_FILES);
        } else {
            openFilePicker();
        }
    }

    /**
     * Checks that some app can handle the capture intent, then creates the target file. A
     * FileProvider content URI, with the package name plus ".provider" as the authority, is passed
     * as EXTRA_OUTPUT so the camera app can write the full image into that file. Every failure
     * ends in the generic error toast.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(mainActivity.getPackageManager()) == null) {
            toaster.showToast(R.string.something_went_wrong_try_again);
            return;
        }

        try {
            // An IOException leaves currentPhotoFile null, which sends control to the toast branch
            // below instead of starting the camera.
            currentPhotoFile = ImageUtils.createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            currentPhotoFile = null;
        }

        if (currentPhotoFile != null) {
            Uri photoUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".provider", currentPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, CAMERA_RESULT_CODE);
        } else {
            toaster.showToast(R.string.something_went_wrong_try_again);
        }
    }

    /**
     * The selection comes back in onActivityResult under IMAGE_PICKER_RESULT_CODE.
     */
    private void openImagePicker() {
        ImageUtils.openImagePicker(this, IMAGE_PICKER_RESULT_CODE, true);
    }

    /**
     * The selection comes back in onActivityResult under FILE_PICKER_RESULT_CODE. Images picked
     * there are still sent as image messages.
     */
    private void openFilePicker() {
        FileUtils.openFilePicker(this, FILE_PICKER_RESULT_CODE, true);
    }

    /**
     * Hides the emoji panel and focuses the input. The keyboard is then shown 100 ms later through
     * a post on the input view, not synchronously.
     */
    @Click(R.id.chatSwitchToKeyboard)
    protected void onSwitchToKeyboardClick() {
        emojiTools.setVisibility(View.GONE);
        textInput.requestFocus();

        final ChatFragment fragment = this;
        textInput.postDelayed(() -> Utils.showKeyboard(fragment.mainActivity, fragment.textInput), 100);
    }

    /**
     * Deletes the selected range if there is one. Otherwise it deletes one character before the
     * cursor, or two when that character is a surrogate. For example, with "a😀" and the cursor at
     * 3, charAt(2) is a surrogate, so delete(1, 3) removes the whole emoji. Nothing happens on
     * empty text or with the cursor at 0.
     */
    @Click(R.id.chatEmojiBackspace)
    protected void onEmojiBackspaceClick() {
        if (textInput.getText().length() == 0) {
            return;
        }

        int start = textInput.getSelectionStart();
        int end = textInput.getSelectionEnd();

        if (start == end) {
            if (start == 0) {
                return;
            }

            // an emoji outside the BMP takes two chars
            int length = 1;
            if (StringUtils.isSurrogate(textInput.getText().charAt(start - 1))) {
                length = 2;
            }

            textInput.getText().delete(start - length, start);
        } else {
            textInput.getText().delete(start, end);
        }
    }

    /**
     * Ignored for a closed conversation or blank text. The send button is disabled at once, and
     * the input is cleared through changeInputText. The resulting text change keeps the button
     * disabled. The stopped-typing event that follows also cancels any pending timer.
     */
    @Click(R.id.chatSendButton)
    protected void onSendClick() {
        if (conversation.isClosed()) {
            return;
        }

        String messageText = textInput.getText().toString();

        if (StringUtils.isNullOrWhiteSpace(messageText)) {
            return;
        }

        sendButton.setEnabled(false);
        // The random client id travels in the create command and is the key that removeMessage and
        // the failed-message dialog later use for this entry.
        ConversationMessageModel model = createMessageModel(messageText, UUID.randomUUID(), null, null, null);
        sendMessage(model);
        sendUserStoppedTypingEvent();
    }

    /**
     * Adds the local model to the list first, then posts it with a null file list. A resend from
     * the failed-message dialog comes through here with the same model and client id. On success
     * the server's copy is marked as sent and written into the list in place of the local entry.
     */
    private void sendMessage(ConversationMessageModel model) {
        messageAdapter.addOrUpdateMessage(model);

        CreateConversationMessageCommand command = new CreateConversationMessageCommand(
                conversation.getId(),
                model.getClientId(),
                model.getMessageBody(),
                null
        );
        // The input is cleared before the request completes, so if sending fails the text survives
        // only in the model kept in the list.
        changeInputText("");

        apiClient.instance().createConversationMessage(command).enqueue(new SimpleCallback<ConversationMessageModel>() {
            @Override
            public void success(Response<ConversationMessageModel> response) {
                if (paused) {
                    return;
                }

                ConversationMessageModel msg = response.body();
                msg.setSent(true);
                messageAdapter.addOrUpdateMessage(msg);
            }

            @Override
            public void error(Response<?> response, String message, Throwable t) {
                if (paused) {
                    return;
                }

                // Three response codes get their own handling. 460 goes to onConversationDeleted.
                // 461 closes the view and drops the local entry. 462 runs
                // onParticipantRemovedFromConversation. Any other code, or a failure with no
                // response at all, marks the model as unsendable and leaves it in the list with a
                // toast.
                boolean showGeneralError = true;

                if (response != null) {
                    switch (response.code()) {
                        case 460:
                            showGeneralError = false;
                            onConversationDeleted();
                            break;

                        case 461:
                            showGeneralError = false;
                            closeConversationView();
                            messageAdapter.removeMessage(model.getClientId());
                            toaster.showToast("Cannot send message, the conversation has been closed.");
                            break;

                        case 462:
                            showGeneralError = false;
                            onParticipantRemovedFromConversation();
                            break;
                    }
                }

                if (showGeneralError) {
                    model.setCannotSend(true);
                    messageAdapter.addOrUpdateMessage(model);

                    toaster.showToast("Unable to send message");
                }
            }
        });
    }

    /**
     * Shared by the 462 send error and the socket removal event that lists the current user. It
     * drops the conversation from the cache and leaves the screen.
     */
    private void onParticipantRemovedFromConversation() {
        conversationService.deleteConversationFromCache(conversation.getId());
        mainActivity.onBackPressed();

        toaster.showToast("You've been removed from this conversation");
    }

    /**
     * setText fires onTextChanged synchronously, so the flag is raised only around that call and
     * no typing event is emitted for text set by the code.
     */
    private void changeInputText(String text) {
        disableUserTypingDetection = true;
        textInput.setText(text);
        disableUserTypingDetection = false;
    }

    /**
     * Builds the local copy of an outgoing message, sent as the current user. The timestamp takes
     * the UTC wall-clock time and reattaches it in the default zone. For example, 12:00 UTC on a
     * device in UTC+2 becomes 12:00+02:00. The image URI and uploading file are null for text
     * messages, and the status is null unless an upload is in progress.
     */
    private ConversationMessageModel createMessageModel(String messageText, UUID clientId, Uri imageUri, UploadingFile uploadingFile, String status) {
        ConversationParticipantModel participant = new ConversationParticipantModel();
        participant.setUserId(userProfileService.getUserId());
        participant.setUserName(userProfileService.getUserName());

        ConversationMessageModel model = new ConversationMessageModel();
        model.setSenderUserId(userProfileService.getUserId());
        model.setCreatedAt(DateTime.now(DateTimeZone.UTC).toLocalDateTime().toDateTime());
        model.setMessageBody(messageText);
        model.setParticipant(participant);
        model.setClientId(clientId);
        model.setUploadingImageUri(imageUri);
        model.setUploadingFile(uploadingFile);
        model.setStatus(status);
        return model;
    }

    /**
     * Emits the started event (at most once per burst), cancels any pending timer and schedules a
     * new one for 5000 ms. java.util.Timer runs its task on its own background thread, so the
     * stopped event is emitted from that thread.
     */
    private void startUserStoppedTypingTimer() {
        sendUserStartedTypingEvent();
        stopUserStoppedTypingTimer();

        userStoppedTypingTimer = new Timer();
        userStoppedTypingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendUserStoppedTypingEvent();
            }
        }, 5000);
    }

    /**
     * The flag makes repeated keystrokes emit only one started event until
     * sendUserStoppedTypingEvent resets it.
     */
    private void sendUserStartedTypingEvent() {
        if (userStartedTypingEventSent) {
            return;
        }

        userStartedTypingEventSent = true;
        mainActivity.getSocketService().emit(new UserStartedTyping(conversation.getId(), userProfileService.getUserId()));
    }

    /**
     * Cancelling a Timer discards its scheduled task. The field keeps the cancelled instance until
     * the next start replaces it.
     */
    private void stopUserStoppedTypingTimer() {
        if (userStoppedTypingTimer != null) {
            userStoppedTypingTimer.cancel();
        }
    }

    /**
     * Resets the flag so that the next keystroke emits a started event again, and cancels the
     * timer. The stopped event is emitted whether or not a started event was sent, as in a send
     * with no typing before it.
     */
    private void sendUserStoppedTypingEvent() {
        userStartedTypingEventSent = false;

        stopUserStoppedTypingTimer();
        mainActivity.getSocketService().emit(new UserStoppedTyping(conversation.getId(), userProfileService.getUserId()));
    }

    /**
     * Shows progress only when there is network; refreshMessages hides it again. The adapter gets
     * the conversation id, is attached to the list and is filled from the message cache first, so
     * something shows before the server refresh in onResume finishes. The composer or the closed
     * label is chosen from the closed flag, and the typing indicator, send button and emoji panel
     * are set up last.
     */
    @AfterViews
    protected void afterViewsChatFragment() {
        if (networkCheckerService.hasNetwork()) {
            mainActivity.showProgress();
        }

        sendButton.setEnabled(false);

        appThemeService.setThemeForFloatingButton(scrollToBottomButton);

        messageAdapter.setConversationId(conversation.getId());
        messageAdapter.initAdapter(chatList, null);
        messageAdapter.loadMessages(conversationService.getMessagesCache(conversation.getId()));

        if (CameraUtils.isCameraAvailable(mainActivity)) {
            capturePhotoButton.setVisibility(View.VISIBLE);
        } else {
            capturePhotoButton.setVisibility(View.GONE);
        }

        // Any upward scroll (dy < 0) shows the scroll-to-bottom button. Scrolling down hides it
        // only once the last item is visible; for example, with 50 items it hides when the last
        // visible position is 49.
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (scrollToBottomButton == null) {
                    return;
                }

                if (dy < 0) {
                    scrollToBottomButton.setVisibility(View.VISIBLE);
                } else {
                    int lastVisibleItemPosition = messageAdapter.getLayoutManager().findLastVisibleItemPosition();

                    if (lastVisibleItemPosition == messageAdapter.getItemCount() - 1) {
                        scrollToBottomButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        toolbar.setVisibility(conversation.isClosed() ? View.GONE : View.VISIBLE);
        closedLabel.setVisibility(conversation.isClosed() ? View.VISIBLE : View.GONE);

        setupTypingIndicatorView();
        setupSendButton();
        setupEmoji();
    }

    /**
     * The load-more callback that refreshMessages registers. Each page with new content is handed
     * to the adapter and advances the index, for example 2 to 3. A page with nothing new disables
     * load-more and sets -1, which turns every later call into a no-op.
     */
    @Background
    protected void loadNextNewsPage() {
        if (nextPageIndex == -1) {
            return;
        }

        ContentOnlineResult<ConversationMessageModel> result = conversationService.getMessages(conversation.getId(), nextPageIndex);

        if (result.hasNewContent()) {
            messageAdapter.loadMoreCompleted(result.getItems());
            nextPageIndex++;
        } else {
            if (messageAdapter != null) {
                messageAdapter.disableLoadMore();
            }

            nextPageIndex = -1;
        }
    }

    /**
     * The indicator list starts hidden and lays its items out horizontally. The adapter is given
     * the RecyclerView itself, not only the data.
     */
    private void setupTypingIndicatorView() {
        typingIndicatorAdapter.setRecyclerView(typingIndicatorList);
        typingIndicatorList.setVisibility(View.GONE);
        typingIndicatorList.setAdapter(typingIndicatorAdapter);
        typingIndicatorList.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The active tint is the navbar text colour when the navbar colour is light, and the navbar
     * colour itself otherwise. The inactive tint comes from a colour resource. An offscreen page
     * limit of 6 keeps the neighbouring emoji pages loaded while the user swipes. Selecting page 0
     * refreshes the recent-emoji page, since emojiService adds to the recents in onEmojiSelected.
     */
    private void setupEmoji() {
        int emojiIconActiveTint = DisplayUtils.isLightColor(appThemeService.getCurrentAppTheme().getNavbarColor())
                ? appThemeService.getCurrentAppTheme().getNavbarTextColor()
                : appThemeService.getCurrentAppTheme().getNavbarColor();

        int emojiIconTint = ContextCompat.getColor(mainActivity, R.color.chat_toolbar_icon_tint);

        EmojiTabAdapter emojiAdapter = new EmojiTabAdapter(getChildFragmentManager());
        emojiPager.setOffscreenPageLimit(6);
        emojiPager.setAdapter(emojiAdapter);

        emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    emojiAdapter.refreshRecentEmojis();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Linking the tabs to the pager makes tab selection follow page changes. The listener
        // below recolours each icon as its tab is selected or unselected.
        emojiTabs.setupWithViewPager(emojiPager);
        emojiTabs.setSelectedTabIndicatorColor(emojiIconActiveTint);
        emojiTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ImageUtils.setColorFilter(tab.getIcon(), emojiIconActiveTint);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ImageUtils.setColorFilter(tab.getIcon(), emojiIconTint);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Icons are chosen by tab index 0 to 5; any other index reuses the first icon. Tab 1
        // starts with the active tint because the pager is moved to item 1 at the end.
        for (int i = 0; i < emojiTabs.getTabCount(); i++) {
            TabLayout.Tab tab = emojiTabs.getTabAt(i);

            if (tab == null) {
                continue;
            }

            Drawable icon;
            switch (i) {
                case 0:
                    icon = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_access_time_white_24);
                    break;

                case 1:
                    icon = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_tag_faces_white_24);
                    break;

                case 2:
                    icon = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_favorite_white_24);
                    break;

                case 3:
                    icon = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_face_white_24);
                    break;

                case 4:
                    icon = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_filter_vintage_white_24);
                    break;

                case 5:
                    icon = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_location_city_white_24);
                    break;

                default:
                    icon = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_access_time_white_24);
            }

            ImageUtils.setColorFilter(icon, i == 1 ? emojiIconActiveTint : emojiIconTint);
            tab.setIcon(icon);
        }

        emojiPager.setCurrentItem(1);
    }

    /**
     * Builds enabled and disabled state lists for both the send icon and its oval background. The
     * disabled icon is a mutated copy from the drawable's constant state. Without mutate, both
     * would share state and the second colour filter would also recolour the enabled icon.
     */
    private void setupSendButton() {
        Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.baseline_send_white_24);
        Drawable disabledDrawable = drawable.getConstantState().newDrawable().mutate();

        ImageUtils.setColorFilter(drawable, appThemeService.getChatTextColor());
        ImageUtils.setColorFilter(disabledDrawable, Color.parseColor("#97ABB4"));

        StateListDrawable sendIcon = new StateListDrawable();
        sendIcon.addState(new int[]{android.R.attr.state_enabled}, drawable);
        sendIcon.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

        sendButton.setImageDrawable(sendIcon);

        ShapeDrawable background = new ShapeDrawable();
        ShapeDrawable disabledBackground = new ShapeDrawable();
        background.setShape(new OvalShape());
        disabledBackground.setShape(new OvalShape());

        background.getPaint().setColor(appThemeService.getChatMainBackgroundColor());
        disabledBackground.getPaint().setColor(Color.parseColor("#EBEFF2"));

        StateListDrawable sendButtonBackground = new StateListDrawable();
        sendButtonBackground.addState(new int[]{android.R.attr.state_enabled}, background);
        sendButtonBackground.addState(new int[]{-android.R.attr.state_enabled}, disabledBackground);

        sendButton.setBackground(sendButtonBackground);
    }

    /**
     * Runs in the background. It first skips once if disableRefreshingOnce is set. It then fetches
     * the first page with a null index, and with no new content it only hides the progress,
     * keeping the cached list. With new content it resets paging to 2 and enables load-more, then
     * either loads the fetched items when the cache is empty, or reloads only when the newest
     * fetched message's client id differs from the adapter's last one. Matching ids mean the list
     * is already current.
     */
    @Background
    protected void refreshMessages() {
        if (disableRefreshingOnce) {
            disableRefreshingOnce = false;
            return;
        }

        ContentOnlineResult<ConversationMessageModel> result = conversationService.getMessages(conversation.getId(), null);

        if (result.hasNewContent()) {
            nextPageIndex = 2;
            messageAdapter.enableLoadMore(this::loadNextNewsPage);
        } else {
            mainActivity.hideProgress();
            return;
        }

        List<ConversationMessageModel> cachedMessages = conversationService.getMessagesCache(conversation.getId());

        if (cachedMessages.size() == 0) {
            messageAdapter.loadMessages(result.getItems());
        } else {
            if (result.getItems().size() > 0) {
                ConversationMessageModel lastMessage = messageAdapter.getLastMessage();
                ConversationMessageModel newestMessage = result.getItems().get(result.getItems().size() - 1);

                if (lastMessage == null || !newestMessage.getClientId().equals(lastMessage.getClientId())) {
                    messageAdapter.loadMessages(result.getItems());
                }
            }
        }

        mainActivity.hideProgress();
    }

    /**
     * The request is sent without waiting for its outcome; both callbacks are empty, so a failure
     * is silent and is not retried.
     */
    private void sendAttendConversationCommand() {
        AttendConversationCommand command = new AttendConversationCommand(conversation.getId());

        apiClient.instance().attendConversation(command).enqueue(new SimpleCallback<Void>() {
            @Override
            public void success(Response<Void> response) {
            }

            @Override
            public void error(Response<?> response, String message, Throwable t) {
            }
        });
    }

    /**
     * Does nothing until the activity has a socket service. It subscribes to this conversation's
     * id and registers eight handlers, one per event type, and each handler ignores events for
     * other conversations. onResume and the socket connected event both call this, and onPause
     * removes every handler by event class.
     */
    private void setupSocketEvents() {
        if (mainActivity == null || mainActivity.getSocketService() == null) {
            return;
        }

        mainActivity.getSocketService().subscribe(conversation.getId());
        // The current user's own messages are marked as delivered. A message from someone else
        // clears that sender's typing indicator and sets receivedNewMessage for the attend check
        // in onPause.
        mainActivity.getSocketService().on(new SocketEventHandler<MessageCreatedInConversation>() {
            @Override
            public void onSocketEvent(MessageCreatedInConversation e) {
                if (!conversation.getId().equals(e.getConversationId())) {
                    return;
                }

                ConversationMessageModel message = e.getMessage();

                if (message.getSenderUserId() == userProfileService.getUserId()) {
                    message.setDelivered(true);
                } else {
                    typingIndicatorAdapter.removeIndicator(message.getSenderUserId());
                    receivedNewMessage = true;
                }

                String messageImageUrl = message.getImageUrl();

                // Images from other users are fetched download-only, with both the width query
                // parameter and the override set to the chat attachment maximum size. Images sent
                // by the current user were already preloaded after upload in uploadImageMessage.
                if (messageImageUrl != null && message.getSenderUserId() != userProfileService.getUserId()) {
                    int chatImageSize = DisplayUtils.getChatAttachmentImageMaxSize();

                    // show the message only once its image is cached
                    GlideApp.with(mainActivity)
                            .downloadOnly()
                            .load(new GlideUrlWithQueryParameter(messageImageUrl, "width", String.valueOf(chatImageSize)))
                            .override(chatImageSize)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(false)
                            .priority(Priority.IMMEDIATE)
                            .addListener(new RequestListener<File>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    if (messageAdapter != null) {
                                        messageAdapter.addOrUpdateMessage(message);
                                    }

                                    // Returning false leaves Glide's normal handling in place. The
                                    // message is added whether the image loaded or failed, so it
                                    // always appears.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                    if (messageAdapter != null) {
                                        messageAdapter.addOrUpdateMessage(message);
                                    }

                                    return false;
                                }
                            })
                            .preload();
                } else {
                    messageAdapter.addOrUpdateMessage(message);
                }
            }
        });
        // Ignores the user's own typing and other conversations. The participant is looked up in
        // the local model, so an id missing from the participant list passes null to the adapter.
        mainActivity.getSocketService().on(new SocketEventHandler<UserStartedTyping>() {
            @Override
            public void onSocketEvent(UserStartedTyping e) {
                if (e.getUserId() == userProfileService.getUserId() || !conversation.getId().equals(e.getConversationId())) {
                    return;
                }

                ConversationParticipantModel participant = conversation.getParticipantById(e.getUserId());
                typingIndicatorAdapter.addIndicator(participant);
            }
        });
        mainActivity.getSocketService().on(new SocketEventHandler<UserStoppedTyping>() {
            @Override
            public void onSocketEvent(UserStoppedTyping e) {
                if (e.getUserId() == userProfileService.getUserId() || !conversation.getId().equals(e.getConversationId())) {
                    return;
                }

                typingIndicatorAdapter.removeIndicator(e.getUserId());
            }
        });
        // A server-side close goes through the same view switch as a local close, including hiding
        // the composer.
        mainActivity.getSocketService().on(new SocketEventHandler<ConversationClosed>() {
            @Override
            public void onSocketEvent(ConversationClosed e) {
                if (!conversation.getId().equals(e.getConversationId())) {
                    return;
                }

                closeConversationView();
            }
        });
        // A delete the user started here only shows a toast; any other delete also leaves the
        // screen.
        mainActivity.getSocketService().on(new SocketEventHandler<ConversationDeleted>() {
            @Override
            public void onSocketEvent(ConversationDeleted e) {
                if (!conversation.getId().equals(e.getConversationId())) {
                    return;
                }

                onConversationDeleted();
            }
        });
        // Only the local model and the toolbar title change; the cache is not updated here.
        mainActivity.getSocketService().on(new SocketEventHandler<ConversationRenamed>() {
            @Override
            public void onSocketEvent(ConversationRenamed e) {
                if (!conversation.getId().equals(e.getConversationId())) {
                    return;
                }

                conversation.setTitle(e.getTitle());
                setTitle();
            }
        });
        // Removes each listed participant from the local list and skips ids that are not in it. If
        // the current user is among them, the screen is left through
        // onParticipantRemovedFromConversation.
        mainActivity.getSocketService().on(new SocketEventHandler<ParticipantsRemovedFromConversation>() {
            @Override
            public void onSocketEvent(ParticipantsRemovedFromConversation e) {
                if (!conversation.getId().equals(e.getConversationId())) {
                    return;
                }

                for (int userId : e.getUserIds()) {
                    ConversationParticipantModel participant = conversation.getParticipantById(userId);

                    if (participant == null) {
                        continue;
                    }

                    conversation.getParticipants().remove(participant);
                }

                if (e.getUserIds() != null && e.getUserIds().contains(userProfileService.getUserId())) {
                    onParticipantRemovedFromConversation();
                }
            }
        });
        // Replaces the whole participant list with the one in the event model rather than merging
        // it.
        mainActivity.getSocketService().on(new SocketEventHandler<ParticipantsAddedToConversation>() {
            @Override
            public void onSocketEvent(ParticipantsAddedToConversation e) {
                if (!conversation.getId().equals(e.getConversationId())) {
                    return;
                }

                conversation.setParticipants(e.getModel().getParticipants());
            }
        });
    }

    /**
     * The toast always shows. The cache removal and back navigation happen only when the user did
     * not start the delete here, because the delete success callback already does both.
     */
    private void onConversationDeleted() {
        toaster.showToast("The conversation has been deleted.");

        if (!deletionInProgress) {
            conversationService.deleteConversationFromCache(conversation.getId());
            mainActivity.onBackPressed();
        }
    }

    /**
     * Cancelled results return early. For images, at most five are sent: picking seven shows the
     * toast, creates messages for the first five, and returns when the counter reaches six. Any
     * exception while reading the result shows the generic error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case IMAGE_PICKER_RESULT_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                try {
                    List<Uri> uris = getFileUris(data);
                    int addedImages = 0;

                    if (uris.size() > 5) {
                        toaster.showToast("You cannot add more than 5 images at once.");
                    }

                    for (Uri uri : uris) {
                        addedImages++;

                        if (addedImages > 5) {
                            return;
                        }

                        createImageMessage(uri);
                    }
                } catch (Exception e) {
                    toaster.showToast(R.string.something_went_wrong_try_again);
                }
                break;

            // Uses the same limit of five. Each file's MIME type decides the path: "image/..."
            // types are sent as image messages, while a null or other type goes through the file
            // path with that type.
            case FILE_PICKER_RESULT_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                try {
                    int addedFiles = 0;

                    if (getFileUris(data).size() > 5) {
                        toaster.showToast("You cannot add more than 5 files at once.");
                    }

                    for (Uri uri : getFileUris(data)) {
                        addedFiles++;

                        if (addedFiles > 5) {
                            return;
                        }

                        String fileMimeType = FileUtils.getMimeType(mainActivity, uri);

                        if (fileMimeType != null && fileMimeType.startsWith("image/")) {
                            createImageMessage(uri);
                        } else {
                            createFileMessage(uri, fileMimeType);
                        }
                    }
                } catch (Exception e) {
                    toaster.showToast(R.string.something_went_wrong_try_again);
                }
                break;

            // The camera writes into the file created in openCamera, so that file's path is what
            // gets uploaded.
            case CAMERA_RESULT_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                if (currentPhotoFile != null) {
                    createImageMessage(Uri.fromFile(currentPhotoFile));
                } else {
                    toaster.showToast(R.string.something_went_wrong_try_again);
                }
                break;
        }

        // Reached only when no branch returned early. It makes the refresh that follows this
        // result skip once.
        disableRefreshingOnce = true;
    }

    /**
     * A multi-select result carries its URIs in ClipData, and a single selection carries one in
     * getData. A null Intent or any exception ends collection silently, returning what was
     * gathered so far, possibly an empty list.
     */
    private List<Uri> getFileUris(Intent data) {
        List<Uri> uris = new ArrayList<>();

        try {
            ClipData clipData = data.getClipData();

            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        } catch (Exception ignore) {
        }

        return uris;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and none of the conversation options
        // appear.
        setHasOptionsMenu(true);
    }

    /**
     * ownerId stays at Integer.MIN_VALUE when there is no owner, so the user counts as a
     * non-owner. Rename, close and delete stay visible only for an owner who also has the
     * ManageConversations right. A closed conversation also hides rename, close and the mute
     * toggle, and leave is shown to every non-owner.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.conversation_menu, menu);

        MenuItem renameOption = menu.findItem(R.id.conversationRename);
        MenuItem closeOption = menu.findItem(R.id.conversationClose);
        MenuItem leaveOption = menu.findItem(R.id.conversationLeave);
        MenuItem deleteOption = menu.findItem(R.id.conversationDelete);
        MenuItem muteToggle = menu.findItem(R.id.conversationMuteToggle);

        int ownerId = Integer.MIN_VALUE;
        UserProfileModel profileModel = userProfileService.getUserProfile();

        if (conversation.getOwner() != null) {
            ownerId = conversation.getOwner().getUserId();
        }

        if (ownerId != profileModel.getUserId() || !profileModel.hasRight(SystemFunction.ManageConversations)) {
            renameOption.setVisible(false);
            closeOption.setVisible(false);
            deleteOption.setVisible(false);
        }

        if (conversation.isClosed()) {
            renameOption.setVisible(false);
            closeOption.setVisible(false);
            muteToggle.setVisible(false);
        } else {
            if (conversation.isMuted()) {
                muteToggle.setIcon(R.drawable.baseline_volume_up_white_24);
                muteToggle.setTitle(getString(R.string.unmute));
            } else {
                muteToggle.setIcon(R.drawable.baseline_volume_off_white_24);
                muteToggle.setTitle(getString(R.string.mute));
            }
        }

        leaveOption.setVisible(ownerId != profileModel.getUserId());

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs in the background and warms Glide's cache for an uploaded file id. The id is turned
     * into a resource URL with UrlUtils, and the same width parameter and size as the socket
     * preload are used. A null id returns immediately.
     */
    @Background
    protected void preloadImage(String imageUrl) {
        if (imageUrl == null) {
            return;
        }

        int chatImageSize = DisplayUtils.getChatAttachmentImageMaxSize();

        GlideApp.with(mainActivity)
                .downloadOnly()
                .load(new GlideUrlWithQueryParameter(UrlUtils.getFileResourceUrl(imageUrl), "width", String.valueOf(chatImageSize)))
                .override(chatImageSize)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.IMMEDIATE)
                .preload();
    }

    /**
     * Adds an empty-bodied placeholder that holds the local image URI and an "uploading…" status,
     * then starts the upload. The same model object later carries the failure state if the upload
     * or send fails.
     */
    @Background
    protected void createImageMessage(Uri uri) {
        ConversationMessageModel model = createMessageModel(
                "",
                UUID.randomUUID(),
                uri,
                null,
                String.format("%s…", getString(R.string.uploading))
        );

        messageAdapter.addOrUpdateMessage(model);
        uploadImageMessage(model);
    }

    /**
     * Same as the image path, but the URI and MIME type are wrapped in an UploadingFile. The
     * failed-message dialog reads the MIME type back from it for a resend.
     */
    @Background
    protected void createFileMessage(Uri uri, String mimeType) {
        String status = String.format("%s…", getString(R.string.uploading));
        ConversationMessageModel model = createMessageModel("", UUID.randomUUID(), null, new UploadingFile(uri, mimeType), status);
        messageAdapter.addOrUpdateMessage(model);
        uploadFileMessage(model, mimeType);
    }

    /**
     * Resolves the URI to a file path. An unreadable file, or one that FileUtils rejects as too
     * large (the toast names 15MB), removes the placeholder from the list. Otherwise the upload
     * runs synchronously on this background thread, and a null id from the uploader leads to the
     * failed state in sendMessageWithAttachment.
     */
    @Background
    protected void uploadFileMessage(ConversationMessageModel model, String mimeType) {
        String filePath = FileUtils.getPath(mainActivity, model.getUploadingFile().getUri());

        if (filePath == null) {
            toaster.showToast("Cannot open file");
            messageAdapter.removeMessage(model.getClientId());
            return;
        }

        if (FileUtils.isFileBiggerThenAllowed(filePath)) {
            toaster.showToast("File is too large (max 15MB)");
            messageAdapter.removeMessage(model.getClientId());
            return;
        }

        String fileId = fileUploaderService.uploadFile(filePath, mimeType);
        sendMessageWithAttachment(model, fileId != null ? UUID.fromString(fileId) : null);
    }

    /**
     * Like uploadFileMessage, but with no size check. A successful upload also preloads the image
     * by its new id, so the message can render from Glide's cache.
     */
    @Background
    protected void uploadImageMessage(ConversationMessageModel model) {
        String filePath = FileUtils.getPath(mainActivity, model.getUploadingImageUri());

        if (filePath == null) {
            toaster.showToast("Cannot open image");
            messageAdapter.removeMessage(model.getClientId());
            return;
        }

        String fileId = fileUploaderService.uploadImage(filePath);

        if (fileId != null) {
            preloadImage(fileId);
        }

        sendMessageWithAttachment(model, fileId != null ? UUID.fromString(fileId) : null);
    }

    /**
     * The clientId parameter receives the uploaded file id from the upload methods; the message's
     * own client id comes from model. A null id marks the placeholder as failed with the
     * upload_failed status without calling the server. A server error does the same, and a success
     * replaces the placeholder with the server copy marked as sent.
     */
    @Background
    protected void sendMessageWithAttachment(ConversationMessageModel model, UUID clientId) {
        if (clientId != null) {
            List<UUID> fileIds = new ArrayList<>();
            fileIds.add(clientId);
            CreateConversationMessageCommand command = new CreateConversationMessageCommand(conversation.getId(), model.getClientId(), "", fileIds);

            apiClient.instance().createConversationMessage(command).enqueue(new SimpleCallback<ConversationMessageModel>() {
                @Override
                public void success(Response<ConversationMessageModel> response) {
                    if (paused) {
                        return;
                    }

                    if (messageAdapter != null) {
                        ConversationMessageModel msg = response.body();
                        msg.setSent(true);
                        messageAdapter.addOrUpdateMessage(msg);
                    }
                }

                @Override
                public void error(Response<?> response, String message, Throwable t) {
                    if (paused) {
                        return;
                    }

                    if (messageAdapter != null) {
                        model.setCannotSend(true);
                        model.setStatus(getString(R.string.upload_failed));
                        messageAdapter.addOrUpdateMessage(model);
                    }
                }
            });
        } else {
            model.setCannotSend(true);
            model.setStatus(getString(R.string.upload_failed));
            messageAdapter.addOrUpdateMessage(model);
        }
    }

    /**
     * The picker codes need only the first grant, and an empty result array (a cancelled request)
     * does nothing. The camera code requires every returned grant and otherwise shows "Cannot open
     * camera".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE_REQUEST_CODE_FOR_IMAGES:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                }

                break;

            case READ_EXTERNAL_STORAGE_REQUEST_CODE_FOR_FILES:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFilePicker();
                }

                break;

            case CAMERA_REQUEST_CODE:
                boolean permissionsGranted = true;

                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                    }
                }

                if (permissionsGranted) {
                    openCamera();
                } else {
                    toaster.showToast("Cannot open camera");
                }

                break;
        }
    }

    /**
     * Falls back to the model's fallback title when the title is null or empty.
     */
    final void setTitle() {
        String conversationTitle = StringUtils.isNullOrEmpty(conversation.getTitle()) ? conversation.getFallbackTitle() : conversation.getTitle();
        mainActivity.setTitle(conversationTitle);
    }

    /**
     * Registering on the bus also delivers any sticky ConversationEditedEvent, so an edit made
     * elsewhere replaces the model before the title is set. The static ActiveConversationId names
     * the open conversation while this screen is resumed. Socket handlers are registered now if
     * the socket is connected, or later through onSocketServiceStateChangedEvent. Each resume ends
     * with a message refresh.
     */
    @Override
    public void onResume() {
        super.onResume();

        Bus.register(this);
        MainActivity.ActiveConversationId = conversation.getId();

        if (mainActivity.isSocketServiceConnected()) {
            setupSocketEvents();
        }

        setTitle();
        mainActivity.displayBackButtonOnToolbar();
        mainActivity.disableMenu();

        if (textInput != null) {
            textInput.clearFocus();
        }

        Utils.hideKeyboard(mainActivity);

        refreshMessages();
    }

    /**
     * Undoes onResume: it unregisters from the bus, clears ActiveConversationId, unsubscribes from
     * the conversation and calls off for each of the eight event classes registered in
     * setupSocketEvents. An attend command goes out when the conversation is not attended yet or
     * when others' messages arrived while it was open.
     */
    @Override
    public void onPause() {
        super.onPause();

        Bus.unregister(this);
        MainActivity.ActiveConversationId = null;

        if (mainActivity != null && mainActivity.getSocketService() != null) {
            mainActivity.getSocketService().unsubscribe(conversation.getId());
            mainActivity.getSocketService().off(MessageCreatedInConversation.class);
            mainActivity.getSocketService().off(UserStartedTyping.class);
            mainActivity.getSocketService().off(UserStoppedTyping.class);
            mainActivity.getSocketService().off(ConversationClosed.class);
            mainActivity.getSocketService().off(ConversationDeleted.class);
            mainActivity.getSocketService().off(ConversationRenamed.class);
            mainActivity.getSocketService().off(ParticipantsRemovedFromConversation.class);
            mainActivity.getSocketService().off(ParticipantsAddedToConversation.class);
        }

        if (!conversation.isAttended() || receivedNewMessage) {
            receivedNewMessage = false;
            sendAttendConversationCommand();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is a bean and is handed its own teardown here; the null check covers a
        // destroy that happens without it.
        if (typingIndicatorAdapter != null) {
            typingIndicatorAdapter.onDestroy();
        }
    }

    /**
     * Delivered on the main thread. A reconnect registers the socket handlers again, which covers
     * a socket that connected only after onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketServiceStateChangedEvent(SocketServiceStateChangedEvent event) {
        if (event.isConnected()) {
            setupSocketEvents();
        }
    }

    /**
     * getSelectionStart and getSelectionEnd can return -1, so both are clamped to 0 and put in
     * order. For example, a backward selection with start 5 and end 2 becomes replace(2, 5). The
     * emoji is then recorded as recent, and page 0 shows it the next time it is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmojiSelected(EmojiSelectedEvent event) {
        if (textInput == null || event.getEmoji() == null) {
            return;
        }

        int start = Math.max(textInput.getSelectionStart(), 0);
        int end = Math.max(textInput.getSelectionEnd(), 0);

        textInput.getText().replace(Math.min(start, end), Math.max(start, end), event.getEmoji(), 0, event.getEmoji().length());
        textInput.requestFocus();
        textInput.setCursorVisible(true);

        emojiService.addRecentEmoji(event.getEmoji());
    }

    /**
     * Without a threadMode, EventBus calls this on the posting thread. It only hides the panel
     * when the keyboard appears while the panel is open.
     */
    @Subscribe
    public void onKeyboardVisibilityChangedEvent(KeyboardVisibilityChangedEvent event) {
        if (event.isVisible() && emojiTools != null && emojiTools.getVisibility() == View.VISIBLE) {
            emojiTools.setVisibility(View.GONE);
        }
    }

    /**
     * As a sticky subscriber it also receives the last posted edit when it registers in onResume.
     * A matching edit replaces the model and is removed, so it is not delivered again; edits for
     * other conversations stay sticky.
     */
    @Subscribe(sticky = true)
    public void onConversationEdited(ConversationEditedEvent event) {
        if (conversation.getId().equals(event.getConversation().getId())) {
            conversation = event.getConversation();
            Bus.removeStickyEvent(ConversationEditedEvent.class);
        }
    }

    /**
     * The file id is recorded before the download starts, so a repeat click is ignored until the
     * callback removes it. The same callback is passed for success and failure.
     * disableRefreshingOnce stops the resume after the file viewer from refreshing the list.
     */
    @Subscribe
    public void onChatAttachmentClickedEvent(ChatAttachmentClickedEvent event) {
        if (attachmentOpenRequests.contains(event.getFileId())) {
            return;
        }

        attachmentOpenRequests.add(event.getFileId());
        disableRefreshingOnce = true;

        String fileUrl = UrlUtils.getFileResourceUrl(event.getFileId());

        final ChatFragment fragment = this;

        Runnable callback = () -> fragment.attachmentOpenRequests.remove(event.getFileId());

        fileService.downloadAndOpenSiaFile(fileUrl, callback, callback);
    }

    /**
     * Delete removes the failed entry by its client id. Resend reuses the same model, and so the
     * same client id, instead of creating a new message.
     */
    @Subscribe
    public void onFailedMessageClicked(FailedMessageClickedEvent event) {
        final ChatFragment fragment = this;

        new MaterialDialog.Builder(mainActivity)
                .title(R.string.message_sending_failed)
                .content(R.string.resend_message_info)
                .negativeText(R.string.delete)
                .onNegative((dialog, which) -> fragment.messageAdapter.removeMessage(event.getModel().getClientId()))
                .positiveText(R.string.resend)
                .onPositive((dialog, which) -> {
                    // A message with an image URI or an uploading file is uploaded again. Every
                    // other message goes back through the text send path.
                    if (event.getModel().getUploadingImageUri() != null) {
                        fragment.uploadImageMessage(event.getModel());
                    } else if (event.getModel().getUploadingFile() != null) {
                        fragment.uploadFileMessage(event.getModel(), event.getModel().getUploadingFile().getMimeType());
                    } else {
                        fragment.sendMessage(event.getModel());
                    }
                })
                .build()
                .show();
    }
}
