/*
 * Receives an uploaded file, stores it in a folder chosen by its type, and reports progress to the
 * app through broadcasts. FileUploader.checkUploadRequest first fills a FileUploadInfo with type,
 * name, sender name and task id, and only then is the target folder picked from the type. One
 * broadcast with status 0 goes out before the transfer. FileUploader.uploadFiles then writes the
 * data, and the same intent is broadcast again with 1 or -1. Success also runs a media rescan.
 * Loading the class creates the five target folders.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;

/**
 * Being named File, this class makes java.io.File need its full name everywhere in this package.
 */
public class File extends BaseServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * checkUploadRequest must return this value for the upload to go ahead.
	 */
	private static final int successCode = 1;

	private static String waiterFileDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/waiter_file";
	static {

		// Each static block creates its folder with mkdir, which makes only the last path element
		// and ignores failure.
		java.io.File waiterFileDirFile = new java.io.File(waiterFileDir);
		if (!waiterFileDirFile.exists()) {
			waiterFileDirFile.mkdir();
		}
	}

	private static String photoDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/photo";
	static {

		java.io.File photoDirFile = new java.io.File(photoDir);
		if (!photoDirFile.exists()) {
			photoDirFile.mkdir();
		}
	}

	private static String musicDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/music";
	static {

		java.io.File musicDirFile = new java.io.File(musicDir);
		if (!musicDirFile.exists()) {
			musicDirFile.mkdir();
		}
	}

	private static String videoDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/video";
	static {

		java.io.File videoDirFile = new java.io.File(videoDir);
		if (!videoDirFile.exists()) {
			videoDirFile.mkdir();
		}
	}

	private static String apkDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/apk";
	static {

		java.io.File apkDirFile = new java.io.File(apkDir);
		if (!apkDirFile.exists()) {
			apkDirFile.mkdir();
		}
	}

	public File() {
		super();
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		req.setCharacterEncoding("utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pw = resp.getWriter();
		Log.d("File", "---------Waiter.File-------------");

		String fromwho = req.getRemoteAddr();
		FileUploadInfo fileUploadInfo = new FileUploadInfo();
		int success = FileUploader.checkUploadRequest(req, fileUploadInfo);

		String fileType = fileUploadInfo.fileType;
		String dir = null;
		// "image" maps to /photo, "audio" to /music, "video" to /video and "apk" to /apk. "other",
		// unknown and null types all go to waiter_file. Calling equals on the constant keeps a
		// null type from throwing.
		if ("image".equals(fileType)) {
			dir = photoDir;
		} else if ("audio".equals(fileType)) {
			dir = musicDir;
		} else if ("video".equals(fileType)) {
			dir = videoDir;
		} else if ("apk".equals(fileType)) {
			dir = apkDir;
		} else if ("other".equals(fileType)) {
			dir = waiterFileDir;
		} else {
			dir = waiterFileDir;
		}

		// The folder is chosen only after checkUploadRequest has run, and before its result is
		// checked.
		fileUploadInfo.saveDir = dir;

		// A rejected request gets "-1" and a closed writer, and no broadcast is sent.
		if (success != successCode) {
			pw.print("-1");// out put code
			pw.close();
			return;
		}

		Intent intent = new Intent("cn.quavilix.phone.ACTION.SEND");
		intent.putExtra("type", "file");
		intent.putExtra("who", fromwho);
		intent.putExtra("spiritname", fileUploadInfo.spiritName);
		// The path is saveDir + "/" + fileName, e.g. an image "a.jpg" gives
		// "<storage>/photo/a.jpg".
		intent.putExtra(
				"value",
				fileUploadInfo.saveDir + "/"
						+ fileUploadInfo.fileName);
		// This code sends status 0 before the transfer, 1 after success and -1 after failure.
		intent.putExtra("status", 0);
		intent.putExtra("taskid", fileUploadInfo.taskId);

		Log.d("File", "task id is " + fileUploadInfo.taskId);
		context.sendBroadcast(intent);

		List<String> fileNames = FileUploader.uploadFiles(req, fileUploadInfo,
				getServletContext());
		// A null result takes the failure branch. Otherwise only the first name is used.
		if (null != fileNames) {

			// The same intent is reused, so every extra except status matches the first broadcast.
			intent.putExtra("status", 1);

			Log.d("File", "-@fileShortName---fileName=" + fileNames.get(0)
					+ ",spiritname=" +fileUploadInfo.spiritName);

			context.sendBroadcast(intent);

			// "1" is written before the media scan, so the client gets its answer without waiting
			// for scanning.
			pw.print("1");
			pw.flush();

			java.io.File output = null;

			// Any exception from scanning is only logged, leaving the reply already sent
			// unchanged.
			try {
				output = new java.io.File(fileNames.get(0));
				int exitcode = MediaFileScanner.sanning(output, context);
				if (exitcode == 1)
					Log.d("File", "Re-run-media-scanner, File is ["
							+ output.getName() + "]");
			} catch (Exception e) {
				Log.e("File",
						"MediaFileScanner.sanning(output, androidContext) , output="
								+ output + "");
			}
		} else {
			// 说明出错了
			intent.putExtra("status", -1);
			context.sendBroadcast(intent);

			pw.print("-1");// out put code
			pw.flush();
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
}
