/*
 * Connects an ImageViewHolder to its row layout. The constructor finds the image view by id and
 * stores it in the holder. unbind drops that reference again.
 */
package com.velrivan.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrivan.R;

public class HomeAdapter$ImageViewHolder_ViewBinding implements Unbinder {
    private HomeAdapter.ImageViewHolder target;

    @UiThread
    public HomeAdapter$ImageViewHolder_ViewBinding(HomeAdapter.ImageViewHolder target, View source) {
        this.target = target;

        // If the row has no image_view of type ImageView, this throws, and the message names the
        // field.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeAdapter.ImageViewHolder target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of quietly doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
    }
}
