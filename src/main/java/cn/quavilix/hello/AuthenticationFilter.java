package cn.quavilix.hello;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthenticationFilter implements Filter{

	private String appGlobeTag = "hello";
	private Context androidContext = null;
	@Override
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws java.io.IOException, javax.servlet.ServletException {
		
		HttpServletRequest request = (HttpServletRequest)servletRequest;		
		HttpServletResponse response = (HttpServletResponse)servletResponse;
		
		// getSession() creates a session when none exists, so the setAttribute calls further down
		// always have one to write to.
		HttpSession session = request.getSession();
		String path = request.getRequestURL().toString();
		Log.d(appGlobeTag,"path="+path);
		
		int endtemp = path.lastIndexOf("/");
		int end_length = path.length();
		String endPath = path.substring(endtemp+1,end_length);
		
		if("127.0.0.1".equals(request.getRemoteAddr())){//本地过来的请求，认为是授权请求
			Log.d(appGlobeTag,"from pc -- 127.0.0.1 ");
			// A known code redirects, for example "mg" to /index.html?modelid_desk=messages. An
			// empty or unknown segment gives "" and the request continues down the chain.
			String htmlTag = tagToModel(endPath);
			if(TextUtils.isEmpty(htmlTag)){
				Log.d(appGlobeTag,"htmlTag is null , so all request pass .go");
				filterChain.doFilter(servletRequest,servletResponse);
				return;
			}else{
				Log.d(appGlobeTag,"htmlTag="+htmlTag+" , so all request pass .go");
				response.sendRedirect("/index.html?modelid_desk="+htmlTag);	
				return;
			}
		}
		
		
		Cookie[] cookies = request.getCookies();
		if(cookies != null){
			for(int i=0;i<cookies.length;i++){
				// Only a cookie named exactly IAMHOME is examined. Its value must equal the stored
				// password, which reads as "0" when none was saved, and a mismatch falls through
				// to the later checks.
				if(cookies[i].getName().equals("IAMHOME")){
					Cookie temp = cookies[i];
				
					String name = temp.getName();// 1.得到Cookie名称
					String value = temp.getValue();// 2.得到Cookie对应的值
					
					Log.d(appGlobeTag,"name="+name);
					Log.d(appGlobeTag,"value="+value);
					
					if("IAMHOME".equalsIgnoreCase(name)){
						if(PreferenceManager.getDefaultSharedPreferences(androidContext).getString("iepassword", "0").equals(value)){
							Log.d(appGlobeTag,"cookies Authentication is ok,pass the request!");
							filterChain.doFilter(servletRequest,servletResponse);
							return;
						}				
					}	
				}	
			}
		}
		
		// The same "iepassword" attribute is set below on a correct j_password and by HelloWorld,
		// so one successful login lets later requests in that session through.
		if(session!=null && session.getAttribute("iepassword")!=null){//已经登录验证过的
			filterChain.doFilter(servletRequest,servletResponse);
			return;
		}
		
		
		String requestPath = request.getServletPath();
		Log.d(appGlobeTag,"5-22-request path=="+requestPath);
		
		// Matching is by substring anywhere in the servlet path, so "/lib/app.js" passes on "js",
		// and /index.html, which both redirects below lead to, passes on "index".
		if(requestPath.contains("index") || 
				requestPath.contains("icon") || 
				requestPath.contains("img") || 
				requestPath.contains("js") || 
				requestPath.contains("css") || 
				requestPath.contains("assets") || 
				requestPath.contains("icons") ||
				requestPath.contains("waiter") ||
				requestPath.contains("share") ||
				requestPath.contains("andou") ||
				requestPath.contains("upload") ||
				requestPath.contains("language") ||
				requestPath.contains("hello")
					){//这些路径不需要验证
			
			filterChain.doFilter(servletRequest,servletResponse);
			return;
		}
		
		
		Log.d(appGlobeTag,"----------AuthenticationFilter--------");
				
		String pagePassword = request.getParameter("j_password");
		
		SharedPreferences settings = 
        PreferenceManager.getDefaultSharedPreferences(androidContext);
		
		String mobilePassword = settings.getString("iepassword", "0");
		
		
		// A two-letter segment is stored as the session tag even when tagToModel returns "" for an
		// unknown code. The redirect below leaves an empty tag out.
		if(endPath.length() == 2){
			Log.d(appGlobeTag,"1.. from quavilix_desk PC, now="+System.currentTimeMillis());
			
			String htmlTag = tagToModel(endPath);
			session.setAttribute("tag", htmlTag);

			Log.d(appGlobeTag," tag="+session.getAttribute("tag"));
		}
		
		
		Log.d(appGlobeTag,"----------pagePassword="+(pagePassword == null ? "null" : "***"));
		Log.d(appGlobeTag,"----------mobilePassword=***");
		
		// A missing j_password is null, so equals fails and the request goes to plain /index.html.
		// A match marks the session and, when a tag was stored, redirects to a URL such as
		// /index.html?modelid_desk=calls.
		if(mobilePassword.equals(pagePassword)){
			
			Log.d(appGlobeTag,"2 ... the first should be here ! now="+System.currentTimeMillis());
			
			session.setAttribute("iepassword", pagePassword);
						
			String redirectPath = "/index.html";
			
			String tag = (String)session.getAttribute("tag");
			
			if(!TextUtils.isEmpty(tag)){
				redirectPath = redirectPath +"?modelid_desk="+session.getAttribute("tag");
			}
			
			response.sendRedirect(redirectPath);			
		}else{
			
			Log.d(appGlobeTag,"1.. logint.html ..now="+System.currentTimeMillis());
			
			String redirectPath = "/index.html";
			response.sendRedirect(redirectPath);			
		}
		
	}
	
	/**
	 * Maps a two-letter code to a model name, ignoring case, so "CT" and "ct" both give
	 * "contacts". Null, empty or unrecognised codes give "".
	 */
	private static String tagToModel(String tag){
		String temp = "";
		if(TextUtils.isEmpty(tag)){
			return temp;
		}
		if("ct".equalsIgnoreCase(tag)){
			temp = "contacts";
		}else if("mg".equalsIgnoreCase(tag)){
			temp = "messages";
		}else if("cl".equalsIgnoreCase(tag)){
			temp = "calls";
		}else if("bm".equalsIgnoreCase(tag)){
			temp = "bookmarks";
		}else if("sd".equalsIgnoreCase(tag)){
			temp = "schedule";
		}else if("eb".equalsIgnoreCase(tag)){
			temp = "elecBook";
		}else if("ap".equalsIgnoreCase(tag)){
			temp = "applications";
		}else if("pt".equalsIgnoreCase(tag)){
			temp="pictures";
		}else if("ms".equalsIgnoreCase(tag)){
			temp = "music";
		}else if("vd".equalsIgnoreCase(tag)){
			temp="video";
		}else if("mp".equalsIgnoreCase(tag)){
			temp = "map";
		}
		return temp;
	}

	/**
	 * Reads the Android Context that the hosting server places in the servlet context. Without
	 * that attribute androidContext stays null for the preference reads in doFilter.
	 */
	@Override
	public void init(FilterConfig config) {
		androidContext = (Context)config.getServletContext().getAttribute("org.mortbay.ijetty.context");
	}
	
	@Override
	public void destroy() {
		
	}
	

}
