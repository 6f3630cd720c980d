/*
 * Stores one client-sent setting in the default shared preferences under the upper-cased key that
 * Stat later reads, and replies with an empty JSON-typed body. GET is treated like POST.
 */
package cn.quavilix.waiter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StatusSave extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		
		resp.getWriter();
		String Recommandwindow = req.getParameter("recommandwindow");
		String Mobileinfo = req.getParameter("mobileinfo");
		// At most one setting is saved per request. If both parameters are present,
		// recommandwindow wins and mobileinfo is ignored; empty or missing values save nothing.
		if (!TextUtils.isEmpty(Recommandwindow)) {
			saveSetting("recommandwindow".toUpperCase(), Recommandwindow);
			return;
		}
		if (!TextUtils.isEmpty(Mobileinfo)) {
			saveSetting("mobileinfo".toUpperCase(), Mobileinfo);
			return ;
		}
	}

	private void saveSetting(String skey, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(skey, value);
		// commit writes synchronously, so the value is stored before the response completes.
		editor.commit();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

}
