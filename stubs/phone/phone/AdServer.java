/*
 * Stand-in for the ad server www.ads.example: a file server on loopback serving stubs/ads/. The
 * JVM's http.proxyHost and http.proxyPort point the code's ad URL at it; loopback addresses bypass
 * that proxy.
 */
package phone;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;

final class AdServer {
	private static Server server;

	static void start() throws Exception {
		if (server != null) {
			return;
		}
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ResourceHandler files = new ResourceHandler();
		files.setResourceBase("stubs/ads");
		server.setHandler(files);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
	}
}
