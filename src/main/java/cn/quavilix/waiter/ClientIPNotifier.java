/*
 * Runs on its own thread and sends one group member the current member list: it builds a GET URL
 * to that phone's WaitingAllIPOnWifi and logs the reply from NetWorker.download.
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.quavilix.bookmark.model.NetWorker;

/**
 * Tells one member of the hotspot group the current member list, through its
 * WaitingAllIPOnWifi. The phones' servers all listen on this server's port.
 */
public final class ClientIPNotifier extends Thread {
	private final String clientIP;

	public ClientIPNotifier(String clientIP) {
		this.clientIP = clientIP;
	}

	@Override
	public void run() {
		try {
			// The port comes from the jetty.port system property, or 8080 when it is unset; the
			// list is URL-encoded as UTF-8 so reserved characters in it stay inside the query
			// value.
			String url = "http://" + clientIP + ":" + Integer.getInteger("jetty.port", 8080)
					+ "/waiter/WaitingAllIPOnWifi?allclientIP="
					+ URLEncoder.encode(WaitingClientIPOnAP.clientIPList, "utf-8");
			// The download happens while the log message is built, so the request is sent even
			// when debug output is filtered out.
			Log.d("waiter", "ClientIPNotifier url=" + url + ",result=" + NetWorker.download(url));
		} catch (UnsupportedEncodingException e) {
			Log.e("waiter", "ClientIPNotifier e=" + e);
		}
	}
}
