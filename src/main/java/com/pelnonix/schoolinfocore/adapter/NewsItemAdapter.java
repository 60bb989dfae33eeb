/*
 * Shows the news feed as image cells plus an infinite-scroll footer, keeping only unexpired items
 * in subscribed categories. loadItems shows cached news at once when subscriptions are stored and
 * otherwise downloads them first; checkForNewContent fetches online news and hands it to
 * refreshAndScrollTop. initAdapter builds one Glide template that cells and the scroll preloader
 * clone, and the generated NewsItemAdapter_ moves the @UiThread and @Background methods to their
 * threads.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.NewsDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideRequest;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentOnlineResult;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.RecyclerViewLoadingHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import retrofit2.Response;

@EBean
public class NewsItemAdapter extends SiaCellAdapter<NewsDataNode> implements ListPreloader.PreloadModelProvider<NewsDataNode>
{

   @Bean
   protected PreferencesManager preferencesManager;

   @Bean
   protected ApiClient apiClient;

   @Bean
   protected NetworkCheckerService networkCheckerService;

   /**
    * Built in initAdapter and null before it, so initAdapter must run before cells are created or
    * images preloaded; users clone it so their changes never reach the shared template.
    */
   private GlideRequest<Drawable> glideRequest;

   public NewsItemAdapter()
   {
      super();
      disableSorting = true;
   }

   @Override
   public void initAdapter(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, View emptyView, Runnable infiniteScrollCallback)
   {
      // Base setup runs first; the preloader at the end attaches to the inherited recyclerView
      // field, not to the parameter.
      super.initAdapter(recyclerView, layoutManager, emptyView, infiniteScrollCallback);

      if(recyclerView.getItemAnimator() != null)
      {
         // Insert animations last 1000 ms; a RecyclerView can have its animator set to null.
         recyclerView.getItemAnimator().setAddDuration(1000);
      }

      //using a fixed size, Glide will know the exact size to make the final bitmap
      int adapterItemWidth = DisplayUtils.getScreenWidth();

      // A single override size asks Glide for a screen-width square, AUTOMATIC lets Glide choose
      // what to keep on disk per source, and the memory cache stays in use.
      glideRequest = GlideApp.with(context)
              .asDrawable()
              .placeholder(R.drawable.progress_animation)
              .override(adapterItemWidth).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
              .skipMemoryCache(false);

      // To Cache Images before load
      FixedPreloadSizeProvider sizeProvider = new FixedPreloadSizeProvider(adapterItemWidth, adapterItemWidth);
      // The preload size equals the override size so preloaded cache entries match what cells
      // request later; up to 10 items beyond the visible ones are fetched.
      RecyclerViewPreloader<NewsDataNode> preloader = new RecyclerViewPreloader<>(GlideApp.with(context), this, sizeProvider, 10);
      this.recyclerView.addOnScrollListener(preloader);
   }

   @Override
   @NonNull
   public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
   {
      // View type 1 is the infinite scroll loading footer
      if(viewType == 1)
      {
         View footerView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, parent, false);
         return new RecyclerViewLoadingHolder(footerView, organizationManager.getAppTheme().getNavbarColor());
      }
      else
      {
         // Each cell gets its own clone, so its loads cannot alter the shared template.
         return new SiaCellViewHolder(SiaCell_.build(context), glideRequest.clone());
      }
   }

   // Refresh first page items after refresh from cache
   @UiThread(propagation = UiThread.Propagation.REUSE)
   public void refreshFirstPage(List<NewsDataNode> items)
   {
      if(items == null)
      {
         return;
      }

      List<NewsDataNode> filteredItems = filterItems(items);

      //Generate dummy content if nothing left
      if(filteredItems.size() == 0)
      {
         // When filtering leaves nothing, one placeholder node with id 0, the organization logo
         // and the no-news strings is shown, so the feed never appears blank.
         NewsDataNode newsDataNode = new NewsDataNode();
         newsDataNode.setCategoriesStr("");
         newsDataNode.setImageId(organizationManager.getAppSettings().getImages().getLogo());
         newsDataNode.setNodeId(0);
         newsDataNode.setTitle(context.getString(R.string.No_News_Items));
         newsDataNode.setCreatedBy("");
         newsDataNode.setCreatedAtStr("");
         newsDataNode.setCategoriesStr("");
         newsDataNode.setBodyHtml(context.getString(R.string.News_Check_Back_Later));
         newsDataNode.setStrippedBody(context.getString(R.string.News_Check_Back_Later));

         filteredItems.add(newsDataNode);
      }

      // Passes true for canShowEmptyMessage, filterWithParentNode and scrollToTop, exactly like
      // refreshAndScrollTop.
      refreshItems(filteredItems, true, true, true);
   }


   // Refresh items after refresh from API
   @UiThread(propagation = UiThread.Propagation.REUSE)
   public void refreshAndScrollTop(List<NewsDataNode> items)
   {
      // Same steps as refreshFirstPage: null is ignored, items are filtered and an empty result
      // becomes the placeholder.
      if(items == null)
      {
         return;
      }

      List<NewsDataNode> filteredItems = filterItems(items);

      //Generate dummy content if nothing left
      if(filteredItems.size() == 0)
      {
         NewsDataNode newsDataNode = new NewsDataNode();
         newsDataNode.setCategoriesStr("");
         newsDataNode.setImageId(organizationManager.getAppSettings().getImages().getLogo());
         newsDataNode.setNodeId(0);
         newsDataNode.setTitle(context.getString(R.string.No_News_Items));
         newsDataNode.setCreatedBy("");
         newsDataNode.setCreatedAtStr("");
         newsDataNode.setCategoriesStr("");
         newsDataNode.setBodyHtml(context.getString(R.string.News_Check_Back_Later));
         newsDataNode.setStrippedBody(context.getString(R.string.News_Check_Back_Later));

         filteredItems.add(newsDataNode);
      }

      refreshItems(filteredItems, true, true, true);
   }


   @Override
   public void loadItems()
   {
      List<Integer> subscribedCategories = preferencesManager.getEnabledNewsfeedCategories(organizationManager.getCurrentOrgId());

      // Subscribed categories known, just refresh
      if (subscribedCategories != null && subscribedCategories.size() > 0)
      {
         refreshFirstPage(contentManager.getNews(true));
      }
      else
      {
         // Null or empty subscriptions start a download whose finally block loads cached news
         // whether or not it succeeds, so both branches end in refreshFirstPage; an organization
         // whose stored list is empty downloads again on each call.
         downloadLatestAlertSettings();
      }
   }

   @Override
   @Background
   public void checkForNewContent()
   {
      ContentOnlineResult<NewsDataNode> onlineResult = contentManager.getNewsOnline();

      if(onlineResult.getItems() != null)
      {
         refreshAndScrollTop(onlineResult.getItems());
      }
      else
      {
         // With no items from the server there is nothing to redisplay, so only the
         // refresh-finished hook runs.
         onContentRefreshed();
      }

      //Tell everybody that we are up to date
      if(!onlineResult.hasNewContent())
      {
         // Posted whenever the server reports no new content, whether or not items were
         // redisplayed above.
         Bus.post(new ContentUpToDateEvent(getParameterClass()));
      }
   }

   @Background
   protected void downloadLatestAlertSettings()
   {
      // A failed request or a null body throws inside the try and is only printed, leaving the
      // stored subscriptions as they were.
      try
      {
         //get latest subscriptions
         Response<MyAlerts> response = apiClient.instance().getMyAlerts(organizationManager.getCurrentOrgId()).execute();

         //put into local setting
         preferencesManager.setEnabledNewsfeedCategories(organizationManager.getCurrentOrgId(), response.body().getSubscribedCategoryIds());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         // Runs after success and failure alike; from this background thread refreshFirstPage is
         // posted to the main thread by the generated subclass.
         refreshFirstPage(contentManager.getNews(true));
      }
   }

   private List<NewsDataNode> filterItems(List<NewsDataNode> items)
   {
      List<NewsDataNode> filteredItems = new ArrayList<>();

      // A non-null but empty subscription list keeps only uncategorized, unexpired items.
      List<Integer> subscribedCategories = preferencesManager.getEnabledNewsfeedCategories(organizationManager.getCurrentOrgId());

      //No filtering if not set
      if(subscribedCategories == null)
      {
         // Returns the input list itself, not a copy, so when no subscriptions are stored and the
         // input is empty, callers add the placeholder to the list they passed in.
         return items;
      }

      //Filter out expired and items that have not been subscribed to
      for (NewsDataNode newsItem : items)
      {
         //Don't add newsitems that have expired
         if (newsItem.getVisibleUntil() != null && newsItem.getVisibleUntil().isBeforeNow())
         {
            // Reached only when visibleUntil is set and already past; items without it never
            // expire.
            continue;
         }

         //Don't add newsitems that doesn't hold the right category to enable the other
         if(newsItem.getCategoryIds() == null || newsItem.getCategoryIds().size() == 0)
         {
            // Uncategorized items are always kept once they pass the expiry check.
            filteredItems.add(newsItem);
         }
         else
         {
            // Despite its name, union becomes the intersection of subscribed and item categories:
            // subscribed {1, 4} with item {4, 7} leaves {4} and the item is kept, while item {2}
            // leaves an empty set and it is dropped.
            Set<Integer> union = new HashSet<>(subscribedCategories);

            union.retainAll(newsItem.getCategoryIds());

            //Elements on sets are unique
            if (union.size() > 0)
            {
               filteredItems.add(newsItem);
            }
         }
      }
      return filteredItems;
   }

   public NewsDataNode getNewsItemById(int id)
   {
      // Linear search of the inherited originalItems; returns the first node with the id or null,
      // and since the placeholder has id 0, asking for 0 may return it.
      for(NewsDataNode dataNode : originalItems)
      {
         if(dataNode.getNodeId() == id)
         {
            return dataNode;
         }
      }
      return null;
   }

   @Override
   public DataNodeDiffUtilCallback getDiffUtilCallback(List<NewsDataNode> oldList, List<NewsDataNode> newList)
   {
      return new NewsDiffUtilCallback(oldList, newList);
   }

   @Override
   public Class<NewsDataNode> getParameterClass()
   {
      return NewsDataNode.class;
   }

   @NonNull
   @Override
   public List<NewsDataNode> getPreloadItems(int position)
   {
      // Only data cells (view type 0) carry images to preload
      if (getItemViewType(position) != 0)
      {
         return Collections.emptyList();
      }
      NewsDataNode node = getItem(position);
      if (StringUtils.isNullOrEmpty(node.getNewsfeedImageUrl()))
      {
         return Collections.emptyList();
      }

      return Collections.singletonList(node);
   }

   @Nullable
   @Override
   public RequestBuilder<?> getPreloadRequestBuilder(@NonNull NewsDataNode data)
   {
      if (StringUtils.isNullOrEmpty(data.getNewsfeedImageUrl()))
      {
         return null;
      }

      // Cloning the same template as the cells gives identical size and cache settings, so the
      // preloaded image is what a cell later finds in cache.
      return glideRequest.clone().load(new GlideUrl(data.getNewsfeedImageUrl()));
   }
}
