/*
 * Drives the waiter servlets over HTTP and checks their answers, the files they write under the
 * sdcard and the intents they broadcast. broadcasts gives the intents of one action in the order
 * they were sent. The counts asserted here show it holds only the current test's intents, which is
 * why checks index it by position. One test talks raw HTTP on a socket so it can cancel an upload
 * while the body is still arriving. Another briefly repoints the JVM-wide http.proxyPort and
 * always restores it.
 */
package cn.quavilix.waiter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.provider.CallLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

import cn.quavilix.Phone;

public class WaiterTest extends Phone {
	/**
	 * One action for knocks, for upload start and finish notices and for cancel notices; the
	 * status extra tells the upload notices apart.
	 */
	private static final String SEND = "cn.quavilix.phone.ACTION.SEND";
	/**
	 * Action whose CurrentIpList extra carries the member IPs, joined by commas.
	 */
	private static final String FRIENDS = "cn.quavilix2.action.RECEIVE_FRIENDS_INFO";

	@Test
	public void welcomeBroadcastsAKnockUnlessLocalOrFromTheAp() throws Exception {
		assertEquals("1", get("/waiter/Welcome?value=hi&type=ap"));
		assertEquals("1", get("http://127.0.0.1:" + port + "/waiter/Welcome?value=hi"));
		assertEquals("1", get("/waiter/Welcome?value=hi"));
		List<Intent> knocks = broadcasts(SEND);
		assertEquals(1, knocks.size());
		assertEquals("request", knocks.get(0).getStringExtra("type"));
		assertEquals("hi", knocks.get(0).getStringExtra("value"));
	}

	@Test
	public void fileIsSavedByItsTypeAndAnnounced() throws Exception {
		// Each filetype is paired with the sdcard folder it is saved to; "other" goes to
		// quavilix/waiter_file.
		String[][] types = { { "image", "photo" }, { "audio", "music" }, { "video", "video" }, { "apk", "apk" },
				{ "other", "quavilix/waiter_file" } };
		for (String[] type : types) {
			String url = "/waiter/File?taskid=" + type[0] + "&spiritname=Ann&filename=f-" + type[0] + ".bin&filetype=" + type[0];
			// The uploaded content is the type name itself, so reading it back proves that the
			// right bytes landed in the right folder.
			assertEquals("1", upload(url, "f.bin", type[0]).text());
			File saved = new File(sdcard, type[1] + "/f-" + type[0] + ".bin");
			assertEquals(type[0], Files.readString(saved.toPath()));
			List<Intent> announced = broadcasts(SEND);
			assertEquals(saved.getPath(), announced.get(announced.size() - 1).getStringExtra("value"));
			assertEquals("Ann", announced.get(announced.size() - 1).getStringExtra("spiritname"));
		}
		List<Intent> sends = broadcasts(SEND);
		// Each file gives two SEND broadcasts, first one with status 0 and then one with status 1;
		// the later one carries the saved path checked above. Five files make 10.
		assertEquals(10, sends.size());
		assertEquals(0, sends.get(0).getIntExtra("status", -1));
		assertEquals(1, sends.get(1).getIntExtra("status", -1));
		assertEquals(5, broadcasts(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).size());
	}

	@Test
	public void fileRefusesARequestThatIsNoUpload() throws Exception {
		// A GET has no multipart body, and an upload without a filename parameter is refused too;
		// neither sends a broadcast.
		assertEquals("-1", get("/waiter/File?taskid=1&filename=x.bin&filetype=image"));
		assertEquals("-1", upload("/waiter/File?taskid=2&filetype=image", "x.bin", "x").text());
		assertEquals(0, broadcasts(SEND).size());
	}

