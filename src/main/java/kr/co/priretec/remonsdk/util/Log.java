/*
 * Provides one shared logger whose d, e, i, v and w forward to android.util.Log only after
 * setEnable(true). When setFileLog(true) is also set, each call first appends a timestamped line
 * to a text file on external storage. Both switches start off, so by default every call does
 * nothing.
 */
package kr.co.priretec.remonsdk.util;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

public class Log {
	private static Log instance;
	private boolean enabled = false;
	private boolean fileLog = false;
	private final String logPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/remon/log.txt";
	
	public static Log getInstance(){
		if(instance == null)
			instance = new Log();
		return instance;
	}
		
	public void d(String tag, String msg){
		if(enabled){
			if(fileLog)
				writeToFile("tag : "+tag+" "+"msg : "+msg);
			android.util.Log.d(tag, msg);
		}
	}
	
	public void e(String tag, String msg){
		if(enabled){
			if(fileLog)
				writeToFile("tag : "+tag+" "+"msg : "+msg);
			android.util.Log.e(tag, msg);
		}
	}
	
	public void i(String tag, String msg){
		if(enabled){
			if(fileLog)
				writeToFile("tag : "+tag+" "+"msg : "+msg);
			android.util.Log.i(tag, msg);
		}
	}
	
	public void v(String tag, String msg){
		if(enabled){
			if(fileLog)
				writeToFile("tag : "+tag+" "+"msg : "+msg);
			android.util.Log.v(tag, msg);
		}
	}
	
	public void w(String tag, String msg){
		if(enabled){
			if(fileLog)
				writeToFile("tag : "+tag+" "+"msg : "+msg);
			android.util.Log.w(tag, msg);
		}
	}
	
	private void writeToFile(String log){
		File templog = new File(logPath);
		RandomAccessFile raf = null;
		try{
			if(! templog.exists()){
				templog.createNewFile();
			}
			raf = new RandomAccessFile(logPath, "rw");
			// Seeking to the current length makes each write append instead of overwrite.
			raf.seek(raf.length());
			SimpleDateFormat SDF = new SimpleDateFormat();
			// Each entry starts with CRLF and a default-locale date; writeBytes keeps only the low
			// eight bits of each char.
			String str="\r\n"+SDF.format(System.currentTimeMillis())+" : "+log;
			raf.writeBytes(str);
			raf.close();
		} catch(Exception e){
			// On any failure, such as a missing parent directory for createNewFile, the line is
			// dropped after closing the file if it was opened.
			try{ if(raf != null) raf.close(); } catch(Exception ignored){}
		}
	}
	
	public boolean isEnable() {
		return enabled;
	}
	
	public void setEnable(boolean isEnable) {
		this.enabled = isEnable;
	}
	
	public boolean isFileLog() {
		return fileLog;
	}
	
	public void setFileLog(boolean isFileLog) {
		this.fileLog = isFileLog;
	}
}
