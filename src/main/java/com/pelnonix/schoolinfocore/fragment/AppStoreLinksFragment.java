/*
 * Shows one level of a tree of app-store links as a list that can be filtered, and opens the entry
 * the user picks. At injection the adapter gets the parent node. Once the views exist it gets a
 * click handler and loads its items. Tapping a branch pushes another copy of this screen for that
 * node, and tapping a leaf goes through openApp. Resuming and destroying both mark the
 * app-store-link content as seen for the current organization.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.AppStoreLinkAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class AppStoreLinksFragment extends OfflineFragmentBase {

    /**
     * Node whose children this screen lists. It must be set before onCreate, because the adapter
     * reads it only in the after-inject step; null leaves the adapter's parent node unchanged.
     */
    private AppStoreLinkDataNode parentAppNode;
    /**
     * Toolbar title applied on every resume; null or empty keeps whatever title the toolbar
     * already shows.
     */
    private String fragmentTitle = null;

    @Bean
    protected AppStoreLinkAdapter appStoreLinkAdapter;

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public void setParentAppNode(AppStoreLinkDataNode parentAppNode) {
        this.parentAppNode = parentAppNode;
    }

    @AfterInject
    protected void afterInjectAppStoreLinksFragment() {
        if (parentAppNode != null) {
            appStoreLinkAdapter.setParentNode(parentAppNode);
        }
    }

    @AfterViews
    protected void afterViewsAppStoreLinksFragment() {
        // Empty nodes ignore taps. Branch nodes open a nested screen titled with the node name and
        // added to the back stack; leaf nodes are opened as an app or a link.
        appStoreLinkAdapter.setSiaCellClickListener((dataModel, view) -> {
            AppStoreLinkDataNode node = (AppStoreLinkDataNode) dataModel;
            if (node.isEmpty()) {
                return;
            }
            if (!node.isLeaf()) {
                AppStoreLinksFragment appStoreLinksFragment = AppStoreLinksFragment_.builder().build();
                appStoreLinksFragment.setParentAppNode(node);
                appStoreLinksFragment.setFragmentTitle(node.getName());
                mainActivity.openFragment(appStoreLinksFragment, true);
            } else {
                openApp(mainActivity, node, true);
            }
        });

        // The filter is turned on through the callback handed to the adapter, not directly here.
        appStoreLinkAdapter.initAdapter(recyclerView, () -> enableFilter(appStoreLinkAdapter));

        appStoreLinkAdapter.loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!StringUtils.isNullOrEmpty(fragmentTitle)) {
            setToolBarTitle(fragmentTitle);
        }
        // onDestroy repeats this same call, so leaving the screen also records the content as
        // seen.
        this.contentTrackerService.contentSeen(this.organizationManager.getCurrentOrgId(), ContentCacheType.APP_STORE_LINKS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (appStoreLinkAdapter != null) {
            appStoreLinkAdapter.onDestroy();
        }

        this.contentTrackerService.contentSeen(this.organizationManager.getCurrentOrgId(), ContentCacheType.APP_STORE_LINKS);

    }

    /**
     * Tries the Android store URL first, then the node's other URL as a web page, and shows an
     * error toast when neither can be used.
     */
    public static void openApp(MainActivity activity, AppStoreLinkDataNode node, boolean addToBackStack) {
        boolean opened = false;
        if(!StringUtils.isNullOrEmpty(node.getAndroidUrl())) {
            // The package id is the value of the first query parameter of the store URL
            String[] packageParts = node.getAndroidUrl().split("=");
            // A URL with no '=' gives one part, so no app is started. Example: text ending in
            // details?id=a.b&hl=en splits into three parts; part 1 is a.b&hl, and cutting it at
            // '&' leaves a.b.
            if (packageParts.length > 1) {
                startApp(activity, packageParts[1].split("&")[0]);
                opened = true;
            }
        }

        // The web page is titled with the node name, or the generic Website string when the name
        // is empty.
        if(!opened && !StringUtils.isNullOrEmpty(node.getOtherUrl())){
            String nodeName = node.getName();
            String title = StringUtils.isNullOrEmpty(nodeName) ? activity.getString(R.string.Website) : nodeName;
            WebFragment.openUrl(activity, title, node.getOtherUrl(), addToBackStack);
        } else if (!opened){
            Toaster_.getInstance_(activity).showToast(R.string.oops_something_went_wrong);
        }
    }

    private static void startApp(Activity activity, String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // No launch intent means the package has no launchable activity here, so the store listing
        // for that package is opened through the store app instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage("com.android.vending");
        }
        // Starts the launched app or store page in its own task rather than stacking it on this
        // app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
