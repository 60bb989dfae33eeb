/*
 * Drives a RecyclerView list of conversations and switches between the list and an empty view.
 * Pages are appended as the user scrolls, and rows are patched by socket events. refreshItems
 * sorts the incoming data. It then either fills an empty adapter with a full redraw or diffs the
 * data against the bound rows; both paths copy it into originalItems and filteredItems and then
 * run the ready callback. While a page loads, filteredItems holds one extra null entry at its end,
 * shown as a loading footer, and loadMoreCompleted removes it before appending the page.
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
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.ConversationDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILoadMoreListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILongClickListener;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.service.ConversationService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.socket.event.ConversationDeleted;
import com.pelnonix.schoolinfocore.socket.event.ConversationRenamed;
import com.pelnonix.schoolinfocore.socket.event.MessageCreatedInConversation;
import com.pelnonix.schoolinfocore.viewholder.ConversationViewHolder;
import com.pelnonix.schoolinfocore.viewholder.RecyclerViewLoadingHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class ConversationAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements Filterable {

    /**
     * Returned by getItemViewType: a null entry in filteredItems maps to VIEW_TYPE_LOADING, any
     * model to VIEW_TYPE_ITEM.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    /**
     * Loading starts once the last visible row is within this many rows of the end: with 20 rows,
     * reaching position 15 triggers it, since 20 <= 15 + 5.
     */
    private static final int visibleItemThreshold = 5;
    /**
     * originalItems holds only real conversations, while filteredItems holds the same rows in the
     * same order plus the null footer while a page loads; item count and view types come from
     * filteredItems.
     */
    private List<ConversationModel> originalItems = new ArrayList<>();
    private List<ConversationModel> filteredItems = new ArrayList<>();

    private RecyclerView.OnScrollListener loadMoreScrollListener;
    /**
     * Scratch values the scroll listener rewrites on each check.
     */
    private int totalItemCount, lastVisibleItemPosition;
    /**
     * loading is true from the moment a page is requested until loadMoreCompleted or
     * disableLoadMore, and disableLoading keeps the scroll listener from requesting pages at all.
     */
    private boolean loading, disableLoading;

    private IClickListener<ConversationModel> clickListener;
    private ILongClickListener<ConversationModel> longClickListener;

    @RootContext
    protected Context context;

    @Bean
    protected ConversationService conversationService;

    @Bean
    protected OrganizationManager organizationManager;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshItems(List<ConversationModel> items) {
        // Null and empty input both clear the adapter and show the empty view.
        if (items == null || items.size() == 0) {
            showEmptyView();
        } else if (items.size() > 0) {
            showList();
            // Sorting is done in place, so the caller's list is reordered too, before it is
            // copied.
            sortItems(items);

            // With no rows yet there is nothing to diff against, so the whole list is redrawn.
            if (originalItems.size() == 0) {
                itemsAddedToEmptyList(items);
            } else {
                // The diff runs between filteredItems, the rows currently bound, and the new
                // sorted list; ConversationDiffUtilCallback decides which entries match.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ConversationDiffUtilCallback(filteredItems, items));
                refreshUI(items, diffResult);
            }
        }
    }

    private void refreshUI(List<ConversationModel> items, DiffUtil.DiffResult diffResult) {
        // Fresh copies keep later edits to the caller's list out of the adapter, and they are
        // swapped in before dispatching so the RecyclerView reads the new rows as it applies the
        // changes.
        originalItems = new ArrayList<>(items);
        filteredItems = new ArrayList<>(items);
        if (recyclerView != null) {
            // Dropping spare holders means every row comes from a holder bound anew for the new
            // data.
            recyclerView.getRecycledViewPool().clear();
        }

        diffResult.dispatchUpdatesTo(this);
        onAdapterReady();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showEmptyView() {
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        // Clearing both lists also drops a pending footer, so getItemCount becomes 0 before the
        // redraw.
        originalItems.clear();
        filteredItems.clear();
        notifyDataSetChanged();

        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        onAdapterReady();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void itemsAddedToEmptyList(List<ConversationModel> items) {
        originalItems = new ArrayList<>(items);
        filteredItems = new ArrayList<>(items);

        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }

        notifyDataSetChanged();
        onAdapterReady();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onAdapterReady() {
        if (onAdapterReadyCallback != null) {
            onAdapterReadyCallback.run();
        }
    }

    /**
     * Returns without effect when no RecyclerView is attached or no listener is given. The scroll
     * listener is built once, so later calls reuse it together with the listener argument from the
     * first call.
     */
    public void enableLoadMore(final ILoadMoreListener listener) {
        if (recyclerView == null || listener == null) return;

        // Resetting both flags lets paging resume after disableLoadMore.
        disableLoading = false;
        loading = false;

        if (loadMoreScrollListener == null) {
            loadMoreScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (!disableLoading && !loading) {
                        // If the layout manager is not a LinearLayoutManager,
                        // lastVisibleItemPosition keeps its previous value.
                        totalItemCount = layoutManager.getItemCount();

                        if (layoutManager instanceof LinearLayoutManager) {
                            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        }

                        if (totalItemCount <= (lastVisibleItemPosition + visibleItemThreshold)) {
                            // Set at once so that scroll callbacks arriving before the posted task
                            // runs do not request a second page.
                            loading = true;
                            // The footer is added after this callback: a scroll callback can run
                            // inside a layout pass, which drops the layout that the change asks
                            // for, and the list would then miss this and later changes.
                            recyclerView.post(() -> {
                                //triggered onLoadMore event here.
                                filteredItems.add(null); //add null, to identifying the the item as loading item on bindviewholder
                                // The null just added is the last entry, so its position is the
                                // count minus one.
                                notifyItemInserted(getItemCount() - 1);
                                listener.onLoadMore();
                            });
                        }
                    }
                }
            };
        }

        // Removing first keeps repeated calls from registering the same listener twice.
        recyclerView.removeOnScrollListener(loadMoreScrollListener);
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    public void disableLoadMore() {
        // Clearing loading as well lets a later enableLoadMore start fresh; the footer is taken
        // away if present.
        disableLoading = true;
        loading = false;
        removeLoadingIndicator();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void removeLoadingIndicator() {
        // The footer is found by its null entry, and -1 means no page is loading.
        int indexOfNullValue = filteredItems.indexOf(null);
        if (indexOfNullValue == -1) return; //not found

        ConversationModel nullTest = filteredItems.get(indexOfNullValue);

        if (nullTest == null) {
            filteredItems.remove(indexOfNullValue);
            // When the footer was the last entry, the new count equals its old index: with 10 rows
            // plus the footer, the footer sat at 10 and the count is now 10.
            notifyItemRemoved(this.getItemCount());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadMoreCompleted(List<ConversationModel> items) {
        // The footer goes first, so startIndex counts only real rows and the page lands right
        // after them: with 20 rows and a 10-item page, positions 20 to 29 are inserted.
        removeLoadingIndicator();

        int startIndex = this.getItemCount();
        originalItems.addAll(items);
        filteredItems.addAll(items);
        notifyItemRangeInserted(startIndex, items.size());
        // Cleared only after the insert, which lets the scroll listener ask for the next page
        // again.
        loading = false;
    }

    /**
     * Newest lastActivityAt first, and conversations without a date after all dated ones. When
     * both dates are null or equal, titles ascend, with null titles last. Otherwise the pair
     * compares equal, and because Collections.sort is stable they keep their input order.
     */
    private void sortItems(List<ConversationModel> items) {
        Collections.sort(items, (item1, item2) -> {
            if (item1.getLastActivityAt() != null && item2.getLastActivityAt() != null) {
                int dateCompare = item1.getLastActivityAt().compareTo(item2.getLastActivityAt());
                if (dateCompare > 0) return -1;
                if (dateCompare < 0) return 1;
            } else if (item1.getLastActivityAt() != null || item2.getLastActivityAt() != null) {
                // Exactly one date is null here, and the dated item sorts first.
                return item1.getLastActivityAt() == null ? 1 : -1;
            }
            if (item1.getTitle() != null && item2.getTitle() != null) {
                return item1.getTitle().compareTo(item2.getTitle());
            }
            if (item1.getTitle() != null || item2.getTitle() != null) {
                return item1.getTitle() == null ? 1 : -1;
            }
            return 0;
        });
    }

    public void setClickListener(IClickListener<ConversationModel> clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ILongClickListener<ConversationModel> longClickListener) {
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer takes the navbar colour from the app theme held by organizationManager.
        if (viewType == VIEW_TYPE_LOADING) {
            View listItem = LayoutInflater.from(context).inflate(R.layout.load_more_footer, parent, false);
            return new RecyclerViewLoadingHolder(listItem, organizationManager.getAppTheme().getNavbarColor());
        } else {
            View listItem = LayoutInflater.from(context).inflate(R.layout.list_item_conversation, parent, false);
            return new ConversationViewHolder(listItem);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        holder.setDisableAnimation(true);
        // Only conversation holders get data; the loading holder is shown as it is.
        if (holder instanceof ConversationViewHolder) {
            ConversationModel item = originalItems.get(position);
            ((ConversationViewHolder) holder).bind(item, clickListener, longClickListener);
        }
    }

    /**
     * Returns -1 when the conversation is absent; matching uses ConversationModel.equals.
     */
    public int getPosition(ConversationModel conversation) {
        return filteredItems.indexOf(conversation);
    }

    public ConversationModel getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (filteredItems.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            }
        };
    }

    public void scrollToConversation(UUID conversationId) {
        for (ConversationModel model : filteredItems) {
            // The loading footer is a null entry.
            if (model != null && model.getId().equals(conversationId)) {
                try {
                    // indexOf gives the first equal entry; any exception from the scroll is
                    // printed and ignored, and the loop stops at the first match.
                    recyclerView.smoothScrollToPosition(filteredItems.indexOf(model));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Searches only originalItems, so the footer's null never reaches getId; returns null when no
     * row has the id.
     */
    private ConversationModel getConversationById(final UUID conversationId) {
        for (ConversationModel conversation : originalItems) {
            if (conversation.getId().equals(conversationId)) {
                return conversation;
            }
        }
        return null;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onMessageCreated(MessageCreatedInConversation event) {
        ConversationModel conversation = getConversationById(event.getConversationId());
        // Events for conversations outside the loaded pages are ignored.
        if (conversation == null) return;

        conversation.setLastMessage(event.getMessage());
        conversation.setLastActivityAt(event.getMessage().getCreatedAt());
        conversation.setAttended(false);

        // A new message can move the conversation to the top, so the list is resorted and fully
        // redrawn instead of updating one row. filteredItems holds the same rows, plus the loading
        // footer at its end while a page loads, and is resorted to match.
        sortItems(originalItems);
        // The subList view sorts just the real rows in place and leaves a trailing footer where it
        // is.
        sortItems(filteredItems.subList(0, originalItems.size()));
        notifyDataSetChanged();

        // The cache gets the same changed object after the list is redrawn.
        conversationService.updateConversationCache(conversation);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onConversationDeleted(ConversationDeleted event) {
        ConversationModel conversation = getConversationById(event.getConversationId());
        if (conversation == null) return;

        // The row is found here, since getConversationById just took it from originalItems.
        int position = originalItems.indexOf(conversation);
        if (position > -1) {
            originalItems.remove(position);
            // keep the item count in step with the bound list
            filteredItems.remove(conversation);
            notifyDataSetChanged();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onConversationRenamed(ConversationRenamed event) {
        ConversationModel conversation = getConversationById(event.getConversationId());
        if (conversation == null) return;

        int position = originalItems.indexOf(conversation);
        // A position in originalItems also names the same row in filteredItems, as both lists keep
        // one order ahead of the footer.
        if (position > -1) {
            conversation.setTitle(event.getTitle());
            notifyItemChanged(position);
        }
    }
}
