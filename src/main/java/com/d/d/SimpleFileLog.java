/*
 * Appends text lines to a file per category in a "cri" folder on external storage, named from the
 * category, or "main", and DateUtils.getCompactDate(). The constructor fixes the path once, and
 * after the first failed append, log stops writing for that instance.
 */
package com.d.d;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SimpleFileLog 
{
	private static final String TAG = "SimpleFileLog";
	private String filePath = null;
	/**
	 * Set only by initFilePath; log clears it on the first failure and nothing sets it again.
	 */
	private boolean enabled;
	
	public SimpleFileLog(String category){
		initFilePath(category);
	}	
	
	public int log(String msg){
        if ( !StringUtils.isNullOrEmpty(msg) && enabled ){
	        if (!appendToFile(filePath, msg)) {
	            LogUtils.warn(TAG, "diable SimpleFileLog due to appendLogToFile error");
	            enabled = false;
	        }
        }		
		// Returns 0 whether the message was written, skipped or failed.
		return 0;
	}


	private void initFilePath(String category){
		String sdcardPath = "";
		String fType = StringUtils.isNullOrEmpty(category) ? "main" : category;
		try 
		{
			LogUtils.debug(TAG,"SimpleFileLog setFilePath");
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			File dir = new File(sdcardPath+"/cri");
			// If the folder still does not exist, the first append fails in createNewFile and
			// disables the instance.
			dir.mkdir();
			// getCompactDate is read once here, so an instance keeps the same file for its whole
			// life.
			this.filePath = dir.getAbsolutePath() + "/log_" + fType + "_" + DateUtils.getCompactDate() + ".txt";
			LogUtils.debug(TAG, "SimpleFileLog setFilePath; dir=" + dir.getAbsolutePath());				
			LogUtils.debug(TAG, "SimpleFileLog setFilePath; mFilePath=" + this.filePath);				
			this.enabled = true;
			LogUtils.debug(TAG, "SimpleFileLog setFilePath success");				
	    } 
	    catch (Exception ex ) 
		{
			AppException.logError(TAG, "SimpleFileLog error; externalDirPath=" + sdcardPath, ex);
			this.enabled = false;
		}
		
	}
	
	
    /**
     * An empty path or a null line is only warned about and still returns true, so only creation
     * or write errors give false.
     */
    protected static boolean appendToFile(String filepath, String logline) {
        boolean success = true;

        if (StringUtils.isNullOrEmpty(filepath)) {
        	LogUtils.warn(TAG, "appendLogToFile warning ; filepath isNullOrEmpty");
        } else if ( null == logline ) {
        	LogUtils.warn(TAG, "appendLogToFile warning ; text is null");
        } else {
    		File file = new File(filepath);

    		// 若file不存在才create
    		try {
    			if (!file.exists()) {
    				LogUtils.warn(TAG, "appendLogToFile createNewFile ; filepath=" + filepath);
    				file.createNewFile();
    			}
    		} catch (IOException ex) {
    			AppException.logError(TAG,"Fail appendLogToFile(): createNewFile Ex; filepath=" + filepath,ex);
    			return false;
    		}
    		
        	// Append mode with try-with-resources flushes and closes the file on each call; a line
        	// separator is added only when the text does not already end in a newline.
        	try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
        		bw.append(logline);
        		if ( !logline.endsWith("\n") ){
        			bw.newLine();
        		}
        	} catch (Exception  ex) {
        		AppException.logError(TAG,"Fail appendLogToFile(): BufferedWriter Ex; filepath=" + filepath,ex);
        		success = false;
        	}
        }

        return success;
    }	
}
