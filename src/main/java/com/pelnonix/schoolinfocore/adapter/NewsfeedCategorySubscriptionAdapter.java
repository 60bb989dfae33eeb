/*
 * Lists an organization's news feed categories with their subscription state for a ListView.
 * setMyAlerts stores the alerts object and inserts a fixed general-news entry at the top, always
 * subscribed and disabled; getView reuses or builds a row view, binds the category to it, and
 * hands the row the listener that is told of subscription changes.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class NewsfeedCategorySubscriptionAdapter extends BaseAdapter
{
   /**
    * Id of the inserted general-news entry; hasGeneralNewsCategory looks for it so repeated
    * setMyAlerts calls on the same object add it only once.
    */
   private static final int GeneralNewsId = -1;

   @RootContext
   protected Context context;

   protected MyAlerts myAlerts;
   protected NewsfeedCategorySubscriptionChangedListener subscriptionChangedListener;

   public MyAlerts getMyAlerts()
   {
      return myAlerts;
   }

   /**
    * Set MyAlerts including all news feed categories
    */
   public void setMyAlerts(MyAlerts myAlerts)
   {
      // null is ignored and the previous alerts stay shown.
      if (myAlerts == null)
      {
         return;
      }

      //We need to add our own category on top
      if (myAlerts.getOrganizationCategories() != null
              && !hasGeneralNewsCategory(myAlerts))
      {
         NewsfeedCategorySubscription generalNews = new NewsfeedCategorySubscription();
         generalNews.setId(GeneralNewsId);
         generalNews.setDisabled(true);
         generalNews.setSubscribed(true);
         generalNews.setName(context.getString(R.string.general_news));

         // The list inside the caller's object is changed in place, so getMyAlerts later returns
         // it with the id -1 entry included.
         myAlerts.getOrganizationCategories().add(0, generalNews);
      }

      this.myAlerts = myAlerts;
      notifyDataSetChanged();
   }

   private boolean hasGeneralNewsCategory(MyAlerts myAlerts)
   {
      if(myAlerts == null || myAlerts.getOrganizationCategories() == null)
      {
         return false;
      }

      for (NewsfeedCategorySubscription subscription : myAlerts.getOrganizationCategories())
      {
         if (subscription.getId() == GeneralNewsId)
         {
            return true;
         }
      }
      return false;
   }

   public void setSubscriptionChangedListener(NewsfeedCategorySubscriptionChangedListener changedListener)
   {
      this.subscriptionChangedListener = changedListener;
   }

   @Override
   public int getCount()
   {
      if (myAlerts != null && myAlerts.getOrganizationCategories() != null)
      {
         return myAlerts.getOrganizationCategories().size();
      }
      return 0;
   }

   @Override
   public NewsfeedCategorySubscription getItem(int position)
   {
      // Only valid for positions below getCount, which is 0 until alerts with a category list are
      // set.
      return myAlerts.getOrganizationCategories().get(position);
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      NewsfeedCategoryListItem rootView;
      if (convertView != null)
      {
         // The cast relies on every recycled view coming from this adapter, which has a single row
         // type.
         rootView = (NewsfeedCategoryListItem) convertView;
      }
      else
      {
         rootView = NewsfeedCategoryListItem_.build(context);
      }

      rootView.bind(getItem(position), subscriptionChangedListener);
      return rootView;
   }

   public interface NewsfeedCategorySubscriptionChangedListener
   {
      void subscriptionChanged(int categoryId, boolean subscribed);
   }

}
