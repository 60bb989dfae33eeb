/*
 * A RecyclerView adapter that shows one item_emoji row per string. loadEmojis replaces the whole
 * list on the UI thread and redraws, and onBindViewHolder hands each string to an EmojiViewHolder.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.viewholder.EmojiViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {
    private final List<String> emojis = new ArrayList<>();

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void loadEmojis(List<String> emojis) {
        // A null list is ignored and the current emojis stay; an empty list clears them.
        if (emojis == null) {
            return;
        }

        this.emojis.clear();
        // The contents are copied, so later changes to the caller's list have no effect until
        // loadEmojis is called again.
        this.emojis.addAll(emojis);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
        holder.bind(this.emojis.get(position));
    }

    @Override
    public int getItemCount() {
        return this.emojis.size();
    }
}
