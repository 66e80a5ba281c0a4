package com.velrivan.media;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.f_2;
import com.bumptech.glide.l;
import com.bumptech.glide.load.b.c_2;
import com.velrivan.R;

/**
 * Static helpers; every non-GIF path ends with the same chain using c_2.ALL, while the GIF paths
 * use c_2.SOURCE and hand the request a target instead.
 */
public class ImageLoader
{
    public static <T> f_2<T> loadImage(@NonNull Activity activity, @NonNull T resource)
    {
        return loadImageWithPlaceholder(activity, resource, R.drawable.placeholder);
    }

    public static <T> f_2<T> loadImageWithPlaceholder(@NonNull Activity activity, @NonNull T resource, @DrawableRes int placeholderResId)
    {
        // Null, a blank or whitespace-only String, and an Integer of 0 or below all load
        // placeholderResId instead. For example "  ", 0 and -1 all fall back. @NonNull is not
        // enforced at runtime, so null can still arrive.
        if (resource == null)
        {
            // The chain here is built on an Integer, not on T, so its result is cast to the
            // caller's type.
            return (f_2<T>) l.a(activity)
                .a(Integer.valueOf(placeholderResId))
                .a(c_2.ALL)
                .g();
        }

        if ((resource instanceof String) && ((String) resource).trim().isEmpty())
        {
            return (f_2<T>) l.a(activity)
                .a(Integer.valueOf(placeholderResId))
                .a(c_2.ALL)
                .g();
        }

        if ((resource instanceof Integer) && ((Integer) resource) <= 0)
        {
            return (f_2<T>) l.a(activity)
                .a(Integer.valueOf(placeholderResId))
                .a(c_2.ALL)
                .g();
        }

        return l.a(activity)
            .a(resource)
            .a(c_2.ALL)
            .g();
    }

    /**
     * Both j and d receive the same id. The builder passed in is changed and returned, not copied.
     */
    public static <T> f_2<T> setPlaceholder(@NonNull f_2<T> requestBuilder,
                                            @NonNull ImageView imageView,
                                            @DrawableRes int placeholderResId)
    {
        requestBuilder.j(placeholderResId).d(placeholderResId);

        return requestBuilder;
    }

    /**
     * The target wraps imageView and repeatCount. It is returned so the caller keeps hold of it.
     */
    public static com.bumptech.glide.g.b.e loadGifResource(
        @NonNull Activity activity,
        int resourceId,
        ImageView imageView,
        int repeatCount)
    {
        com.bumptech.glide.g.b.e target = new com.bumptech.glide.g.b.e(imageView, repeatCount);

        l.a(activity)
            .a(Integer.valueOf(resourceId))
            .a(c_2.SOURCE)
            .b(target);

        return target;
    }

    public static com.bumptech.glide.g.b.e loadGifOrImage(@NonNull Activity activity,
                                               @NonNull String url,
                                               ImageView imageView,
                                               int repeatCount)
    {
        com.bumptech.glide.g.b.e target = null;

        // The suffix match is case-sensitive and exact. ".GIF" or "x.gif?a=1" takes the else
        // branch, where the result stays null.
        if (url.endsWith(".gif"))
        {
            target = new com.bumptech.glide.g.b.e(imageView, repeatCount);

            l.a(activity)
                .a(url)
                .a(c_2.SOURCE)
                .b(target);
        }
        else
        {
            l.a(activity)
                .a(url)
                .a(c_2.ALL)
                .a(imageView);
        }

        return target;
    }

    /**
     * Applies the same placeholder fallback rules as loadImage, then calls d() on the result.
     */
    public static <T> f_2<T> loadImageNoAnimation(@NonNull Activity activity, @NonNull T resource)
    {
        return loadImage(activity, resource).d();
    }

    public static <T> f_2<T> loadImageNoAnimationWithPlaceholder(@NonNull Activity activity, @NonNull T resource, @DrawableRes int placeholderResId)
    {
        return loadImageWithPlaceholder(activity, resource, placeholderResId).d();
    }
}
