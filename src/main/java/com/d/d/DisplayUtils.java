/*
 * Keeps process-wide screen metrics that init fills from an Activity's display. It converts dp
 * values with the device density times an extra factor, which changes only for large and
 * extra-large screens at 160 or 240 dpi. Until init succeeds, the defaults of 320 dpi, density
 * 2.0, normal layout and scale 1.0 apply, and the screen size is null.
 */
package com.d.d;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtils {
	private static final String TAG = "DisplayUtils";
	
	private static Point screenSize = null;
	private static int mScreenLayoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
	private static int mDensityDpi = 320;
	private static float mDensity = 2.0f;
	private static float mSelfDefineScale = 1.0f;
	
	public static int getScreenLayoutSize() {
		return mScreenLayoutSize;
	}
	
	public static int dpToPx(int dp) {
		// Adds 0.5 before the int cast, which truncates toward zero: with density 1.5 and scale
		// 1.3333334, 10 dp gives 20.000001 + 0.5 and so 20 px; with the defaults, -10 dp gives
		// -19.5 and so -19.
		return (int)(mDensity * dp * mSelfDefineScale + 0.5f);
	}
	
	public static void setScaleEnabled(boolean enable) {
		// Enabling changes the scale only for the four listed dpi and size pairs; any other pair
		// keeps whatever scale was set before.
		if (enable) {
			if (mDensityDpi == 160 && mScreenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
				mSelfDefineScale = 1.5f;
			else if (mDensityDpi == 240 && mScreenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
				mSelfDefineScale = 1.3333334F;
			else if (mDensityDpi == 160 && mScreenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				mSelfDefineScale = 2.0f;
			else if (mDensityDpi == 240 && mScreenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				mSelfDefineScale = 1.3333334F;
		}
		else
			mSelfDefineScale = 1.0f;
	}

	public static boolean init(Context context) {
		try {
            // A non-Activity Context fails this cast and makes init return false before any field
            // changes.
            Activity activity = (Activity) context;
		    DisplayMetrics metrics = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
	    	mDensity = activity.getResources().getDisplayMetrics().density;
	    	mDensityDpi = metrics.densityDpi;
		    mScreenLayoutSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

		    // Must follow the dpi and layout reads above, because the scale is chosen from them.
		    setScaleEnabled(true);
		    
			LogUtils.debug(TAG, "mScreenSize=" + screenSize.x + ", " + screenSize.y);
			LogUtils.debug(TAG, "mDensity=" + mDensity);
			LogUtils.debug(TAG, "mDensityDpi=" + mDensityDpi);
			LogUtils.debug(TAG, "mScreenLayoutSize=" + mScreenLayoutSize);
			LogUtils.debug(TAG, "mSelfDefineScale=" + mSelfDefineScale);
			return true;
	   }
	   catch (Exception ex) {
		   AppException.logError(TAG, "init DisplayUtils error", ex);
		   return false;
	   }
	}

	public static int getDensityDpi() {
		return mDensityDpi;
	}

	public static float getDensity() {
		return mDensity;
	}
	
	public static float getSelfDefineScale()
	{
		return mSelfDefineScale;
	}

	public static double getScreenRatio() {
		double ret = 0;
	    if (screenSize == null) {
	        AppException.logError(TAG, "getScreenRatio; mScreenSize == null");
	    } else if (screenSize.x == 0) {
	        AppException.logError(TAG, "getScreenRatio; mScreenSize.x == 0");
	    } else {
	        // Height over width in pixels, e.g. 1080 by 1920 gives about 1.78; 0 means init has
	        // not run or the width is zero.
	        ret = (double) screenSize.y / screenSize.x;
	    }
	    return ret;
	}

    public static Point getScreenSize() {
        if (screenSize == null) {
            AppException.logError(TAG, "getScreenSize; mScreenSize == null");
        }
        return screenSize;
    }
}
