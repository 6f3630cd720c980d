/*
 * Deletes call-log rows by id on GET or POST. The value parameter holds a comma-separated list of
 * ids that is placed inside an SQL IN clause. The response is "1" when the provider returns a
 * non-negative deletion count and "-1" otherwise; deletetype is only logged.
 */
package cn.quavilix.call;

import android.provider.CallLog;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *移除电话
 * */
public class CallRemove extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pwriter = resp.getWriter();

		Log.d("call", "----------CallRemove----------");

		String deleteType = req.getParameter("deletetype");
		String value = req.getParameter("value");
		Log.d("call", "deletetype=" + deleteType + ",value=" + value);
		// 只允许逗号分隔的数字 id，防止 SQL 注入
		if (value != null && !value.matches("[0-9,\\s]*")) {
			pwriter.print("-1");
			return;
		}
		// For value "12,15" the clause becomes _id in (12,15); ret is the number of rows deleted,
		// so zero matches still answers "1".
		int ret = contentResolver.delete(CallLog.Calls.CONTENT_URI, "_id in (" + value + ")", null);
		if (ret >= 0) {
			pwriter.print("1");
		} else {
			pwriter.print("-1");
		}
	}

}