	@Test
	public void cancelStopsAnUploadUnderWay() throws Exception {
		// A hand-built multipart head for one file part, written raw so the body can be fed slowly
		// while the servlet is still parsing it.
		byte[] head = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"big.bin\"\r\n\r\n")
				.getBytes(UTF_8);
		byte[] chunk = new byte[8192];
		String answer;
		try (Socket socket = new Socket("localhost", port)) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			// Content-Length promises the head plus 1000 chunks (8,192,000 bytes and more), but
			// only one chunk goes out before the cancel, so the servlet is still waiting for more
			// body.
			out.write(("POST /waiter/File?taskid=t9&filename=cancelled.bin&filetype=other HTTP/1.1\r\nHost: localhost\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\nContent-Length: "
					+ (head.length + 1000 * chunk.length) + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
			out.write(head);
			out.write(chunk);
			get("/waiter/CancelTask?taskid=t9");
			InputStream in = socket.getInputStream();
			// Chunks keep going for up to 50 rounds of 100 ms, until the server has answered; a
			// write that fails on the closed socket ends the loop early.
			for (int i = 0; i < 50 && in.available() == 0; i++) {
				try {
					out.write(chunk);
				} catch (IOException closed) {
					break;
				}
				Thread.sleep(100);
			}
			answer = new String(in.readAllBytes(), UTF_8);
		}
		// The body after the blank line that ends the headers is -1.
		assertTrue(answer, answer.endsWith("\r\n\r\n-1"));
		assertFalse(new File(sdcard, "quavilix/waiter_file/cancelled.bin").exists());
		// The second SEND, after the start notice, reports status -1 for the cancelled task.
		assertEquals(-1, broadcasts(SEND).get(1).getIntExtra("status", 0));
	}

