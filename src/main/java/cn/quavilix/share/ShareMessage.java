/*
 * Relays a share message from a remote client to the app as an Android broadcast. The whole
 * request body is read as UTF-8 text and sent as "fileinfo", together with the "spiritname"
 * parameter and the caller's remote address. The reply is "-1" when the body or the name is empty,
 * and "1" once the broadcast has been sent.
 */
package cn.quavilix.share;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShareMessage extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public ShareMessage() {
		super();
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		PrintWriter pw = resp.getWriter();

		String fileInfo = "";

		// The body is buffered fully in 8 KB reads before decoding, so a multibyte UTF-8 character
		// split across two reads still decodes intact.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		BufferedInputStream in = new BufferedInputStream(req.getInputStream());
		byte[] bytes = new byte[8192];
		for (int i = 0; (i = in.read(bytes)) != -1;) {
			body.write(bytes, 0, i);
		}
		in.close();
		fileInfo = body.toString("utf-8");

		if (TextUtils.isEmpty(fileInfo)) {
			pw.print("-1");// out put code
			pw.flush();
			return;
		}

		Log.d("share", "information is " + fileInfo);

		// The name comes from request parameters, separately from the body text read above.
		String spiritname = req.getParameter("spiritname");
		Log.d("share", "ShareMessage spiritname is " + spiritname);
		if (TextUtils.isEmpty(spiritname)) {
			pw.print("-1");// out put code
			pw.flush();
			return;
		}

		// The receiver tells this message apart by type "share"; "who" carries the client's IP
		// address.
		Intent intent = new Intent("cn.quavilix.messenger.ACTION_SHARE");

		intent.putExtra("type", "share");
		intent.putExtra("who", req.getRemoteAddr());
		intent.putExtra("spiritname", spiritname);
		intent.putExtra("fileinfo", fileInfo);

		context.sendBroadcast(intent);

		// "1" confirms only that the broadcast was sent, not that anything handled it.
		pw.print("1");// out put code
		pw.flush();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
}
