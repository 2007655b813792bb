/*
 * Wraps Android logging so messages go out under one fixed tag, or a caller-given tag for d. When
 * DETAIL_ENABLE is set, each message is prefixed with the calling thread, file, line and method
 * read from the stack. LOG_ENABLE switches all logcat output on or off at once. Separately, two
 * synchronized print methods append timestamped lines to per-day files in a naviasst folder on
 * external storage, and start launches logcat itself to copy the chosen tags into a file.
 */
package com.solritro.LOG;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LOG output
 * 
 * log标签“NaviAsst”  打印级别   打印内容
 * 为方便查看，将打印级别标签放置在最前面  I、D、W、E 开头肯定是打印级别，有空格隔开。气泡消息格式为:
 * 
 * Tag 	    [ 处或线程名字：执行代码的类名：代码在该文件内的行数: 方法名() } _____ 打印内容__
 * NaviAsst	[ main: RouteChoiceActivity.java: 149: onCreateDialog() ] _____ TEST TEST 
 */
public class LOG {

	// 发布之前或者关闭详细Log，将这两个宏改为false
	public static final boolean LOG_ENABLE = true;
	private static final boolean DETAIL_ENABLE = true;
	private static final String TAG = "NaviAsst";
	
	private static final String strLogDirPath = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
    .append("/naviasst").toString();
	
	/**
	 * Supplies the day part of every file name, so a new file begins whenever the date changes.
	 */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	
	private static final SimpleDateFormat timeFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/*
	 * logcat 输出到文件的命令
	 */
	public static String[] logcmd = {"/system/bin/logcat","-f","/sdcard/remote/log.txt","-v","time","-s","ActivityManager:W","NaviAsst:D","NaviAsst:D"};

	public static void start(String path){
		// The shared logcmd template is cloned, so replacing the -f target at index 2 affects only
		// this launch. The started process is neither kept nor waited for.
		String[] cmd = logcmd.clone();
		cmd[2] = path;
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private LOG() {
	}

	private static String buildMsg(String msg) {
		// Frame 4 is taken as the code that called the public v/d/i/w/e method. This holds only
		// while buildMsg is reached through exactly one such wrapper; calling it from elsewhere or
		// adding another layer reports the wrong caller.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		StringBuilder caller_bulid = new StringBuilder();
		caller_bulid.append("[ ");
		// With details off, the message is still prefixed by "[ " but carries no caller
		// information.
		if (DETAIL_ENABLE == true) {

			// add the current thread name.
			caller_bulid.append(Thread.currentThread().getName());
			caller_bulid.append(": ");
			// add the file name
			caller_bulid.append(caller.getFileName());
			// add the line number
			caller_bulid.append(": ");
			caller_bulid.append(caller.getLineNumber());
			// add the method name.
			caller_bulid.append(": ");
			caller_bulid.append(caller.getMethodName());
			caller_bulid.append("() ] _____ ");
		}

		return caller_bulid.append(msg).toString();
	}

	public static void v(String msg) {
		if (LOG.LOG_ENABLE)
			Log.v(TAG, buildMsg(msg));
	}

	/**
	 * Unlike the other levels, this overload lets the caller choose the tag instead of using TAG.
	 */
	public static void d(String tag, String msg) {
		if (LOG.LOG_ENABLE)
			Log.d(tag, buildMsg(msg));
	}
	
	public static void d(String msg) {
		if (LOG.LOG_ENABLE)
			Log.d(TAG, buildMsg(msg));
	}
	
	

	public static void i(String msg) {
		if (LOG.LOG_ENABLE)
			Log.i(TAG, buildMsg(msg));
	}

	public static void w(String msg) {
		if (LOG.LOG_ENABLE)
			Log.w(TAG, buildMsg(msg));
	}
	public static void w(String msg, Exception e) {
		if (LOG.LOG_ENABLE)
			Log.w(TAG, buildMsg(msg), e);
	}

	public static void e(String msg) {
		if (LOG.LOG_ENABLE)
			Log.e(TAG, buildMsg(msg));
	}

	public static void e(String msg, Exception e) {
		if (LOG.LOG_ENABLE)
			Log.e(TAG, buildMsg(msg), e);
	}
	
	/**
	 * Synchronized on the class, so appends from several threads do not interleave. It also keeps
	 * the shared SimpleDateFormat fields, which are not thread-safe, in use by one thread at a
	 * time.
	 */
	public static synchronized void print(String gpsInfo, boolean bFlag){
		if(null == gpsInfo || "".equals(gpsInfo.trim())){
			return ;
		}
		
		File logDir = new File(strLogDirPath);
        // mkdir creates only the last folder, and its result is not checked, so a failure only
        // shows up as an IOException on the write below.
        if (!logDir.exists()) logDir.mkdir();
        
        String strFileName;
        Date date = new Date();
        // When bFlag is true, lines go to Track_Original_ plus the yyyyMMdd day plus .txt. When it
        // is false, they go to Track_Upload_ with the same day and suffix.
        if(bFlag){
        	strFileName = new StringBuilder(strLogDirPath)
        		.append("/Track_Original_").append(dayFormat.format(date))
        		.append(".txt")
        		.toString();
        }else{
        	strFileName = new StringBuilder(strLogDirPath)
    			.append("/Track_Upload_").append(dayFormat.format(date))
    			.append(".txt")
    			.toString();
        }
        
        // Each line holds the trimmed text, one space, the full timestamp, and then CRLF.
        String strContent = new StringBuilder(gpsInfo.trim())
        	.append(" ").append(timeFormat.format(date)).append("\r\n")
        	.toString();
        
        FileWriter fw = null;
        
        try {
			// The true argument opens the file in append mode, so earlier lines from the same day
			// are kept.
			fw = new FileWriter(strFileName, true);
			fw.write(strContent);
		} catch (IOException e) {
			// Write errors are only printed and never reach the caller.
			e.printStackTrace();
		}finally{
			if(null != fw){
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static synchronized void print(String strLog){
		// Null or whitespace-only input writes nothing and does not even create the folder.
		if(null == strLog || "".equals(strLog.trim())){
			return ;
		}
		
		File logDir = new File(strLogDirPath);
        if (!logDir.exists()) logDir.mkdir();
        
        String strFileName;
        Date date = new Date();
        // General log lines go to Log_ plus the day plus .log. Unlike the track files, the
        // timestamp comes before the text.
        strFileName = new StringBuilder(strLogDirPath)
        		.append("/Log_").append(dayFormat.format(date))
        		.append(".log")
        		.toString();
        
        String strContent = new StringBuilder(timeFormat.format(date)).append(": ")
        	.append(strLog.trim()).append("\r\n")
        	.toString();
        
        FileWriter fw = null;
        
        try {
			fw = new FileWriter(strFileName, true);
			fw.write(strContent);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(null != fw){
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
