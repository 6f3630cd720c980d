/*
 * Base servlet that reads the Android Context stored by the hosting server under
 * "org.mortbay.ijetty.context", so subclasses can read preferences through context.
 */
package cn.quavilix.hello;

import android.content.Context;
import android.util.Log;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet{
	private static final long serialVersionUID = 3203085156267153962L;
	public String logTag = "hello";
	
	public Context context = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		context = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
		// Dereferencing the Context here makes init throw a NullPointerException when the
		// attribute is absent.
		context.getApplicationInfo();
		Log.d(logTag,"BaseServlet.androidContext="+context);
	}	

}
