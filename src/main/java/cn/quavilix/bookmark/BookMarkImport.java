/*
 * Takes an uploaded bookmark file, stores it under bookmarkDir, and inserts one browser bookmark
 * for each line after the header line. Lines are read through the content resolver as UTF-8 and
 * passed to importBookmarkLine, which splits them on commas and reads fields by position, matching
 * the layout BookMarkExport writes. The reply is "1" when the whole file was read and "-1" when
 * reading or inserting throws; rows inserted before the failure stay.
 */
package cn.quavilix.bookmark;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PcFile2Phone;

public class BookMarkImport extends BaseServlet {

	private static final long serialVersionUID = 1L;
	
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		
		
		doPost(req, resp);
	}
	
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();
		Log.d("bookmarks", "--------MessageImport-------- ");

		// Only the first returned name is read as the file to import.
		List<String> fileNames = PcFile2Phone.upload(bookmarkDir, req, true);


		final String filePathName = fileNames.get(0);

		Log.d("bookmarks", "step-1-ok,filePathName=" + filePathName);

		BufferedReader inputReader = null;
		try {
			Uri uri = Uri.parse("file://" + filePathName);
			InputStream input = resolver.openInputStream(uri);
			inputReader = new BufferedReader(new InputStreamReader(input, "utf-8"));

			String inputLine;
			int nLine = 0;

			while ((inputLine = inputReader.readLine()) != null) {
				Log.d("bookmarks", "inputLine=" + inputLine);
				if (nLine >= 1) { // the first line is the header row
					try {
						importBookmarkLine(inputLine);
					} catch (ArrayIndexOutOfBoundsException aex) { // skip lines with too few fields
						Log.d("bookmarks", "ArrayIndexOutOfBoundsException,pass one message!");
					}
				}

				nLine++;
			}
			inputReader.close();
			Log.d("bookmarks", "-----OK----");
		} catch (Exception e2) {
			Log.e("bookmarks", "step-2,e=" + e2);
			writer.print("-1");
			return;
		} finally {
			if (inputReader != null) {
				inputReader.close();
			}
		}

		Log.d("bookmarks", "step-2-ok , pls check bookmarks  on PHONE ");
		writer.print("1");

	}

	/**
	 * Returns the inserted row's URI. Java's split drops trailing empty strings, so a line ending
	 * in an empty date field yields four values and values[4] throws; doPost treats that as a
	 * short line and skips it. Full-width commas that the export put into titles and urls are
	 * stored as they are.
	 */
	private Uri importBookmarkLine(String csvString) {
		final String[] values = csvString.split(",");
		final String title = values[1];
		final String url = values[2];
		final String visits = values[3];
		String dateStr = values[4];

		long date = 0;

		ContentValues v = new ContentValues();
		v.put(Browser.BookmarkColumns.TITLE, title);
		v.put(Browser.BookmarkColumns.URL, url);
		v.put(Browser.BookmarkColumns.VISITS, visits);
		// An empty or unparsable date falls back to the current time instead of failing the line.
		if (TextUtils.isEmpty(dateStr))
			date = System.currentTimeMillis();
		else {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			try {
				date = sdf.parse(dateStr).getTime();
			} catch (ParseException e1) {
				date = System.currentTimeMillis();
			}
		}
		v.put(Browser.BookmarkColumns.CREATED, date);
		v.put(Browser.BookmarkColumns.BOOKMARK, 1);

		Uri uri = resolver.insert(Browser.BOOKMARKS_URI, v);

		Log.d("bookmarks", "import one bookmarks , uri=" + uri);

		return uri;
	}

}
