/*
 * Wires the views of a login screen into a LoginFragment's fields and later releases them. The
 * constructor looks up each view by id in the given root view and assigns it to the fragment, and
 * unbind nulls those same fields so the fragment stops referring to the views. unbind may run only
 * once per binding, and the held target doubles as the flag that records whether it has run.
 */
package com.velrivan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrivan.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which reads it to detect a repeated call.
   */
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from source, with the quoted field name in
    // the message, so a layout missing any of these views fails here rather than later in the
    // fragment.
    target.svRoot = Utils.findRequiredViewAsType(source, R.id.sv_root, "field 'svRoot'", ScrollView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.controllerView = Utils.findRequiredView(source, R.id.controller_anchor, "field 'controllerView'");
    target.vLogin = Utils.findRequiredView(source, R.id.part_login, "field 'vLogin'");
    target.vRegister = Utils.findRequiredView(source, R.id.part_register, "field 'vRegister'");
    target.vResetPassword = Utils.findRequiredView(source, R.id.part_reset_password, "field 'vResetPassword'");
    target.ivWeiXinLogin = Utils.findRequiredViewAsType(source, R.id.login_weixin, "field 'ivWeiXinLogin'", ImageView.class);
    target.etLoginPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_login_phone_number, "field 'etLoginPhoneNumber'", EditText.class);
    target.etLoginPassword = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'etLoginPassword'", EditText.class);
    target.etRegisterPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_register_phone_number, "field 'etRegisterPhoneNumber'", EditText.class);
    target.etRegisterPassword = Utils.findRequiredViewAsType(source, R.id.et_register_password, "field 'etRegisterPassword'", EditText.class);
    target.etRegisterCode = Utils.findRequiredViewAsType(source, R.id.et_register_code, "field 'etRegisterCode'", EditText.class);
    target.etResetPasswordPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_reset_password_phone_number, "field 'etResetPasswordPhoneNumber'", EditText.class);
    target.etResetPasswordPassword = Utils.findRequiredViewAsType(source, R.id.et_reset_password_password, "field 'etResetPasswordPassword'", EditText.class);
    target.etResetPasswordCode = Utils.findRequiredViewAsType(source, R.id.et_reset_password_code, "field 'etResetPasswordCode'", EditText.class);
    // pages repeats the three panel lookups of vLogin, vRegister and vResetPassword, so the same
    // views are also reachable by index in login, register, reset order.
    target.pages = Utils.listOf(
        Utils.findRequiredView(source, R.id.part_login, "field 'pages'"),
        Utils.findRequiredView(source, R.id.part_register, "field 'pages'"),
        Utils.findRequiredView(source, R.id.part_reset_password, "field 'pages'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so a later call hits the exception above even though the
    // fields below are already null.
    this.target = null;

    target.svRoot = null;
    target.videoView = null;
    target.controllerView = null;
    target.vLogin = null;
    target.vRegister = null;
    target.vResetPassword = null;
    target.ivWeiXinLogin = null;
    target.etLoginPhoneNumber = null;
    target.etLoginPassword = null;
    target.etRegisterPhoneNumber = null;
    target.etRegisterPassword = null;
    target.etRegisterCode = null;
    target.etResetPasswordPhoneNumber = null;
    target.etResetPasswordPassword = null;
    target.etResetPasswordCode = null;
    // pages is cleared too, so the list does not keep the panels reachable.
    target.pages = null;
  }
}
