/*
 * Cancels an upload task named by the "taskid" parameter. It records "USER_CANCELED" under that id
 * in the default shared preferences, then sets a "stop_" + taskid attribute in the servlet context
 * for the running upload to see. The reply body is empty.
 */
package cn.quavilix.waiter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CancelTask extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public CancelTask() {
		super();
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html; charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		PrintWriter pw = resp.getWriter();

		String taskid = req.getParameter("taskid");
		Log.d("waiter", "------------CancelTask---------taskid=" + taskid);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// The task id itself is the preference key. Taskid "42" sets key "42" here and attribute
		// "stop_42" below. commit writes synchronously, so the mark is stored before the response
		// returns.
		editor.putString(taskid, "USER_CANCELED");
		editor.commit();
		// the upload's UploadProgressListener stops on this attribute
		getServletContext().setAttribute("stop_" + taskid, 1);
		// Nothing is printed, so the client receives an empty 200 whether or not such a task
		// exists.
		pw.flush();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
