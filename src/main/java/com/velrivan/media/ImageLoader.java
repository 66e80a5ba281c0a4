/*
 * Wraps Glide image requests made on behalf of an activity. loadImage and its variants return an
 * unfinished drawable request that cross-fades, with a placeholder drawable swapped in when the
 * resource is null, a blank string or a non-positive integer. The NoAnimation variants turn
 * animation off on that same request. The GIF helpers instead start loading at once into a target
 * whose animation repeat count is capped.
 */
package com.velrivan.media;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.velrivan.R;

/**
 * Static helpers; every non-GIF path ends with the same chain using DiskCacheStrategy.ALL, while the GIF
 * paths use DiskCacheStrategy.SOURCE and hand the request a target instead.
 */
public class ImageLoader
{
    /**
     * Uses R.drawable.placeholder as the fallback drawable.
     */
    public static <T> DrawableRequestBuilder<T> loadImage(@NonNull Activity activity, @NonNull T resource)
    {
        return loadImageWithPlaceholder(activity, resource, R.drawable.placeholder);
    }

    /**
     * Example: "  " and 0 both load placeholderResId instead of the resource, while "a.png" or a
     * positive resource id load as given. Only String and Integer get the blank checks; any other
     * type goes straight to Glide. The fallback builders are built for an Integer and cast to the
     * caller's type without a check.
     */
    public static <T> DrawableRequestBuilder<T> loadImageWithPlaceholder(@NonNull Activity activity, @NonNull T resource, @DrawableRes int placeholderResId)
    {
        if (resource == null)
        {
            return (DrawableRequestBuilder<T>) Glide.with(activity)
                .load(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade();
        }

        if ((resource instanceof String) && ((String) resource).trim().isEmpty())
        {
            return (DrawableRequestBuilder<T>) Glide.with(activity)
                .load(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade();
        }

        if ((resource instanceof Integer) && ((Integer) resource) <= 0)
        {
            return (DrawableRequestBuilder<T>) Glide.with(activity)
                .load(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade();
        }

        return Glide.with(activity)
            .load(resource)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .crossFade();
    }

    /**
     * Both placeholder and error receive the same id. The builder passed in is changed and returned, not copied.
     */
    public static <T> DrawableRequestBuilder<T> setPlaceholder(@NonNull DrawableRequestBuilder<T> requestBuilder,
                                            @NonNull ImageView imageView,
                                            @DrawableRes int placeholderResId)
    {
        requestBuilder.placeholder(placeholderResId).error(placeholderResId);

        return requestBuilder;
    }

    /**
     * The request starts at once. The returned target is the one Glide draws into, and repeatCount
     * caps how many times its animation plays.
     */
    public static GlideDrawableImageViewTarget loadGifResource(
        @NonNull Activity activity,
        int resourceId,
        ImageView imageView,
        int repeatCount)
    {
        GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(imageView, repeatCount);

        Glide.with(activity)
            .load(resourceId)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(target);

        return target;
    }

    /**
     * Chooses by a case-sensitive ".gif" suffix. "a.gif" loads through a capped-repeat target that
     * is returned, while "a.GIF" or "a.png" load straight into imageView and the method returns
     * null.
     */
    public static GlideDrawableImageViewTarget loadGifOrImage(@NonNull Activity activity,
                                               @NonNull String url,
                                               ImageView imageView,
                                               int repeatCount)
    {
        GlideDrawableImageViewTarget target = null;

        if (url.endsWith(".gif"))
        {
            target = new GlideDrawableImageViewTarget(imageView, repeatCount);

            Glide.with(activity)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
        }
        else
        {
            Glide.with(activity)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        }

        return target;
    }

    /**
     * Applies the same placeholder fallback rules as loadImage, then calls dontAnimate() on the result.
     */
    public static <T> DrawableRequestBuilder<T> loadImageNoAnimation(@NonNull Activity activity, @NonNull T resource)
    {
        return loadImage(activity, resource).dontAnimate();
    }

    public static <T> DrawableRequestBuilder<T> loadImageNoAnimationWithPlaceholder(@NonNull Activity activity, @NonNull T resource, @DrawableRes int placeholderResId)
    {
        return loadImageWithPlaceholder(activity, resource, placeholderResId).dontAnimate();
    }
}
