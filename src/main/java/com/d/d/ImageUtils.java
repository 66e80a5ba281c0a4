/*
 * Static bitmap helpers for Android: sampled decoding from resources, download from a URL, crop,
 * flip, rotate, scale and grayscale transforms, saving to a file, and registering that file in the
 * MediaStore. The crop, rotate, scale and grayscale methods catch Exception and OutOfMemoryError
 * and log through LogUtils instead of throwing; they then return null, or the unchanged source for
 * the crop methods. The AndRecycle wrappers run a transform and pass the source to recycleBitmap
 * when asked and when the result's hashCode differs, so the caller must not use the source
 * afterwards.
 */
package com.d.d;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils {
	
	private static final String TAG="ImageUtilities";
	/**
	 * Accepts by name alone: the lowercased name must end in "jpg", so "A.JPG" passes, "a.jpeg"
	 * does not, and a directory with such a name passes too.
	 */
	public static class JpgFileFilter implements FileFilter{
		@Override
		public boolean accept(File file) {
			return file.getName().toLowerCase().endsWith("jpg");
		}
	}
	
	
	/**
	 * Doubles the sample size while both half-dimensions divided by it still exceed the request,
	 * and returns 1 when neither dimension is larger than requested. Example: 4000x3000 with
	 * request 1000x750 halves to 2000x1500. At 1 both exceed, so the size becomes 2; at 2 the
	 * height gives 750, which is not above 750, so 2 is returned and the decode is about
	 * 2000x1500.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	public static Bitmap createWhiteBitmap(int width,int height){
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        return  bitmap;
	}
	
	/**
	 * Cuts a width by height region centred in the source; on an axis where the source is smaller,
	 * the offset clamps to 0 and the whole axis is kept. Example: 800x600 with 400x400 gives left
	 * 200, top 100 and a 400x400 result. When createBitmap fails, bmp is not reassigned, so the
	 * source comes back as it was.
	 */
	public static Bitmap cropBitmap(Bitmap bmp,int width,int height){
		try 
		{
			// crop around the center
			int left = Math.max(0, (bmp.getWidth()-width)/2);
			int top  = Math.max(0, (bmp.getHeight()-height)/2);
			
			LogUtils.debug(TAG, "cropBitmap; startX=" + left + ", startY=" + top);
			bmp = Bitmap.createBitmap(bmp, left, top, Math.min(width, bmp.getWidth()), Math.min(height, bmp.getHeight()));
		} 
		catch ( Exception ex){
			LogUtils.error(TAG, String.format("cropBitmap error; size=%d, %d; %s",bmp.getHeight(),bmp.getWidth(), ex.toString()));
		}
		catch(OutOfMemoryError ex)
		{
			// 沒有適當大小的buffer  - crash soon.
			LogUtils.error(TAG, String.format("cropBitmap OutOfMemoryError; size=%d, %d; %s",bmp.getHeight(),bmp.getWidth(), ex.toString()));
		}

		return bmp;
	}
	
	/**
	 * Keeps the centred square whose side is the shorter dimension; e.g. 800x600 starts at x = 400
	 * - 300 = 100 and returns 600x600. A failure returns the source.
	 */
	public static Bitmap cropSquareBitmap(Bitmap bmp){
		try 
		{
			// crop to square
			if ( bmp.getWidth() >= bmp.getHeight()){
				bmp = Bitmap.createBitmap(bmp,bmp.getWidth() / 2 - bmp.getHeight() / 2,0,bmp.getHeight(),bmp.getHeight());
			}else{
				bmp = Bitmap.createBitmap(bmp,0,bmp.getHeight() / 2 - bmp.getWidth() / 2,bmp.getWidth(),bmp.getWidth());
			}
		} 
		catch ( Exception ex){
			LogUtils.error(TAG, String.format("cropSquareBitmap error; size=%d, %d; %s",bmp.getHeight(),bmp.getWidth(), ex.toString()));
		}
		catch(OutOfMemoryError ex)
		{
			// 沒有適當大小的buffer  - crash soon.
			LogUtils.error(TAG, String.format("cropSquareBitmap OutOfMemoryError; size=%d, %d; %s",bmp.getHeight(),bmp.getWidth(), ex.toString()));
		}

		return bmp;
	}	
	
	/**
	 * Decodes in two passes that share one options object. The first pass, with
	 * inJustDecodeBounds, only fills outWidth and outHeight without allocating pixels. The second
	 * pass must reset that flag, or it too would return no bitmap, and it uses the computed
	 * inSampleSize.
	 */
	public static Bitmap decodeSampledResource(Resources res, int resId,int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}


	/**
	 * A malformed URL string is logged and yields null; otherwise the URL overload does the work.
	 */
	public static Bitmap downloadImage(String sUrl) {
		Bitmap bitmap = null;
		try 
		{
			bitmap = downloadImage(new URL(sUrl));
		} 
		catch (MalformedURLException e) {
			LogUtils.warn(TAG,  "downloadImageFromUrl fail; sUrl=" + sUrl);
			e.printStackTrace();
		}
		return bitmap;
	}	
	
	/**
	 * Blocks the calling thread for the network read. decodeStream yields null for data it cannot
	 * decode, and an IOException is logged and also yields null.
	 */
	public static Bitmap downloadImage(URL url) {
		Bitmap bitmap = null;
		try 
		{
			InputStream is = url.openConnection().getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} 
		catch (IOException e) {
			LogUtils.warn(TAG,  "downloadImageFromUrl fail; url=" + url);
			e.printStackTrace();
		}
		return bitmap;
	}	


	/**
	 * Pre-scaling x by -1 mirrors the image left to right, and createBitmap moves the mirrored
	 * bounds back to 0,0, so the size is unchanged. Filtering stays off because pixels map one to
	 * one. Null input gives null.
	 */
	public static Bitmap flipHorizontal(Bitmap bitmap){
		Bitmap result = null;
		if ( bitmap != null ){
			Matrix m = new Matrix();
			m.preScale(-1, 1);
			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
		}
		return result;
	}		
	public static Bitmap flipHorizontalAndRecycle(Bitmap bitmap,boolean doRecycle){
		Bitmap result = flipHorizontal(bitmap);
		if ( result.hashCode() != bitmap.hashCode() && doRecycle ){
			recycleBitmap(bitmap);
		}
		return result;
	}	
	
	public static File getDcimDirectory(){
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
	}
	
	/**
	 * Takes the last element in the order listFiles returns, with no sorting. Returns null when
	 * listFiles gives null, as for a missing or unreadable directory, or when the array is empty.
	 */
	public static File getLatestImageFile(String dir){
	    File[] files = new File(dir).listFiles(new ImageUtils.JpgFileFilter());		    	    
	    if ( files == null || files.length == 0 ){
	        return null;
	    }else{
	        return files[files.length-1];
	    }	    
	} 
	
	/**
	 * The context must be an Activity, otherwise the cast throws ClassCastException.
	 */
	public static void readDisplayMetrics(Context ctx){
    	DisplayMetrics metrics = new DisplayMetrics();
    	Activity activity=(Activity) ctx;
    	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
	
	/**
	 * Fills MediaStore columns from the file: title, display name and description all take the
	 * file name, MIME_TYPE is fixed to image/jpeg, and SIZE and DATA come from the file itself.
	 */
	public static Uri insertImage(ContentResolver cr, File imageFile) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.TITLE, imageFile.getName());
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,imageFile.getName());
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION,imageFile.getName());
		// DATE_ADDED and DATE_MODIFIED count seconds, DATE_TAKEN milliseconds.
		values.put(MediaStore.Images.ImageColumns.DATE_ADDED,imageFile.lastModified() / 1000);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,imageFile.lastModified());
		values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED,imageFile.lastModified() / 1000);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put("orientation", 0);
        // The bucket id is the hashCode of the lowercased parent path and the bucket name is the
        // lowercased folder name; getParent() returns null for a bare file name, so imageFile
        // needs a directory part.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, imageFile.getParent().toString().toLowerCase().hashCode()); 
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, imageFile.getParentFile().getName().toLowerCase()); 		    
		values.put(MediaStore.Images.ImageColumns.SIZE, imageFile.length());
		values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath()); 
		Uri url = null;
		// Updating rows whose DATA equals the absolute path first keeps a second call for the same
		// file from adding a duplicate row; l is the number of rows changed. If any row changed,
		// the collection URI is returned rather than a row URI. Otherwise insert's row URI is
		// returned and observers are notified.
		int l = cr.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.ImageColumns.DATA + "=?", new String[] { imageFile.getAbsolutePath() });
		if ( l > 0 ){
			url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}else{
			url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			cr.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		}
		
		return url;
	}

	/**
	 * Returns true only when a non-null bitmap was recycled; its pixels are then released and
	 * drawing it fails, so every reference to it must be dropped.
	 */
	public static boolean recycleBitmap(Bitmap bitmap) {
		boolean result = false;
		try 
		{
			if ( bitmap != null ){
				bitmap.recycle();
				LogUtils.debug(TAG,  "recycle success");
				result = true;
			}
		} 
        catch (Exception ex) {
        	LogUtils.warn(TAG,  "rotateImage OutOfMemoryError; " + ex.toString());
        }catch (OutOfMemoryError ex) {
        	LogUtils.warn(TAG,  "rotateImage error; " + ex.toString());
        }
		return result;
	}	
	
	/**
	 * Rotates by angle degrees about the origin, and createBitmap shifts the rotated bounds back
	 * to 0,0. So 90 turns 800x600 into 600x800, and angles that are not right angles enlarge the
	 * bounds. Filtering is on to smooth those angles. Returns null on any failure.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		Bitmap result = null;
		try 
		{
			Matrix m = new Matrix();
			m.postRotate(angle);
			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            
		} 
        catch (Exception ex) {
        	LogUtils.warn(TAG,  "rotateImage error; " + ex.toString());
        }catch (OutOfMemoryError ex) {
        	LogUtils.warn(TAG,  "rotateImage OutOfMemoryError; " + ex.toString());
        }
		return result;
	}
	
	public static Bitmap rotateBitmapAndRecycle(Bitmap bitmap, int angle,boolean doRecycle){
		Bitmap out = rotateBitmap(bitmap,angle);
		if ( out.hashCode() != bitmap.hashCode() && doRecycle ){
			recycleBitmap(bitmap);
		}
		return out;
	}	


    /**
     * Creates the directory when missing and deletes any existing file of the same name before
     * writing. Compresses as PNG when the name ends in "png" in any case, and as JPEG otherwise,
     * both at quality 100. Returns true once writing and the optional insertImage call finish
     * without throwing; null arguments or a caught failure give false.
     */
    public static boolean saveImage(Bitmap bitmap,String dir,String filename,ContentResolver contentResolver){
	    LogUtils.debug(TAG,  "saveImage; sDir=" + dir+", sFilename=" + filename);
    	boolean result = false;
    	if ( bitmap != null && dir != null && filename != null ){
			// save to file
			File file = new File(dir);
			if ( !file.exists() ){
				file.mkdirs();
			}
			file = new File(dir,filename);
			if ( file.exists() ){
				file.delete();
			}
	    	try 
	    	{
				FileOutputStream out = new FileOutputStream(file.getPath());
	    		if ( filename.toLowerCase().endsWith("png")){
		    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);	    			
	    		}else{
		    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    		}
	    		out.close();

	    		if ( contentResolver != null ){
		    		ImageUtils.insertImage(contentResolver,file);
	    		}
	    		
	    		result = true;
	    	} 
			catch (Exception ex) {
				LogUtils.error(TAG,  "saveImage error; "+ex.toString());
			}
			catch (OutOfMemoryError ex) {
				LogUtils.warn(TAG,  "saveImage error; " + ex.toString());
			}    	
    	}		
    	return result;
    }
    

	/**
	 * Scale a bitmap to the target width/height, shoving excess where necessary.
	 */
	public static Bitmap scaleBitmapToFill(Bitmap bitmap,int targetWidth,int targetHeight,boolean doRecycle){
		Bitmap result = null;
		if ( bitmap == null ){
			result = null;
		}else{
			float scaleWidth = ((float) targetWidth) / bitmap.getWidth();
			float scaleHeight = ((float) targetHeight) / bitmap.getHeight();
			
			LogUtils.debug(TAG,  "scaleWidth=" + scaleWidth + ", scaleHeight=" + scaleHeight);
			// Uses the larger ratio on both axes, so the result covers the target and overflows on
			// one axis without cropping. Example: 400x300 to 200x200 gives 0.5 and about 0.667,
			// picks 0.667 and yields about 267x200.
			if ( scaleWidth > scaleHeight ){
				result = scaleBitmap(bitmap,scaleWidth,scaleWidth,doRecycle);
			}
			else {
				result = scaleBitmap(bitmap,scaleHeight,scaleHeight,doRecycle);
			}
		}		
		return result;
	}

	
	/**
	 * Scale a bitmap to the target width/height, shrinking to fit if necessary.
	 */
	public static Bitmap scaleBitmapToFit(Bitmap bitmap,int reqWidth,int reqHeight,boolean doRecycle){
		Bitmap result = null;
		if ( bitmap == null ){
			result = null;
		}else{
			float scaleWidth = ((float) reqWidth) / bitmap.getWidth();
			float scaleHeight = ((float) reqHeight) / bitmap.getHeight();
			
			LogUtils.debug(TAG,  "scaleWidth=" + scaleWidth + ", scaleHeight=" + scaleHeight);
			// Uses the smaller ratio on both axes so the whole image fits inside; the same 400x300
			// into 200x200 picks 0.5 and gives 200x150. A zero request makes that ratio 0,
			// createBitmap then throws on the empty size, and scaleBitmap returns null.
			if ( scaleWidth < scaleHeight ){
				result = scaleBitmap(bitmap,scaleWidth,scaleWidth,doRecycle);
			}
			else {
				result = scaleBitmap(bitmap,scaleHeight,scaleHeight,doRecycle);
			}
		}
		return result;
	}
	
	
	/**
	 * Scales each axis independently. The source is recycled only when needRecycle is set and
	 * createBitmap returned a new bitmap, not the source itself (as it does for scale 1 on an
	 * immutable source). On failure null is returned and the source is left alone.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,float scaleWidth,float scaleHeight,boolean needRecycle) {
		Bitmap r = null;
		if ( bitmap == null ){
			r = null;
		}else{
			try 
			{
				// CREATE A MATRIX FOR THE MANIPULATION
				int originW = bitmap.getWidth();
				int originH = bitmap.getHeight();
				Matrix m = new Matrix();

				// RESIZE THE BIT MAP
				m.postScale(scaleWidth, scaleHeight);

				// "RECREATE" THE NEW BITMAP
				r = Bitmap.createBitmap(bitmap, 0, 0, originW, originH, m, false);
	            if ( needRecycle && r != bitmap ){
	            	recycleBitmap(bitmap);
	            }
			} 
	        catch (Exception ex) {
	        	LogUtils.warn(TAG,  "getResizedBitmapWithoutKeepRatio error; " + ex.toString());
	        }catch (OutOfMemoryError ex) {
	        	LogUtils.warn(TAG,  "getResizedBitmapWithoutKeepRatio OutOfMemoryError; " + ex.toString());
	        }
		}		
        return r;
	}

	
	
	
	/**
	 * Paints the source onto a new RGB_565 bitmap through a colour matrix with saturation 0, which
	 * turns every pixel gray. RGB_565 has no alpha and starts black, so transparent areas come out
	 * black. Returns null for null input or on failure.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal){
		Bitmap bmpGrayscale = null;
		if ( bmpOriginal != null ){
			try 
			{
		        int width, height;
		        height = bmpOriginal.getHeight();
		        width = bmpOriginal.getWidth();    

		        bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		        Canvas c = new Canvas(bmpGrayscale);
		        Paint paint = new Paint();
		        ColorMatrix cm = new ColorMatrix();
		        cm.setSaturation(0);
		        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		        paint.setColorFilter(f);
		        c.drawBitmap(bmpOriginal, 0, 0, paint);			
			} 
	        catch (Exception ex) {
	        	LogUtils.warn(TAG,  "toGrayscale error; " + ex.toString());
	        }catch (OutOfMemoryError ex) {
	        	LogUtils.warn(TAG,  "toGrayscale OutOfMemoryError; " + ex.toString());
	        }
		}
		
        return bmpGrayscale;
	}		
	
	public static Bitmap toGrayscaleAndRecycle(Bitmap bitmap,boolean doRecycle){
		Bitmap result = toGrayscale(bitmap);
		if ( result.hashCode() != bitmap.hashCode() && doRecycle ){
			recycleBitmap(bitmap);
		}
		return result;
	}	
		
	/**
	 * A package-private instance method, unlike the static helpers, so callers need an ImageUtils
	 * object; PNG is lossless, so the quality argument has no effect.
	 */
	byte[] toPngBytes(Bitmap bitmap){
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		return outputStream.toByteArray();
	}
}
