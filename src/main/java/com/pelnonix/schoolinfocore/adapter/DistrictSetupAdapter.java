/*
 * Builds a sticky-header list of organizations grouped by class. loadOrganizations runs in the
 * background: it records the forcePrimarySiteSelection flag and turns the district's organizations
 * into a flat list of header and item rows. updateList then swaps that list in on the UI thread.
 * Each row reports its own view type, which picks the holder class in onCreateViewHolder.
 * getSelectedOrganizations reads selection state back from the item rows, and getAdapterData
 * exposes the same rows to the sticky-header handler.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.comparator.PortalAppModelComparator;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupHeader;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupItem;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupListItem;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.viewholder.DistrictSetupGroupHeaderViewHolder;
import com.pelnonix.schoolinfocore.viewholder.DistrictSetupItemViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class DistrictSetupAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements StickyHeaderHandler {
    @RootContext
    protected Context context;

    /**
     * onCreateViewHolder treats any view type other than VIEW_TYPE_ITEM as a header.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    /**
     * Written in loadOrganizations on the background thread and passed to every item holder when
     * it is bound.
     */
    private boolean forcePrimarySiteSelection;

    /**
     * Must be set before the first header row is created, because header holders take their navbar
     * colors from it.
     */
    private AppTheme appTheme;

    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    /**
     * Replaced only through updateList on the UI thread; binding, counting, selection and the
     * sticky-header data all read this one list.
     */
    private final List<DistrictSetupListItem> items = new ArrayList<>();

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateList(List<DistrictSetupListItem> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Background
    public void loadOrganizations(DistrictSetupModel districtSetupModel) {
        this.forcePrimarySiteSelection = districtSetupModel.isForcePrimarySiteSelection();

        // The grouping and sorting run off the UI thread; only the final swap is sent back to it.
        updateList(groupOrganizations(districtSetupModel.getDistrictModel().getOrganizations()));
    }

    private List<DistrictSetupListItem> groupOrganizations(List<PortalAppModel> portalApps) {
        List<DistrictSetupListItem> result = new ArrayList<>();

        Map<String, List<PortalAppModel>> organizationMap = new HashMap<>();

        for(PortalAppModel pam: portalApps){
            // Apps are bucketed by class name; a null name is a valid HashMap key, so apps without
            // a class form a group of their own.
            if (organizationMap.containsKey(pam.getOrganizationClassName())) {
                organizationMap.get(pam.getOrganizationClassName()).add(pam);
            } else {
                List<PortalAppModel> apps = new ArrayList<>();
                apps.add(pam);

                organizationMap.put(pam.getOrganizationClassName(), apps);
            }
        }

        List<Map.Entry<String, List<PortalAppModel>>> groups = new LinkedList<>(organizationMap.entrySet());

        Collections.sort(groups, (o1, o2) -> {

            // Groups are ordered by the sort rank of their first app, then by class name, with
            // null treated as empty. Example: ranks 2 and 1 put the rank-1 group first, and two
            // rank-1 groups named "High" and "Elementary" come out Elementary, then High. A
            // group's rank comes from whichever of its apps came first in the input.
            int sort = Integer.compare(o1.getValue().get(0).getOrganizationClassSortRank(), o2.getValue().get(0).getOrganizationClassSortRank());

            if (sort != 0) {
                return sort;
            }

            String className1 = o1.getValue().get(0).getOrganizationClassName();
            String className2 = o2.getValue().get(0).getOrganizationClassName();

            return (className1 == null ? "" : className1).compareTo((className2 == null ? "" : className2));
        });

        for (Map.Entry<String, List<PortalAppModel>> item : groups) {
            String className = item.getKey();

            // Groups with a null or empty class name get no header, so their items follow the
            // previous group's items directly.
            if (!StringUtils.isNullOrEmpty(className)) {
                result.add(new DistrictSetupGroupHeader(className));
            }

            // Sorts each group's model list in place before the item rows are emitted in that
            // order.
            Collections.sort(item.getValue(), new PortalAppModelComparator());

            for (PortalAppModel model : item.getValue()) {
                result.add(new DistrictSetupGroupItem(model));
            }
        }

        return result;
    }

    /**
     * Header rows are skipped, and the result keeps the displayed order of the selected models.
     */
    public List<PortalAppModel> getSelectedOrganizations() {
        List<PortalAppModel> selectedOrgs = new ArrayList<>();

        for (DistrictSetupListItem item : this.items) {
            if (item instanceof DistrictSetupGroupItem) {
                DistrictSetupGroupItem dsgi = (DistrictSetupGroupItem)item;

                if (dsgi.getModel().isSelected()) {
                    selectedOrgs.add(dsgi.getModel());
                }
            }
        }

        return selectedOrgs;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must be VIEW_TYPE_HEADER or VIEW_TYPE_ITEM for onCreateViewHolder to choose
        // the matching holder.
        return this.items.get(position).getViewType();
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.district_organization, parent, false);
            return new DistrictSetupItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.district_organization_group_header, parent, false);
            return new DistrictSetupGroupHeaderViewHolder(view, appTheme.getNavbarColor(), appTheme.getNavbarTextColor());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        holder.setDisableAnimation(true);

        DistrictSetupListItem item = this.items.get(position);

        // The cast of item relies on the row at this position having the type that created the
        // holder, which holds while getItemViewType and the row classes agree.
        if (holder instanceof DistrictSetupItemViewHolder) {
            ((DistrictSetupItemViewHolder) holder).bind(((DistrictSetupGroupItem) item).getModel(), forcePrimarySiteSelection);
        } else if (holder instanceof DistrictSetupGroupHeaderViewHolder) {
            ((DistrictSetupGroupHeaderViewHolder)holder).bind((DistrictSetupGroupHeader)item);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public List<?> getAdapterData() {
        // Returns the live list rather than a copy, so it changes whenever updateList runs.
        return items;
    }
}
