package com.velrivan.listener;

import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Hands over a video view with its media controller, and reports state changes as plain ints.
 */
public interface VideoControlListener {
    void attachMediaController(VideoView videoView, MediaController mediaController);
    void onStateChanged(int state);
}
