/*
 * Takes the client address list from the allclientIP parameter, rebroadcasts it inside the app as
 * CurrentIpList, and replies "1". Only GET is overridden here.
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class WaitingAllIPOnWifi extends BaseServlet {
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		PrintWriter writer = resp.getWriter();

		Log.d("waiter", "-----------WaitingAllIPOnWifi------------------");
		String all_IP_On_AP_Group = req.getParameter("allclientIP");
		Log.d("waiter", "I am one client ,i am WaitingAllIPOnWifi , all_IP_On_AP_Group="+all_IP_On_AP_Group);
		// The text "NULL", in any case, becomes an empty list before broadcasting; a missing
		// parameter is passed on as null.
		if("NULL".equalsIgnoreCase(all_IP_On_AP_Group)){
			all_IP_On_AP_Group = "";
		}
		Intent intent=null;
		{
		    Log.i("waiter", "----refer from MultiCastService----I sent Broadcast to UI----------------------->iplist="+all_IP_On_AP_Group);
			intent=new Intent("cn.quavilix2.action.RECEIVE_FRIENDS_INFO");
			intent.putExtra("CurrentIpList", all_IP_On_AP_Group);
			context.sendBroadcast(intent);	
		}
		// The reply is "1" whatever the list holds.
		writer.print("1");
		writer.flush();
		writer.close();
	}
}
