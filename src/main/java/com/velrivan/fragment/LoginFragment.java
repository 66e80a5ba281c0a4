/*
 * Drives a sign-in screen with three alternative panels (login, register and reset password),
 * shown one at a time in a scroll view alongside a looping video. Each button handler hides the
 * keyboard and validates the phone number, then any password and SMS code, in that order. It
 * either shows a toast for the first failure or hands the values to the host's AuthView. The
 * visible panel's id is saved in onSaveInstanceState and restored in onCreateView. The video
 * starts when the view is built, and between onResume and onPause a scroll listener plays or
 * pauses it as it enters or leaves the screen.
 */
package com.velrivan.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velrivan.R;
import com.velrivan.listener.AuthView;
import com.velrivan.media.VideoScrollHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginFragment extends VideoFragment
{
    /**
     * Bundle key holding the R.id of the visible panel.
     */
    private final String STATE_KEY = "state";
    AuthView listener;
    Activity activity;
    MediaController mediaController;
    /**
     * Created in onResume and removed in onPause; while attached it plays or pauses the video on
     * every scroll.
     */
    ViewTreeObserver.OnScrollChangedListener videoScrollListener;
    /**
     * Hides the media controller on any scroll of svRoot; added in onCreateView and removed in
     * onDestroyView.
     */
    ViewTreeObserver.OnScrollChangedListener controllerScrollListener;
    @BindView(R.id.controller_anchor)
    View controllerView;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.sv_root)
    ScrollView svRoot;
    @BindView(R.id.part_login)
    View vLogin;
    @BindView(R.id.part_register)
    View vRegister;
    @BindView(R.id.part_reset_password)
    View vResetPassword;
    /**
     * The same three panels as the fields above, in this order; onSaveInstanceState walks this
     * list to find the visible one.
     */
    @BindViews({R.id.part_login, R.id.part_register, R.id.part_reset_password})
    List<View> pages;
    @BindView(R.id.et_login_phone_number)
    EditText etLoginPhoneNumber;
    @BindView(R.id.et_login_password)
    EditText etLoginPassword;
    @BindView(R.id.et_register_phone_number)
    EditText etRegisterPhoneNumber;
    @BindView(R.id.et_register_code)
    EditText etRegisterCode;
    @BindView(R.id.et_register_password)
    EditText etRegisterPassword;
    @BindView(R.id.et_reset_password_phone_number)
    EditText etResetPasswordPhoneNumber;
    @BindView(R.id.et_reset_password_code)
    EditText etResetPasswordCode;
    @BindView(R.id.et_reset_password_password)
    EditText etResetPasswordPassword;
    @BindView(R.id.login_weixin)
    ImageView ivWeiXinLogin;

    public LoginFragment()
    {
        super();
    }

    public static LoginFragment newInstance()
    {
        LoginFragment fragment = new LoginFragment();

        return fragment;
    }

    @Override
    public void hideController()
    {
        super.hideController();

        if (mediaController != null)
        {
            mediaController.hide();
        }
    }

    /**
     * Does nothing when no view in the activity has focus, since there is then no window token to
     * hide the soft keyboard from.
     */
    void hideKeyboard(@NonNull Activity activity)
    {
        View currentFocusView = activity.getCurrentFocus();

        if (currentFocusView != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE
            );

            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }
    }

    /**
     * Must run after ButterKnife.bind, because the handlers read bound fields. The text links and
     * buttons are looked up directly on rootView.
     */
    void bindClickListeners(View rootView)
    {
        ivWeiXinLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onWeChatLogin();
            }
        });

        rootView.findViewById(R.id.txt_register)
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Passing true tells the host the mode changed, unlike the silent restore in
                    // onCreateView.
                    showRegisterPart(true);
                }
            });

        rootView.findViewById(R.id.txt_forget_password)
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showResetPasswordPart(true);
                }
            });

        rootView.findViewById(R.id.login_reset_password)
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard(activity);

                    String phoneNumber = etResetPasswordPhoneNumber.getEditableText()
                        .toString();
                    String password = etResetPasswordPassword.getEditableText()
                        .toString();
                    String code = etResetPasswordCode.getEditableText()
                        .toString();

                    // Checks run in the order phone, new password, SMS code, and the first failing
                    // check shows its toast and sends nothing. A whitespace-only password or code
                    // counts as empty, but non-blank values are passed on untrimmed.
                    if (!isValidPhone(phoneNumber))
                    {
                        Toast.makeText(activity, R.string.login_invalid_phone_number, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else if (password.trim()
                                 .isEmpty())
                    {
                        Toast.makeText(activity, R.string.login_register_no_password, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else if (code.trim()
                                 .isEmpty())
                    {
                        Toast.makeText(activity, R.string.login_reset_password_invalid_sms_code, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else
                    {
                        listener.onChangePassword(
                            phoneNumber,
                            password,
                            code
                        );
                    }
                }
            });

        rootView.findViewById(R.id.login_login)
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard(activity);

                    String phoneNumber = etLoginPhoneNumber.getEditableText()
                        .toString();
                    String password = etLoginPassword.getEditableText()
                        .toString();

                    // For example, a valid number with the password "   " shows the no-password
                    // toast, and onLogin is not called.
                    if (!isValidPhone(phoneNumber))
                    {
                        Toast.makeText(activity, R.string.login_invalid_phone_number, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else if (password.trim()
                                 .isEmpty())
                    {
                        Toast.makeText(activity, R.string.login_login_no_password, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else
                    {
                        listener.onLogin(
                            phoneNumber,
                            password
                        );
                    }
                }
            });

        rootView.findViewById(R.id.btn_register_sms_code)
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard(activity);

                    String phoneNumber = etRegisterPhoneNumber.getEditableText()
                        .toString();

                    // Requesting a register code needs only the phone number; the password and
                    // code fields are not read here.
                    if (!isValidPhone(phoneNumber))
                    {
                        Toast.makeText(activity, R.string.login_invalid_phone_number, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else
                    {
                        listener.onRequestRegisterCode(phoneNumber);
                    }
                }
            });

        rootView.findViewById(R.id.btn_reset_password_sms_code)
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard(activity);

                    // Reads the same phone field as the reset-password submit button, so one entry
                    // serves both requesting the code and submitting.
                    String phoneNumber = etResetPasswordPhoneNumber.getEditableText()
                        .toString();

                    if (!isValidPhone(phoneNumber))
                    {
                        Toast.makeText(activity, R.string.login_invalid_phone_number, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else
                    {
                        listener.onResetPassword(phoneNumber);
                    }
                }
            });

        rootView.findViewById(R.id.login_register)
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hideKeyboard(activity);

                    String phoneNumber = etRegisterPhoneNumber.getEditableText()
                        .toString();
                    String password = etRegisterPassword.getEditableText()
                        .toString();
                    String code = etRegisterCode.getEditableText()
                        .toString();

                    // Register uses the same order of checks as reset password, but its own
                    // message for a missing code.
                    if (!isValidPhone(phoneNumber))
                    {
                        Toast.makeText(activity, R.string.login_invalid_phone_number, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else if (password.trim()
                                 .isEmpty())
                    {
                        Toast.makeText(activity, R.string.login_register_no_password, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else if (code.trim()
                                 .isEmpty())
                    {
                        Toast.makeText(activity, R.string.login_register_invalid_sms_code, Toast.LENGTH_SHORT)
                            .show();
                    }
                    else
                    {
                        listener.onRegister(
                            phoneNumber,
                            password,
                            code
                        );
                    }
                }
            });
    }

    /**
     * fireEvent false is used when restoring saved state, so only the panels change and the host
     * is not told again.
     */
    public void showRegisterPart(boolean fireEvent)
    {
        if (fireEvent)
        {
            listener.showMode(AuthView.AuthMode.REGISTER);
        }

        vLogin.setVisibility(View.GONE);
        vRegister.setVisibility(View.VISIBLE);
        vResetPassword.setVisibility(View.GONE);

        // The scroll is posted so it runs after the visibility changes above have been laid out.
        // It scrolls to the video's bottom edge, moving the view past the video.
        svRoot.post(new Runnable()
        {
            @Override
            public void run()
            {
                svRoot.smoothScrollTo(0, videoView.getBottom());
            }
        });

        hideKeyboard(activity);
    }

    /**
     * Matches the whole string: an optional leading 0, then 1, then one character from the bracket
     * class, then exactly nine digits. For example, 13812345678 and 013812345678 pass. 12812345678
     * fails on its second character, and a number with spaces or a + prefix fails. The pattern is
     * compiled on every call.
     */
    boolean isValidPhone(String phone)
    {
        Pattern pattern = Pattern.compile("(^0{0,1}1[3|4|5|6|7|8|9][0-9]{9}$)");
        Matcher matcher = pattern.matcher(phone);

        return matcher.matches();
    }

    @Override
    public VideoView getVideoView()
    {
        return this.videoView;
    }

    /**
     * Mirrors showRegisterPart for the reset-password panel, including the posted scroll and the
     * silent restore when fireEvent is false.
     */
    public void showResetPasswordPart(boolean fireEvent)
    {
        if (fireEvent)
        {
            listener.showMode(AuthView.AuthMode.RESET_PASSWORD);
        }

        vLogin.setVisibility(View.GONE);
        vRegister.setVisibility(View.GONE);
        vResetPassword.setVisibility(View.VISIBLE);

        svRoot.post(new Runnable()
        {
            @Override
            public void run()
            {
                svRoot.smoothScrollTo(0, videoView.getBottom());
            }
        });

        hideKeyboard(activity);
    }

    /**
     * Unlike the other two panel switches, this neither notifies the host nor scrolls.
     */
    public void showLoginPart()
    {
        vLogin.setVisibility(View.VISIBLE);
        vRegister.setVisibility(View.GONE);
        vResetPassword.setVisibility(View.GONE);

        hideKeyboard(activity);
    }

    /**
     * A new MediaController is built from this context on each attach, and onCreateView depends on
     * it existing. A context that is not an Activity fails at the first cast, before the interface
     * check.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        activity = (Activity) context;
        mediaController = new MediaController(context);

        if (!(context instanceof AuthView))
        {
            throw new ClassCastException("Activity hosting LoginFragment must implement AuthView.");
        }

        listener = (AuthView) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // The order is binding, then click listeners, then media setup, because each later step
        // uses fields filled by the binding.
        ButterKnife.bind(this, rootView);
        bindClickListeners(rootView);

        Glide.with(this)
            .load(R.drawable.hda_loginpage_wechaticon)
            .into(ivWeiXinLogin);

        // Any scroll hides the controller, so it is not left showing while the page moves.
        controllerScrollListener = new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                mediaController.hide();
            }
        };

        svRoot.getViewTreeObserver()
            .addOnScrollChangedListener(controllerScrollListener);

        // The controller is anchored to controllerView and drives videoView; videoView in turn
        // shows the controller when touched.
        mediaController.setAnchorView(controllerView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Makes the clip restart from the beginning each time it ends.
                mp.setLooping(true);
            }
        });
        // Returning true marks every playback error as handled, so VideoView shows no error dialog
        // of its own.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                return true;
            }
        });
        // Each time the surface is created or resized, playback is paused if the video is not
        // wholly on screen, so the start call below does not leave a hidden video running.
        videoView.getHolder()
            .addCallback(new SurfaceHolder.Callback()
            {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder)
                {
                    VideoScrollHelper.pauseIfHidden(activity, videoView);
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2)
                {
                    VideoScrollHelper.pauseIfHidden(activity, videoView);
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder)
                {

                }
            });
        videoView.setVideoURI(
            Uri.parse(
                activity.getResources()
                    .getString(R.string.resource_video_app_promo)
            )
        );
        // Starts as soon as the URI is set; the surface callbacks and onResume then adjust
        // playback to match what is on screen.
        videoView.start();

        // If no key was saved, getInt returns 0, which matches neither case. A saved login panel
        // also falls through, leaving the panel visibility as inflated.
        if (savedInstanceState != null)
        {
            int stateResId = savedInstanceState.getInt(STATE_KEY);

            switch (stateResId)
            {
                case R.id.part_register:
                    showRegisterPart(false);
                    break;
                case R.id.part_reset_password:
                    showResetPasswordPart(false);
                    break;
            }
        }

        return rootView;
    }

    /**
     * Removes the listener added in onCreateView, so the discarded scroll view no longer calls
     * into this fragment's controller.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        svRoot.getViewTreeObserver()
            .removeOnScrollChangedListener(controllerScrollListener);
    }

    /**
     * Removes the listener created in onResume before pausing, so no scroll can restart playback
     * while the fragment is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        VideoScrollHelper.detachScrollPlayer(videoView, videoScrollListener);

        if (videoView != null)
        {
            videoView.pause();
        }
    }

    /**
     * A fresh listener is attached on every resume and stored, so onPause removes that same
     * instance. The video then plays at once if it is already wholly visible.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        videoScrollListener = VideoScrollHelper.attachScrollPlayer(activity, videoView);

        VideoScrollHelper.playIfVisible(activity, videoView);
    }

    /**
     * Stores the id of the first visible panel; if none is visible, nothing is stored under the
     * key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        for (View v : pages)
        {
            if (v.getVisibility() == View.VISIBLE)
            {
                outState.putInt(STATE_KEY, v.getId());
                break;
            }
        }
    }
}
