/*
 * Serves ad JSON for the page footer. It downloads text from a remote address through NetWorker
 * and returns it as is. When the download yields "-1", it reads a fallback file from the app's
 * private files directory instead, and answers with the empty list {"ad":[ ]} if that file has no
 * content.
 */
package cn.quavilix.waiter;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.quavilix.bookmark.model.NetWorker;

public class FooterAd extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html; charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		final PrintWriter pw = resp.getWriter();

		final String serverurl = "http://www.ads.example/ad/desktop_push.txt";
		String webjsondata = NetWorker.download(serverurl);

		if ("-1".equalsIgnoreCase(webjsondata)) {
			// The fallback path is absolute and fixed. A missing file throws FileNotFoundException
			// out of doPost.
			final FileInputStream fis = new FileInputStream(
					"/data/data/cn.quavilix.phone/files/home"
							+ "/webapps/root/waiter/desktop_push.txt");
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			int len = -1;
			// Bytes are gathered whole before UTF-8 decoding, so a multibyte character split
			// across 1 KB reads still decodes correctly.
			while ((len = fis.read(buffer)) != -1) {
				sb.write(buffer, 0, len);
			}
			String outJsonData = sb.toString("utf-8");
			Log.e("waiter", "outJsonData=" + outJsonData);
			// An empty fallback file still yields valid JSON, with an empty ad array.
			if (TextUtils.isEmpty(outJsonData)) {
				pw.print("{\"ad\":[ ]}");
				pw.flush();
			} else {
				pw.print(outJsonData);
				pw.flush();
			}
			fis.close();
			pw.close();
			return;
		}

		Log.d("waiter", "outJsonData=" + webjsondata);
		pw.print(webjsondata);
		pw.flush();
		pw.close();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
