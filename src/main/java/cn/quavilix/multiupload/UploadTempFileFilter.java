/*
 * Accepts files whose name, ignoring case, starts with "upload_" and ends with ".tmp", such as
 * UPLOAD_1.TMP.
 */
package cn.quavilix.multiupload;

import java.io.File;
import java.io.FileFilter;

final class UploadTempFileFilter implements FileFilter {
	public final boolean accept(File file) {
		String name = file.getName().toLowerCase();
		boolean result = false;
		if (name.startsWith("upload_") && name.endsWith(".tmp")) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}
}
