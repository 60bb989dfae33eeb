/*
 * Supplies the tabs of an alerts pager: tab 0 is always the personal alerts fragment, and tab 1,
 * the contact alerts fragment, exists only while showContactsTab is true.
 */
package com.pelnonix.schoolinfocore.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelnonix.schoolinfocore.fragment.MyAlertsFragment_;
import com.pelnonix.schoolinfocore.fragment.MyContactAlertsFragment_;

public class MyAlertsTabFragmentAdapter extends FragmentPagerAdapter
{
   public void setShowContactsTab(boolean showTab)
   {
      this.showContactsTab = showTab;
   }

   private boolean showContactsTab;

   public MyAlertsTabFragmentAdapter(FragmentManager fragmentManager)
   {
      super(fragmentManager);
   }

   @Override
   public int getCount()
   {
      return showContactsTab ? 2 : 1;
   }

   @Override
   public Fragment getItem(int index)
   {
      // A new fragment is built on every call; any index other than 0 or 1 returns null.
      switch (index)
      {
         case 0:
            return MyAlertsFragment_.builder().build();
         case 1:
            return MyContactAlertsFragment_.builder().build();
      }
      return null;
   }
}
