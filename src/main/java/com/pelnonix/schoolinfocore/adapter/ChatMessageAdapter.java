/*
 * Backs a chat screen's RecyclerView with one flat list of day-header rows, message rows and at
 * most one loading row, all built from conversation message models. initAdapter must run first: it
 * builds the shared image request, registers the image preloader, installs a layout manager that
 * stacks from the end and attaches this adapter. loadMessages then replaces the list with day
 * groups and scrolls to the newest row. Live messages arrive through addOrUpdateMessage, which
 * picks a bubble layout type (Single, Top, Middle, Bottom) by comparing with the previous row.
 * Older pages come in at the top through the load-more scroll listener and loadMoreCompleted.
 * After every add, update or removal the message rows are written as JSON to the conversation's
 * cache through the repository.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.google.gson.Gson;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.WorkaroundLinearLayoutManager;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILoadMoreListener;
import com.pelnonix.schoolinfocore.db.ConversationRepository;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideRequest;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.model.dto.conversation.AttachmentModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageLayoutType;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;
import com.pelnonix.schoolinfocore.model.local.chat.ChatMessageGroupHeader;
import com.pelnonix.schoolinfocore.model.local.chat.ChatMessageGroupItem;
import com.pelnonix.schoolinfocore.model.local.chat.ChatMessageListItem;
import com.pelnonix.schoolinfocore.model.local.chat.ChatMessageLoadingItem;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.viewholder.ChatDateViewHolder;
import com.pelnonix.schoolinfocore.viewholder.ChatMessageViewHolder;
import com.pelnonix.schoolinfocore.viewholder.ConversationSystemMessageViewHolder;
import com.pelnonix.schoolinfocore.viewholder.ReceivedMessageHolder;
import com.pelnonix.schoolinfocore.viewholder.RecyclerViewLoadingHolder;
import com.pelnonix.schoolinfocore.viewholder.SentMessageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Also acts as Glide's preload model provider: each adapter position maps to at most one
 * image-bearing message, which getPreloadRequestBuilder turns into a request.
 */
