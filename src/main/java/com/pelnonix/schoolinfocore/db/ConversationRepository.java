/*
 * Caches messaging JSON as text files under ConversationCache in four kinds: conversation lists
 * per parent home organization, participants per organization, and messages and attachments per
 * conversation UUID. Save methods skip null or empty JSON and are marked to run in the background.
 * Reads go through getContentCacheById, which wraps the file text in a ContentCache whose ID is
 * the relative path, or returns null when nothing is read. deleteAllConversationsCache removes the
 * whole root, clearing every kind for every organization at once.
 */
package com.pelnonix.schoolinfocore.db;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.FileUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.UUID;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ConversationRepository {
    private static final String CACHE_ROOT = "ConversationCache";

    @RootContext
    protected Context context;
    @Bean
    protected OrganizationManager organizationManager;

    public void deleteAllConversationsCache() {
        // Removes every conversation list, participant, message and attachment cache for all
        // organizations together.
        FileUtils.deleteDirectory(context, CACHE_ROOT);
    }


    @Background
    public void saveConversationCache(int parentHomeOrgId, String responseJson) {
        // Null or empty JSON is ignored, so an empty response never overwrites what is already
        // cached.
        if (StringUtils.isNullOrEmpty(responseJson)) {
            return;
        }
        FileUtils.writeToCacheFile(context, getConversationsCacheFileName(parentHomeOrgId), responseJson);
    }

    public boolean hasConversationsCache(int parentHomeOrgId) {
        // Existence is tested by reading the whole file, not just by checking that it is there, so
        // a file that yields null counts as absent.
        return getConversationsCache(parentHomeOrgId) != null;
    }

    public ContentCache getConversationsCache(int parentHomeOrgId) {
        return getContentCacheById(getConversationsCacheFileName(parentHomeOrgId));
    }

    private String getConversationsCacheFileName(int parentHomeOrgId) {
        // For example, parent home organization 42 gives
        // "ConversationCache/Conversations/Conversations_42".
        return CACHE_ROOT + "/Conversations/Conversations_" + parentHomeOrgId;
    }


    @Background
    public void saveParticipantsCache(int orgId, String json) {
        if (StringUtils.isNullOrEmpty(json)) {
            return;
        }
        FileUtils.writeToCacheFile(context, getParticipantsCacheFileName(orgId), json);
    }

    public boolean hasParticipantsCache(int orgId) {
        // Reads the full participants file to answer, like hasConversationsCache.
        return getParticipantsCache(orgId) != null;
    }

    public ContentCache getParticipantsCache(int orgId) {
        return getContentCacheById(getParticipantsCacheFileName(orgId));
    }

    private String getParticipantsCacheFileName(int orgId) {
        // For example, organization 7 gives "ConversationCache/Participants/Participants_7".
        return CACHE_ROOT + "/Participants/Participants_" + orgId;
    }


    @Background
    public void saveMessagesCache(UUID conversationId, String json) {
        if (StringUtils.isNullOrEmpty(json)) {
            return;
        }
        FileUtils.writeToCacheFile(context, getMessagesCacheFileName(conversationId), json);
    }

    public ContentCache getMessagesCache(UUID conversationId) {
        return getContentCacheById(getMessagesCacheFileName(conversationId));
    }

    private String getMessagesCacheFileName(UUID conversationId) {
        // The UUID's standard 36-character hyphenated text form becomes the file name suffix, one
        // file per conversation.
        return CACHE_ROOT + "/Messages/Messages_" + conversationId;
    }


    @Background
    public void saveAttachmentsCache(UUID conversationId, String json) {
        if (StringUtils.isNullOrEmpty(json)) {
            return;
        }
        FileUtils.writeToCacheFile(context, getAttachmentsCacheFileName(conversationId), json);
    }

    public ContentCache getAttachmentsCache(UUID conversationId) {
        return getContentCacheById(getAttachmentsCacheFileName(conversationId));
    }

    private String getAttachmentsCacheFileName(UUID conversationId) {
        // Attachments are kept in a separate folder from messages, so the two files for the same
        // conversation never collide.
        return CACHE_ROOT + "/Attachments/Attachments_" + conversationId;
    }

    /**
     * Shared by all four read paths; the file's relative path becomes the ContentCache ID.
     */
    private ContentCache getContentCacheById(String contentId) {
        String fileContent = FileUtils.readCacheFile(context, contentId);
        if (fileContent == null) {
            return null;
        }
        return new ContentCache(contentId, fileContent);
    }

}
