/*
 * Writes each named file part of a multipart request from the PC into one folder and returns the
 * paths it wrote.
 */
package org.mortbay.fileop;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

public class PcFile2Phone {
	/**
	 * Saves the files of a multipart upload from the PC into dir, made if missing, and returns
	 * their full paths in upload order. With overwrite false, a file already there is kept and not listed.
	 */
	public static List<String> upload(String dir, HttpServletRequest req, boolean overwrite) throws IOException {
		File saveDir = new File(dir);
		// The mkdirs result is ignored; if the folder cannot be made, the writes below fail and
		// come out as an IOException.
		saveDir.mkdirs();
		List<String> savedFiles = new ArrayList<String>();
		try {
			for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(req)) {
				// Skips plain form fields and file inputs that were left empty, which arrive with
				// no name.
				if (item.isFormField() || TextUtils.isEmpty(item.getName())) {
					continue;
				}
				// Only the last segment of the client's name is kept, so C:\x\a.txt or ../a.txt is
				// saved as a.txt inside saveDir.
				File saveFile = new File(saveDir, FilenameUtils.getName(item.getName()));
				if (!overwrite && saveFile.exists()) {
					continue;
				}
				item.write(saveFile);
				savedFiles.add(saveFile.getPath());
			}
		} catch (Exception e) {
			// Any failure aborts the remaining parts; files already written stay on disk, but
			// their list is not returned.
			throw new IOException(e);
		}
		return savedFiles;
	}
}
