/*
 * Connects a PosterViewHolder to its row layout. The constructor looks up the row root, the image
 * and the title by id and stores them in the holder. unbind clears all three, so the holder stops
 * pointing at the views.
 */
package com.velrivan.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrivan.R;

public class HomeAdapter$PosterViewHolder_ViewBinding implements Unbinder {
    private HomeAdapter.PosterViewHolder target;

    @UiThread
    public HomeAdapter$PosterViewHolder_ViewBinding(HomeAdapter.PosterViewHolder target, View source) {
        this.target = target;

        // rootView is taken as a plain View without a type check, because HomeAdapter only
        // attaches a click listener to it.
        target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
        // The view with id text_view must be a TextView, or the typed lookup throws with the field
        // named in the message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeAdapter.PosterViewHolder target = this.target;
        // After the first unbind target is null, so calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.imageView = null;
        target.tvTitle = null;
    }
}
