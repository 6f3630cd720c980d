/*
 * Answers a login post by comparing j_password with the stored "iepassword" preference and
 * replying with a single token the page can branch on. On a match it sets the session attribute
 * AuthenticationFilter checks, so later requests pass that filter.
 */
package cn.quavilix.hello;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HelloWorld extends BaseServlet{
	
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this.doGet(request, response);
	}
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		HttpSession session = request.getSession();
		
		response.setCharacterEncoding("UTF_8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = response.getWriter();
			
		String iepassword = request.getParameter("j_password");
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String dbPassword = settings.getString("iepassword", "0");
		if(dbPassword.equals(iepassword)){
			Log.d(logTag,"hello ...the first should be here ! now="+System.currentTimeMillis());
			
			session.setAttribute("username", iepassword);
			session.setAttribute("iepassword", iepassword);
			//检查有tag
			String tag = (String)session.getAttribute("tag");
			// Replies "1" when the filter stored no model tag and "0" when it did, for example
			// after a request ending in "/ct". Replies "-1" for a wrong or missing password.
			boolean noTag = true;
			if(TextUtils.isEmpty(tag)){
				noTag= true;
			}else{
				noTag = false;
			}
			if(noTag){
				writer.print("1");
				writer.flush();
			}else{
				writer.print("0");
				writer.flush();
			}
		}else{
			writer.print("-1");
		}
	}

}
