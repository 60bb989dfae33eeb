/*
 * Base RecyclerView adapter that shows a tree of data nodes as cells, with text filtering,
 * sorting, an empty view and paging. Items come in through refreshItems, are de-duplicated and
 * sorted, and then either replace an empty list or are merged with DiffUtil against the rows
 * currently shown. originalItems holds the full set, and filteredItems holds what is on screen;
 * SiaFilter rebuilds filteredItems from originalItems. A null entry in filteredItems is the
 * load-more footer, which the scroll listener adds and removeLoadingIndicator or loadMoreCompleted
 * takes away. Subclasses supply the node class and the diff callback.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILoadMoreListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.comparator.DataNodeComparator;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.GotContentEvent;
import com.pelnonix.schoolinfocore.event.NoContentEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.local.ContentOnlineResult;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.RecyclerViewLoadingHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public abstract class SiaCellAdapter<T extends DataNode> extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements Filterable
{

    /**
     * the list containing the items
     */
    protected List<T> originalItems = new ArrayList<>();

    /**
     * the list where the items are filtered and sorted
     */
    protected List<T> filteredItems = new ArrayList<>();

    /**
     * the holder of the data adapter (if there is any)
     */
    protected T parentNode;

    /**
     * The lower-cased, trimmed text of the last filter run. When it is not empty, bound cells are
     * put into filter mode.
     */
    protected String currentFilterText;

    private ISiaCellClickListener siaCellClickListener;

    private ISiaCellLongClickListener siaCellLongClickListener;

    protected final SiaFilter filter = new SiaFilter();

    @Bean
    protected ContentManager contentManager;

    @Bean
    protected OrganizationManager organizationManager;

    @RootContext
    protected Context context;

    /**
     * Set during construction through the abstract getParameterClass, so a subclass's version must
     * not depend on its own fields. createEmptyModel uses it to build placeholders.
     */
    private Class<T> clazz = getParameterClass();

    private int totalItemCount;

    private int lastVisibleItemPosition;

    /**
     * The footer appears when the last visible position comes within this many rows of the end.
     */
    private int visibleItemThreshold = 2;

    /**
     * Set while a page request is in flight, so further scrolling does not fire onLoadMore again
     * until loadMoreCompleted or disableLoadMore clears it.
     */
    private boolean loading;

    private boolean disableLoading;

    /**
     * Only a running total for countAllItems; it is reset at the start of every count.
     */
    private int allItemsCount = 0;

    private DataNodeComparator dataNodeComparator = new DataNodeComparator();

    /**
     * View types for getItemViewType: a null row maps to the loading footer and any other row maps
     * to a cell.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_LOADING = 1;

    protected boolean disableSorting;

    private RecyclerView.OnScrollListener loadMoreScrollListener;

    private ILoadMoreListener currentLoadMoreListener;

    public List<T> getOriginalItems()
    {
        return originalItems;
    }

    public List<T> getFilteredItems()
    {
        return filteredItems;
    }

    public T getParentNode()
    {
        return parentNode;
    }

    public void setParentNode(T parentNode)
    {
        this.parentNode = parentNode;
    }

    public void setSiaCellClickListener(ISiaCellClickListener siaCellClickListener)
    {
        this.siaCellClickListener = siaCellClickListener;
    }

    public void setSiaCellLongClickListener(ISiaCellLongClickListener siaCellLongClickListener)
    {
        this.siaCellLongClickListener = siaCellLongClickListener;
    }

    public void setLoading(final boolean loading) {
        this.loading = loading;
    }

    /**
     * instantiates an object of type T and sets its isEmpty to true
     * @return  the instance of DataNode with isEmpty = true
     */
    private T createEmptyModel() {
        try {
            // This needs T to have an accessible no-argument constructor. If reflection fails,
            // null is returned and publishResults keeps the previous rows.
            DataNode emptyModel = clazz.newInstance();
            emptyModel.setEmpty(true);
            return (T) emptyModel;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected String getEmptyMessage() {
        return context.getString(R.string.no_content);
    }

    /**
     * Loads the items
     */
    public void loadItems()
    {
        // When the adapter shows the children of a parent node, those children are used directly
        // and parent lookup is turned off. Otherwise the content manager supplies the whole list
        // for this node class.
        if (parentNode != null)
        {
            refreshItems(parentNode.getChildren(), true, false, false);
        }
        else
        {
            List<T> items = contentManager.getContent(getParameterClass(), true, true);
            refreshItems(items);
        }
    }

    /**
     * called after the items are loaded or updated
     *  @param items    the new list of items
     */
    public void refreshItems(List<T> items) {
        refreshItems(items, true);
    }

    public void refreshItems(List<T> items, boolean showEmptyItemTextWhenEmpty) {
        refreshItems(items, showEmptyItemTextWhenEmpty, true, false);
    }

    /**
     *
     * @param items the new list of items
     * @param showEmptyItemTextWhenEmpty if true then the empty cell message should be displayed
     * @param tryFilterWithParentNode if true then use the parentNode as a filter depending on where this method is called from
     * @param isLoadMoreCompleted if true then the list is scrolled to top after the update
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshItems(List<T> items, boolean showEmptyItemTextWhenEmpty, final boolean tryFilterWithParentNode, final boolean isLoadMoreCompleted)
    {
        // De-duplication happens before the subclass pre-filter, so preFilterItems never sees
        // repeated nodes.
        items = preFilterItems(getDistinctItems(items));

        List<T> oldItems;

        // The parent is looked up again by id in the new items and its children become the list.
        // If the parent is gone, items becomes null and the empty view is shown. oldItems are the
        // rows currently shown, used for the diff.
        if (tryFilterWithParentNode && parentNode != null && items != null)
        {
            oldItems = filteredItems;
            // Example: if the parent has id 7 and the new items contain a node with id 7, that
            // node becomes the parent and its children become the list. If no node has id 7,
            // parentNode becomes null and the empty view is shown.
            parentNode = DataNodeUtils.getDataNodeById(items, parentNode.getNodeId());
            items = parentNode != null ? parentNode.getChildren() : null;
        }
        else
        {
            oldItems = filteredItems;
        }

        // A null or empty list clears both lists and shows the empty view. In every other case the
        // list is sorted before it is shown or diffed.
        if (items == null || items.size() == 0)
        {
            showEmptyView();
        } else if (items.size() > 0)
        {
            showList();
            sortItems(items);

            // An empty originalItems means there is nothing to diff against, so the data is
            // replaced and notifyDataSetChanged is used instead of DiffUtil.
            if (originalItems.size() == 0) {
                itemsAddedToEmptyList(items);
            } else {
                // The diff compares the rows currently on screen with the sorted new items, with
                // move detection turned on. The result is dispatched only after refreshUI has
                // swapped in the new lists.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(SiaCellAdapter.this.getDiffUtilCallback(oldItems, items), true);
                refreshUI(items, diffResult, isLoadMoreCompleted);
            }
        }
    }

    private List<T> getDistinctItems(final List<T> items) {
        if (items == null) {
            return null;
        } else {
            // A LinkedHashSet drops later duplicates by equals and hashCode and keeps the first
            // occurrence in its original order. Example: [A, B, A, C] becomes [A, B, C]. A null
            // list passes through as null.
            return new ArrayList<>(new LinkedHashSet<>(items));
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void itemsAddedToEmptyList(final List<T> items) {
        // Separate copies are made so that later filtering or footer changes to filteredItems do
        // not change originalItems or the caller's list.
        originalItems = new ArrayList<>(items);
        filteredItems = new ArrayList<>(items);

        if (recyclerView != null) {
            // Views in the recycled pool are cleared so that holders bound to the old data are not
            // reused.
            recyclerView.getRecycledViewPool().clear();
        }

        notifyDataSetChanged();
        onContentRefreshed();
        onAdapterReady();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onAdapterReady() {
        if (onAdapterReadyCallback != null) {
            onAdapterReadyCallback.run();
        }
    }

    /**
     * This hook returns the list unchanged. Subclasses can override it to drop items before the
     * parent lookup and sorting.
     */
    protected List<T> preFilterItems(final List<T> items) {
        return items;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showList() {
        // If there is no empty view of its own, the adapter posts an event so the screen that owns
        // the list can switch visibility instead.
        if (emptyView == null) {
            Bus.post(new GotContentEvent());
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showEmptyView() {
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }

        // originalItems gets a new list while filteredItems is emptied in place. Either way,
        // getItemCount returns zero before notifyDataSetChanged.
        originalItems = new ArrayList<>();
        filteredItems.clear();
        notifyDataSetChanged();

        // As in showList, a missing empty view means the message is sent on the bus, using the
        // subclass's empty text.
        if (emptyView == null) {
            Bus.post(new NoContentEvent(getEmptyMessage()));
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        onContentRefreshed();
        onAdapterReady();
    }

    public abstract DiffUtil.Callback getDiffUtilCallback(List<T> oldItems, List<T> newItems);

    protected void refreshUI(List<T> items, final DiffUtil.DiffResult diffResult, boolean scrollToTop) {
        originalItems = new ArrayList<>(items);
        filteredItems = new ArrayList<>(items);

        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }

        // The lists must be swapped before dispatching, because RecyclerView reads getItemCount
        // and binds rows while the updates are applied.
        diffResult.dispatchUpdatesTo(this);
        onContentRefreshed();

        // This is only used when a load-more cycle has finished. The scroll happens after the
        // updates have been dispatched.
        if (scrollToTop && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

        onAdapterReady();
    }

    @Background
    public void checkForNewContent() {
        // Runs on a background thread. New content goes through refreshItems, whose UI-thread
        // annotation moves the list update back to the main thread. Otherwise the
        // refresh-completed and up-to-date events are still posted so listeners can stop waiting.
        ContentOnlineResult contentOnlineResult = contentManager.getContentOnline(getParameterClass());
        if (contentOnlineResult.hasNewContent()) {
            refreshItems(contentOnlineResult.getItems());
        } else {
            onContentRefreshed();
            Bus.post(new ContentUpToDateEvent(this.getParameterClass()));
        }
    }

    protected void onContentRefreshed() {
        Bus.post(new ContentRefreshCompletedEvent(getParameterClass()));
    }

    /**
     * Positions refer to the filtered view, so a node hidden by the current filter returns -1.
     */
    public int getPosition(T item) {
        return filteredItems.indexOf(item);
    }

    public T getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids are not stable when rows move.
        return position;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is stored as a null entry, so this check is what tells the footer apart from
        // a real cell.
        return (filteredItems.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.load_more_footer, parent, false);
            // The footer spinner is tinted with the navigation bar color of the current app theme.
            return new RecyclerViewLoadingHolder(view, organizationManager.getAppTheme().getNavbarColor());
        }

        return new SiaCellViewHolder(SiaCell_.build(context));
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        // Footer holders have nothing to bind. Only cell holders get a model, and each model gets
        // the filter-mode flag that matches the current filter text.
        if (holder instanceof SiaCellViewHolder) {
            T model = filteredItems.get(position);

            model.setFilterMode(!StringUtils.isNullOrEmpty(currentFilterText));

            ((SiaCellViewHolder) holder).bind(model, siaCellClickListener, siaCellLongClickListener);
        }
    }

    @Override
    public void onViewRecycled(@NonNull SiaViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof SiaCellViewHolder) {
            ((SiaCellViewHolder) holder).recycle();
        }
    }

    public void onDestroy() {
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class SiaFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Android runs this on a worker thread. The constraint is lower-cased and trimmed
            // before matching, so the stored text is already normalized for every node's
            // matchesFilter check.
            currentFilterText = constraint.toString().toLowerCase().trim();

            FilterResults filterResults = new FilterResults();
            List<T> items = originalItems;

            if(StringUtils.isNullOrEmpty(currentFilterText))
            {
                // With no filter text, the result is the originalItems list itself, not a copy.
                // publishResults then copies it after removing duplicates.
                filterResults.values = items;
                filterResults.count = items.size();
            }
            else
            {
                List<T> filteredResult = new ArrayList<>();

                applyFilter(filteredResult, items, currentFilterText);

                filterResults.values = filteredResult;
                filterResults.count = filteredResult.size();
            }

            return filterResults;

        }

        /**
         * Walks the tree depth-first. Each matching node is added and then its children are
         * searched as well, whether or not the node itself matched. So a search can show a child
         * without its parent, and can show both when both match.
         */
        private void applyFilter(List<T> placeHolder, List<T> pool, String currentFilter)
        {
            if (pool == null)
            {
                return;
            }

            for (T dataNode : pool)
            {
                if (dataNode.matchesFilter(currentFilter))
                {
                    placeHolder.add(dataNode);
                }

                if (!dataNode.isLeaf())
                {
                    applyFilter(placeHolder, dataNode.getChildren(), currentFilter);
                }
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            if (results.values != null)
            {
                @SuppressWarnings("unchecked")
                ArrayList<?> filteredResult = (ArrayList<?>) results.values;

                List<T> distinctItems = getDistinctItems((List<T>) filteredResult);

                // Animations are turned off so the full rebuild after filtering does not animate
                // every row.
                animationAdapter.setEnableAnimation(false);

                if (recyclerView != null) {
                    recyclerView.getRecycledViewPool().clear();
                    recyclerView.scrollToPosition(0);
                }

                if (distinctItems.size() > 0) {
                    sortItems(distinctItems);
                    filteredItems = new ArrayList<>(distinctItems);
                } else {
                    // An empty result is shown as one placeholder node flagged as empty, not as an
                    // empty list.
                    T emptyModel = createEmptyModel();

                    if (emptyModel != null) {
                        filteredItems = new ArrayList<>(Collections.singletonList(emptyModel));
                    }
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * @return the class of generic type T
     */
    public abstract Class<T> getParameterClass();

    /**
     * @param loadMoreListener the ILoadMoreListener callback to trigger when a new set of items need to be loaded
     */
    public void enableLoadMore(ILoadMoreListener loadMoreListener) {
        // Nothing is set up until the adapter is attached to a RecyclerView and has a listener.
        if (recyclerView == null || loadMoreListener == null) {
            return;
        }

        currentLoadMoreListener = loadMoreListener;

        if (loadMoreScrollListener == null) {
            loadMoreScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (disableLoading || loading) {
                        return;
                    }

                    totalItemCount = layoutManager.getItemCount();

                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;

                        lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    }

                    // Example: with 20 rows, the last visible position 18 and a threshold of 2, 20
                    // <= 20 holds. A null footer is appended, the listener is asked for the next
                    // page, and loading is set.
                    if (totalItemCount <= (lastVisibleItemPosition + visibleItemThreshold)) {
                        filteredItems.add(null);
                        notifyItemInserted(getItemCount() - 1);
                        currentLoadMoreListener.onLoadMore();
                        loading = true;
                    }
                }
            };
        }

        // Removing before adding means that calling this again with a new listener swaps only the
        // callback, and the scroll listener is never registered twice.
        recyclerView.removeOnScrollListener(loadMoreScrollListener);
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    public void disableLoadMore() {
        // disableLoading stays true from here on; enableLoadMore does not reset it.
        disableLoading = true;
        loading = false;

        removeLoadingIndicator();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void removeLoadingIndicator() {
        // The footer is the null entry. With no footer, nothing is notified.
        int index = filteredItems.indexOf(null);

        if (index == -1) {
            return;
        }

        if (filteredItems.get(index) == null) {
            filteredItems.remove(index);
            // The footer is always appended last, so after it is removed getItemCount equals its
            // former position.
            notifyItemRemoved(getItemCount());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadMoreCompleted(List<T> dataNodes) {
        // removeLoadingIndicator must run first so that itemCountBeforeNewItems counts only real
        // rows and the new items are inserted right after them.
        List<T> distinctItems = getDistinctItems(dataNodes);

        removeLoadingIndicator();

        int itemCountBeforeNewItems = getItemCount();

        // originalItems is replaced by a new list, while filteredItems is appended in place. The
        // new page is not sorted or filtered; it goes after the existing rows as delivered.
        List<T> newOriginalItems = new ArrayList<>(originalItems);
        newOriginalItems.addAll(distinctItems);
        originalItems = newOriginalItems;
        filteredItems.addAll(distinctItems);

        notifyItemRangeInserted(itemCountBeforeNewItems, distinctItems.size());
        loading = false;
    }

    /**
     * Counts every node in the original tree, including nested children. Example: two top-level
     * nodes, one of them with three leaf children, gives 5.
     */
    public int countAllItems() {
        allItemsCount = 0;
        countItems(originalItems);
        return allItemsCount;
    }

    private synchronized void countItems(List<T> models) {
        if (models == null) {
            return;
        }

        for (T model : models) {
            allItemsCount++;

            if (!model.isLeaf()) {
                countItems(model.getChildren());
            }
        }
    }

    public Comparator<DataNode> getDataNodeComparator() {
        return dataNodeComparator;
    }

    /**
     * Sorts the given list in place. If the comparator throws, the exception is printed and the
     * list is left in whatever order the sort reached.
     */
    protected void sortItems(List<T> items) {
        if (disableSorting) {
            return;
        }

        try {
            Collections.sort(items, getDataNodeComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
