/*
 * Connects a VideoViewHolder to its row layout. The constructor stores the video view and the
 * controller anchor in the holder, and unbind clears both references.
 */
package com.velrivan.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrivan.R;

public class HomeAdapter$VideoViewHolder_ViewBinding implements Unbinder {
    private HomeAdapter.VideoViewHolder target;

    @UiThread
    public HomeAdapter$VideoViewHolder_ViewBinding(HomeAdapter.VideoViewHolder target, View source) {
        this.target = target;

        // The lookup throws, naming the field, if video_view is missing or is not a VideoView.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
        // controller_anchor stays an untyped View because HomeAdapter uses it only as the anchor
        // for its shared MediaController.
        target.controller = Utils.findRequiredView(source, R.id.controller_anchor, "field 'controller'");
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeAdapter.VideoViewHolder target = this.target;
        // target is nulled on the first unbind, so a repeated call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoView = null;
        target.controller = null;
    }
}