	@Test
	public void desktopPushComesFromThePcFileTheAdServerOrTheWebApp() throws Exception {
		File pcFile = new File(sdcard, "quavilix/resourceapps/adm_desktop_push.json");
		pcFile.getParentFile().mkdirs();
		Files.writeString(pcFile.toPath(), "{\"pc\":[]}");
		assertEquals("{\"pc\":[]}", get("http://127.0.0.1:" + port + "/waiter/DesktopPush"));

		// Through the default address, the push is fetched from the ad server, and the expected
		// text is that server's file, trimmed.
		assertEquals(Files.readString(Path.of("stubs/ads/ad/desktop_push.txt")).trim(), get("/waiter/DesktopPush"));

		String adServer = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port, and closing it leaves nothing listening there. The
		// proxy then points nowhere, the ad fetch fails, and the answer falls back to the web
		// app's own desktop_push.txt.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			assertEquals(Files.readString(Path.of("src/main/webapp/waiter/desktop_push.txt")), get("/waiter/DesktopPush"));
		} finally {
			System.setProperty("http.proxyPort", adServer);
		}
	}

	@Test
	public void footerAdComesFromTheAdServer() throws Exception {
		assertEquals(Files.readString(Path.of("stubs/ads/ad/desktop_push.txt")).trim(), get("/waiter/FooterAd"));
	}

	@Test
	public void statDescribesThePhone() throws Exception {
		ContentValues call = new ContentValues();
		// One row inserted into the call log provider, so callLogCount is 1.
		call.put("number", "10086");
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		JSONObject stat = (JSONObject) JSONValue.parse(get("/waiter/Stat"));
		assertEquals("精灵(" + Build.MODEL + ")", stat.get("name"));
		assertEquals("1", stat.get("callLogCount"));
		assertEquals("1", stat.get("installedAppCount"));
		assertEquals("1.0", stat.get("apkVersion"));
		assertEquals("official", stat.get("channel"));
		assertEquals("1", stat.get("recommandWindow"));
		assertEquals("0", stat.get("mobileInfo"));
		assertTrue(((String) stat.get("resolution")).matches("\\d+\\*\\d+"));
		// Total bytes rounded down to whole 4096-byte blocks, then divided by 1024 twice:
		// 10,000,000 bytes gives 2441 blocks, which is 9,998,336 bytes and so 9.
		long sdcardMegabytes = sdcard.getTotalSpace() / 4096 * 4096 / 1024 / 1024;
		assertTrue(((String) stat.get("externalStorage")).endsWith("," + sdcardMegabytes));
	}

	@Test
	public void statusSaveIsShownByStat() throws Exception {
		get("/waiter/StatusSave?recommandwindow=0");
		get("/waiter/StatusSave?mobileinfo=1");
		JSONObject stat = (JSONObject) JSONValue.parse(get("/waiter/Stat"));
		assertEquals("0", stat.get("recommandWindow"));
		assertEquals("1", stat.get("mobileInfo"));
	}

	@Test
	public void invitationIsReadOnce() throws Exception {
		// NULL is the literal answer when no invitation file exists.
		assertEquals("NULL", get("/waiter/WaitingOnInvitation"));
		Files.writeString(new File(sdcard, "invite_json.txt").toPath(), "{\"from\":\"Ann\"}");
		assertEquals("{\"from\":\"Ann\"}", get("/waiter/WaitingOnInvitation"));
		// The first read consumes the file, so the next read finds nothing again.
		assertEquals("NULL", get("/waiter/WaitingOnInvitation"));
	}

	@Test
	public void apTellsEachMembersServerTheMemberList() throws Exception {
		assertEquals("1", get("/waiter/WaitingClientIPOnAP?clientIP=127.0.0.1&status=online"));
		String list = broadcasts(FRIENDS).get(0).getStringExtra("CurrentIpList");
		assertTrue(list.endsWith(",127.0.0.1"));
		for (int i = 0; i < 100 && broadcasts(FRIENDS).size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(list, broadcasts(FRIENDS).get(1).getStringExtra("CurrentIpList"));

		assertEquals("1", get("/waiter/WaitingClientIPOnAP?clientIP=127.0.0.1&status=offline"));
		// After going offline, the IP is missing from the next list broadcast.
		assertFalse(broadcasts(FRIENDS).get(2).getStringExtra("CurrentIpList").contains("127.0.0.1"));
	}

	@Test
	public void memberListFromTheApIsBroadcast() throws Exception {
		assertEquals("1", get("/waiter/WaitingAllIPOnWifi?allclientIP=192.0.2.1,192.0.2.2"));
		// The literal NULL stands for an empty list and is broadcast as an empty string.
		assertEquals("1", get("/waiter/WaitingAllIPOnWifi?allclientIP=NULL"));
		List<Intent> lists = broadcasts(FRIENDS);
		assertEquals("192.0.2.1,192.0.2.2", lists.get(0).getStringExtra("CurrentIpList"));
		assertEquals("", lists.get(1).getStringExtra("CurrentIpList"));
	}

	@Test
	public void downloadsAFileOrTheFolderZipped() throws Exception {
		// The same checks as the share servlet's download, except that this servlet takes the path
		// as fileurl, not fileuri.
		File folder = sharedFolder("sent");
		Files.writeString(new File(sdcard, "sent.zip").toPath(), "the user's own");
		assertEquals("bbb", get("/waiter/DownloadSharedFile?fileurl=" + folder + "/sub/b.txt"));
		Answer zip = send("/waiter/DownloadSharedFile?fileurl=" + folder, null, null, null);
		assertEquals("attachment;filename=\"sent.zip\"", zip.disposition);
		assertEquals(List.of("a.txt", "sub/", "sub/b.txt"), entries(zip.body));
		assertEquals("the user's own", Files.readString(new File(sdcard, "sent.zip").toPath()));
		assertEquals("-1", get("/waiter/DownloadSharedFile?fileurl=" + sdcard + "/missing"));
		Files.writeString(new File(app.getFilesDir(), "private.txt").toPath(), "private");
		assertEquals("-1", get("/waiter/DownloadSharedFile?fileurl=" + app.getFilesDir() + "/private.txt"));
	}
}
