/*
 * Hosts the main screen: a navigation drawer, a toolbar and one fragment container whose contents
 * are swapped through tagged back-stack transactions, and it also receives WeChat SDK callbacks.
 * Phone login, registration, password reset and SMS-code requests each build an ApiRequest with a
 * ResultCallback and dispatch it through AppManager's delegate. On a successful login they store
 * the member token in a single Realm CacheEntry, whose presence later counts as being logged in.
 * WeChat login sends an auth request carrying a random state, and onResp checks that state before
 * passing the returned code to the server. Back-stack entry names are shared state: AuthMode names
 * decide which part LoginFragment shows, and replaceFragment compares tags so the same page is not
 * stacked twice.
 */
package com.velrivan.wxapi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.request.ApiRequest;
import com.app.request.ResultCallback;
import com.d.d.AppException;
import com.app.util.VersionComparator;
import com.velrivan.R;
import com.velrivan.adapter.MenuAdapter;
import com.velrivan.adapter.NewsAdapter;
import com.velrivan.model2.CacheEntry;
import com.velrivan.config.AppManager;
import com.velrivan.model.VersionInfo;
import com.velrivan.api.config.AppConfigResponse;
import com.velrivan.member.request.PhoneCodeRequest;
import com.velrivan.member.request.RegisterPhoneRequest;
import com.velrivan.member.request.ResetPasswordRequest;
import com.velrivan.member.request.SignInPhoneRequest;
import com.velrivan.member.request.WeChatEntryRequest;
import com.velrivan.listener.AuthView;
import com.velrivan.listener.SelectionListener;
import com.velrivan.model3.FlaggedRecord;
import com.velrivan.media.VideoScrollHelper;
import com.velrivan.media.RandomDigitGenerator;
import com.velrivan.fragment.AdsFragment;
import com.velrivan.fragment.HomeFragment;
import com.velrivan.fragment.LoadingDialogFragment;
import com.velrivan.fragment.LoginFragment;
import com.velrivan.fragment.NewsDetailFragment;
import com.velrivan.fragment.NewsListFragment;
import com.velrivan.fragment.VideoFragment;
import com.velrivan.fragment.WebFragment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class WXEntryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MenuAdapter.OnItemClickListener, NewsAdapter.OnNewsClickListener, SelectionListener, AuthView, WebFragment.PageTypeListener, IWXAPIEventHandler {
    public static final String TAG = "WXEntryActivity";
    /**
     * Prefix for back-stack tags of drawer-menu web pages; the dance competition page uses this
     * prefix plus 1.
     */
    public static final String MENU_ITEM_TAG_PREFIX = "web_menu_item";
    /**
     * Prefix for tags of pages opened through openPage; the URL is appended, so each URL gets its
     * own tag.
     */
    public static final String NEWS_TAG_PREFIX = "web_news";

    /**
     * Toolbar login button; it is hidden once a CacheEntry exists (a saved member), both after a
     * successful login and on resume.
     */
    @BindView(R.id.toolbar_login)
    View tbLogin;

    /**
     * Holds the force-update dialog so that dismissDialogs can close it when the activity pauses.
     */
    AlertDialog alertDialog;

    /**
     * Drawer menu titles, paired by index with menuIcons in refreshMenu.
     */
    @BindArray(R.array.menu_titles)
    String[] menuTitles;

    @BindString(R.string.url_dance_competition)
    String danceCompetitionUrl;
    private RecyclerView navMenu;
    private ProgressBar navMenuLoading;

    /**
     * Set in onPause and cleared in onResume; refreshMenu does nothing while it is true.
     */
    private boolean isPaused;
    /**
     * Gate for showLoadingDialog: onPause sets it to false and onResume sets it back to true only
     * at its end, so a dialog is created only when the activity is running.
     */
    private boolean showLoading = true;
    /**
     * Created and registered in onCreate; every WeChat call and handleIntent depends on that
     * having run.
     */
    private IWXAPI wxApi;
    /**
     * The state string of the pending WeChat auth request; null when no request is waiting for its
     * response.
     */
    private String authState;

    /**
     * Icon for each menu entry in the same order as menuTitles; the icon resource id also serves
     * as the item key in onItemClick.
     */
    int[] menuIcons = {
            R.drawable.hda_menuhome_icon_home,
            R.drawable.hda_menuhome_icon_dancecompetition,
            R.drawable.hda_menuhome_icon_news,
            R.drawable.hda_menuhome_icon_movie,
            R.drawable.hda_menuhome_icon_38opentv,
            R.drawable.hda_menuhome_icon_charitableactivities,
            R.drawable.hda_menuhome_icon_filmandtelevision,
            R.drawable.hda_menuhome_icon_microfilm,
            R.drawable.hda_menuhome_icon_promotedvideos,
            R.drawable.hda_menuhome_icon_personal,
            R.drawable.hda_menuhome_icon_dancegroup,
            R.drawable.hda_menuhome_icon_matcharea,
            R.drawable.hda_menuhome_icon_idance,
            R.drawable.hda_menuhome_icon_music,
            R.drawable.hda_menuhome_icon_aboutus,
            R.drawable.hda_menuhome_icon_contactus
    };

    /**
     * Keeps the LoginFragment in step with back navigation between auth modes that is not started
     * by onBackPressed.
     */
    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = getCurrentFragment();
            String tag = getCurrentTag();
            String loginTag = AuthMode.LOGIN.name();
            // Acts only when the top entry is named LOGIN, i.e. a REGISTER or RESET_PASSWORD entry
            // was just popped off.
            if (loginTag.equalsIgnoreCase(tag)) {
                if (fragment instanceof LoginFragment) {
                    ((LoginFragment) fragment).showLoginPart();
                    // Removes itself once no fragment tagged LOGIN is found; showMode registers it
                    // again on the next mode switch.
                    if (fm.findFragmentByTag(loginTag) == null) {
                        fm.removeOnBackStackChangedListener(this);
                    }
                }
            }
        }
    };

    /**
     * Clears the whole back stack first, so the new HomeFragment becomes the root again rather
     * than sitting on top of earlier pages.
     */
    private void showHomeFragment() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        HomeFragment fragment = HomeFragment.newInstance();
        String tag = HomeFragment.TAG;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    /**
     * Must run before handleIntent in onCreate and before onWeChatLogin, both of which use wxApi.
     */
    private void initWeChat() {
        String appId = getResources().getString(R.string.weixin_app_id);
        wxApi = WXAPIFactory.createWXAPI(this, appId, false);
        wxApi.registerApp(appId);
    }

    /**
     * Starts WeChat OAuth; the result comes back later through handleIntent and onResp, not
     * through a return value.
     */
    @Override
    public void onWeChatLogin() {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.login_install_weixin, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog may not stay up while WeChat is in front: onPause calls dismissDialogs,
            // which hides it.
            showLoadingDialog();
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // A fresh 8-digit state per request, e.g. "40718253", which onResp compares with the
            // state echoed back by WeChat.
            authState = RandomDigitGenerator.generateDigits(8);
            req.state = authState;
            wxApi.sendReq(req);
        }
    }

    /**
     * Type 0 and 1 open the URL in a WebFragment with the flag false or true, type 2 opens the
     * news list, and any other type is ignored. E.g. URL "news/7" gets the tag "web_newsnews/7".
     */
    @Override
    public void openPage(String url, int type) {
        if (type == 0) {
            String tag = NEWS_TAG_PREFIX + url;
            replaceFragment(WebFragment.newInstance(url, false), tag);
        } else if (type == 1) {
            String tag = NEWS_TAG_PREFIX + url;
            replaceFragment(WebFragment.newInstance(url, true), tag);
        } else if (type == 2) {
            String tag = NEWS_TAG_PREFIX + url;
            replaceFragment(NewsListFragment.newInstance(), tag);
        }
    }

    /**
     * Adds the fragment on top of the back stack under the tag, naming the back-stack entry with
     * the same tag so that getCurrentTag can find it.
     */
    void replaceFragment(Fragment fragment, String tag) {
        // Compares case-insensitively with the top tag, so opening the page already on top (e.g.
        // tapping News twice) adds nothing.
        if (!getCurrentTag().equalsIgnoreCase(tag)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    /* AuthView ****************************************************************************************************************************************************************************************************************************************************************************************/
    @Override
    public void showMode(AuthMode mode) {
        // Commits a transaction with no fragment operation: only a named back-stack entry is
        // added, so the back button can step from one login mode to the previous one while the
        // same LoginFragment stays in the container.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(mode.name())
                .commit();
        // The listener shows the login part again when a pop lands on the LOGIN entry. It is
        // removed first, so each mode switch leaves it registered once.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

    }

    /**
     * Requests an SMS code of verify type 4 for registration; the dialog is hidden by
     * sendVerifyRequest's callback.
     */
    @Override
    public void onRequestRegisterCode(String phone) {
        showLoadingDialog();
        sendVerifyRequest(VERIFY_TYPE_REGISTER, phone, getString(R.string.login_register_wait_for_sms));
    }

    /**
     * Logs in with phone and password; the request's callback handles the response on its own, and
     * this method returns as soon as the request is dispatched.
     */
    @Override
    public void onLogin(String phone, String password) {
        showLoadingDialog();
        SignInPhoneRequest signInRequest = new SignInPhoneRequest(new ResultCallback() {
            @Override
            public void onBitmapResult(int type, Bitmap bitmap, ImageView view) {

            }

            @Override
            public void onStringResult(int type, String html) {

            }

            @Override
            public void onRequestResult(int type, ApiRequest request) {
                SignInPhoneRequest signInResponse = (SignInPhoneRequest) request;
                // Callback type codes: -13 shows the no-network toast, -12 and -2 both show the
                // timeout toast, 0 means a response arrived, and any other type shows the
                // request's message if it has one.
                switch (type) {
                    case -13:
                        Toast.makeText(WXEntryActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                        break;
                    case -12:
                    case -2:
                        Toast.makeText(WXEntryActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        // Status 0 is success; any other status shows the server's message through
                        // showToast, which ignores null or empty text.
                        if (signInResponse.getStatus() == 0) {
                            saveMember(signInResponse.getResponseMemberToken(), signInResponse.getResponseMemberId());
                            Toast.makeText(WXEntryActivity.this, R.string.login_login_success, Toast.LENGTH_SHORT).show();
                            hideKeyboard();
                            tbLogin.setVisibility(View.GONE);
                            // Popping with a null name and INCLUSIVE empties the whole back stack,
                            // leaving the root fragment that was added without a back-stack entry
                            // (HomeFragment from onCreate or showHomeFragment).
                            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            showToast(signInResponse.getMessage());
                        }
                        break;
                    default:
                        showToast(signInResponse.getMessage());
                        break;
                }
                // Reached after every branch, so the dialog shown by onLogin is closed whatever
                // the outcome.
                hideLoadingDialog();
            }
        });
        signInRequest.setPhone(phone);
        signInRequest.setPassword(password);
        // If dispatch throws, no callback will come, so the dialog is hidden here instead.
        try {
            AppManager.getInstance().getDelegate().dispatch(signInRequest);
        } catch (AppException e) {
            e.printStackTrace();
            hideLoadingDialog();
        }
    }

    /**
     * Requests an SMS code of verify type 5 for a password reset.
     */
    @Override
    public void onResetPassword(String phone) {
        showLoadingDialog();
        sendVerifyRequest(VERIFY_TYPE_RESET_PASSWORD, phone, getString(R.string.login_reset_password_wait_for_sms));
    }

    /**
     * Registers an account and, like onLogin, treats status 0 as logged in, saving the returned
     * token and member id.
     */
    @Override
    public void onRegister(String phone, String password, String code) {
        showLoadingDialog();
        RegisterPhoneRequest registerRequest = new RegisterPhoneRequest(new ResultCallback() {
            @Override
            public void onBitmapResult(int type, Bitmap bitmap, ImageView view) {

            }

            @Override
            public void onStringResult(int type, String html) {

            }

            @Override
            public void onRequestResult(int type, ApiRequest request) {
                RegisterPhoneRequest registerResponse = (RegisterPhoneRequest) request;
                switch (type) {
                    case -13:
                        Toast.makeText(WXEntryActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                        break;
                    case -12:
                    case -2:
                        Toast.makeText(WXEntryActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        if (registerResponse.getStatus() == 0) {
                            saveMember(registerResponse.getResponseMemberToken(), registerResponse.getResponseMemberId());
                            Toast.makeText(WXEntryActivity.this, R.string.login_register_success, Toast.LENGTH_SHORT).show();
                            hideKeyboard();
                            tbLogin.setVisibility(View.GONE);
                            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            showToast(registerResponse.getMessage());
                        }
                        break;
                    default:
                        showToast(registerResponse.getMessage());
                        break;
                }
                hideLoadingDialog();
            }
        });
        // The phone code is the SMS value that the user requested through onRequestRegisterCode.
        registerRequest.setPhone(phone);
        registerRequest.setPassword(password);
        registerRequest.setPhoneCode(code);
        try {
            AppManager.getInstance().getDelegate().dispatch(registerRequest);
        } catch (AppException e) {
            e.printStackTrace();
            hideLoadingDialog();
        }
    }

    /**
     * Sets a new password using an SMS code requested through onResetPassword.
     */
    @Override
    public void onChangePassword(String phone, String password, String code) {
        showLoadingDialog();
        ResetPasswordRequest resetRequest = new ResetPasswordRequest(new ResultCallback() {
            @Override
            public void onBitmapResult(int type, Bitmap bitmap, ImageView view) {

            }

            @Override
            public void onStringResult(int type, String html) {

            }

            @Override
            public void onRequestResult(int type, ApiRequest request) {
                ResetPasswordRequest resetResponse = (ResetPasswordRequest) request;
                switch (type) {
                    case -13:
                        Toast.makeText(WXEntryActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                        break;
                    case -12:
                    case -2:
                        Toast.makeText(WXEntryActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        // Unlike login and registration, a successful reset saves no member and
                        // leaves tbLogin visible, so the user still has to log in.
                        if (resetResponse.getStatus() == 0) {
                            Toast.makeText(WXEntryActivity.this, R.string.login_reset_password_success, Toast.LENGTH_SHORT).show();
                            hideKeyboard();
                            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            showToast(resetResponse.getMessage());
                        }
                        break;
                    default:
                        showToast(resetResponse.getMessage());
                        break;
                }
                hideLoadingDialog();
            }
        });
        resetRequest.setPhone(phone);
        resetRequest.setPassword(password);
        resetRequest.setPhoneCode(code);
        try {
            AppManager.getInstance().getDelegate().dispatch(resetRequest);
        } catch (AppException e) {
            e.printStackTrace();
            hideLoadingDialog();
        }
    }

    /**
     * Stores the session as the only CacheEntry: name holds the token and timestamp holds the
     * member id. onResume and onItemSelected treat the existence of this entry as being logged in.
     */
    void saveMember(final String tokenId, final long memberId) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Deleting every entry in the same transaction as the insert leaves exactly one
                // entry, so findFirst elsewhere always reads the latest login.
                realm.delete(CacheEntry.class);
                CacheEntry entry = realm.createObject(CacheEntry.class);
                entry.setName(tokenId);
                entry.setTimestamp(memberId);
            }
        });
        // executeTransaction has finished by this point, so the instance can be closed.
        realm.close();
    }

    /**
     * Verify type values sent with PhoneCodeRequest; 4 asks for a registration code and 5 for a
     * password-reset code.
     */
    static final int VERIFY_TYPE_REGISTER = 4;
    static final int VERIFY_TYPE_RESET_PASSWORD = 5;

    /**
     * Sends a request for an SMS code and shows the caller's message when the server accepts it;
     * it hides the loading dialog that its callers showed first.
     */
    void sendVerifyRequest(int type, String phone, final String message) {
        PhoneCodeRequest phoneRequest = new PhoneCodeRequest(new ResultCallback() {
            @Override
            public void onBitmapResult(int type, Bitmap bitmap, ImageView view) {

            }

            @Override
            public void onStringResult(int type, String html) {

            }

            @Override
            public void onRequestResult(int type, ApiRequest request) {
                PhoneCodeRequest phoneResponse = (PhoneCodeRequest) request;
                switch (type) {
                    case -13:
                        Toast.makeText(WXEntryActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                        break;
                    case -12:
                    case -2:
                        Toast.makeText(WXEntryActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        if (phoneResponse.getStatus() == 0) {
                            Toast.makeText(WXEntryActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            showToast(phoneResponse.getMessage());
                        }
                        break;
                    default:
                        showToast(phoneResponse.getMessage());
                        break;
                }
                hideLoadingDialog();
            }
        });
        phoneRequest.setPhone(phone);
        phoneRequest.setType(type);
        try {
            AppManager.getInstance().getDelegate().dispatch(phoneRequest);
        } catch (AppException e) {
            e.printStackTrace();
            hideLoadingDialog();
        }
    }

    /**
     * Returns the fragment currently in the container, or null when none has been added.
     */
    Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the name of the top back-stack entry, which can differ from the container fragment's
     * tag. E.g. after tbLogin and then showMode(REGISTER), the names are [LOGIN, REGISTER] and
     * this returns "REGISTER" while the container still holds the LoginFragment.
     */
    String getCurrentTag() {
        FragmentManager fm = getSupportFragmentManager();
        // With an empty back stack the tag of the container fragment is used, e.g.
        // HomeFragment.TAG after onCreate; this needs a fragment in the container.
        if (fm.getBackStackEntryCount() == 0) {
            return getCurrentFragment().getTag();
        } else {
            return fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        }
    }

    /**
     * Returns the name of the entry that will be on top after one pop, or null when fewer than two
     * entries exist.
     */
    String getPreviousTag() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() < 2) {
            return null;
        } else {
            return fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();
        }
    }

    void showToast(String message) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(WXEntryActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the system status-bar height in pixels, or 0 when the platform has no such resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the resource is not found, which the check below treats as
        // no status bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Passes the current VideoFragment's video view to VideoScrollHelper.playIfVisible; other
     * fragments and a null view are skipped.
     */
    void releaseVideoFullscreen() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof VideoFragment) {
            VideoView videoView = ((VideoFragment) fragment).getVideoView();
            if (videoView != null) {
                VideoScrollHelper.playIfVisible(this, videoView);
            }
        }
    }

    /**
     * Pauses the video in every added VideoFragment, not only the one in the container.
     */
    void pauseAllVideos() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoFragment) {
                VideoView videoView = ((VideoFragment) fragment).getVideoView();
                if (videoView != null) {
                    videoView.pause();
                }
            }
        }
    }

    void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fixed tag through which hideLoadingDialog finds the dialog that showLoadingDialog added.
     */
    private static final String INDICATOR_DIALOG_TAG = "LoadingDialogFragment";

    public void showLoadingDialog() {
        // Hides an earlier dialog first, so that repeated calls do not leave an old one on screen.
        hideLoadingDialog();
        if (showLoading) {
            LoadingDialogFragment dialog = new LoadingDialogFragment();
            dialog.show(getSupportFragmentManager(), INDICATOR_DIALOG_TAG);
        }
    }

    /**
     * Does nothing when no dialog with INDICATOR_DIALOG_TAG is found.
     */
    public void hideLoadingDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(INDICATOR_DIALOG_TAG);
        if (fragment != null && fragment instanceof LoadingDialogFragment) {
            LoadingDialogFragment dialog = (LoadingDialogFragment) fragment;
            dialog.dismiss();
        }
    }

    /**
     * Closes the force-update dialog and the loading dialog; called from onPause.
     */
    void dismissDialogs() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        hideLoadingDialog();
    }

    /**
     * Fetches the app config and shows a blocking update dialog when the installed version is
     * older than the lowest version the server still supports. Dispatch errors are only logged, so
     * no dialog appears then.
     */
    void checkForceUpdate() {
        AppConfigResponse configResponse = new AppConfigResponse(new ResultCallback() {
            @Override
            public void onBitmapResult(int type, Bitmap bitmap, ImageView view) {

            }

            @Override
            public void onRequestResult(int type, ApiRequest request) {
                AppConfigResponse configResult = (AppConfigResponse) request;
                switch (type) {
                    case 0:
                        if (configResult.getStatus() == 0) {
                            final VersionInfo versionInfo = configResult.getConfig();
                            if (versionInfo != null) {
                                VersionComparator comparator = new VersionComparator();
                                // By the Comparator convention, a negative result means the
                                // installed versionName sorts before the compatible version.
                                int compared = comparator.compare(getAppVersionName(WXEntryActivity.this), versionInfo.getCompatibleVersion());
                                if (compared < 0) {
                                    // The button opens the force-update URL with ACTION_VIEW.
                                    // Because this check runs on every resume, coming back without
                                    // updating shows the dialog again.
                                    showForceUpdateDialog(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String updateUrl = versionInfo.getForceUpdateUrl();
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                                            startActivity(i);
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every response type: it passes the current video to the helper after
                // onResume's delayed task paused all videos, and hides the dialog that was shown
                // on the first resume.
                releaseVideoFullscreen();
                hideLoadingDialog();
            }

            @Override
            public void onStringResult(int type, String html) {

            }
        });
        try {
            AppManager.getInstance().getDelegate().dispatch(configResponse);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the versionName of this package; a NameNotFoundException is rethrown unchecked.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Shows the update dialog, stores it for dismissDialogs and pauses all videos behind it.
     */
    void showForceUpdateDialog(DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder endDialogBuilder = new AlertDialog.Builder(this);
        endDialogBuilder.setMessage(R.string.force_update);
        // Not cancelable, so the back key and outside taps cannot close it; only the positive
        // button can.
        endDialogBuilder.setCancelable(false);
        endDialogBuilder.setPositiveButton(R.string.ok, clickListener);
        alertDialog = endDialogBuilder.show();
        pauseAllVideos();
    }

    /**
     * Closes an open drawer first; otherwise it pops one back-stack entry and sets the
     * LoginFragment to the mode named by the entry that is now on top.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            String loginTag = AuthMode.LOGIN.name();
            String registerTag = AuthMode.REGISTER.name();
            String resetPasswordTag = AuthMode.RESET_PASSWORD.name();

            // Read before popping: the second entry from the top becomes the top after the pop.
            // E.g. names [LOGIN, REGISTER, RESET_PASSWORD]: tag is REGISTER, RESET_PASSWORD is
            // popped, and showRegisterPart(false) runs.
            String tag = getPreviousTag();
            // When nothing can be popped, the default back handling runs, which finishes the
            // activity.
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                super.onBackPressed();
            }
            // Looks up the fragment by its LOGIN tag because the container may hold it under any
            // mode's back-stack entry.
            LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(AuthMode.LOGIN.name());
            if (loginFragment != null) {
                if (registerTag.equalsIgnoreCase(tag)) {
                    loginFragment.showRegisterPart(false);
                } else if (resetPasswordTag.equalsIgnoreCase(tag)) {
                    loginFragment.showResetPasswordPart(false);
                } else if (loginTag.equalsIgnoreCase(tag)) {
                    loginFragment.showLoginPart();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initWeChat();

        // Handles the intent that started the activity, so that a WeChat response that launches it
        // reaches onResp.
        wxApi.handleIntent(getIntent(), this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            boolean drawerOpened;

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpened = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpened = true;
            }

            // STATE_SETTLING while the drawer is closed means it is moving open, so the video
            // controller of the current VideoFragment is hidden first.
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_SETTLING) {
                    if (!drawerOpened) {
                        Fragment fragment = getCurrentFragment();
                        if (fragment instanceof VideoFragment) {
                            ((VideoFragment) fragment).hideController();
                        }
                    }
                    invalidateOptionsMenu();
                }
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.notify_off_14);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navMenu = (RecyclerView) navigationView.findViewById(R.id.nav_menu);
        navMenuLoading = (ProgressBar) navigationView.findViewById(R.id.nav_menu_loading);
        // From Lollipop on, the menu list's top padding is increased by the status-bar height,
        // keeping the existing padding on the other sides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int paddingTop = navMenu.getPaddingTop() + getStatusBarHeight();
            navMenu.setPadding(navMenu.getPaddingLeft(), paddingTop, navMenu.getPaddingRight(), navMenu.getPaddingBottom());
        }

        // Only on a fresh start; after recreation the fragment manager restores the container and
        // back stack itself.
        if (savedInstanceState == null) {
            HomeFragment fragment = HomeFragment.newInstance();
            String tag = HomeFragment.TAG;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
        }

        // toolbar
        findViewById(R.id.toolbar_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Opens the login screen unless an auth mode is already on top of the back stack.
        tbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the top tag with every AuthMode name, so pressing the button while in
                // LOGIN, REGISTER or RESET_PASSWORD does nothing.
                for (AuthMode mode : AuthMode.values()) {
                    if (mode.name().equalsIgnoreCase(getCurrentTag())) {
                        return;
                    }
                }
                // The fragment tag and back-stack name are both LOGIN; onBackPressed and
                // backStackListener depend on this name.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, LoginFragment.newInstance(), AuthMode.LOGIN.name())
                        .addToBackStack(AuthMode.LOGIN.name())
                        .commit();
            }
        });
    }

    /**
     * The settings item is consumed without any action; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the drawer for any selected item and reports it as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Rebuilds the drawer menu from menuTitles and menuIcons; it is skipped while paused.
     */
    public void refreshMenu() {
        if (!isPaused) {
            navMenuLoading.setVisibility(View.GONE);
            navMenu.setVisibility(View.VISIBLE);
            List<FlaggedRecord> records = new ArrayList<>();
            // Reads menuIcons at the same index, so menuTitles may hold at most as many entries as
            // menuIcons (16).
            for (int i = 0; i < menuTitles.length; i++) {
                // The flag is true for the first three entries only (indices 0 to 2: home, dance
                // competition and news), which are the entries onItemClick handles.
                records.add(new FlaggedRecord(menuIcons[i], menuTitles[i], i < 3));
            }
            MenuAdapter menuAdapter = new MenuAdapter(this, this, records);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            navMenu.setLayoutManager(layoutManager);
            navMenu.setAdapter(menuAdapter);
        }
    }

    /**
     * The clicked item's icon resource id selects the page; unhandled icons only close the drawer.
     */
    @Override
    public void onItemClick(int itemIcon) {
        switch (itemIcon) {
            case R.drawable.hda_menuhome_icon_home:
                if (!getCurrentTag().equalsIgnoreCase(HomeFragment.TAG)) {
                    showHomeFragment();
                }
                break;
            // Uses the same tag as the dance competition banner in onItemSelected, so opening it
            // from either place while it is on top adds nothing.
            case R.drawable.hda_menuhome_icon_dancecompetition: {
                String tag = MENU_ITEM_TAG_PREFIX + 1;
                replaceFragment(WebFragment.newInstance(danceCompetitionUrl, false), tag);
            }
            break;
            case R.drawable.hda_menuhome_icon_news:
                replaceFragment(NewsListFragment.newInstance(), NewsListFragment.TAG);
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Opens the detail page for one news item, with a tag unique to its id.
     */
    @Override
    public void onNewsClick(long id) {
        // E.g. id 42 gives NewsDetailFragment.TAG + "_42", so a different article is stacked while
        // the same one is not.
        String tag = NewsDetailFragment.TAG + "_" + id;
        replaceFragment(NewsDetailFragment.newInstance(id), tag);
    }

    /**
     * Handles home-screen banner selections, keyed by banner drawable id; unknown ids are ignored.
     */
    @Override
    public void onItemSelected(int itemIcon) {
        switch (itemIcon) {
            case R.drawable.hda_home_projectposter02:
                String tag = MENU_ITEM_TAG_PREFIX + 1;
                replaceFragment(WebFragment.newInstance(danceCompetitionUrl, false), tag);
                break;
            case R.drawable.hda_home_newsads:
                replaceFragment(NewsListFragment.newInstance(), NewsListFragment.TAG);
                break;
            // Opens the ads page only when a saved member exists; otherwise asks the user to log
            // in first.
            case R.drawable.hda_home_dancecompetitionads:
                Realm realm = Realm.getDefaultInstance();
                CacheEntry entry = realm.where(CacheEntry.class).findFirst();
                realm.close();
                if (entry != null) {
                    replaceFragment(AdsFragment.newInstance(), AdsFragment.TAG);
                } else {
                    Toast.makeText(this, R.string.general_login_in_first, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Called when the activity is already running, e.g. when WeChat returns with a response.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Runs when the activity leaves the foreground, including while WeChat is opened for login.
     */
    @Override
    public void onPause() {
        // Cleared before dismissDialogs so that nothing can show a loading dialog again until
        // onResume sets it back to true at its end.
        showLoading = false;
        super.onPause();
        isPaused = true;
        dismissDialogs();
    }

    /**
     * Refreshes the menu and login button and schedules the version check for every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume showLoading is still true from its initializer, so the dialog
        // appears and checkForceUpdate's callback hides it. After any pause showLoading is false
        // here, so this call only hides an old dialog.
        showLoadingDialog();
        isPaused = false;
        refreshMenu();

        // A saved CacheEntry means a member is logged in, so the toolbar login button is hidden.
        Realm realm = Realm.getDefaultInstance();
        CacheEntry entry = realm.where(CacheEntry.class).findFirst();
        realm.close();
        if (entry != null) {
            tbLogin.setVisibility(View.GONE);
        }
        // After 500 ms, all videos are paused and the config request is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseAllVideos();
                checkForceUpdate();
            }
        }, 500L);
        showLoading = true;
    }

    /* WeChat ****************************************************************************************************************************************************************************************************************************************************************************************/

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq: " + req.toString());
    }

    /**
     * Handles WeChat responses; only SendAuth responses are acted on, and all others are just
     * logged.
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp: " + resp.toString());
        if (resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this, R.string.login_login_weixin_denied, Toast.LENGTH_SHORT).show();
                    break;
                // A user cancel is ignored without a message.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    String expectedState = authState;
                    // Rejects a response whose state differs from the 8-digit value sent in
                    // onWeChatLogin. It also rejects any response when no request is pending, since
                    // authState is null before the first request and after a match.
                    if (expectedState == null || !expectedState.equals(((SendAuth.Resp) resp).state)) {
                        Toast.makeText(this, R.string.login_login_weixin_default, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    authState = null;
                    showLoadingDialog();
                    // Passes the OAuth code to the server; success is handled the same way as a
                    // phone login.
                    WeChatEntryRequest wxRequest = new WeChatEntryRequest(new ResultCallback() {
                        @Override
                        public void onBitmapResult(int type, Bitmap bitmap, ImageView view) {

                        }

                        @Override
                        public void onStringResult(int type, String html) {

                        }

                        @Override
                        public void onRequestResult(int type, ApiRequest request) {
                            WeChatEntryRequest wxResponse = (WeChatEntryRequest) request;
                            switch (type) {
                                case -13:
                                    Toast.makeText(WXEntryActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                                    break;
                                case -12:
                                case -2:
                                    Toast.makeText(WXEntryActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
                                    break;
                                case 0:
                                    if (wxResponse.getStatus() == 0) {
                                        saveMember(wxResponse.getResponseMemberToken(), wxResponse.getResponseMemberId());
                                        Toast.makeText(WXEntryActivity.this, R.string.login_login_success, Toast.LENGTH_SHORT).show();
                                        hideKeyboard();
                                        tbLogin.setVisibility(View.GONE);
                                        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    } else {
                                        showToast(wxResponse.getMessage());
                                    }
                                    break;
                                default:
                                    showToast(wxResponse.getMessage());
                                    break;
                            }
                            hideLoadingDialog();
                        }
                    });
                    // The one-time code that WeChat returned with the matching state.
                    wxRequest.setOauthCode(((SendAuth.Resp) resp).code);
                    try {
                        AppManager.getInstance().getDelegate().dispatch(wxRequest);
                    } catch (AppException e) {
                        e.printStackTrace();
                        hideLoadingDialog();
                    }
                    break;
                default:
                    Toast.makeText(this, R.string.login_login_weixin_default, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
