/*
 * Defines a checked exception that holds an optional numeric code, a tag, a message and a wrapped
 * exception. Its static helpers send an error line to LogUtils.error, with a throwable's stack
 * trace appended as text. log() builds that line from the fields and appends the trace of the
 * inner exception, or of this instance when none was wrapped.
 */
package com.d.d;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppException extends Exception
{
	private static final String TAG = "MPException";
	private int code;
	private String tag;
	private String message;
	private Exception ex;
	
	public AppException(Exception ex,String tag,String message){
		this.ex = ex;
		this.tag = tag;
		this.message = message;
	}	
	public AppException(Exception ex,int code,String tag,String message){
		this.ex = ex;
        this.code = code;
        this.message = message;
        this.tag = tag;
	}
	
	public AppException(int code,String tag,String message){
        this.code = code;
        this.message = message;
        this.tag = tag;
	}

	
	public static void logError(String tag,String detail){
		logError(tag,detail,null);
	}
	
	public static void logError(String tag,String detail,Throwable tr){
        try
        {
        	LogUtils.error(tag, tr != null ? detail + "; StackTrace: " + stackTraceToString(tr) : detail);
        } 
        catch(Exception ex)
        {
        	// Any failure while formatting or logging is reported at warn level under this class's
        	// tag instead of reaching the caller.
        	LogUtils.warn(TAG, "SystemUtils.handleException error; tag=" + tag + ", detail=" + detail + ", tr=" + tr +"; " + ex.toString());
        }
	}	
	
	public static String formatThrowable(Throwable ex){
		
		String result = ex.toString() + "\r\n";
		result = stackTraceToString(ex);
		
		return result;
	}
	
	public static String stackTraceToString(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw)); 
		return sw.toString(); 
	}

	public String getTag()
	{
		return tag;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public String getErrorMessage()
	{
		return message;
	}

	public Exception getInnerException()
	{
		return ex;
	}
	
	public void log()
	{
		// A code of 0 counts as unset, which is what the constructor without a code leaves;
		// otherwise the code is prefixed, e.g. code 42 and message "x" give "Error Code: 42, x".
		if ( this.code != 0 )
		{
			String detail = "Error Code: " + this.code + ", " + message;
			
			logError(tag != null ? tag : "",detail,this.ex != null ? this.ex : this);
		}
		else
		{
			logError(tag != null ? tag : "", message != null ? message : "", this.ex != null ? this.ex : this);			
		}
	}
}
