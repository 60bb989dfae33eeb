package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.viewholder.UserTypingIndicatorViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * The chat's "is typing" row: one bubble per participant who is typing right now. The list is
 * shown only while someone is typing. An indicator is dropped when the participant stops typing
 * or sends a message, or after a while without news, in case the stop never arrives.
 */
@EBean
public class UserTypingIndicatorAdapter extends RecyclerView.Adapter<UserTypingIndicatorViewHolder> {

    /**
     * How long an indicator stays after the last "started typing" without a stop.
     */
    private static final long TYPING_TIMEOUT_MILLIS = 10000;

    @RootContext
    protected Context context;

    private final List<ConversationParticipantModel> typingParticipants = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The pending timeout of each shown participant, by user id.
     */
    private final SparseArray<Runnable> timeouts = new SparseArray<>();

    private RecyclerView recyclerView;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * A participant already shown keeps their place and gets the full timeout again. Null (a
     * participant the chat does not know) is ignored.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void addIndicator(ConversationParticipantModel participant) {
        if (participant == null) {
            return;
        }

        int userId = participant.getUserId();
        cancelTimeout(userId);

        if (indexOf(userId) == -1) {
            typingParticipants.add(participant);
            notifyItemInserted(typingParticipants.size() - 1);
        }

        Runnable timeout = () -> removeIndicator(userId);
        timeouts.put(userId, timeout);
        handler.postDelayed(timeout, TYPING_TIMEOUT_MILLIS);

        updateVisibility();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void removeIndicator(int userId) {
        cancelTimeout(userId);

        int index = indexOf(userId);
        if (index == -1) {
            return;
        }

        typingParticipants.remove(index);
        notifyItemRemoved(index);

        updateVisibility();
    }

    /**
     * Stops the pending timeouts; the adapter shows nothing afterwards.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        timeouts.clear();
        typingParticipants.clear();
        recyclerView = null;
    }

    private void cancelTimeout(int userId) {
        Runnable timeout = timeouts.get(userId);
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeouts.remove(userId);
        }
    }

    private int indexOf(int userId) {
        for (int i = 0; i < typingParticipants.size(); i++) {
            if (typingParticipants.get(i).getUserId() == userId) {
                return i;
            }
        }
        return -1;
    }

    private void updateVisibility() {
        if (recyclerView != null) {
            recyclerView.setVisibility(typingParticipants.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return typingParticipants.size();
    }

    @NonNull
    @Override
    public UserTypingIndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_typing_indicator, parent, false);
        return new UserTypingIndicatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserTypingIndicatorViewHolder holder, int position) {
        holder.bind(typingParticipants.get(position));
    }
}
