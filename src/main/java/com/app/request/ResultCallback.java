package com.app.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The result callback after the request is sent out.
 */
public interface ResultCallback {
    /**
     * Result from an call to the web services
     * @param resultCode the result code of the operation, a value of 0
     *                   is good indicator of success, other values will indicate error during the transaction.
     * @param request the request that the result is obtained from
     */
    void onRequestResult(int resultCode, ApiRequest request);

    /**
     * A callback which will be called once the image has been received and parsed
     * @param resultCode the result code of the operation, a value of 0
     *                   is good indicator of success, other values will indicate error during the transaction.
     * @param result the bitmap result of the image being fetched, this will only be applicable to the
     *               {@link com.app.request.RequestDispatcher#loadImage(android.content.Context, String, ResultCallback, ImageView)}
     * @param target the imageview passed along with the request
     */
    void onBitmapResult(int resultCode, Bitmap result, ImageView target);


    /**
     * A callback which will be called once the string response has been received
     * @param resultCode the result code of the operation, a value of 0
     *                   is good indicator of success, other values will indicate error during the transaction.
     * @param result the string response of the fetch string operation
     *
     * @see com.app.request.RequestDispatcher#fetchString(String, ResultCallback)
     */
    void onStringResult(int resultCode, String result);
}
