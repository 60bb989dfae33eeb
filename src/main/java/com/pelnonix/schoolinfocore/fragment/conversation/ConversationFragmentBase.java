package com.pelnonix.schoolinfocore.fragment.conversation;

import android.content.Context;

import androidx.annotation.NonNull;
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
