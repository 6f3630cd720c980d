/*
 * Asks for a media rescan of one existing file by broadcasting the scan intent with the file's
 * URI, and reports whether it asked.
 */
package org.mortbay.fileop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class MediaFileScanner {
	/**
	 * Asks Android's media scanner to scan the file: 1 when asked, 0 when there is no such file.
	 */
	public static int sanning(File file, Context context) {
		if (!file.exists()) {
			return 0;
		}
		// The broadcast returns at once, so 1 means only that the request was sent, not that the
		// scan has finished.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return 1;
	}
}
