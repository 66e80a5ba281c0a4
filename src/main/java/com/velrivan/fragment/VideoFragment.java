/*
 * Base fragment with no-op video hooks: getVideoView returns null, hideController does nothing.
 */
package com.velrivan.fragment;

import android.support.v4.app.Fragment;
import android.widget.VideoView;

public class VideoFragment extends Fragment {
    public VideoView getVideoView() {
        return null;
    };

    public void hideController() {

    }

}
