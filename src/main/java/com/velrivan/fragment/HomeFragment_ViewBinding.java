/*
 * Connects a HomeFragment to its inflated layout. The constructor looks up the required
 * RecyclerView by id, which throws if it is absent, and fills the poster titles and title from
 * resources. unbind may run only once: it clears the target and its recycler view, and a second
 * call throws IllegalStateException.
 */
package com.velrivan.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrivan.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.posterTitles = res.getStringArray(R.array.home_poster_titles);
    target.title = res.getString(R.string.home_title);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
