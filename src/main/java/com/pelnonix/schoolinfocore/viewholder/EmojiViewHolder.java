/*
 * Shows one emoji in a picker grid and, when tapped, posts an EmojiSelectedEvent carrying that
 * emoji on the app Bus instead of calling a listener.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.EmojiSelectedEvent;
import com.pelnonix.schoolinfocore.service.Bus;

public class EmojiViewHolder extends RecyclerView.ViewHolder {

    private TextView emojiView;

    public EmojiViewHolder(@NonNull final View itemView) {
        super(itemView);
        emojiView = (TextView)itemView.findViewById(R.id.emojiView);
    }

    public void bind(final String emoji){
        emojiView.setText(emoji);
        // The listener is replaced on every bind, so it always posts the emoji currently shown.
        itemView.setOnClickListener(v -> Bus.<EmojiSelectedEvent>post(new EmojiSelectedEvent(emoji)));
    }
}
