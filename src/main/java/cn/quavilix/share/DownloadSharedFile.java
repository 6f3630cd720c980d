/*
 * Streams a file from external storage to the client, zipping it first when the requested path is
 * a directory. The path comes from the "fileuri" parameter. It must exist and canonicalize to a
 * location under the external storage root, or the reply is "-1" as JSON. A directory is
 * compressed with ShareZipUtil into the app cache directory, streamed, then deleted. GET is
 * handled by doPost.
 */
package cn.quavilix.share;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadSharedFile extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public DownloadSharedFile() {
		super();
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/OCTET-STREAM;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		Log.d("share", "------DownloadSharedFile---------");

		String filePathName = req.getParameter("fileuri");
		Log.d("share", "filePathName=" + filePathName);

		File file = new File(filePathName);
		File downFile = null;
		// The canonical path resolves ".." and links before the prefix test. Appending the
		// separator keeps a sibling such as "/mnt/sdcard2/x" from matching a root of
		// "/mnt/sdcard".
		if (!file.exists() || !file.getCanonicalPath().startsWith(
				Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
			resp.setContentType("application/json;charset=utf-8");
			PrintWriter pw = resp.getWriter();
			Log.d("share", "NO_FILEORDIR_EXISTS");
			pw.print("-1");// out put code
			pw.flush();
			return;
		}

		boolean isTmpZip = false;

		if (file.isDirectory()) {
			try {
				// The zip is named after the folder, e.g. "DCIM" becomes "DCIM.zip" in the cache
				// dir. Any stale copy is removed first, so the archive is built fresh.
				String zipPath = new File(context.getCacheDir(), file.getName() + ".zip").getPath();
				downFile = new File(zipPath);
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

		// For a plain file the file itself is sent; for a directory downFile stays the temporary
		// zip set above.
		if (file.isFile()) {
			downFile = file;
		}

		// The name is URL-encoded so non-ASCII names survive the header. URLEncoder turns spaces
		// into "+".
		resp.addHeader("Content-Disposition", "attachment;filename=\""
				+ URLEncoder.encode(downFile.getName(), "utf-8")
				+ "\"");
		// The length is read from disk after compress has closed the archive, so for a zip it is
		// the finished size.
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
