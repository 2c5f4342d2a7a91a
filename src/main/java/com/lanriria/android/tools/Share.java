package com.lanriria.android.tools;

import android.content.Context;
import android.content.Intent;

import com.lanriria.android.R;

public class Share {

	/**
	 * Shares the text followed by the link as plain text through a chooser, or shows a message
	 * when no app can share
	 * 
	 * @param context
	 * @param link
	 * @param text
	 * @return
	 */
	public static boolean shareLink(Context context, String link, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The link always comes last, after one space, so it stays whole at the end of whatever
		// text is given.
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + link);

		// False when no app takes plain text; a message is shown instead of a chooser.
		return IntentTools.showChooser(context, intent, R.string.lib_share_send, R.string.lib_share_no_app);
	}
}
