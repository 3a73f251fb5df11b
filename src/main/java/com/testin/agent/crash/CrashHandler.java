/*
 * Catches uncaught exceptions and reports them to a crash endpoint before the process dies.
 * uncaughtException turns the throwable into a stack trace and calls sendSync, which starts a
 * SyncSendThread and waits on the volatile handled flag. report sends the report as one JSON array
 * with any cached earlier payload, or saves it locally, and sets handled on every exit path.
 * Control then passes to bugoutHandler if set, else to the handler that was default when the
 * instance was built.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.BugoutUncaughtExceptionHandler;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.report.ReportCache;
import com.testin.agent.report.ReportData;
import com.testin.agent.util.AppInfo;
import com.testin.agent.util.DeviceUtil;
import com.testin.agent.util.NetConfig;
import com.testin.agent.util.ReportFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Bugout使用者设置的回调处理器
	 */
	public static BugoutUncaughtExceptionHandler bugoutHandler;
	
	// 标示是否处理过这个异常
	volatile boolean handled = false;
	
	// 是否跳过错误信息上报
	boolean skipReport = false;

	// 程序的Context对象
	Context context;
	private static CrashHandler instance;

	/**
	 * Read in the constructor, before this object can be installed, so it holds the handler in
	 * place earlier.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler(Context context) {
		this.context = context;
		// 获取系统默认的UncaughtException处理器
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	



	void report(ReportData reportData) {
		ReportPayload data = new ReportPayload();
		ReportCache reportCache = new ReportCache(context);
		ReportPayload cachePayload = reportCache.loadPayload();
		
		// With no network, or with reporting limited to Wi-Fi while off Wi-Fi, the report is kept
		// locally and handled is still set so a waiting sendSync returns.
		if (!NetConfig.isNetworkAvailable(context) || (!DeviceUtil.isWifi() && BugoutConfig.config.isReportOnlyWifi())) {
			//没网或不满足WIFI上报条件时保存到本地,更新handled
			ReportFormatter.save(context, reportData);
			handled = true;
			return;
		}
		// Type 10 becomes "submit" and 11 "exception"; any other value, such as the 0 used by
		// uncaughtException, leaves type and content unset.
		switch(reportData.getErrorType()) {
		case 10:
			data.setType("submit");
			data.setContent(ReportFormatter.formatSubmit(reportData));
			break;
		case 11:
			data.setType("exception");
			data.setContent(ReportFormatter.formatException(reportData));
			break;
		default:
			break;
		}
		
		JSONArray ja = new JSONArray();
		
		ja.put(data.toJson());
		if (cachePayload !=null){
			ja.put(cachePayload.toJson());
		}

		try {
			DeviceUtil.setTimestamp(null);
			String response = HttpSender.post(NetConfig.buildUrl("/cpi/crash"), ja.toString(), "submore", AppInfo.getReportTimeout(context));
			if (!TextUtils.isEmpty(response)) {
				JSONObject jo = new JSONObject(response);
				// An "en" of 0 means the server accepted the batch and the cached payload is
				// marked sent; otherwise this report is saved and the cache is marked failed.
				int en = jo.getInt("en");
				if (en != 0) {
					ReportFormatter.save(context, reportData);
					
					if (cachePayload != null)
					{
						reportCache.onReportFailed(-1);
					}
				} else {
					if (cachePayload != null)
					{
						reportCache.onReportSucceeded(-1);
					}
				}
			} else {
				ReportFormatter.save(context, reportData);
			}
		} catch (Exception e) {
			ReportFormatter.save(context, reportData);
			reportException(e);
		} finally {
			handled = true;
		}
	}

	public static void reportException(Exception e) {
		// 配置了只在WIFI上报且当前不是WIFI时不上报
		try {
			if (!DeviceUtil.isWifi() && BugoutConfig.config.isReportOnlyWifi()) {
				return;
			}
			
			JSONObject etItem = new JSONObject();
			etItem.put("et", DeviceUtil.getStackTrace(e));
			String data = etItem.toString();

			if (NetConfig.isNetworkAvailable(BugoutConfig.context)) {
				HttpSender.post(NetConfig.buildUrl("/cpi/crash"), data, "sdkcatch", 30000);
			}
		} catch (Exception ex) {
		}
	}

	/**
     * 同步发送错误信息
     */
	public void sendSync(int errorType, String stackTrace, String userId) {
		
		if (context == null) {
			reportException(new Exception("mContext is null"));
			return;
		}
        DeviceUtil.setTimestamp(null);
		// Clearing handled before the thread starts means the wait below ends only when this
		// report sets it again.
		handled = false;
		new SyncSendThread(this, errorType, stackTrace, userId).start();

		// Polls every millisecond until this report is handled.
		while (!handled) {
			try {
				Thread.sleep(1);
			} catch (Exception e) {
				reportException(e);
			}
		}
	}

	/**
	 * 异步开启线程错误信息上报
     */
	public void sendAsync(int errorType, String stackTrace, String userId) {
		if (context == null) {
			return;
		}
		if(skipReport) {
			return;
		}
		
        DeviceUtil.setTimestamp(null);
		
        // 开启线程上报错误信息
		new AsyncSendThread(this, errorType, stackTrace, userId).start();

	}

	public void uncaughtException(Thread thread, Throwable ex) {
		// A true flag means an earlier report already finished, so the process is killed at once.
		if (handled) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			String stackTrace = DeviceUtil.getStackTrace(ex);
			sendSync(0, stackTrace, "");
		}
		
		if (bugoutHandler != null) {
			try {
				// Waits two seconds before handing over to the user callback.
				Thread.sleep(2000);
			} catch (Exception e) {
				reportException(e);
			}  
			bugoutHandler.bugoutUncaughtException();
		} else if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
