package com.velrivan.listener;

import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Hands over a video view with its media controller, and reports a tapped item by its image
 * resource id.
 */
public interface VideoControlListener {
    void attachMediaController(VideoView videoView, MediaController mediaController);
    void onItemClick(int itemIcon);
}
