package com.pelnonix.schoolinfocore.fragment.conversation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnonix.schoolinfocore.activity.MainActivity;

/**
 * Base of the chat screens. Keeps the owning MainActivity and whether the screen is paused;
 * network callbacks that arrive while paused leave the views alone. While a chat screen is showing,
 * MainActivity knows a conversation is running (so the drawer does not open the list again and a
 * returning network binds the socket again) and its socket service is bound.
 */
public class ConversationFragmentBase extends Fragment {

    protected MainActivity mainActivity;

    protected boolean paused;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, since any other context fails this cast.
        mainActivity = (MainActivity) context;
    }

    /**
     * A new view is not paused: onResume waits for the enter animation, and what the screen's own
     * loads bring before then belongs on that view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paused = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        mainActivity.setConversationRunning(true);
        // Does nothing when the socket service is already connected.
        mainActivity.bindSocketService();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        mainActivity.setConversationRunning(false);
    }
}
