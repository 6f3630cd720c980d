package cn.quavilix.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

import cn.quavilix.Phone;

public class HelloTest extends Phone {
	private static final String FORM = "application/x-www-form-urlencoded";
	private static final String GUARDED = "/bookmark/BookMarkList?listtype=";
	private int wifiPort;

	/** path on a second connector whose callers the phone sees at 192.0.2.7, a phone on the Wi-Fi. */
	private String wifi(String path) throws Exception {
		// The connector is made once per test, on first use; manage ties it to the server's
		// lifecycle, so stopping the server also stops it.
		if (wifiPort == 0) {
			HttpConfiguration config = new HttpConfiguration();
			// The customizer runs on every request of this connector and replaces the remote
			// address before the filter sees it.
			config.addCustomizer((connector, configuration, request) -> request
					.setRemoteAddr(new InetSocketAddress("192.0.2.7", 0)));
			ServerConnector wifi = new ServerConnector(server, new HttpConnectionFactory(config));
			server.addConnector(wifi);
			server.manage(wifi);
			wifi.start();
			wifiPort = wifi.getLocalPort();
		}
		// Still dialled as localhost; only the remote address the server reports is different.
		return "http://localhost:" + wifiPort + path;
	}

	private Answer logIn(String cookie, String password) throws Exception {
		return send(wifi("/hello/HelloWorld"), cookie, FORM, ("j_password=" + password).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void logInChecksThePasswordAndMarksTheSession() throws Exception {
		Answer wrong = logIn(null, "9");
		// A wrong password answers -1, and the session stays outside the guard, as the 302 shows.
		assertEquals("-1", wrong.text());
		assertEquals(302, send(wifi(GUARDED), wrong.cookie, null, null).status);

		// The same session cookie is sent again, so the right password logs that session in.
		Answer right = logIn(wrong.cookie, "0");
		assertEquals("1", right.text());
		assertEquals("{\"mata\":[]}", send(wifi(GUARDED), right.cookie, null, null).text());
	}

	@Test
	public void passwordMatchesInCaseAtLogInAndGuard() throws Exception {
		// The password is kept in the default shared preferences under iepassword.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("iepassword", "Pass").commit();
		assertEquals("-1", logIn(null, "pass").text());
		// A password in the query of a guarded URL is also compared with exact case, so pass does
		// not log the session in.
		Answer onUrl = send(wifi(GUARDED + "&j_password=pass"), null, null, null);
		assertEquals(302, send(wifi(GUARDED), onUrl.cookie, null, null).status);
		// The HOME cookie carries the password itself, with its exact case.
		assertEquals(200, send(wifi(GUARDED), "IAMHOME=Pass", null, null).status);
		assertEquals("1", logIn(null, "Pass").text());
	}

	@Test
	public void logInAnswersZeroWhenTheSessionHasATag() throws Exception {
		// Visiting /bm tags the session, and logging in then answers 0 instead of 1.
		Answer tagged = send(wifi("/bm"), null, null, null);
		assertEquals("0", logIn(tagged.cookie, "0").text());
	}

	@Test
	public void guardLetsInLoopbackHomeCookieAndOpenPaths() throws Exception {
		// Loopback needs no cookie, the HOME cookie is enough on the Wi-Fi, and /waiter/Welcome
		// and index.html are open to anyone.
		assertEquals("{\"mata\":[]}", send(GUARDED, null, null, null).text());
		assertEquals("{\"mata\":[]}", send(wifi(GUARDED), HOME, null, null).text());
		assertEquals("1", send(wifi("/waiter/Welcome?type=ap"), null, null, null).text());
		Answer page = send(wifi("/index.html"), null, null, null);
		assertEquals(200, page.status);
		assertTrue(page.text().contains("j_password"));
	}

	@Test
	public void guardRedirectsTwoLetterPathsOnLoopbackAndTheRestToTheLoginPage() throws Exception {
		// On loopback a two-letter path redirects to index.html with a module, bm giving
		// bookmarks.
		assertTrue(send("/bm", null, null, null).location.endsWith("/index.html?modelid_desk=bookmarks"));
		assertTrue(send(wifi(GUARDED), "IAMHOME=YES", null, null).location.endsWith("/index.html"));
		assertTrue(send(wifi(GUARDED + "&j_password=9"), null, null, null).location.endsWith("/index.html"));
		assertEquals(302, send(wifi(GUARDED).replace("localhost", "127.0.0.1"), null, null, null).status);
		// A path parameter does not get the request past the guard.
		assertEquals(302, send(wifi("/bookmark/BookMarkList;jsessionid=x?listtype="), null, null, null).status);
	}

	@Test
	public void passwordOnAGuardedUrlLogsInAndKeepsTheTag() throws Exception {
		Answer tagged = send(wifi("/cl"), null, null, null);
		Answer loggedIn = send(wifi("/call/CallDirList?j_password=0"), tagged.cookie, null, null);
		// Logging in through the URL redirects to the tagged module, cl giving calls, and the
		// returned cookie passes the guard afterwards.
		assertTrue(loggedIn.location.endsWith("/index.html?modelid_desk=calls"));
		assertEquals(200, send(wifi("/call/CallDirList"), loggedIn.cookie, null, null).status);
	}
}
