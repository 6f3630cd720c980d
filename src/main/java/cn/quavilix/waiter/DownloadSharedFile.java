/*
 * Sends a file from external storage to the client, zipping a requested directory first. The path
 * arrives in the "fileurl" parameter. It must exist and canonicalize to a location under the
 * external storage root, or the reply is "-1" as JSON. A directory is compressed by ShareZipUtil
 * into the app cache, streamed, and then deleted. GET requests reuse doPost.
 */
package cn.quavilix.waiter;

import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.quavilix.share.ShareZipUtil;

public class DownloadSharedFile extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public DownloadSharedFile() {
		super();
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/OCTET-STREAM;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		Log.d("waiter", "------DownloadSharedFile---------");

		String filePathName = req.getParameter("fileurl");
		Log.d("waiter", "filePathName=" + filePathName);

		// The class File in this package shadows java.io.File, so the type is written out in full.
		java.io.File file = new java.io.File(filePathName);
		java.io.File downFile = null;
		// Comparing canonical paths resolves ".." and links first. The trailing separator stops
		// "/mnt/sdcard2/x" from passing as under "/mnt/sdcard".
		if (!file.exists() || !file.getCanonicalPath().startsWith(
				Environment.getExternalStorageDirectory().getCanonicalPath() + java.io.File.separator)) {
			resp.setContentType("application/json;charset=utf-8");
			PrintWriter pw = resp.getWriter();
			Log.d("waiter", "NO_FILEORDIR_EXISTS");
			pw.print("-1");// out put code
			pw.flush();
			return;
		}

		boolean isTmpZip = false;

		if (file.isDirectory()) {
			try {
				// The temporary zip takes the folder's name, e.g. "Music" becomes "Music.zip" in
				// the cache dir. An old copy is deleted first, so compress starts from an empty
				// file.
				String zipPath = new java.io.File(context.getCacheDir(), file.getName() + ".zip").getPath();
				downFile = new java.io.File(zipPath);
				if (downFile.exists())
					downFile.delete();
				ShareZipUtil.compress(file, zipPath);
				isTmpZip = true;
			} catch (Exception e) {
				Log.e("EX", "DIR ZIP EX = " + e);
				resp.setContentType("application/json;charset=utf-8");
				PrintWriter pw = resp.getWriter();
				pw.print("-1");// out put code
				pw.flush();
				return;
			}
		}

		// A plain file is sent directly; for a directory downFile remains the zip built above.
		if (file.isFile()) {
			downFile = file;
		}

		// URL-encoding keeps non-ASCII names intact in the header; spaces become "+".
		resp.addHeader("Content-Disposition", "attachment;filename=\""
				+ URLEncoder.encode(downFile.getName(), "utf-8")
				+ "\"");
		// The length comes from the file on disk, read after compress has closed the zip.
		resp.addHeader("Content-Length", String.valueOf(downFile.length()));
		ServletOutputStream out = resp.getOutputStream();
		InputStream in = new FileInputStream(downFile);
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
		} finally {
			in.close();
			if (isTmpZip) {
				downFile.delete();
			}
		}
		out.close();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
