/*
 * Ends a call on POST by broadcasting the org.ijetty.ENDCALL action through the inherited Context,
 * so the hang-up itself is up to whatever receiver handles that action. The response is "1" once
 * the broadcast is sent and "-1" when number is empty; GET produces an empty response.
 */
package cn.quavilix.call;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 挂电话
 * */
public class CallEnd extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pwriter = resp.getWriter();

		String dialnumber = req.getParameter("number");

		Log.d("call", "----------CallEnd----------");
		Log.d("call", "number=" + dialnumber);

		if (TextUtils.isEmpty(dialnumber)) {
			pwriter.print("-1");
		} else {
			// The number is only checked for presence: the intent carries no extras, so its value
			// never reaches the broadcast.
			Intent intent = new Intent("org.ijetty.ENDCALL");
			context.sendBroadcast(intent);
			pwriter.print("1");
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
	}

}
