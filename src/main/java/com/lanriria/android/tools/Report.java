/*
 * Builds a plain-text crash report from the app package and version, device build fields and an
 * optional stack trace, and sends it through an email chooser. The app and device info are static:
 * the first report constructed fills them, and every later report in the process reuses them.
 */
package com.lanriria.android.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Report {

	private static final String DELIMITER = "\n\n----------\n\n";

	// Device info
	private static String sDeviceInfo = null;
	private static String sAppInfo = null;
	
	// Crash details
	private Context mContext;
	private String mStackTrace = null;

	public Report(Context c, Throwable t) {
		
		if (c == null) {
			throw new IllegalArgumentException("Context can not be null");
		} else {
			mContext = c;
		}

		// Get stacktrace as a string
		mStackTrace = getStackTrace(t);

		// Get app info
		if (sAppInfo == null && c != null) {
			// A failed lookup is only printed; sAppInfo stays null, so the next report tries
			// again.
			try {
				PackageInfo packageInfo = c.getPackageManager().getPackageInfo(
												c.getPackageName(),
											    PackageManager.GET_META_DATA);
								
				if (packageInfo != null) {							
					sAppInfo = "APP:\n  pkg=\"" +packageInfo.packageName+ "\"\n" +
							   "  v=\"" + packageInfo.versionName + 
							   	" ("+packageInfo.versionCode+")"+"\"";
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// Get device info
		if (sDeviceInfo == null) {			
			sDeviceInfo = "DEVICE:\n" +
					"  model=\"" + Build.MODEL + "\"\n" +						
					"  manufacturer=\"" + Build.MANUFACTURER + "\"\n" +
					"  device=\"" + Build.DEVICE + "\"\n" +
					"  product=\"" + Build.PRODUCT + "\"\n" +
					"  brand=\"" + Build.BRAND + "\"\n" +
					"  id=\"" + Build.ID + "\"";
		}
	}

	@Override
	public String toString() {

		// The report holds the app block, a blank line and the device block, then the delimiter
		// and stack trace when a throwable was given.
		String report = sAppInfo + "\n\n" +							
							sDeviceInfo;
		
		if (mStackTrace != null) {						
			report += DELIMITER + mStackTrace;
		}
		
		return report;
	}

	/**
	 * Send crash report via email
	 * 
	 * @param to
	 * @param subject
	 * @throws ActivityNotFoundException
	 */
	public void send(String[] to, String subject) 
							throws ActivityNotFoundException {
		send(to, subject, null);
	}
	
	/**
	 * Send crash report via email
	 * 
	 * @param to
	 * @param subject
	 * @param message
	 * @throws ActivityNotFoundException
	 */
	public void send(String[] to, String subject, String message) 
							throws ActivityNotFoundException {	
							
							
		// A message, when given, comes first and is set off from the report by the same delimiter.
		Intent email = IntentTools.createEmail(
									to, 
									subject,
									message == null ? 
											this.toString() : message + DELIMITER + this.toString());
		// The chooser's result is not returned; with no email app a toast is shown instead.
		IntentTools.showEmailChooser(mContext, email);
			
	}
	
	public static String getStackTrace(Throwable t) {
		
		// Null in, null out; toString then omits the stack trace section.
		if (t == null) {
			return null;
		}
					
		Writer s = new StringWriter();
		PrintWriter p = new PrintWriter(s);
		t.printStackTrace(p);
	
		return s.toString();
	}

}
