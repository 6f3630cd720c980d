/*
 * Turns a peer's request into an in-app broadcast that carries the sender's address and the value
 * parameter, and always replies "1". GET is handled as POST.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Welcome extends BaseServlet{
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html; charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();

		String value = req.getParameter("value");
		
		String domain = req.getRequestURL().toString();
		// 请求来自本机时直接返回
		if (domain.contains("127.0.0.1")) {
			Log.d("waiter", "from pc -- 127.0.0.1 ");
			writer.print("1");
			writer.flush();
			return;
		}
		
		String type = req.getParameter("type");
		// Requests with type "ap" are also acknowledged without a broadcast.
		if (!TextUtils.isEmpty(type) && "ap".equals(type)) {
			writer.print("1");
			writer.flush();
			writer.close();
			return;
		}

		Intent intent = new Intent("cn.quavilix.phone.ACTION.SEND");
		intent.putExtra("type", "request");
		// The value of who is the remote peer address as the servlet container reports it.
		intent.putExtra("who", req.getRemoteAddr());
		intent.putExtra("value", value);
		context.sendBroadcast(intent);
		
		writer.print("1");
		writer.flush();
		writer.close();

	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

}
