/*
 * Wraps android.util.Log with a global minimum level and an on/off switch, both held in static
 * fields shared by every caller. Each level has overloads that funnel into a four-argument form.
 * That form returns 0 without logging when the level is below logLevel or logging is off.
 * Otherwise it also hands the entry to FileLogHelper when a category is given, and returns the
 * result of the matching android.util.Log call. When debug mode is set, checkEnable turns logging
 * on or off depending on whether a fixed file exists on external storage.
 */
package com.d.d;

import android.os.Environment;

import java.io.File;

public class LogUtils {
    protected static final String TAG = "Log";
	// Minimum log level that will be recorded. Levels are:
    public static final int LEVEL_VERBOSE = android.util.Log.VERBOSE;
    public static final int LEVEL_DEBUG = android.util.Log.DEBUG;
    public static final int LEVEL_INFO = android.util.Log.INFO;
    public static final int LEVEL_WARN = android.util.Log.WARN;
    public static final int LEVEL_ERROR = android.util.Log.ERROR;

    // default: record all levels
    private static int logLevel = LEVEL_VERBOSE;
	/**
	 * Master switch read by every four-argument level method alongside logLevel; setEnabled and
	 * checkEnable change it.
	 */
	private static boolean enabled = true;
	/**
	 * Only when this is true does checkEnable look at the file system; otherwise enabled keeps its
	 * value.
	 */
	private static boolean debugMode = false;

	/**
	 * The result reports only whether the check threw, not whether logging ended up on. Its error
	 * path goes through AppException.logError, which calls error here and is therefore dropped
	 * while logging is off.
	 */
	public static boolean checkEnable(){
	    try
	    {
			if ( debugMode ){
				String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
				File file = new File( sdCard + "/osifj2308jrose8jr.txt" );
		        setEnabled(file.exists());
			}
	        return true;
	    }
	    catch(Exception ex)
	    {
	        AppException.logError(TAG, "checkEnable error", ex);
	        return false;
	    }
	}
    
    ///////////////// verbose ////////////////////
	public static int verbose(String tag, String detail){
		return verbose(tag,"",detail,null);
	}
	public static int verbose(String tag,String category, String detail){
        return verbose(tag,category,detail,null);		
	}
	public static int verbose(String tag,String category, String detail, Throwable tr){		
        if ( !isLevelEnabled(LogUtils.LEVEL_VERBOSE) || !enabled ){
  			return 0;
         }

		// The two- and three-argument overloads pass "" as category, so file output happens only
		// for callers that name a category; the console entry is written either way.
		if ( !StringUtils.isNullOrEmpty(category) ){
	        FileLogHelper.verbose(tag,category,detail,tr);
		}

        if ( tr != null ){
        	// The android.util.Log return value is passed back; a 0 from the early return signals
        	// that the entry was suppressed.
        	return android.util.Log.v(tag, detail, tr);
        }
        else{
        	return android.util.Log.v(tag, detail);
        }
	}
    ///////////////// verbose ///////////////////////////
	
	public static int verbose(String tag,String detail, Throwable tr){
		// A literal null third argument is ambiguous between this overload and (tag, category,
		// detail), so callers must cast it to Throwable or String.
		return verbose(tag,"",detail,tr);
	}


    ///////////////// debug ////////////////////
	
	public static int debug(String tag, String detail){
		return debug(tag,"",detail,null);
	}
	
	public static int debug(String tag,String category, String detail){
        return debug(tag,category,detail,null);		
	}

	public static int debug(String tag,String category, String detail, Throwable tr){
        if ( !isLevelEnabled(LEVEL_DEBUG) || !enabled ){
  			return 0;
         }

		if ( !StringUtils.isNullOrEmpty(category) ){
	        FileLogHelper.debug(tag,category,detail,tr);
		}
        
        if ( tr != null ){
        	return android.util.Log.d(tag, detail, tr);
        }
        else{
        	return android.util.Log.d(tag, detail);
        }
	}
    ///////////////// debug ///////////////////////////	
	
	public static int debug(String tag,String detail, Throwable tr){
		return debug(tag,"",detail,tr);
	}
	
	///////////////// info ///////////////////////////
	
	public static int info(String tag, String detail){
		return info(tag,"",detail,null);
	}
	
	public static int info(String tag,String category, String detail){
        return info(tag,category,detail,null);		
	}
	
	public static int info(String tag,String category, String detail, Throwable tr){

        if ( !isLevelEnabled(LEVEL_INFO) || !enabled){
  			return 0;
         }
        
		if ( !StringUtils.isNullOrEmpty(category) ){
	        FileLogHelper.info(tag,category,detail,tr);
		}
		
        if ( tr != null ){
        	return android.util.Log.i(tag, detail, tr);
        }
        else{
        	return android.util.Log.i(tag, detail);
        }
	}
    
    ///////////////// info ///////////////////////////
	public static int info(String tag,String detail, Throwable tr){
        return info(tag,"",detail,tr);		
	}
	
	///////////////// warn ///////////////////////////
	public static int warn(String tag, String detail){
		return warn(tag,"",detail,null);
	}
	
	public static int warn(String tag,String category, String detail){
        return warn(tag,category,detail,null);		
	}

	public static int warn(String tag,String category, String detail, Throwable tr){
        if ( !isLevelEnabled(LEVEL_WARN) || !enabled ){
  			return 0;
         }
		
		if ( !StringUtils.isNullOrEmpty(category) ){
	        FileLogHelper.warn(tag,category,detail,tr);
		}        
        
        if ( tr != null ){
        	return android.util.Log.w(tag, detail, tr);
        }
        else{
        	return android.util.Log.w(tag, detail);
        }
	}
    ///////////////// warn ///////////////////////////		
	public static int warn(String tag,String detail, Throwable tr){
		return warn(tag,"",detail,tr);
	}
    ///////////////// warn ///////////////////////////	
	
	public static int error(String tag, String detail){
		return error(tag,"",detail,null);
	}
	public static int error(String tag,String category, String detail){
        return error(tag,category,detail,null);		
	}
	
	public static int error(String tag,String category, String detail, Throwable tr){
        if ( !isLevelEnabled(LEVEL_ERROR) || !enabled ){
  			return 0;
         }

		if ( !StringUtils.isNullOrEmpty(category) ){
	        FileLogHelper.error(tag,category,detail,tr);
		}
        
        if ( tr != null ){
        	return android.util.Log.e(tag, detail, tr);
        }
        else{
        	return android.util.Log.e(tag,detail);
        }
	}
	public static int error(String tag,String detail, Throwable tr){
        return error(tag,"",detail,tr);		
	}
	
	
	/**
	 * Any int is accepted; a value above ERROR silences every level, and one at or below VERBOSE
	 * lets all through.
	 */
	public static void setLogLevel(int level){
		logLevel = level;
	}
	
	public static int getLogLevel(){
		return logLevel;
	}
	
	public static void setEnabled(boolean enabled){
		// Uses android.util.Log directly, so the change is announced even while logging is being
		// turned off.
		android.util.Log.i(TAG,  "setEnable=" + enabled);
		LogUtils.enabled = enabled;
	}
	
	public static boolean isEnabled(){
		return enabled;
	}
	
	public static void setDebugMode(boolean enabled){
		debugMode = enabled;
	}
	
	///////////////// private ///////////////////////////
	private static boolean isLevelEnabled(int level) {
        // Android priorities rise from VERBOSE (2) to ERROR (6), so a level passes when it is at
        // or above the threshold; with logLevel WARN, debug (3) is dropped and error (6) is kept.
        return (level >= logLevel);
    }
    ///////////////// private ///////////////////////////
}
