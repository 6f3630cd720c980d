package cn.quavilix.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import cn.quavilix.Phone;

public class HelloTest extends Phone {
	private static final String FORM = "application/x-www-form-urlencoded";
	private static final String GUARDED = "/bookmark/BookMarkList?listtype=";

	private Answer logIn(String cookie, String password) throws Exception {
		return send("/hello/HelloWorld", cookie, FORM, ("j_password=" + password).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void logInChecksThePasswordAndMarksTheSession() throws Exception {
		Answer wrong = logIn(null, "9");
		assertEquals("-1", wrong.text());
		assertEquals(302, send(GUARDED, wrong.cookie, null, null).status);

		Answer right = logIn(wrong.cookie, "0");
		assertEquals("1", right.text());
		assertEquals("{\"mata\":[]}", send(GUARDED, right.cookie, null, null).text());
	}

	@Test
	public void logInAnswersZeroWhenTheSessionHasATag() throws Exception {
		Answer tagged = send("/bm", null, null, null);
		assertEquals("0", logIn(tagged.cookie, "0").text());
	}

	@Test
	public void guardLetsInLoopbackHomeCookieAndOpenPaths() throws Exception {
		assertEquals("{\"mata\":[]}", send("http://127.0.0.1:" + port + GUARDED, null, null, null).text());
		assertEquals("{\"mata\":[]}", send(GUARDED, HOME, null, null).text());
		assertEquals("1", send("/waiter/Welcome?type=ap", null, null, null).text());
		Answer page = send("/index.html", null, null, null);
		assertEquals(200, page.status);
		assertTrue(page.text().contains("j_password"));
	}

	@Test
	public void guardRedirectsTwoLetterPathsOnLoopbackAndTheRestToTheLoginPage() throws Exception {
		assertTrue(send("http://127.0.0.1:" + port + "/bm", null, null, null).location
				.endsWith("/index.html?modelid_desk=bookmarks"));
		assertTrue(send(GUARDED, "IAMHOME=NO", null, null).location.endsWith("/index.html"));
		assertTrue(send(GUARDED + "&j_password=9", null, null, null).location.endsWith("/index.html"));
	}

	@Test
	public void passwordOnAGuardedUrlLogsInAndKeepsTheTag() throws Exception {
		Answer tagged = send("/cl", null, null, null);
		Answer loggedIn = send("/call/CallDirList?j_password=0", tagged.cookie, null, null);
		assertTrue(loggedIn.location.endsWith("/index.html?modelid_desk=calls"));
		assertEquals(200, send("/call/CallDirList", loggedIn.cookie, null, null).status);
	}
}
