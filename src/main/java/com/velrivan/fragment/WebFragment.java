/*
 * Shows a web page in a WebView, optionally under a looping video sized to 16:9 of the screen
 * width. newInstance stores the URL and the video flag in the arguments, onCreate reads them back,
 * and onCreateView picks the layout, starts the video when asked and loads the page. Links
 * carrying a page_type query parameter may be intercepted and passed to the host's openPage
 * instead of loading in place, depending on the type and the video flag.
 */
package com.velrivan.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velrivan.R;

/**
 * A {@link VideoFragment} that shows a web page, optionally with a looping video on top.
 * Use the {@link #newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebFragment extends VideoFragment {
    private static final String TAG = "WebViewFragment";

    private WebView webView;
    private VideoView videoView;
    private MediaController mediaController;

    /**
     * Set in onAttach when the host activity implements the interface; link interception calls it.
     */
    private PageTypeListener pageTypeListener;
    /**
     * use this factory method to
     * create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WebFragment.
     */
    public static WebFragment newInstance(String url, boolean withVideoOnTop) {
        // Values go into the arguments bundle so they are available again when the fragment is
        // recreated from saved state.
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_WEB_URL, url);
        args.putBoolean(KEY_WITH_VIDEO_ON_TOP, withVideoOnTop);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String KEY_WEB_URL = "key_web_url";
    private static final String KEY_WITH_VIDEO_ON_TOP = "key_with_video_on_top";

    private Activity activity;
    private String url;
    private boolean withVideoOnTop;
    public WebFragment() {
        // Required empty public constructor
    }

    @Override
    public void hideController() {
        super.hideController();
        // mediaController is created only when the video layout was inflated, so the plain web
        // layout skips this.
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    /**
     * Reloads the stored URL into the view created by onCreateView, so it needs to run after that.
     */
    public void loadUrl() {
        webView.loadUrl(url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity instanceof PageTypeListener) {
            pageTypeListener = (PageTypeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(KEY_WEB_URL);
            withVideoOnTop = getArguments().getBoolean(KEY_WITH_VIDEO_ON_TOP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        if (withVideoOnTop) {
            rootView = inflater.inflate(R.layout.fragment_webview_with_video, container, false);

            // Set videoLayout 16:9
            View videoLayout = rootView.findViewById(R.id.video_layout);
            videoView = (VideoView)rootView.findViewById(R.id.video_view);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;

            ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
            // Multiplying before dividing keeps integer precision: a 1080-pixel wide screen gives
            // 9 * 1080 / 16 = 607.
            videoLayoutParams.height = 9 * screenWidth / 16;
            videoLayout.setLayoutParams(videoLayoutParams);

            mediaController = new MediaController(activity);
            // The controller is positioned by the anchor view and controls playback of videoView.
            mediaController.setAnchorView(rootView.findViewById(R.id.controllerAnchor));
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set once the player is prepared, so the video repeats for as long
                    // as it plays.
                    mp.setLooping(true);
                }
            });
            String path = getResources().getString(R.string.resource_video_38);
            videoView.setVideoURI(Uri.parse(path));
            videoView.start();
        } else {
            rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        }

        webView = (WebView)rootView.findViewById(R.id.webview);
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Mixed content mode exists only from Lollipop on; compatibility mode lets a secure page
        // load some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {

            private boolean handleUri(final Uri uri) {
                Log.i(TAG, "Uri =" + uri);
                // Links without page_type load normally because handleUri returns false.
                String pageType = uri.getQueryParameter("page_type");
                if (pageType != null) {
                    String pageUrl = uri.toString();
                    // Type 0 is taken over only in the video variant, type 1 only in the plain
                    // one, type 2 in both; for example a link ending in ?page_type=1 clicked in a
                    // plain fragment goes to openPage(url, 1), while in the video fragment it
                    // loads in place.
                    switch (pageType) {
                        case "0":
                            if (withVideoOnTop) {
                                pageTypeListener.openPage(pageUrl, 0);
                                return true;
                            }
                            break;
                        case "1":
                            if (!withVideoOnTop) {
                                pageTypeListener.openPage(pageUrl, 1);
                                return true;
                            }
                            break;
                        case "2":
                            pageTypeListener.openPage(pageUrl, 2);
                            return true;
                        default:
                            break;
                    }
                }
                // false lets the caller fall through to the default WebViewClient decision.
                return false;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                // Newer WebView versions call this request-based overload and older ones the
                // string overload below; both route through handleUri, and true stops the WebView
                // from loading the link itself.
                final Uri uri = request.getUrl();
                return handleUri(uri) || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                final Uri uri = Uri.parse(url);
                return handleUri(uri) || super.shouldOverrideUrlLoading(view, url);
            }
        });

        return rootView;
    }

    /**
     * Implemented by the host activity to open an intercepted link; pageType is 0, 1 or 2 as
     * chosen in handleUri.
     */
    public interface PageTypeListener {
        void openPage(String url, int pageType );
    }
}
