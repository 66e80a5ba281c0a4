/*
 * Binds a WXEntryActivity to its views and resources. The constructor sets the toolbar view and
 * reads the menu titles and the dance-competition URL from the source view's resources. unbind
 * clears the view reference, and it can do so only once.
 */
package com.velrivan.wxapi;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrivan.R;

/**
 * Fills tbLogin from the view, and menuTitles and danceCompetitionUrl from resources.
 */
public class WXEntryActivity_ViewBinding implements Unbinder {
  private WXEntryActivity target;

  @UiThread
  public WXEntryActivity_ViewBinding(WXEntryActivity target, View source) {
    this.target = target;

    target.tbLogin = Utils.findRequiredView(source, R.id.toolbar_login, "field 'tbLogin'");
    Context context = source.getContext();
    Resources res = context.getResources();
    target.menuTitles = res.getStringArray(R.array.menu_titles);
    target.danceCompetitionUrl = res.getString(R.string.url_dance_competition);
  }

  @Override
  @CallSuper
  public void unbind() {
    WXEntryActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view is cleared, and the resource values stay on the activity.
    target.tbLogin = null;
  }
}
