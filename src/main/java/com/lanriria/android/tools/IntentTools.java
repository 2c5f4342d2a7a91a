package com.lanriria.android.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanriria.android.R;

public class IntentTools {
	
	/**
	 * Shows a chooser if any app that can handle the intent exists on the device,
	 * otherwise shows a message
	 * 
	 * @param context
	 * @param intent
	 * @param chooserTitle
	 * @param noAppMessage
	 * @return
	 */
	public static boolean showChooser(Context context, Intent intent, int chooserTitle, int noAppMessage) 
	{
		// Checking first avoids an ActivityNotFoundException when no app handles the intent.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
	      String title = context.getString(chooserTitle);
	      // Create intent to show chooser
	      Intent chooser = Intent.createChooser(intent, title);
	      // A new task asked for by the intent, as from a non-Activity context, is the chooser's too.
	      chooser.addFlags(intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	
	      context.startActivity(chooser);
	    } else {
	    	Toast.makeText(context, noAppMessage, Toast.LENGTH_LONG).show();
	    	// Returns false after showing the message so callers can tell that nothing was
	    	// launched.
	    	return false;
	    }
		return true;
	}
	
	/**
	 * Shows an email client picker dialog
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean showEmailChooser(Context context, Intent intent) 
	{
		return IntentTools.showChooser(context,
									   intent,
									   R.string.lib_email_send,
									   R.string.lib_email_no_app);
	}
	
	/**
	 * Create email intent
	 * 
	 * @param to
	 * @param subject
	 * @param text
	 * @return
	 */
	public static Intent createEmail(String[] to, String subject, String text) {
		
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		// Needed because the context may not be an Activity, such as when a report is sent from a
		// crash handler.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Recipients
		String recipients = "mailto:";
		if (to != null && to.length > 0) {
			for (String email : to) {
				// Each recipient is followed by a semicolon, giving "mailto:a@x;b@y;". A null or
				// empty list gives just "mailto:".
				recipients += email + ";";
			}
		}
		sendIntent.setData(Uri.parse(recipients));
		
		// Subject
		if (subject != null) {
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		
		// Text
		if (text != null) {
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		}
		
		return sendIntent;
	}
}
