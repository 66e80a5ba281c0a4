/*
 * Connects a TextViewHolder to its row layout. The constructor stores the text_view TextView in
 * the holder, and unbind clears it.
 */
package com.velrivan.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrivan.R;

public class HomeAdapter$TextViewHolder_ViewBinding implements Unbinder {
    private HomeAdapter.TextViewHolder target;

    @UiThread
    public HomeAdapter$TextViewHolder_ViewBinding(HomeAdapter.TextViewHolder target, View source) {
        this.target = target;

        // Any layout inflated for a TextViewHolder must contain a TextView with id text_view, or
        // this lookup throws.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeAdapter.TextViewHolder target = this.target;
        // Guards against a double unbind, since target is nulled only on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
    }
}
