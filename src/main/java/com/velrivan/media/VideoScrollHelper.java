package com.velrivan.media;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.VideoView;

public class VideoScrollHelper
{
    /**
     * On every scroll event, playback starts or pauses depending on visibility. Keep the returned
     * instance: only that same object can be removed by detachScrollPlayer.
     */
    public static ViewTreeObserver.OnScrollChangedListener attachScrollPlayer(@NonNull final Activity activity, @NonNull final VideoView videoView)
    {
        ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                if (isViewVisible(activity, videoView))
                {
                    videoView.start();
                }
                else
                {
                    videoView.pause();
                }
            }
        };

        videoView.getViewTreeObserver()
            .addOnScrollChangedListener(scrollListener);

        return scrollListener;
    }

    public static void detachScrollPlayer(@NonNull final VideoView videoView, @NonNull ViewTreeObserver.OnScrollChangedListener listener)
    {
        videoView.getViewTreeObserver()
            .removeOnScrollChangedListener(listener);
    }

    /**
     * A view counts as visible only when it lies wholly within the display's vertical extent. Its
     * top must be strictly above 0, so a view touching the top edge reads as hidden. The display
     * height is heightPixels in either orientation, as the metrics follow the current rotation.
     * For example, with a height of 1920, a rect from 0 to 600 gives false, and one from 10 to
     * 1920 gives true.
     */
    static boolean isViewVisible(@NonNull Activity activity, @NonNull View view)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager()
            .getDefaultDisplay()
            .getMetrics(metrics);

        int displayHeight = metrics.heightPixels;

        Rect rect = new Rect();

        view.getGlobalVisibleRect(rect);

        return (rect.top > 0 && rect.bottom <= displayHeight);
    }

    /**
     * Acts in one direction only: it never pauses.
     */
    public static void playIfVisible(@NonNull Activity activity, @NonNull VideoView videoView)
    {
        if (isViewVisible(activity, videoView))
        {
            videoView.start();
        }
    }

    /**
     * Acts in one direction only: it never starts playback.
     */
    public static void pauseIfHidden(@NonNull Activity activity, @NonNull VideoView videoView)
    {
        if (!isViewVisible(activity, videoView))
        {
            videoView.pause();
        }
    }
}
