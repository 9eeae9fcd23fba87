/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the handler it
 * replaced, so that handler still runs after a report is written. A crash report is a UTF-8 text
 * file of key=value lines in the error-log directory: version name, version code, then the stack
 * trace. sendPreviousReportsToServer later reads every file with the report extension and posts
 * its text through sendReport. The success callback of sendReport deletes the file only when the
 * backend's response code is success. The same posting path carries voice SDK reports, which have
 * no file to delete. init must have run before a crash for any report to be written.
 */
package com.cyridex.yewen;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.common.Common;
import com.cyridex.yewen.data.Api;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.utils.AndroidUtils;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.Header;

/**
 * Writes each uncaught exception as a report file in the error-log dir, then hands the exception on
 * to the previous default handler. Reports are sent to the backend on the next start.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily; getInstance is synchronized so two threads calling it first at the same time
	 * still build only one instance.
	 */
	private static CrashHandler instance;

	/**
	 * The default handler that was in place before init; when it is null the crash is only
	 * recorded and nothing else handles it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a second init: without this check the handler would store itself as the
		// previous handler, and uncaughtException would call itself forever.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing the report is swallowed, so the previous handler below still
		// receives the original exception.
		try {
			saveCrashReport(ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Builds the whole report in memory, then writes it in one go; an IOException from opening or
	 * writing the file propagates to uncaughtException.
	 */
	private File saveCrashReport(Throwable ex) throws IOException {
		StringWriter trace = new StringWriter();
		PrintWriter pw = new PrintWriter(trace);
		ex.printStackTrace(pw);
		pw.close();
		StringBuilder sb = new StringBuilder();
		sb.append(Common.Reports.VERSION_NAME).append('=').append(AndroidUtils.getVersion()).append('\n');
		sb.append(Common.Reports.VERSION_CODE).append('=').append(AndroidUtils.getVersionCode()).append('\n');
		// The stack trace comes last because it spans several lines; the two entries above it are
		// one line each.
		sb.append(Common.Reports.STACK_TRACE).append('=').append(trace.toString());
		// The current time in milliseconds in the name keeps reports from separate crashes in
		// separate files.
		File file = new File(FileUtils.getErrorLogPath(), "crash-" + System.currentTimeMillis()
				+ Common.Reports.CRASH_REPORTER_EXTENSION);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(sb.toString().getBytes("UTF-8"));
		} finally {
			// Closed in finally so the file is released even when the write fails.
			out.close();
		}
		LogUtils.e("Crash report saved: " + file.getAbsolutePath());
		return file;
	}

	/** Sends each saved report; a report is deleted once the backend accepts it. */
	public void sendPreviousReportsToServer() {
		// listFiles returns null when the directory is missing or unreadable, and then nothing is
		// sent.
		File[] reports = new File(FileUtils.getErrorLogPath()).listFiles();
		if (reports == null) {
			return;
		}
		for (final File report : reports) {
			// Only files with the report extension are sent; any other file in the directory is
			// left alone.
			if (!report.getName().endsWith(Common.Reports.CRASH_REPORTER_EXTENSION)) {
				continue;
			}
			String text;
			try {
				text = readFile(report);
			} catch (IOException e) {
				e.printStackTrace();
				// An unreadable report is skipped but kept, so a later call tries it again.
				continue;
			}
			// The posts are asynchronous, so this loop returns before any reply arrives and all
			// reports are in flight together.
			sendReport(text, report);
		}
	}

	/** Sends a call-problem report from the voice SDK. */
	public void sendCCPReportsToServer(String report) {
		// No file is passed, so nothing is deleted when this post succeeds.
		sendReport(report, null);
	}

	private void sendReport(String text, final File report) {
		HttpUtils.post(Api.API, Api.Command.Command_logaddclient,
				new ApiParams().with("content", text), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Any reply code other than success leaves the file in place, so it is
						// sent again on the next start.
						if (EntityUtils.getResCode(responseBody) == ResponseInfo.CODE_SUCESS
								&& report != null) {
							report.delete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// After a network failure the file is kept as well.
						LogUtils.e("Report not sent: " + error);
					}
				});
	}

	/**
	 * Reads the whole file into memory in 4 KB chunks and decodes it as UTF-8, the encoding
	 * saveCrashReport writes.
	 */
	private static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
