/*
 * Checks the bookmark servlets against rows inserted directly into the browser's bookmarks
 * provider: the folder count, the list ordered by title, adding, editing and deleting rows by id,
 * clearing the browser, and a CSV export that is saved under the sdcard, sent back and imported
 * again.
 */
package cn.quavilix.bookmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.Browser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import cn.quavilix.Phone;

public class BookmarkTest extends Phone {
	private static final String LIST = "/bookmark/BookMarkList?listtype=com.android.browser";
	private static final String BROWSER = "deletetype=com.android.browser";

	/** A row as the stock browser stores it; bookmark 0 is a history row. */
	private void browserRow(String title, String url, int bookmark) {
		ContentValues row = new ContentValues();
		row.put("title", title);
		row.put("url", url);
		row.put("visits", 2);
		row.put("date", 0);
		row.put("created", 1700000000000L);
		row.put("bookmark", bookmark);
		app.getContentResolver().insert(Browser.BOOKMARKS_URI, row);
	}

	@Test
	public void dirListCountsTheBrowsersBookmarks() throws Exception {
		browserRow("a", "http://a.example/", 1);
		browserRow("b", "http://b.example/", 1);
		browserRow("seen", "http://seen.example/", 0);
		// Only the two rows with bookmark 1 are counted; the history row is left out.
		assertEquals("{\"cata\":[{\"id\":\"0\",\"tt\":\"默认浏览器\",\"num\":\"2\",\"pN\":\"com.android.browser\","
				+ "\"url\":\"listtype=com.android.browser&value=com.android.browser\"}]}", get("/bookmark/BookMarkDirList"));
	}

	@Test
	public void listHasTheBookmarksByTitle() throws Exception {
		browserRow("zed", "http://z.example/", 1);
		browserRow("alpha", "http://a.example/", 1);
		browserRow("seen", "http://seen.example/", 0);
		// alpha comes before zed though it was inserted later, so the list is ordered by title and
		// not by id; slashes appear escaped as \/.
		assertEquals("{\"mata\":[{\"id\":\"2\",\"tt\":\"alpha\",\"url\":\"http:\\/\\/a.example\\/\",\"dt\":\"-\"},"
				+ "{\"id\":\"1\",\"tt\":\"zed\",\"url\":\"http:\\/\\/z.example\\/\",\"dt\":\"-\"}]}", get(LIST));
	}

	@Test
	public void listIsEmptyWithoutAKnownBrowser() throws Exception {
		browserRow("a", "http://a.example/", 1);
		// An empty or unknown listtype gives an empty array instead of an error.
		assertEquals("{\"mata\":[]}", get("/bookmark/BookMarkList?listtype="));
		assertEquals("{\"mata\":[]}", get("/bookmark/BookMarkList?listtype=org.other.browser"));
	}

	@Test
	public void newAddsABookmarkAndRefusesAnEmptyField() throws Exception {
		// The stored url gets a scheme and a trailing slash, as the list below shows.
		assertEquals("1", post("/bookmark/BookMarkNew", "bookmarkname=Example&url=example.com"));
		// An empty name answers -1 and adds nothing, so only id 1 exists afterwards.
		assertEquals("-1", post("/bookmark/BookMarkNew", "bookmarkname=&url=example.org"));
		assertEquals("{\"mata\":[{\"id\":\"1\",\"tt\":\"Example\",\"url\":\"http:\\/\\/example.com\\/\",\"dt\":\"-\"}]}",
				get(LIST));
	}

	@Test
	public void updateEditsOneRowByItsDigitId() throws Exception {
		browserRow("old", "http://old.example/", 1);
		assertEquals("1", post("/bookmark/BookMarkUpdate", "id=1&bookmarkname=new&url=new.example"));
		assertEquals("-1", post("/bookmark/BookMarkUpdate", "id=7&bookmarkname=x&url=x.example"));
		// The id must be all digits: after decoding, 1 or 1=1 is refused and no row changes.
		assertEquals("-1", post("/bookmark/BookMarkUpdate", "id=1%20or%201=1&bookmarkname=x&url=x.example"));
		// The edited url gets only the scheme, with no trailing slash, unlike a new bookmark.
		assertEquals("{\"mata\":[{\"id\":\"1\",\"tt\":\"new\",\"url\":\"http:\\/\\/new.example\",\"dt\":\"-\"}]}",
				get(LIST));
	}

