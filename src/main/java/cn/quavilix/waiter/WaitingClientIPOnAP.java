/*
 * Keeps the set of client addresses reported online or offline across requests. Each request
 * rebuilds a list headed by this device's own address, broadcasts it to the UI, and starts a
 * ClientIPNotifier thread for every known client. The set and clientIPList are static, so all
 * requests share them. Every request ends with the reply "1".
 */
package cn.quavilix.waiter;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class WaitingClientIPOnAP extends BaseServlet {

	/**
	 * The set drops duplicate addresses and lets one request iterate while others add or remove.
	 */
	private static Set<String> clientIps = new CopyOnWriteArraySet<String>();
	/**
	 * Holds the last list built, as "localIp,client1,client2"; it stays empty until the first
	 * non-AP request.
	 */
	public static String clientIPList = "";

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		PrintWriter writer = resp.getWriter();

		Log.d("waiter", "-----------WaitingClientIPOnAP------------------"
				+ System.currentTimeMillis());

		String client_IP = req.getParameter("clientIP");
		String status = req.getParameter("status");
		Log.d("waiter", "some is change , client_IP=" + client_IP + ",status="
				+ status);

		// An offline report for "AP" clears every client and returns before any broadcast or
		// notification.
		if ("AP".equalsIgnoreCase(client_IP)
				&& "offline".endsWith(status)) {
			clientIps.clear();
			writer.print("1");
			writer.flush();
			writer.close();
			return;
		}

		if ("online".contains(status)) {
			clientIps.add(client_IP);
		} else if ("offline".endsWith(status)) {
			clientIps.remove(client_IP);
		}
		// The local address always comes first, even when no client is known. If no address ending
		// in .1 is found, the list starts with "xxx".
		String localIp = getLocalIp();
		StringBuffer sbIP = new StringBuffer(localIp);
		Iterator<String> it = clientIps.iterator();
		while (it.hasNext()) {
			String item = it.next();
			sbIP.append("," + item);
		}
		clientIPList =sbIP.toString();
		Log.d("waiter", "iplist=" + clientIPList);
		// 发送广播给UI，用以刷新界面
		{
			Log.i("waiter", "-------I sent Broadcast to UI------------>iplist="
					+ clientIPList);
			Intent	intent=new Intent("cn.quavilix2.action.RECEIVE_FRIENDS_INFO");
			intent.putExtra("CurrentIpList", clientIPList);
			context.sendBroadcast(intent);
		}

		// 通知所有客户端，AP就位
		Log.d("waiter", "OneClient is ready ...");
		int i = 0;
		// Every client in the set is notified, not only the one that changed. A RuntimeException
		// while starting a thread is logged and the loop goes on.
		Iterator<String> iterator = clientIps.iterator();
		while (iterator.hasNext()) {
			String item = iterator.next();
			Log.d("waiter", "i=" + i++ + ",ip=" + item);
			try {
				new ClientIPNotifier(item).start();
			} catch (RuntimeException e) {
				Log.e("waiter", "OneClient Thread Exception ,e=" + e);
			}
		}

		writer.print("1");
		writer.flush();
		writer.close();

		return;
	}
	
	// 返回本机以 .1 结尾的地址，找不到时返回 "xxx"
	private String getLocalIp() {
		// The flag carries the inner loop's break out to the interface loop, so the first matching
		// address on the first matching interface is the one returned.
		String IP = "xxx";
		Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				boolean flag = false;
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> neInetAddresses = networkInterface
						.getInetAddresses();
				while (neInetAddresses.hasMoreElements()) {
					InetAddress ia = neInetAddresses.nextElement();
					Log.i("waiter", "getLocalIp,111="+ia.getHostAddress());
					if (ia.isAnyLocalAddress() || ia.isLinkLocalAddress()
							|| ia.isLoopbackAddress()
							|| !ia.getHostAddress().endsWith(".1")) {
						continue;
					}
					Log.i("waiter", "getLocalIp,222");
					IP = ia.getHostAddress();
					flag = true;
					break;
				}
				if (flag){
					break;
				}
			}
		} catch (SocketException e) {
			Log.e("IP SocketException ", e.toString());
		}
		return IP;
	}
}
