/*
 * Singleton logger that always writes to logcat under one tag and, while the static avail flag is
 * on, also appends timestamped UTF-8 lines to a file on external storage. The file is opened on
 * the first file write and kept open. Before each write its size is checked, and once over the
 * limit the file is moved to a backup path and a new one is started.
 */
package com.evdarel.lead.app.callserver;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ログ書き込みクラス
 */
public class Log {

	private static Log instance = null;

	private static final String LOGDIR = Environment.getExternalStorageDirectory().getPath()+"/Telforce/log";
	private static final String LOGFILE = LOGDIR+"/call_server.log";
	private static final String LOGFILE_BACKUP = LOGDIR+"/call_server.log.bak";
	private static final String TAG = "CallServer";

	/** ログレベル */
	private static final int ERROR = 1;
	private static final int INFO = 2;
	private static final int DEBUG = 3;

	/** ログをファイルに残すかどうか決めるフラグ */
	public static boolean avail = false;

	/** ログファイルの最大サイズ */
	private int maxLogSize = 1024 * 1024 * 10;

	private FileOutputStream file = null;
	private BufferedWriter bw = null;

	public static synchronized Log getInstance(boolean flag){

		if(instance==null){
			instance = new Log();
		}
		// Because avail is static, this turns file logging on or off for every holder of the
		// logger, not only this caller.
		avail = flag;

		return instance;
	}

	public static synchronized Log getInstance(){

		if(instance==null){
			instance = new Log();
		}

		return instance;
	}

	/**
	 * 初期化
	 */
	private synchronized void open(){

		File target = new File(LOGDIR);
		if(!target.exists()){
			target.mkdirs();
		}

		try {
			// Opened in append mode, so entries survive restarts. If opening fails, bw stays null,
			// and later writes throw a NullPointerException that put catches and prints.
			file = new FileOutputStream(LOGFILE,true);

			bw = new BufferedWriter(new OutputStreamWriter(file, "UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 終了処理
	 */
	private synchronized void close(){
		if(bw!=null){
			try {
				bw.close();
				bw = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Dというログレベルを指定して利用 */
	public synchronized void d(String msg){
		put(DEBUG, msg);
	}

	/** Iというログレベルを指定して利用 */
	public synchronized void i(String msg){
		put(INFO, msg);
	}

	/** Eというログレベルを指定して利用 */
	public synchronized void e(String msg){
		put(ERROR, msg);
	}

	/** 各ログレベルからログ環境に書き込みを行う * @param lv ログレベル * @param msg 書き込み内容 */
	private synchronized void put(int lv, String msg){

		String level = "";
		String stackinfo = "";
		Date date = new Date(System.currentTimeMillis());
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// Index 0 is put and index 1 is d, i or e, so index 2 is the code that called the logger;
		// this holds only while put is reached through exactly one of those wrappers.
		stackinfo = stack[2].getMethodName() + "(" + stack[2].getFileName() + ":" + stack[2].getLineNumber() + ")";

		switch(lv){
			case ERROR:
				level = "ERROR";
				android.util.Log.e(TAG, stackinfo+" "+msg);
				break;
			case INFO:
				level = "INFO ";
				android.util.Log.i(TAG, stackinfo+" "+msg);
				break;
			case DEBUG:
				level = "DEBUG";
				android.util.Log.d(TAG, stackinfo+" "+msg);
				break;
		}

		// The logcat output above happens in every case; the file is written only while avail is
		// true.
		if(!avail )return;

		if(bw==null){
			open();
		}

		String logdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS").format(date);
		try {
			// LOGFILEに書き込み
			logSwitch();
			bw.append(logdate+" "+stackinfo+" "+level+" : "+msg+"\n");
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}


	/**
	 * ログファイルが一定以上となると、新規にログファイルを作成
	 * @throws IOException
	 * @throws SecurityException
	 */
	private synchronized void logSwitch() throws IOException, SecurityException {
		File logInfo = new File(LOGFILE);

		// The limit is 10 × 1024 × 1024 = 10,485,760 bytes and is checked before each append, so
		// the file can pass it by one entry. For example, at 10,485,800 bytes the next write moves
		// the file to the backup and starts a new one.
		if (logInfo.length() > maxLogSize){
			if(bw != null){
				bw.close();
				bw = null;
			}

			File logBk = new File(LOGFILE_BACKUP);
			boolean result = logInfo.renameTo(logBk);
			if(!result){ android.util.Log.e(TAG, "Log file rename failed."); }

			// bufferedWriterをクローズする
			close();
			// 新規に「call_server.log」を作成する
			open();
		}
	}
}