@EBean
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListPreloader.PreloadModelProvider<ConversationMessageModel> {
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on; the values
     * must stay distinct, and the loading row uses -1.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_DATE_HEADER = 0;
    private static final int VIEW_TYPE_SYSTEM_MESSAGE = 3;
    private static final int VIEW_TYPE_LOADING = -1;

    /**
     * Largest gap in minutes between two messages from one sender that still lets them share a
     * bubble run; the comparison is strict, so a gap of exactly 10 minutes starts a new run.
     */
    private static final int maxMinuteDiff = 10; // Minuter
    /**
     * Base bitmap request set up in initAdapter; every holder and preload clones it before
     * loading, so all of them share the same placeholder, size, cache and corner options without
     * changing this one.
     */
    private GlideRequest<Bitmap> remoteImageRequest;
    /**
     * Edge length in pixels used as the decode size, as the width query parameter and as the fixed
     * preload size, so preloaded and displayed requests ask for the same size.
     */
    private int maxImageSize = DisplayUtils.getChatAttachmentImageMaxSize();
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener loadMoreScrollListener;
    /**
     * Set when the top row is reached and cleared by loadMoreCompleted or disableLoadMore, so one
     * scroll to the top starts at most one page load; disableLoading silences the listener until
     * enableLoadMore runs again.
     */
    private boolean loading;
    private boolean disableLoading;
    /**
     * Key under which saveMessages writes the cache; set it before any message is added, updated
     * or removed.
     */
    private UUID conversationId;
    private LinearLayoutManager layoutManager;

    /**
     * Stored by initAdapter and run by onAdapterReady after each loadMessages.
     */
    private Runnable onAdapterReadyCallback;

    @RootContext
    protected Context context;

    @Bean
    protected UserProfileService userProfileService;

    @Bean
    protected ConversationRepository conversationRepository;

    @Bean
    protected AppThemeService appThemeService;

    private final Gson gson = GsonProvider.getGson();

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Display list whose indexes are adapter positions, so each mutation below is paired with the
     * matching notify call at the same index.
     */
    private List<ChatMessageListItem> items = new ArrayList<>();

    public void setConversationId(UUID conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * A null input leaves the current list as it is. Otherwise the list is rebuilt from scratch,
     * which drops any loading row and any locally added row missing from the input, then a full
     * data change is signalled before the scroll and the ready callback.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadMessages(List<ConversationMessageModel> messages) {
        if (messages == null)
            return;

        items = new ArrayList<>(groupMessages(messages));
        notifyDataSetChanged();
        scrollToBottom();
        onAdapterReady();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onAdapterReady() {
        if (onAdapterReadyCallback != null)
            onAdapterReadyCallback.run();
    }

    /**
     * Buckets messages by the start of their creation day in a TreeMap, so days come out in
     * ascending order while messages keep their input order within a day; messages without a
     * creation time are left out. Example: Mon 09:00, Tue 08:00, Mon 17:00 give Mon header, 09:00,
     * 17:00, Tue header, 08:00.
     */
    private List<ChatMessageListItem> groupMessages(List<ConversationMessageModel> messages) {
        Map<DateTime, List<ConversationMessageModel>> dateMap = new TreeMap<>();
        for (ConversationMessageModel message : messages) {
            if (message.getCreatedAt() == null)
                continue;

            // Truncating to the start of the day gives every message from the same day one shared
            // key.
            DateTime key = message.getCreatedAt().withTimeAtStartOfDay();
            if (dateMap.containsKey(key)) {
                dateMap.get(key).add(message);
            } else {
                List<ConversationMessageModel> list = new ArrayList<>();
                list.add(message);
                dateMap.put(key, list);
            }
        }

        List<ChatMessageListItem> result = new ArrayList<>();
        Set<Map.Entry<DateTime, List<ConversationMessageModel>>> entries = dateMap.entrySet();
        for (Map.Entry<DateTime, List<ConversationMessageModel>> entry : entries) {
            result.add(new ChatMessageGroupHeader(entry.getKey()));
            for (ConversationMessageModel message : entry.getValue()) {
                result.add(new ChatMessageGroupItem(message));
            }
        }
        return result;
    }

    /**
     * Returns without doing anything until initAdapter has set the RecyclerView, or when the
     * listener is null. Both flags are reset, and the single scroll listener is removed before it
     * is added, so repeated calls never register it twice. The listener is built only once, so it
     * keeps calling the onLoadMoreListener from the first successful call.
     */
    public void enableLoadMore(ILoadMoreListener onLoadMoreListener) {
        if (recyclerView == null || onLoadMoreListener == null)
            return;

        disableLoading = false;
        loading = false;

        if (loadMoreScrollListener == null) {
            loadMoreScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (disableLoading || loading)
                        return;

                    // Reaching position 0 inserts a loading row there, scrolls it into view, asks
                    // for an older page and sets loading, so later scroll events are ignored until
                    // the page arrives.
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        items.add(0, new ChatMessageLoadingItem());
                        notifyItemInserted(0);

                        recyclerView.scrollToPosition(0);

                        onLoadMoreListener.onLoadMore();
                        loading = true;
                    }
                }
            };
        }

        recyclerView.removeOnScrollListener(loadMoreScrollListener);
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    /**
     * Stops further page requests and takes away a loading row that may still be shown.
     */
    public void disableLoadMore() {
        disableLoading = true;
        loading = false;
        removeLoadingIndicator();
    }

    /**
     * Prepends an older page that is expected in ascending time order, so its last element is its
     * newest message. When that message falls on the same day as the current first message, the
     * bubble run is joined across the seam, and the existing day header is dropped because
     * groupMessages emits a header for that day inside the page.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadMoreCompleted(List<ConversationMessageModel> newMessages) {
        removeLoadingIndicator();

        ChatMessageGroupItem firstMessage = (ChatMessageGroupItem) getFirstMessage();
        ConversationMessageModel existingMessage = firstMessage.getMessage();
        ConversationMessageModel messageFromLoadMore = newMessages.get(newMessages.size() - 1);

        if (existingMessage != null
                && existingMessage.getCreatedAt().getDayOfYear() == messageFromLoadMore.getCreatedAt().getDayOfYear()) {

            // Example: page newest at 10:02 and current first at 10:07 from the same sender is 5
            // minutes, so both join one run: the existing first message continues it (Bottom or
            // Middle) and the page's newest opens or extends it (Top or Middle).
            if (existingMessage.getSenderUserId() == messageFromLoadMore.getSenderUserId()
                    && Minutes.minutesBetween(messageFromLoadMore.getCreatedAt(), existingMessage.getCreatedAt()).isLessThan(Minutes.minutes(maxMinuteDiff))) {
                // Single becomes Bottom because it now ends a run that starts above; any other
                // type becomes Middle.
                existingMessage.setLayoutType(existingMessage.getLayoutType() == ConversationMessageLayoutType.Single
                        ? ConversationMessageLayoutType.Bottom : ConversationMessageLayoutType.Middle);
                // Bottom becomes Middle because the run now continues below; any other type
                // becomes Top.
                messageFromLoadMore.setLayoutType(messageFromLoadMore.getLayoutType() == ConversationMessageLayoutType.Bottom
                        ? ConversationMessageLayoutType.Middle : ConversationMessageLayoutType.Top);
                notifyItemChanged(items.indexOf(firstMessage));
            }

            // With the loading row already gone, position 0 holds the existing day header;
            // removing it keeps that day from showing two headers once the page's own header sits
            // above.
            ChatMessageListItem first = items.get(0);
            if (first.isHeader()) {
                items.remove(first);
                notifyItemRemoved(0);
            }
        }

        // The page gets its own day headers and goes in at position 0 with one range notification.
        List<ChatMessageListItem> messages = groupMessages(newMessages);
        items.addAll(0, messages);
        notifyItemRangeInserted(0, messages.size());

        loading = false;
    }

    /**
     * Removes only the first loading row found. Breaking right after the removal also stops the
     * loop from continuing over a list it has just changed.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void removeLoadingIndicator() {
        // Remove the loading indicator
        for (ChatMessageListItem message : items) {
            if (message.isLoading()) {
                int index = items.indexOf(message);
                items.remove(message);
                notifyItemRemoved(index);
                break;
            }
        }
    }

    /**
     * Must run before any view holder is created, because onCreateViewHolder clones
     * remoteImageRequest. The preloader looks 10 positions ahead using this adapter as its model
     * provider. The item view cache is set to 0, so off-screen holders go to the recycler
     * listener, which calls recycle on chat message holders.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void initAdapter(RecyclerView recyclerView, Runnable onAdapterReadyCallback) {
        this.onAdapterReadyCallback = onAdapterReadyCallback;
        remoteImageRequest = GlideApp.with(context)
                .asBitmap()
                .placeholder(R.drawable.progress_animation)
                .override(maxImageSize)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.IMMEDIATE)
                .roundedCorners(context, 15)
                .transition(BitmapTransitionOptions.withCrossFade());

        this.recyclerView = recyclerView;

        // Preload
        ListPreloader.PreloadSizeProvider<ConversationMessageModel> sizeProvider = new FixedPreloadSizeProvider<>(maxImageSize, maxImageSize);
        RecyclerViewPreloader<ConversationMessageModel> preloader = new RecyclerViewPreloader<>(
                GlideApp.with(context), this, sizeProvider, 10);
        this.recyclerView.addOnScrollListener(preloader);
        this.recyclerView.setItemViewCacheSize(0);

        this.recyclerView.setRecyclerListener(holder -> {
            if (holder instanceof ChatMessageViewHolder) {
                ((ChatMessageViewHolder) holder).recycle();
            }
        });

        layoutManager = new WorkaroundLinearLayoutManager(context);
        // Stacking from the end keeps a short conversation aligned to the bottom, next to the
        // newest message.
        layoutManager.setStackFromEnd(true);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this);
    }

    @NonNull
    @Override
    public List<ConversationMessageModel> getPreloadItems(int position) {
        ChatMessageListItem chatMessage = items.get(position);
        if (chatMessage.isLoading() || chatMessage.isHeader()) {
            return Collections.emptyList();
        }

        ConversationMessageModel message = ((ChatMessageGroupItem) chatMessage).getMessage();
        if (!message.hasImage())
            return Collections.emptyList();

        return Collections.singletonList(message);
    }

    @Nullable
    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(@NonNull ConversationMessageModel message) {

        if (message.getUploadingImageUri() != null) {
            return remoteImageRequest.clone()
                    .load(message.getUploadingImageUri());
        }

        if (message.getAttachments() != null) {
            for (AttachmentModel attachmentModel : message.getAttachments()) {
                if (attachmentModel.isImage()) {
                    String resourceUrl = UrlUtils.getFileResourceUrl(attachmentModel.getId());
                    return remoteImageRequest.clone()
                            .load(new GlideUrlWithQueryParameter(resourceUrl, "width", String.valueOf(maxImageSize)));
                }
            }
        }

        return null;
    }

    /**
     * Messages that fail canShow are ignored. A non-system message whose client id is already in
     * the list updates that row in place, with the message as change payload, and keeps its
     * position. Anything else gets a layout type and is appended at the bottom. Both paths rewrite
     * the cache.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void addOrUpdateMessage(ConversationMessageModel message) {
        if (message == null || !message.canShow())
            return;

        if (!message.isSystemMessage()) {
            ChatMessageListItem existingMessage = getExistingByClientId(message.getClientId());
            if (existingMessage != null) {
                ConversationMessageModel msg = ((ChatMessageGroupItem) existingMessage).getMessage();
                msg.updateMessage(message);
                notifyItemChanged(items.indexOf(existingMessage), msg);
                saveMessages();
                return;
            }
        }

        setLayoutType(message);

        DateTime lastDate = getLastMessageDate();
        // The header carries the current time rather than the message's creation time, and one is
        // added when the last message is not from today by day of year, so a new message always
        // lands under today's header.
        if (lastDate == null || lastDate.getDayOfYear() != DateTime.now().getDayOfYear()) {
            items.add(new ChatMessageGroupHeader(DateTime.now()));
            notifyItemInserted(items.size() - 1);
        }

        items.add(new ChatMessageGroupItem(message));
        notifyItemInserted(items.size() - 1);

        scrollToBottom();
        saveMessages();
    }

    /**
     * An unknown or null client id is ignored; otherwise only that row is removed and the cache is
     * rewritten, while neighbouring rows keep their current layout types.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void removeMessage(UUID clientId) {
        ChatMessageListItem chatMessage = getExistingByClientId(clientId);
        if (chatMessage == null)
            return;

        int index = items.indexOf(chatMessage);
        items.remove(chatMessage);
        notifyItemRemoved(index);
        saveMessages();
    }

    /**
     * Walks backwards past headers and the loading row; returns null when the list holds no
     * message rows.
     */
    public ConversationMessageModel getLastMessage() {
        int count = items.size();
        while (count-- > 0) {
            ChatMessageListItem chatMessage = items.get(count);
            if (!chatMessage.isLoading() && !chatMessage.isHeader()) {
                return ((ChatMessageGroupItem) chatMessage).getMessage();
            }
        }

        return null;
    }

    private DateTime getLastMessageDate() {
        ConversationMessageModel lastMessage = getLastMessage();
        return lastMessage != null ? lastMessage.getCreatedAt() : null;
    }

    /**
     * Same walk as getLastMessage but from the top; loadMoreCompleted uses it to find the row the
     * new page joins.
     */
    private ChatMessageListItem getFirstMessage() {
        int count = 0;
        while (count < items.size()) {
            ChatMessageListItem chatMessage = items.get(count);
            if (!chatMessage.isLoading() && !chatMessage.isHeader()) {
                return chatMessage;
            }

            count++;
        }

        return null;
    }

    /**
     * Skips writing when there are no message rows, so an empty list never overwrites an existing
     * cache; otherwise every message, in display order, is written as one JSON array.
     */
    private void saveMessages() {
        if (items.size() == 0)
            return;

        List<ConversationMessageModel> messages = new ArrayList<>();
        for (ChatMessageListItem item : items) {
            if (item instanceof ChatMessageGroupItem) {
                messages.add(((ChatMessageGroupItem) item).getMessage());
            }
        }

        if (messages.size() == 0)
            return;

        String json = gson.toJson(messages);
        conversationRepository.saveMessagesCache(conversationId, json);
    }

    /**
     * Scans from the newest row upward and returns the first message row whose client id is equal;
     * a null id never matches.
     */
    private ChatMessageListItem getExistingByClientId(UUID clientId) {
        if (clientId == null)
            return null;

        int count = items.size();
        while (count-- > 0) {
            ChatMessageListItem chatMessage = items.get(count);
            if (!chatMessage.isLoading() && !chatMessage.isHeader()) {
                if (clientId.equals(((ChatMessageGroupItem) chatMessage).getMessage().getClientId()))
                    return chatMessage;
            }
        }

        return null;
    }

    /**
     * Looks only at the current last row and may also change that row's type, with a notification.
     * Example: same sender, last at 10:00 as Single and new at 10:04 makes the new one Bottom and
     * the old one Top; a third at 10:06 turns that Bottom into Middle and becomes Bottom itself.
     */
    private void setLayoutType(ConversationMessageModel message) {
        if (items.size() > 0) {
            ChatMessageListItem chatList = items.get(items.size() - 1);
            ConversationMessageModel lastMessage = ((ChatMessageGroupItem) chatList).getMessage();

            // A system message closes any open run: the previous message becomes Bottom unless it
            // is Top or Single. The system message's own type is not set here.
            if (message.isSystemMessage()) {
                if (lastMessage.getLayoutType() == ConversationMessageLayoutType.Top
                        || lastMessage.getLayoutType() == ConversationMessageLayoutType.Single) {
                    // DO NOTHING
                } else {
                    lastMessage.setLayoutType(ConversationMessageLayoutType.Bottom);
                    notifyItemChanged(items.indexOf(chatList));
                }
            } else {
                // A new run starts after a header, after a system message, after a message without
                // a time, or when the last message is from another day.
                if (chatList.isHeader() || lastMessage.isSystemMessage()
                        || lastMessage.getCreatedAt() == null
                        || lastMessage.getCreatedAt().getDayOfYear() != DateTime.now().getDayOfYear()) {
                    message.setLayoutType(ConversationMessageLayoutType.Single);
                    return;
                }

                if (message.getSenderUserId() == lastMessage.getSenderUserId()) {
                    if (Minutes.minutesBetween(lastMessage.getCreatedAt(), message.getCreatedAt()).isLessThan(Minutes.minutes(maxMinuteDiff))) {
                        message.setLayoutType(ConversationMessageLayoutType.Bottom);
                        if (lastMessage.getLayoutType() == ConversationMessageLayoutType.Bottom) {
                            lastMessage.setLayoutType(ConversationMessageLayoutType.Middle);
                            notifyItemChanged(items.indexOf(chatList));
                        } else if (lastMessage.getLayoutType() == ConversationMessageLayoutType.Single) {
                            lastMessage.setLayoutType(ConversationMessageLayoutType.Top);
                            notifyItemChanged(items.indexOf(chatList));
                        }
                    } else {
                        // A gap of 10 minutes or more from the same sender starts a new Single,
                        // and the previous run is closed as Bottom unless it was Top or Single.
                        message.setLayoutType(ConversationMessageLayoutType.Single);
                        if (lastMessage.getLayoutType() == ConversationMessageLayoutType.Top
                                || lastMessage.getLayoutType() == ConversationMessageLayoutType.Single) {

                        } else {
                            lastMessage.setLayoutType(ConversationMessageLayoutType.Bottom);
                            notifyItemChanged(items.indexOf(chatList));
                        }
                    }
                } else {
                    // A different sender always starts a new Single and leaves the previous row's
                    // type as it is.
                    message.setLayoutType(ConversationMessageLayoutType.Single);
                }
            }
        } else {
            message.setLayoutType(ConversationMessageLayoutType.Single);
        }
    }

    /**
     * The scroll is posted with a 100 ms delay so the rows just inserted can be laid out first.
     * The target index is read when the task runs, not when it is posted, and the task does
     * nothing if the RecyclerView has been cleared by then.
     */
    private void scrollToBottom() {
        if (recyclerView == null || items.size() == 0)
            return;

        ChatMessageAdapter adapter = this;
        recyclerView.postDelayed(() -> {
            if (adapter.recyclerView == null) {
                return;
            }
            adapter.recyclerView.scrollToPosition(adapter.items.size() - 1);
        }, 100L);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_message_sent, parent, false);
            return new SentMessageHolder(view, remoteImageRequest.clone());
        }

        if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_message_received, parent, false);
            return new ReceivedMessageHolder(view, remoteImageRequest.clone());
        }

        if (viewType == VIEW_TYPE_DATE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chat_date, parent, false);
            return new ChatDateViewHolder(view);
        }

        if (viewType == VIEW_TYPE_SYSTEM_MESSAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_system_message, parent, false);
            return new ConversationSystemMessageViewHolder(view);
        }

        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.load_more_footer, parent, false);
            return new RecyclerViewLoadingHolder(view, appThemeService.getChatMainBackgroundColor());
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessageListItem chatMessage = items.get(position);
        if (chatMessage.isLoading())
            return;

        if (chatMessage.isHeader()) {
            ((ChatDateViewHolder) holder).bind(((ChatMessageGroupHeader) chatMessage).getDate());
        } else {
            ConversationMessageModel message = ((ChatMessageGroupItem) chatMessage).getMessage();
            if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_SENT) {
                ((SentMessageHolder) holder).bind(message);
            } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_RECEIVED) {
                ((ReceivedMessageHolder) holder).bind(message);
            } else if (holder.getItemViewType() == VIEW_TYPE_SYSTEM_MESSAGE) {
                ((ConversationSystemMessageViewHolder) holder).bind(message);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ChatMessageViewHolder) {
            ((ChatMessageViewHolder) holder).recycle();
        }
    }

    /**
     * A message shows as sent when its sender id equals the current user's id from
     * UserProfileService; the system flag is checked first and takes precedence.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessageListItem message = items.get(position);
        if (message.isLoading())
            return VIEW_TYPE_LOADING;

        if (message.isHeader()) {
            return VIEW_TYPE_DATE_HEADER;
        }

        if (message instanceof ChatMessageGroupItem) {
            ConversationMessageModel cm = ((ChatMessageGroupItem) message).getMessage();
            if (cm.isSystemMessage())
                return VIEW_TYPE_SYSTEM_MESSAGE;

            return cm.getSenderUserId() == userProfileService.getUserId() ? VIEW_TYPE_MESSAGE_SENT : VIEW_TYPE_MESSAGE_RECEIVED;
        }

        return VIEW_TYPE_MESSAGE_SENT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