	@Test
	public void removeDeletesTheListedIds() throws Exception {
		browserRow("a", "http://a.example/", 1);
		browserRow("b", "http://b.example/", 1);
		browserRow("c", "http://c.example/", 1);
		// %20 decodes to a space, so value is "1, 3", and spaces around ids are accepted;
		// repeating the call answers -1 because neither row is left, and an empty value answers -1
		// too.
		assertEquals("1", post("/bookmark/BookMarkRemove", BROWSER + "&value=1,%203"));
		assertEquals("-1", post("/bookmark/BookMarkRemove", BROWSER + "&value=1,3"));
		assertEquals("-1", post("/bookmark/BookMarkRemove", BROWSER + "&value="));
		// Only id 2 is left.
		assertTrue(get(LIST).matches("\\{\"mata\":\\[\\{\"id\":\"2\".*\\}\\]\\}"));
	}

	@Test
	public void removeAllEmptiesTheBrowser() throws Exception {
		browserRow("a", "http://a.example/", 1);
		assertEquals("1", post("/bookmark/BookMarkRemoveAll", BROWSER));
		// A second clear finds nothing to delete and answers -1.
		assertEquals("-1", post("/bookmark/BookMarkRemoveAll", BROWSER));
		assertEquals("{\"mata\":[]}", get(LIST));
	}

	@Test
	public void exportWritesTheFileUnderTheSdcardAndSendsIt() throws Exception {
		browserRow("a", "http://a.example/", 1);
		browserRow("seen", "http://seen.example/", 0);
		Answer export = send("/bookmark/BookMarkExport", HOME, null, null);
		// The attachment name carries the export time to the minute, e.g.
		// BookMark-2024-01-31-09-05.txt.
		assertTrue(export.disposition.matches("attachment;filename=\"BookMark-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.txt\""));
		String name = export.disposition.split("\"")[1];
		// The same bytes must also be saved under quavilix/bookmarks on the sdcard.
		byte[] saved = Files.readAllBytes(new File(sdcard, "quavilix/bookmarks/" + name).toPath());
		assertArrayEquals(saved, export.body);
		String[] lines = export.text().split("\n");
		// Two lines in all: the first line and the one bookmark; the history row is not exported.
		assertEquals(2, lines.length);
		// The index starts at 0, and created is written as a local date and time; the pattern lets
		// the day and hour vary with the time zone, while the seconds stay 20.
		assertTrue(lines[1].matches("0,a,http://a\\.example/,2,2023-11-1\\d \\d\\d:\\d\\d:20"));
		// Checks every open descriptor of this process, so the exported file must be closed once
		// the reply has been sent.
		for (File open : new File("/proc/self/fd").listFiles()) {
			assertFalse(open.getCanonicalPath().endsWith(name));
		}
	}

	@Test
	public void exportedFileImportsBackWithCommasInTitles() throws Exception {
		browserRow("a,b", "http://ab.example/", 1);
		browserRow("c", "http://c.example/", 1);
		byte[] exported = send("/bookmark/BookMarkExport", HOME, null, null).body;
		assertEquals("1", post("/bookmark/BookMarkRemoveAll", BROWSER));

		assertEquals("1", upload("/bookmark/BookMarkImport", "bookmarks.txt",
				new String(exported, StandardCharsets.UTF_8)).text());
		// After the round trip the comma in a,b is stored as a full-width comma, and the imported
		// rows get the new ids 3 and 4 after the deleted 1 and 2.
		assertEquals("{\"mata\":[{\"id\":\"3\",\"tt\":\"a，b\",\"url\":\"http:\\/\\/ab.example\\/\",\"dt\":\"-\"},"
				+ "{\"id\":\"4\",\"tt\":\"c\",\"url\":\"http:\\/\\/c.example\\/\",\"dt\":\"-\"}]}", get(LIST));
	}
}
