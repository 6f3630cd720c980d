/*
 * Checks the share servlets over HTTP. DownloadSharedFile returns a file's bytes or a whole folder
 * as a zip attachment, and answers "-1" for a missing path or one inside the app's private files.
 * ShareMessage turns a text/plain body into one ACTION_SHARE broadcast that carries the text, the
 * spiritname and the caller's address.
 */
package cn.quavilix.share;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import cn.quavilix.Phone;

public class ShareTest extends Phone {

	@Test
	public void downloadsAFileOrTheFolderZipped() throws Exception {
		File folder = sharedFolder("shared");
		// A file with the zip's name already sits beside the folder; the check after the download
		// shows that zipping the folder must leave it as it was.
		Files.writeString(new File(sdcard, "shared.zip").toPath(), "the user's own");
		assertEquals("aaa", get("/share/DownloadSharedFile?fileuri=" + folder + "/a.txt"));
		Answer zip = send("/share/DownloadSharedFile?fileuri=" + folder, null, null, null);
		assertEquals("attachment;filename=\"shared.zip\"", zip.disposition);
		// Entries come in order, and the subfolder is its own "sub/" entry ahead of its file.
		assertEquals(List.of("a.txt", "sub/", "sub/b.txt"), entries(zip.body));
		assertEquals("the user's own", Files.readString(new File(sdcard, "shared.zip").toPath()));
		assertEquals("-1", get("/share/DownloadSharedFile?fileuri=" + sdcard + "/missing"));
		Files.writeString(new File(app.getFilesDir(), "private.txt").toPath(), "private");
		assertEquals("-1", get("/share/DownloadSharedFile?fileuri=" + app.getFilesDir() + "/private.txt"));
	}

	@Test
	public void messageIsBroadcastWithItsSender() throws Exception {
		String url = "/share/ShareMessage?spiritname=Ann";
		assertEquals("1", send(url, null, "text/plain", "look at this".getBytes(UTF_8)).text());
		// An empty body and a missing spiritname both answer "-1", and the count of one below
		// shows that neither sends a broadcast.
		assertEquals("-1", send(url, null, "text/plain", new byte[0]).text());
		assertEquals("-1", send("/share/ShareMessage", null, "text/plain", "x".getBytes(UTF_8)).text());
		List<Intent> shared = broadcasts("cn.quavilix.messenger.ACTION_SHARE");
		assertEquals(1, shared.size());
		assertEquals("look at this", shared.get(0).getStringExtra("fileinfo"));
		assertEquals("Ann", shared.get(0).getStringExtra("spiritname"));
		// who is the caller's address, which is IPv4 or IPv6 loopback depending on how localhost
		// resolves.
		assertTrue(shared.get(0).getStringExtra("who").matches("127\\.0\\.0\\.1|0:0:0:0:0:0:0:1"));

		// 10000 three-byte UTF-8 characters make 30000 bytes, which checks that a long body is
		// read whole and decoded as UTF-8.
		String longText = "中".repeat(10000);
		assertEquals("1", send(url, null, "text/plain", longText.getBytes(UTF_8)).text());
		assertEquals(longText, broadcasts("cn.quavilix.messenger.ACTION_SHARE").get(1).getStringExtra("fileinfo"));
	}
}
