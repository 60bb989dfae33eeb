/*
 * Keeps its own copy of a list of ISiaCellModel items and shows each item in a new SiaCell, in
 * list order. Binding passes the model and whichever click and long-click listeners are stored at
 * that moment to SiaCellViewHolder. Recycling lets the holder release its cell once the view has
 * been recycled.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Plain list of models shown as SiaCells, in the order they are given. Each model binds itself to
 * its cell.
 */
@EBean
public class GenericAdapter<T extends ISiaCellModel> extends SiaRecyclerViewAdapterBase<SiaViewHolder> {

    /**
     * Injected by the annotation framework; each SiaCell is built from it, so it has to be set
     * before the first row is created.
     */
    @RootContext
    protected Context context;

    /**
     * Never null after setItems; subclasses may read it directly.
     */
    protected List<T> items = new ArrayList<>();

    private ISiaCellClickListener siaCellClickListener;

    private ISiaCellLongClickListener siaCellLongClickListener;

    /**
     * The list is copied, and null clears the adapter. On the main thread the list is redrawn at
     * once; a caller on another thread notifies the adapter from the main thread itself.
     */
    public void setItems(List<T> items) {
        // Because the list is copied, later changes to the caller's list don't show until setItems
        // is called again.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Uses List.get, so a position outside 0 to getItemCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    public void setSiaCellClickListener(ISiaCellClickListener siaCellClickListener) {
        this.siaCellClickListener = siaCellClickListener;
    }

    public void setSiaCellLongClickListener(ISiaCellLongClickListener siaCellLongClickListener) {
        this.siaCellLongClickListener = siaCellLongClickListener;
    }

    @Override
    public int getItemCount() {
        // The null check only matters if a subclass assigns null directly, because setItems never
        // stores null.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is the same kind of cell.
        return new SiaCellViewHolder(SiaCell_.build(context));
    }

    @Override
    public void onBindViewHolder(@NonNull SiaViewHolder holder, int position) {
        // Holders of any other SiaViewHolder type are left unbound.
        if (holder instanceof SiaCellViewHolder) {
            ((SiaCellViewHolder) holder).bind(items.get(position), siaCellClickListener, siaCellLongClickListener);
        }
    }

    @Override
    public void onViewRecycled(@NonNull SiaViewHolder holder) {
        // The base recycling runs first, and then the cell holder releases its own bindings.
        super.onViewRecycled(holder);

        if (holder instanceof SiaCellViewHolder) {
            ((SiaCellViewHolder) holder).recycle();
        }
    }
}
