/*
 * Places a phone call on POST. It reads the number parameter, builds a tel: URI and starts an
 * ACTION_CALL activity through the inherited Context. The response is "1" once the activity has
 * been started and "-1" for an empty number or any exception; GET produces an empty response.
 */
package cn.quavilix.call;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通过代码拨号
 * */
public class CallDialer extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pwriter = resp.getWriter();

		String dialnumber = req.getParameter("number");

		Log.d("call", "----------CallDialer----------");
		Log.d("call", "number=" + dialnumber);

		if (TextUtils.isEmpty(dialnumber)) {
			pwriter.print("-1");
		} else {
			try {
				Uri uri = Uri.parse("tel:" + dialnumber);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				// startActivity from a Context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK; without it the call throws, and the catch below would
				// answer -1.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				pwriter.print("1");
				pwriter.flush();
			} catch (Exception ex) {
				Log.e("ex", "calldialer ex " + ex);
				pwriter.print("-1");
				pwriter.flush();
			}

		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
	}

}
