/*
 * Delivers a pending invitation once. On GET it returns the text of invite_json.txt at the root of
 * external storage, or "NULL" when that file is absent. It deletes the file after replying, so the
 * next poll gets "NULL".
 */
package cn.quavilix.waiter;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WaitingOnInvitation extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		PrintWriter writer = resp.getWriter();

		Log.d("waiter", "----WaitingOnInvitation-------"
				+ System.currentTimeMillis());
		String sdcard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String save_path = sdcard + File.separator + "invite_json.txt";
		File f = new File(save_path);
		String mo = "NULL";
		// No file means no pending invitation, so "NULL" is sent and nothing is deleted.
		if (f.exists() == false) {
			writer.print(mo);
			writer.flush();
			Log.d("waiter", "no_invite_json,mo="+mo);
			return;
		} else {
			Log.d("waiter", "save_path=" + save_path);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(save_path);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length=0;
				while ((length = fis.read(buffer)) > 0) {
					bos.write(buffer, 0, length);
				}
				// The whole file is read into memory and decoded with the platform default
				// charset. If reading fails, mo stays "NULL", yet the file is still deleted below.
				mo = bos.toString();
			} catch (FileNotFoundException e) {
				Log.e("waiter", "FileNotFoundException,e=" + e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("waiter", "IOException,e=" + e);
				e.printStackTrace();
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
			writer.print(mo);
			writer.flush();
			Log.d("waiter", "here is ok , mo="+mo);
			if (f.exists()) {
				f.delete();
			}
		}
		return;
	}
}
