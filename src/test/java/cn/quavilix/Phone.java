/*
 * Base for the HTTP tests. Before each test it starts the host on a free port, reads that port
 * from the jetty.port system property, and takes the Robolectric application and external storage
 * dir; after each test it stops the server. send makes raw requests through HttpURLConnection and
 * returns an Answer, and the other helpers build multipart bodies, sample folders, zip entry lists
 * and lists of matching broadcasts for the assertions.
 */
package cn.quavilix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Host;

/** Each test gets a phone whose host serves the web app on a free port, and calls it over HTTP. */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
	/** The cookie that lets a request past AuthenticationFilter: it carries the password, 0 until set. */
	protected static final String HOME = "IAMHOME=0";
	/**
	 * Separates multipart parts; it must not appear in any uploaded content.
	 */
	protected static final String BOUNDARY = "----quavilix";
	protected Server server;
	protected int port;
	protected Application app;
	protected File sdcard;

	@Before
	public void startPhone() throws Exception {
		server = Host.start(0);
		// If the property is unset, getInteger returns null and unboxing it into the int field
		// throws here.
		port = Integer.getInteger("jetty.port");
		app = RuntimeEnvironment.getApplication();
		sdcard = Environment.getExternalStorageDirectory();
	}

	@After
	public void stopPhone() throws Exception {
		server.stop();
	}

	/**
	 * A snapshot of one response; cookie holds the name=value of a new Set-Cookie, otherwise the
	 * cookie that was sent, so it can be passed straight to the next request to keep the same
	 * session.
	 */
	protected static final class Answer {
		public int status;
		public String location;
		public String cookie;
		public String disposition;
		public byte[] body;

		public String text() {
			return new String(body, UTF_8);
		}
	}

	/** Sends a request to url, or to a path on localhost; a GET when body is null. */
	protected Answer send(String url, String cookie, String contentType, byte[] body) throws IOException {
		URL target = new URL(url.startsWith("/") ? "http://localhost:" + port + url : url);
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		// Redirects are not followed, so status and Location show the 302 itself.
		connection.setInstanceFollowRedirects(false);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			// Writing a body makes the request a POST; with no body the connection stays a GET.
			connection.getOutputStream().write(body);
		}
		Answer answer = new Answer();
		answer.status = connection.getResponseCode();
		answer.location = connection.getHeaderField("Location");
		answer.disposition = connection.getHeaderField("Content-Disposition");
		String setCookie = connection.getHeaderField("Set-Cookie");
		// Only the first Set-Cookie header is read, and everything after its first semicolon is
		// dropped.
		answer.cookie = setCookie == null ? cookie : setCookie.split(";")[0];
		// HttpURLConnection throws from getInputStream for error statuses, so those bodies are
		// read from getErrorStream, which can be null.
		InputStream in = answer.status < 400 ? connection.getInputStream() : connection.getErrorStream();
		answer.body = in == null ? new byte[0] : in.readAllBytes();
		return answer;
	}

	/**
	 * get and post always send the HOME cookie, so their requests pass the filter from any
	 * address.
	 */
	protected String get(String url) throws IOException {
		return send(url, HOME, null, null).text();
	}

	protected String post(String url, String form) throws IOException {
		return send(url, HOME, "application/x-www-form-urlencoded", form.getBytes(UTF_8)).text();
	}

	/** Uploads files given as pairs of file name and content. */
	protected Answer upload(String url, String... files) throws IOException {
		return send(url, HOME, "multipart/form-data; boundary=" + BOUNDARY, multipart(files));
	}

	protected static byte[] multipart(String... files) {
		StringBuilder body = new StringBuilder();
		// files holds name and content pairs, so an odd count throws on the last name; each part's
		// field name is file plus its index, e.g. file0 and file2.
		for (int i = 0; i < files.length; i += 2) {
			body.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
					+ files[i] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + files[i + 1] + "\r\n");
		}
		// The closing boundary ends with two dashes; with no files the body is just this line.
		return body.append("--" + BOUNDARY + "--\r\n").toString().getBytes(UTF_8);
	}

	/** A folder on the sdcard holding a.txt and sub/b.txt. */
	protected File sharedFolder(String name) throws Exception {
		File folder = new File(sdcard, name);
		// Making sub also makes the folder itself.
		new File(folder, "sub").mkdirs();
		Files.writeString(new File(folder, "a.txt").toPath(), "aaa");
		Files.writeString(new File(folder, "sub/b.txt").toPath(), "bbb");
		return folder;
	}

	protected static List<String> entries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				names.add(entry.getName());
			}
		}
		// Sorted so the comparison does not depend on the order in which entries were written.
		names.sort(null);
		return names;
	}

	protected List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		// Loops over a copy of the recorded broadcast list.
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}
}
