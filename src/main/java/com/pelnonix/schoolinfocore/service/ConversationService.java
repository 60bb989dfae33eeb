/*
 * Serves conversations, participants, messages and attachments online first, falling back to JSON
 * copies held by ConversationRepository. Each fetch calls the API synchronously. On success it
 * writes the list to the cache with Gson, only the first page for paged lists, and on failure it
 * returns the cached copy. ContentOnlineResult pairs a list with a flag that is true only for
 * network data. The cache-editing methods read the current org's conversation list, change it in
 * memory and rewrite the whole JSON. Participant lists returned to callers leave out the current
 * user whenever a user id is known.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnonix.schoolinfocore.db.ConversationRepository;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationAttachmentModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.ContentOnlineResult;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.ApiClientInterface;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.serialization.ListWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit2.Call;
import retrofit2.Response;

@EBean(scope = EBean.Scope.Singleton)
public class ConversationService {

    /**
     * Page size sent for conversation lists, so the page-1 cache holds at most 50 entries if the
     * server honours it.
     */
    private static final int CONVERSATION_PAGE_SIZE = 50;
    /**
     * Page size for message lists, which are cached per conversation rather than per org.
     */
    private static final int MESSAGE_PAGE_SIZE = 200;

    /**
     * One Gson instance both writes and reads the caches, so the stored JSON format always matches
     * what is parsed back.
     */
    private final Gson gson = GsonProvider.getGson();

    @RootContext
    protected Context context;

    @Bean
    protected ConversationRepository repository;

    @Bean
    protected UserProfileService userProfileService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * For page 1, success returns (list, true) and caches it, while failure returns (cached list,
     * false), which is an empty list when nothing is cached. Later pages never use the cache. For
     * example, page 3 returning an empty list gives (null, false), which marks the end of the
     * pages.
     */
    public ContentOnlineResult<ConversationModel> getConversations(Integer page) {
        if (page == null)
            page = 1;
        int orgId = organizationManager.getCurrentOrgId();
        List<ConversationModel> conversations = null;
        try {
            Call<List<ConversationModel>> call = apiClient.instance().getConversations(orgId, page, CONVERSATION_PAGE_SIZE);
            Response<List<ConversationModel>> response = call.execute();
            if (response.isSuccessful()) {
                conversations = response.body();
                // Sends mute flags to preferences. Through ConversationService_ this is queued on
                // a background thread, so the call does not wait for it.
                setConversationMuted(conversations);
                if (page == 1 && conversations != null)
                    repository.saveConversationCache(orgId, gson.toJson(conversations));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (page > 1)
            return conversations != null && conversations.size() > 0
                    ? new ContentOnlineResult<>(conversations, true)
                    : new ContentOnlineResult<ConversationModel>(null, false);

        // For page 1, a failed or non-2xx request lands here and the cached list is returned.
        List<ConversationModel> cachedConversations = getConversationsCache(orgId);
        if (conversations == null)
            return new ContentOnlineResult<>(cachedConversations, false);

        return new ContentOnlineResult<>(conversations, true);
    }

    /**
     * Has no cache fallback: any exception or non-2xx status returns null.
     */
    public ConversationModel getConversationOnline(UUID conversationId) {
        try {
            ApiClientInterface client = apiClient.instance();
            Call<ConversationModel> call = client.getConversation(conversationId);
            Response<ConversationModel> response = call.execute();
            return response.isSuccessful() ? response.body() : null;
        }
        catch (Exception ignore) { }

        return null;
    }

    @Background
    protected void setConversationMuted(List<ConversationModel> conversations) {
        if (conversations == null)
            return;
        for (ConversationModel curruent : conversations) {
            if (curruent.isMuted())
                preferencesManager.muteConversation(curruent.getId());
        }
    }

    /**
     * Checks the org's cached list first and goes to the network only on a miss. The online
     * request takes only the conversation id.
     */
    public ConversationModel getConversation(int orgId, UUID conversationId) {
        ConversationModel conversation = getConversationFromCache(orgId, conversationId);
        if (conversation != null)
            return conversation;

        return getConversationOnline(conversationId);
    }

    public List<ConversationParticipantModel> getAvailableParticipants() {
        return getAvailableParticipants(organizationManager.getCurrentOrgId());
    }

    /**
     * The cache stores the full server list, and the current user is removed only when it is read
     * back. On failure, getParticipantsCache returns the cached list, which is already filtered.
     */
    public List<ConversationParticipantModel> getAvailableParticipants(int orgId) {
        List<ConversationParticipantModel> participants = null;
        try {
            ApiClientInterface client = apiClient.instance();
            Call<List<ConversationParticipantModel>> call = client.getAvailableParticipants(orgId);
            Response<List<ConversationParticipantModel>> response = call.execute();
            if (response.isSuccessful()) {
                participants = response.body();
                if (participants != null)
                    repository.saveParticipantsCache(orgId, gson.toJson(participants));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (participants == null)
            return getParticipantsCache(orgId);

        return removeCurrentUserFromParticipants(participants);
    }

    /**
     * Follows the same paging and fallback rules as getConversations, with MESSAGE_PAGE_SIZE and a
     * cache keyed by conversation id.
     */
    public ContentOnlineResult<ConversationMessageModel> getMessages(UUID conversationId, Integer page) {
        if (page == null)
            page = 1;
        List<ConversationMessageModel> messages = null;
        try {
            Call<List<ConversationMessageModel>> call = apiClient.instance().getConversationMessages(conversationId, page, MESSAGE_PAGE_SIZE);
            Response<List<ConversationMessageModel>> response = call.execute();
            if (response.isSuccessful()) {
                messages = response.body();
                if (page == 1 && messages != null)
                    repository.saveMessagesCache(conversationId, gson.toJson(messages));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (page > 1)
            return messages != null && messages.size() > 0
                    ? new ContentOnlineResult<>(messages, true)
                    : new ContentOnlineResult<ConversationMessageModel>(null, false);

        // Page 1 reads the cache on both paths: as the fallback when offline, and as the source of
        // local-only messages when online.
        List<ConversationMessageModel> cachedMessages = getMessagesCache(conversationId);
        if (messages == null)
            return new ContentOnlineResult<>(cachedMessages, false);

        // keep messages that exist only locally
        for (ConversationMessageModel cur : cachedMessages)
            if (cur.isLocalMessage())
                messages.add(cur);
        // Local-only messages are appended after all server messages, and the cache write above
        // does not include them.
        return new ContentOnlineResult<>(messages, true);
    }

    /**
     * Not paged: a successful non-null list replaces the cache, and any failure returns the cached
     * list, or an empty one.
     */
    public List<ConversationAttachmentModel> getAttachments(UUID conversationId) {
        List<ConversationAttachmentModel> attachments = null;
        try {
            Call<List<ConversationAttachmentModel>> call = apiClient.instance().getAttachments(conversationId);
            Response<List<ConversationAttachmentModel>> response = call.execute();
            if (response.isSuccessful()) {
                attachments = response.body();
                if (attachments != null)
                    repository.saveAttachmentsCache(conversationId, gson.toJson(attachments));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (attachments == null)
            return getAttachmentsCache(conversationId);

        return attachments;
    }

    public List<ConversationModel> getConversationsCache() {
        return getConversationsCache(organizationManager.getCurrentOrgId());
    }

    /**
     * A missing cache yields a new empty list rather than null, so callers can iterate or modify
     * the result directly.
     */
    public List<ConversationModel> getConversationsCache(int orgId) {
        ContentCache cache = repository.getConversationsCache(orgId);
        if (cache == null)
            return new ArrayList<>();

        return gson.fromJson(cache.getJson(), new ListWrapper<>(ConversationModel.class));
    }

    /**
     * Linear scan of the parsed cache. It returns null when the conversation is absent or nothing
     * is cached.
     */
    public ConversationModel getConversationFromCache(int orgId, UUID conversationId) {
        for (ConversationModel current : getConversationsCache(orgId)) {
            if (current.getId().equals(conversationId))
                return current;
        }
        return null;
    }

    /**
     * Replaces a conversation only if it is already cached; a new conversation is not added. The
     * replacement moves to the end of the list, and a null argument is ignored.
     */
    public void updateConversationCache(ConversationModel newConversation) {
        if (newConversation == null)
            return;
        int orgId = organizationManager.getCurrentOrgId();
        List<ConversationModel> conversations = getConversationsCache(orgId);
        ConversationModel existingConversation = null;
        for (ConversationModel conv : conversations) {
            if (conv.getId().equals(newConversation.getId())) {
                existingConversation = conv;
                break;
            }
        }
        if (existingConversation != null) {
            conversations.remove(existingConversation);
            conversations.add(newConversation);

            repository.saveConversationCache(orgId, gson.toJson(conversations));
        }
    }

    /**
     * Scans from the end and removes only the first match found. The cache is rewritten only when
     * a match exists.
     */
    public void deleteConversationFromCache(UUID conversationId) {
        int orgId = organizationManager.getCurrentOrgId();
        List<ConversationModel> conversations = getConversationsCache(orgId);
        for (int i = conversations.size() - 1; i >= 0; i--) {
            ConversationModel cur = conversations.get(i);
            if (!cur.getId().equals(conversationId))
                continue;
            conversations.remove(cur);
            repository.saveConversationCache(orgId, gson.toJson(conversations));
            break;
        }
    }

    public List<ConversationParticipantModel> getParticipantsCache() {
        return getParticipantsCache(organizationManager.getCurrentOrgId());
    }

    /**
     * The parsed list is filtered before it is returned, so cached and online participant lists
     * look alike to callers.
     */
    public List<ConversationParticipantModel> getParticipantsCache(int orgId) {
        ContentCache cache = repository.getParticipantsCache(orgId);
        if (cache == null)
            return new ArrayList<>();

        List<ConversationParticipantModel> participants = (List<ConversationParticipantModel>) gson.fromJson(cache.getJson(),
                new ListWrapper<>(ConversationParticipantModel.class));

        return removeCurrentUserFromParticipants(participants);
    }

    public List<ConversationMessageModel> getMessagesCache(UUID conversationId) {
        ContentCache cache = repository.getMessagesCache(conversationId);
        if (cache == null)
            return new ArrayList<>();

        return gson.fromJson(cache.getJson(), new ListWrapper<>(ConversationMessageModel.class));
    }

    public List<ConversationAttachmentModel> getAttachmentsCache(UUID conversationId) {
        ContentCache cache = repository.getAttachmentsCache(conversationId);
        if (cache == null)
            return new ArrayList<>();

        return gson.fromJson(cache.getJson(), new ListWrapper<>(ConversationAttachmentModel.class));
    }

    /**
     * Searches the filtered cache, so the current user's own id returns null whenever the user id
     * is known.
     */
    public ConversationParticipantModel getParticipantFromCache(int orgId, int userId) {
        for (ConversationParticipantModel cur : getParticipantsCache(orgId))
            if (cur.getUserId() == userId)
                return cur;
        return null;
    }

    /**
     * Each call makes a network request and rewrites the participant cache, falling back to the
     * cache on failure.
     */
    public ConversationParticipantModel getParticipantOnline(int orgId, int userId) {
        for (ConversationParticipantModel cur : getAvailableParticipants(orgId))
            if (cur.getUserId() == userId)
                return cur;
        return null;
    }

    /**
     * Stops at the first match and rewrites the cache only then. It changes only the cached flag,
     * not the mute state kept in preferences.
     */
    public void updateCacheConversationMuted(UUID conversationId, boolean isMuted) {
        int orgId = organizationManager.getCurrentOrgId();
        List<ConversationModel> conversations = getConversationsCache(orgId);
        for (ConversationModel current : conversations) {
            if (current.getId().equals(conversationId)) {
                current.setMuted(isMuted);
                repository.saveConversationCache(orgId, gson.toJson(conversations));
                return;
            }
        }
    }


    /**
     * With no user id, the input list itself is returned unfiltered; otherwise a new list is built
     * without entries matching that id.
     */
    private List<ConversationParticipantModel> removeCurrentUserFromParticipants(List<ConversationParticipantModel> participants) {
        Integer userId = userProfileService.getUserId();
        if (userId == null)
            return participants;

        List<ConversationParticipantModel> filteredParticipants = new ArrayList<>();
        for (ConversationParticipantModel cur : participants) {
            if (cur.getUserId() == userId)
                continue;
            filteredParticipants.add(cur);
        }
        return filteredParticipants;
    }
}
