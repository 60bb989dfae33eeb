/*
 * Extends ChatFragment to supply its services, bind its views, route clicks and menu items to its
 * handlers, and move chosen methods onto other threads. onCreate installs this instance's
 * OnViewChangedNotifier while init_ registers the fragment as a listener and fetches each
 * dependency from its getInstance_ factory, then puts the previous notifier back. onCreateView
 * keeps the root view in contentView_, which internalFindViewById searches. onViewCreated then
 * fires onViewChanged, which fills the view fields, attaches listeners and calls
 * afterViewsChatFragment last. onDestroyView clears the listed view references so they do not
 * outlive the view hierarchy.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ChatMessageAdapter_;
import com.pelnonix.schoolinfocore.adapter.UserTypingIndicatorAdapter_;
import com.pelnonix.schoolinfocore.fragment.conversation.emoji.EmojiService_;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ConversationService_;
import com.pelnonix.schoolinfocore.service.FileUploaderService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.view.NetworkStatusIndicator;

import java.util.UUID;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatFragment_
    extends ChatFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listener registered during init_ and is told to notify it once the view exists,
     * in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before that runs and after onDestroyView, and then
     * internalFindViewById returns null for any id.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one and returns the old one,
        // so the registration inside init_ lands here. Restoring it afterwards keeps the swap
        // local to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the services are already set when ChatFragment's
        // own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's expected type decides T. A view of the wrong
        // class fails with ClassCastException at the assignment in onViewChanged, not here.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view. Only when it returns null is fragment_chat inflated,
        // with attachToRoot false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent's teardown runs first, while the views are still set. Clearing the fields
        // afterwards drops references that would otherwise keep the destroyed hierarchy alive for
        // as long as the fragment instance lives.
        super.onDestroyView();
        contentView_ = null;
        networkIndicator = null;
        chatList = null;
        typingIndicatorList = null;
        sendButton = null;
        textInput = null;
        addPhotoButton = null;
        capturePhotoButton = null;
        attachFileButton = null;
        emojiPager = null;
        emojiTabs = null;
        emojiTools = null;
        toolbar = null;
        closedLabel = null;
        scrollToBottomButton = null;
    }

    /**
     * Each dependency comes from its class's getInstance_, given the host activity. Whether that
     * returns a shared or a fresh object is decided by each factory.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = ApiClient_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        messageAdapter = ChatMessageAdapter_.getInstance_(getActivity());
        typingIndicatorAdapter = UserTypingIndicatorAdapter_.getInstance_(getActivity());
        conversationService = ConversationService_.getInstance_(getActivity());
        userProfileService = UserProfileService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        emojiService = EmojiService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
        fileUploaderService = FileUploaderService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after the parent's onViewCreated means contentView_ is already set, so the
        // lookups in onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments; build returns a ChatFragment_ so this
     * wiring applies.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Every lookup goes through internalFindViewById, so an id absent from the layout gives null.
     * Each listener below is attached only when its view is non-null, and its field then stays
     * null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        networkIndicator = ((NetworkStatusIndicator) hasViews.internalFindViewById(R.id.chatNetworkIndicator));
        chatList = ((RecyclerView) hasViews.internalFindViewById(R.id.chatListView));
        typingIndicatorList = ((RecyclerView) hasViews.internalFindViewById(R.id.chatTypingIndicatorListView));
        sendButton = ((ImageButton) hasViews.internalFindViewById(R.id.chatSendButton));
        textInput = ((EditText) hasViews.internalFindViewById(R.id.chatTextInput));
        addPhotoButton = ((ImageButton) hasViews.internalFindViewById(R.id.chatAddPhotoButton));
        capturePhotoButton = ((ImageButton) hasViews.internalFindViewById(R.id.chatCapturePhotoButton));
        attachFileButton = ((ImageButton) hasViews.internalFindViewById(R.id.chatAttachFileButton));
        emojiPager = ((ViewPager) hasViews.internalFindViewById(R.id.chatEmojiViewPager));
        emojiTabs = ((TabLayout) hasViews.internalFindViewById(R.id.chatEmojiTabs));
        emojiTools = ((LinearLayout) hasViews.internalFindViewById(R.id.chatEmojiTools));
        toolbar = ((LinearLayout) hasViews.internalFindViewById(R.id.chatToolbar));
        closedLabel = ((TextView) hasViews.internalFindViewById(R.id.chatConversationClosedLabel));
        scrollToBottomButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.chatScrollToBottomButton));
        // These three views only get click handlers and are not kept in fields.
        View view_chatAddEmojiButton = hasViews.internalFindViewById(R.id.chatAddEmojiButton);
        View view_chatEmojiShowKeyboard = hasViews.internalFindViewById(R.id.chatEmojiShowKeyboard);
        View view_chatEmojiBackspace = hasViews.internalFindViewById(R.id.chatEmojiBackspace);
        if (scrollToBottomButton!= null) {
            scrollToBottomButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFragment_.this.onScrollToBottomClick();
                }

            }
            );
        }
        if (view_chatAddEmojiButton!= null) {
            view_chatAddEmojiButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFragment_.this.onAddEmojiClick();
                }

            }
            );
        }
        if (addPhotoButton!= null) {
            addPhotoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFragment_.this.onAddPhotoClick();
                }

            }
            );
        }
        if (capturePhotoButton!= null) {
            capturePhotoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFragment_.this.onCapturePhotoClick();
                }

            }
            );
        }
        if (attachFileButton!= null) {
            attachFileButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFragment_.this.onAttachFileClick();
                }

            }
            );
        }
        if (view_chatEmojiShowKeyboard!= null) {
            view_chatEmojiShowKeyboard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFragment_.this.onSwitchToKeyboardClick();
                }

            }
            );
        }
        if (view_chatEmojiBackspace!= null) {
            view_chatEmojiBackspace.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFragment_.this.onEmojiBackspaceClick();
                }

            }
            );
        }
        if (sendButton!= null) {
            sendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFragment_.this.onSendClick();
                }

            }
            );
        }
        // Looks up chatTextInput again, as a TextView. Only onTextChanged forwards, without the
        // change details, so ChatFragment.onTextChanged runs on every edit, including a
        // programmatic setText.
        TextView view_chatTextInput = ((TextView) hasViews.internalFindViewById(R.id.chatTextInput));
        if (view_chatTextInput!= null) {
            view_chatTextInput.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    ChatFragment_.this.onTextChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            }
            );
        }
        // Runs last, after every field and listener is set, so afterViewsChatFragment sees the
        // bound views.
        afterViewsChatFragment();
    }

    /**
     * Seven menu ids map to ChatFragment handlers and are reported as consumed by returning true.
     * Any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.conversationRename) {
            onEditConversationName();
            return true;
        }
        if (itemId_ == R.id.conversationViewParticipants) {
            onViewParticipantsClick();
            return true;
        }
        if (itemId_ == R.id.conversationAttachments) {
            onConversationAttachmentsClick();
            return true;
        }
        if (itemId_ == R.id.conversationMuteToggle) {
            onConversationMuteToggleClick();
            return true;
        }
        if (itemId_ == R.id.conversationClose) {
            onConversationCloseClick();
            return true;
        }
        if (itemId_ == R.id.conversationDelete) {
            onConversationDeleteClick();
            return true;
        }
        if (itemId_ == R.id.conversationLeave) {
            onConversationLeaveClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void closeConversationView() {
        // Runs inline when already on the main thread. Otherwise it posts to the UI thread with
        // delay 0, and the caller returns before the view is closed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ChatFragment_.super.closeConversationView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ChatFragment_.super.closeConversationView();
                }
            }, 0);
        }
    }

    @Override
    protected void loadNextNewsPage() {
        // Queued on BackgroundExecutor with an empty id and serial and zero delay, so the caller
        // returns at once and the parent's work runs off the main thread. Any Throwable is passed
        // to the thread's default uncaught exception handler so it is not silently lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.loadNextNewsPage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void refreshMessages() {
        // Same background pattern as loadNextNewsPage; when this returns, the messages have not
        // yet been refreshed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.refreshMessages();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void preloadImage(final String fileId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.preloadImage(fileId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void createImageMessage(final Uri imageUri) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.createImageMessage(imageUri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void createFileMessage(final Uri fileUri, final String mimeType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.createFileMessage(fileUri, mimeType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void uploadFileMessage(final ConversationMessageModel message, final String mimeType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.uploadFileMessage(message, mimeType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void uploadImageMessage(final ConversationMessageModel message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.uploadImageMessage(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void sendMessageWithAttachment(final ConversationMessageModel message, final UUID fileId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ChatFragment_.super.sendMessageWithAttachment(message, fileId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * FragmentBuilder gathers arguments into args. build creates a ChatFragment_, not a plain
     * ChatFragment, so the injection and view wiring above apply.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ChatFragment>
    {


        @Override
        public ChatFragment build() {
            ChatFragment_ fragment_ = new ChatFragment_();
            // Arguments are set before the fragment is returned for attachment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
