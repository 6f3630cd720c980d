/*
 * Shared base for the call servlets. init takes the Android ContentResolver and Context from
 * servlet-context attributes, and subclasses use them to query the call log, start activities or
 * send broadcasts. The class also provides helpers that turn a call-log type into a display label
 * and a number of seconds into hh:mm:ss text.
 */
package cn.quavilix.call;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * 基本类
 * 
 */
public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;

	/**上下文*/
	public Context context = null;
	/**内容查询*/
	public static ContentResolver contentResolver = null;
	/**时间的格式*/
	public static String dateFormat = "yyyy-MM-dd kk:mm:ss";

	@Override
	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
		contentResolver = (ContentResolver) cfg.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		context = (Context) cfg.getServletContext().getAttribute("org.mortbay.ijetty.context");
		// Dereferencing context here makes init fail with a NullPointerException when the context
		// attribute is absent.
		context.getApplicationInfo();
	}

	/**
	 * 描述通话状态的方法
	 * */
	public static String describeCallState(int callState) {
		// Only the missed, incoming and outgoing types get a fixed label; any other type returns
		// the empty string.
		String state = "";
		if (CallLog.Calls.MISSED_TYPE == callState) {
			state = "\u672a\u63a5\u7535\u8bdd";
		} else if (CallLog.Calls.INCOMING_TYPE == callState) {
			state = "\u5df2\u63a5\u7535\u8bdd";
		} else if (CallLog.Calls.OUTGOING_TYPE == callState) {
			state = "\u5df2\u62e8\u7535\u8bdd";
		}
		return state;
	}

	/** 格式化一个时间间隔(通话时间) */
	public static String formatDuration(int duration) {
		if (TextUtils.isEmpty(duration + "")) {
			return "00";
		}
		int hour, minute, second;
		String h = "", m = "", s = "";
		// Example: 3725 seconds gives hour 1, minute 2, second 5, printed as "01:02:05"; an hour
		// value of 100 or more prints all its digits.
		hour = duration / 3600;
		minute = (duration - (hour * 3600)) / 60;
		second = duration - (hour * 3600) - (minute * 60);
		h = hour < 10 ? "0" : "";
		m = minute < 10 ? "0" : "";
		s = second < 10 ? "0" : "";
		return h + hour + ":" + m + minute + ":" + s + second;
	}

}
