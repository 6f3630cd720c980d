/*
 * Base servlet that lets its subclasses reach the Android Context.
 */
package cn.quavilix.downloadme;

import android.content.Context;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;
	public Context context = null;

	@Override
	public void init(ServletConfig config) throws ServletException {

		super.init(config);

		// If this attribute is absent, context stays null and the next call throws, so init fails.
		context = (Context) config.getServletContext().getAttribute(
				"org.mortbay.ijetty.context");

		context.getApplicationInfo();
	}
}
