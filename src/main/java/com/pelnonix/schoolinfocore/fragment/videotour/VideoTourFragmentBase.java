package com.pelnonix.schoolinfocore.fragment.videotour;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelnonix.schoolinfocore.activity.VideoTourActivity;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;

/**
 * Base of the video tour screens. Keeps the owning VideoTourActivity and whether the screen is
 * paused; callbacks that arrive while paused leave the views alone.
 */
public class VideoTourFragmentBase extends Fragment {

    protected VideoTourActivity videoTourActivity;

    protected boolean paused;

    /**
     * Where the player finds the node's video: a bundled asset or the streaming address.
     */
    protected String getVideoUri(VideoTourDataNode node) {
        return videoTourActivity.getVideoUri(node);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a VideoTourActivity, since any other context fails this cast.
        videoTourActivity = (VideoTourActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
