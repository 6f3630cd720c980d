/*
 * Checks the sdcard file JSON and zipping. A FileJson servlet is initialised by hand in the
 * running web app before its static fromFile turns files into JSON entries, and SdcardZipUtil
 * compresses a sample folder.
 */
package cn.quavilix.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.eclipse.jetty.webapp.WebAppContext;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

import cn.quavilix.Phone;
import cn.quavilix.file.domain.FileJson;
import cn.quavilix.file.domain.FileListing;

public class SdcardTest extends Phone {

	/** Inits an sdcard servlet in the running web app, as the phone's container does. */
	private void initSdcardServlet() throws Exception {
		// The cast works only while the host installs the web app as the server's top handler.
		final ServletContext context = ((WebAppContext) server.getHandler()).getServletContext();
		// init gets a minimal config with no init parameters, only the live servlet context.
		new FileJson().init(new ServletConfig() {
			public String getServletName() {
				return "FileJson";
			}

			public ServletContext getServletContext() {
				return context;
			}

			public String getInitParameter(String name) {
				return null;
			}

			public Enumeration<String> getInitParameterNames() {
				return Collections.emptyEnumeration();
			}
		});
	}

	@Test
	public void filesAndFoldersAreListedAsJson() throws Exception {
		initSdcardServlet();
		File notes = new File(sdcard, "notes.txt");
		Files.writeString(notes.toPath(), "12345");
		FileListing listing = new FileListing();
		listing.key = "files";
		listing.files.add(FileJson.fromFile(notes));
		listing.files.add(FileJson.fromFile(new File(sdcard, "quavilix")));
		// A missing file still yields an entry.
		listing.files.add(FileJson.fromFile(new File(sdcard, "missing")));

		JSONArray files = (JSONArray) ((JSONObject) JSONValue.parse(listing.toJSONString())).get("files");
		JSONObject file = (JSONObject) files.get(0);
		assertEquals("notes.txt", file.get("nm"));
		assertEquals(notes.getPath(), file.get("pt"));
		assertEquals("f", file.get("tp"));
		// Five bytes are shown as 5 B.
		assertEquals("5 B", file.get("sz"));
		assertEquals("/icons/file.png", file.get("ic"));
		assertTrue(((String) file.get("dt")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("d", ((JSONObject) files.get(1)).get("tp"));
		assertEquals("/icons/d.png", ((JSONObject) files.get(1)).get("ic"));
		// A missing file gets type x and size 0.
		assertEquals("x", ((JSONObject) files.get(2)).get("tp"));
		assertEquals("0", ((JSONObject) files.get(2)).get("sz"));
	}

	@Test
	public void compressZipsAFolder() throws Exception {
		File zip = new File(sdcard, "zipped.zip");
		assertTrue(SdcardZipUtil.compress(sharedFolder("zipped"), zip.getPath()));
		// Entries are relative to the folder, with a sub/ entry for the directory.
		assertEquals(List.of("a.txt", "sub/", "sub/b.txt"), entries(Files.readAllBytes(zip.toPath())));
		// A target in a folder that does not exist gives false instead of throwing; calling
		// sharedFolder again just rewrites the same folder.
		assertFalse(SdcardZipUtil.compress(sharedFolder("zipped"), sdcard + "/no/such/folder.zip"));
	}
}
