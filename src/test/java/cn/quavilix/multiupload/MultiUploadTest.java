/*
 * Checks the multi-file upload servlet: the target dir comes from the query or from a form field,
 * relative to the sdcard; the files are written and scanned; a dir or file name leaving the sdcard
 * saves nothing; and a cleanup servlet deletes upload_*.tmp leftovers whatever their case.
 */
package cn.quavilix.multiupload;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import cn.quavilix.Phone;

public class MultiUploadTest extends Phone {

	@Test
	public void savesTheFilesUnderTheSdcardAndScansThem() throws Exception {
		upload("/multiupload/MultiUploadServlet?TO_SAVE_DIR=Music/new", "a.mp3", "aaa", "b.mp3", "bb");
		File a = new File(sdcard, "Music/new/a.mp3");
		assertEquals("aaa", Files.readString(a.toPath()));
		assertEquals("bb", Files.readString(new File(sdcard, "Music/new/b.mp3").toPath()));
		// Only the first scan request is checked, and it must carry a.mp3's file URI.
		assertEquals(Uri.fromFile(a), broadcasts(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).get(0).getData());
	}

	@Test
	public void formFieldNamesTheDirAsOnThePhone() throws Exception {
		// The form field comes before the file part, and its absolute /sdcard path must land in
		// the sdcard's Docs folder.
		String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"TO_SAVE_DIR\"\r\n\r\n/sdcard/Docs\r\n"
				+ new String(multipart("c.txt", "ccc"), UTF_8);
		send("/multiupload/MultiUploadServlet", HOME, "multipart/form-data; boundary=" + BOUNDARY, body.getBytes(UTF_8));
		assertEquals("ccc", Files.readString(new File(sdcard, "Docs/c.txt").toPath()));
	}

	@Test
	public void dirOutsideTheSdcardSavesNothing() throws Exception {
		upload("/multiupload/MultiUploadServlet?TO_SAVE_DIR=../outside", "d.txt", "ddd");
		// A ../ in the file name must not put e.txt in the sdcard root either.
		upload("/multiupload/MultiUploadServlet?TO_SAVE_DIR=Docs", "../e.txt", "eee");
		assertFalse(new File(sdcard.getParentFile(), "outside").exists());
		assertFalse(new File(sdcard, "e.txt").exists());
	}

	@Test
	public void removesUploadLeftoversOnly() throws Exception {
		// The name match ignores case, and keep.tmp lacks the prefix.
		File[] files = { new File(sdcard, "upload_1.tmp"), new File(sdcard, "UPLOAD_2.TMP"), new File(sdcard, "keep.tmp") };
		for (File file : files) {
			file.createNewFile();
		}
		get("/multiupload/TempUploadFileRemoveServlet");
		assertFalse(files[0].exists());
		assertFalse(files[1].exists());
		// delete returning true shows that keep.tmp survived, and it also removes it.
		assertTrue(files[2].delete());
	}
}
