/*
 * Seeds local caches once from bundled assets. First the Glide disk cache is warmed with every
 * file under `preloaded-images`, and their names are recorded. Then each file under
 * `preloaded-content` is processed. Names containing "districtsetupmodel" are handed to
 * `DistrictService`. Any other file is read as a map from organization id to content and stored in
 * `ContentRepository` under the cache type named by the file. The completion flag is set in
 * `finally`, so the seeding runs at most once even if it fails partway through.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataTree;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.serialization.DataTreeWrapper;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.EnumUtils;
import com.pelnonix.schoolinfocore.util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class PreloadedContentService {
    private static final String PRELOADED_CONTENT = "preloaded-content";
    private static final String PRELOADED_IMAGES = "preloaded-images";

    @RootContext
    protected Context context;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected ContentRepository contentRepository;

    @Bean
    protected DistrictService districtService;

    private AssetManager assetManager = null;
    private Gson gson;

    /**
     * After a first attempt, even a failed one, every later call returns here without work.
     */
    public void loadContent() {
        if (preferencesManager.isPreloadCompleted()) {
            return;
        }

        // `assetManager` and `gson` are set only here, and the helper methods below depend on
        // both, so those helpers work only within a `loadContent` run.
        assetManager = context.getAssets();
        if (assetManager == null) {
            return;
        }

        gson = GsonProvider.getGson();

        try {
            loadImages();

            final String[] contentAssetList = getAssetDirectoryFileList(PRELOADED_CONTENT);
            for (final String fileName : contentAssetList) {
                // Lower-casing makes the match case-insensitive, so "DistrictSetupModel.json" goes
                // to the district branch.
                if (fileName.toLowerCase().contains("districtsetupmodel")) {
                    processDistrictSetupModel(fileName);
                } else {
                    processContent(fileName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            preferencesManager.setPreloadCompleted(true);
        }
    }

    public static Uri getPreloadedImageAssetUri(final String filename) {
        return Uri.parse("file:///android_asset/preloaded-images/" + filename);
    }

    private void loadImages() {
        final HashSet<String> preloadedImageIds = new HashSet<>();

        final String[] imageAssetList = getAssetDirectoryFileList(PRELOADED_IMAGES);
        for (final String fileName : imageAssetList) {
            final Uri imageUri = getPreloadedImageAssetUri(fileName);

            // Loads each image into Glide's disk cache while skipping the memory cache, so bundled
            // images are available offline without filling memory.
            GlideApp.with(context.getApplicationContext())
                    .load(imageUri)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .preload();

            // The name is recorded right after the load is requested, without waiting for it to
            // finish.
            preloadedImageIds.add(fileName);
        }

        preferencesManager.savePreloadedImageIds(preloadedImageIds);
    }

    private void processDistrictSetupModel(final String fileName) {
        final BufferedReader districtContentReader = getAssetReader(PRELOADED_CONTENT + "/" + fileName);
        if (districtContentReader == null) {
            return;
        }

        try {
            final DistrictSetupModel districtSetupModel = gson.fromJson(districtContentReader, DistrictSetupModel.class);
            // A file that parses but has no district model is skipped without saving.
            if (districtSetupModel == null || districtSetupModel.getDistrictModel() == null) {
                return;
            }

            districtService.saveDistrictSetupModelCache(districtSetupModel);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            FileUtils.closeQuietly(districtContentReader);
        }
    }

    private void processContent(final String fileName) {
        final BufferedReader contentReader = getAssetReader(PRELOADED_CONTENT + "/" + fileName);
        if (contentReader == null) {
            return;
        }

        final Map contentMap;
        try {
            contentMap = gson.fromJson(contentReader, Map.class);
        } finally {
            FileUtils.closeQuietly(contentReader);
        }
        if (contentMap == null) {
            return;
        }

        // Keys are organization ids, values are the cached content for that organization
        for (final Map.Entry contentEntry : (Set<Map.Entry>) contentMap.entrySet()) {
            try {
                // JSON object keys arrive as strings. A key that is not numeric throws here and is
                // caught below, so only that entry is skipped.
                final int orgId = Integer.parseInt((String) contentEntry.getKey());
                final ContentCacheType cacheType = getContentCacheTypeFromFileName(fileName);

                // A cache type that cannot be resolved skips the entry. An existing cache for that
                // organization is never overwritten by bundled data.
                if (cacheType == null || contentRepository.hasContentCache(cacheType, orgId)) {
                    continue;
                }

                // The parsed value is serialized back to JSON, because the repository stores the
                // content as a string.
                final String contentJson = gson.toJson(contentEntry.getValue());
                if (!hasContent(contentJson, cacheType)) {
                    continue;
                }

                contentRepository.saveOrUpdateContentCache(cacheType, orgId, contentJson);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * `APP_SETTINGS` content always counts as present. Any other type is parsed as a `DataTree` of
     * the node class mapped from its cache type, and counts only when it has at least one item.
     */
    private <T extends DataNode> boolean hasContent(final String contentJson, final ContentCacheType cacheType) {
        if (cacheType == ContentCacheType.APP_SETTINGS) {
            return true;
        }

        final Class clazz = ContentManager.mapDataNodeClassFromContentCacheType(cacheType);
        final DataTree cacheDataTree = (DataTree) gson.fromJson(contentJson, new DataTreeWrapper(clazz));
        return cacheDataTree != null && cacheDataTree.getItems() != null && cacheDataTree.getItems().size() > 0;
    }

    /**
     * Drops ".json" from the file name and matches the rest against `ContentCacheType`; the caller
     * treats a null result as an unknown type.
     */
    private ContentCacheType getContentCacheTypeFromFileName(final String fileName) {
        return EnumUtils.getEnumFromString(ContentCacheType.class, fileName.replace(".json", ""));
    }

    /**
     * Returns null when the asset cannot be opened, and callers then skip that file.
     */
    private BufferedReader getAssetReader(final String path) {
        try {
            final InputStream in = assetManager.open(path);
            return new BufferedReader(new InputStreamReader(in, "UTF-8"));
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty array when listing fails, so the calling loops do nothing.
     */
    private String[] getAssetDirectoryFileList(final String directory) {
        String[] fileList = new String[0];
        try {
            fileList = assetManager.list(directory);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return fileList;
    }
}
