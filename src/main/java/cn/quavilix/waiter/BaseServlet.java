/*
 * Base for the waiter servlets. At init it takes the ContentResolver and Android Context that the
 * hosting server placed in servlet-context attributes and exposes them to subclasses. Loading the
 * class also creates the waiter directory on external storage. POST is routed to doGet here;
 * subclasses that override doPost route GET back to it instead.
 */
package cn.quavilix.waiter;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;
	public ContentResolver contentResolver = null;
	public android.content.Context context = null;

	public static final String WAITER_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/waiter";
	static {

		// mkdir creates only the last path element, so this succeeds only when the parent
		// "quavilix" folder already exists. Its result is ignored.
		java.io.File waiterFileDirFile = new java.io.File(WAITER_DIR);
		if (!waiterFileDirFile.exists()) {
			waiterFileDirFile.mkdir();
		}
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		contentResolver = (ContentResolver) config
				.getServletContext()
				.getAttribute("org.mortbay.ijetty.contentResolver");
		context = (android.content.Context) config.getServletContext()
				.getAttribute("org.mortbay.ijetty.context");
		// Dereferencing context makes a missing attribute fail init at once instead of during a
		// request.
		context.getApplicationInfo();
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}

	/**
	 * 暴露给所有子类的方法
	 */
	public final String getSpiritName() {
		// Reads "spirit_name" from the default shared preferences, falling back to a fixed default
		// string, and appends the device model in parentheses. For example, a name "Tom" on model
		// "X1" gives "Tom(X1)".
		final String spirName = PreferenceManager.getDefaultSharedPreferences(
				context).getString("spirit_name",
				"\u7cbe\u7075")
				+ "(" + Build.MODEL + ")";
		return spirName;
	}
}
