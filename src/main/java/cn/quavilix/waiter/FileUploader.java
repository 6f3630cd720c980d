/*
 * Handles an upload from another phone in two calls. checkUploadRequest fills a FileUploadInfo
 * from the query string and decides whether the request is usable; then, after the caller sets
 * saveDir, uploadFiles parses the multipart body and writes its first file part. A progress
 * listener built on the same info and task id watches the parse.
 */
package cn.quavilix.waiter;

import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.commons.io.FilenameUtils;

/**
 * Receives the file that another phone sends to File.
 */
public final class FileUploader {

	/**
	 * Reads the query parameters taskid, spiritname, filename and filetype into info without
	 * reading the body. Returns 1 for a multipart upload that names its file, else -1.
	 */
	public static int checkUploadRequest(HttpServletRequest req, FileUploadInfo info) {
		info.taskId = req.getParameter("taskid");
		info.spiritName = req.getParameter("spiritname");
		// getName keeps only the last path segment, so ../x.txt becomes x.txt and cannot leave
		// saveDir; a missing parameter gives null, which fails the emptiness check below.
		info.fileName = FilenameUtils.getName(req.getParameter("filename"));
		info.fileType = req.getParameter("filetype");
		// Only the content type is checked, and the body is not read, so the parse in uploadFiles
		// still gets the whole stream.
		if (FileUpload.isMultipartContent(new ServletRequestContext(req)) && !TextUtils.isEmpty(info.fileName)) {
			return 1;
		}
		return -1;
	}

	/**
	 * Saves the uploaded file as info.saveDir/info.fileName and returns its full path, or null
	 * when the upload fails or is stopped through the task's UploadProgressListener.
	 */
	public static List<String> uploadFiles(HttpServletRequest req, FileUploadInfo info, ServletContext servletContext) {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		// Any exception raised during the parse, including one caused through this listener, ends
		// in the catch below and gives a null result.
		upload.setProgressListener(new UploadProgressListener(info.taskId, servletContext, upload, info));
		try {
			// Form fields are skipped and only the first file part is written; the method returns
			// right after it, so later file parts are never saved.
			for (FileItem item : upload.parseRequest(req)) {
				if (!item.isFormField()) {
					// Needs saveDir to have been set by the caller; fileName is the
					// already-stripped name from checkUploadRequest.
					java.io.File saveFile = new java.io.File(info.saveDir, info.fileName);
					item.write(saveFile);
					return Collections.singletonList(saveFile.getPath());
				}
			}
		} catch (Exception e) {
			// Every failure is logged and swallowed, and the caller sees only the null return.
			Log.e("File", "upload failed or stopped, taskid=" + info.taskId + ",e=" + e);
		}
		return null;
	}
}
