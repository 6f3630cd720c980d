/*
 * Writes every row flagged as a bookmark to a text file under bookmarkDir, then streams that file
 * back as a download. Rows are built as BookMarkCsvRow strings: a header row of labels first, then
 * one row per bookmark with index, title, url, visits and created set. BookMarkImport reads title,
 * url, visits and created back from positions 1 to 4. The file is written in full before the
 * download starts, so it stays on storage afterwards. A failure before the body is sent replies
 * with the JSON text "-1" instead.
 */
package cn.quavilix.bookmark;

import android.database.Cursor;
import android.provider.Browser;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.bookmark.model.BookMarkCsvRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkExport extends BaseServlet {
	private static final long serialVersionUID = 1L;
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String targetFile = null;
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/OCTET-STREAM;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		List<String> bookmarkStringList = new ArrayList<String>();
		BookMarkCsvRow bmcr = new BookMarkCsvRow();
		// Header labels for index, title, visit count and creation date; the importer skips the
		// first line, so this row must stay first.
		bmcr.index = "序号";
		bmcr.title = "标题";
		bmcr.url = "url";
		bmcr.visits = "访问次数";
		bmcr.created = "创建日期";
		bookmarkStringList.add(bmcr.toString());
		String[] columns = { Browser.BookmarkColumns._ID, Browser.BookmarkColumns.TITLE,
				Browser.BookmarkColumns.URL, Browser.BookmarkColumns.VISITS, Browser.BookmarkColumns.DATE,
				Browser.BookmarkColumns.CREATED };
		// Leaves out provider rows that are not flagged as bookmarks.
		String selection = Browser.BookmarkColumns.BOOKMARK + "=1";
		Cursor bookmarkCursor = resolver.query(Browser.BOOKMARKS_URI, columns, selection, null, null);

		if (bookmarkCursor == null) {
			Log.e("ex", "bookmarkCursor==null");
			resp.setContentType("application/json;charset=utf-8");
			PrintWriter writer = resp.getWriter();
			writer.print("-1");
			writer.flush();
			return;
		}

		// Only rows that are written get a number, so skipped rows leave no gaps: with three rows
		// and a null id in the second, the indexes are 0 and 1.
		int i = 0;
		while (bookmarkCursor.moveToNext()) {
			if (bookmarkCursor.isNull(0) == false) {
				bmcr = new BookMarkCsvRow();
				bmcr.index = "" + i++;
				// The importer splits each line on "," and reads fields by position, so a comma in
				// title or url text is written as the full-width "，" to add no separator.
				bmcr.title = bookmarkCursor.getString(1).replace(",", "，");
				bmcr.url = bookmarkCursor.getString(2).replace(",", "，");
				bmcr.visits = bookmarkCursor.getString(3);
				// Column 5 is CREATED in milliseconds. The pattern matches the one
				// importBookmarkLine parses, so creation dates survive a round trip to the second.
				bmcr.created = "" + DateFormat.format("yyyy-MM-dd kk:mm:ss", bookmarkCursor.getLong(5));
				bookmarkStringList.add(bmcr.toString());
			}

		}

		if (bookmarkCursor != null) {
			try {
				bookmarkCursor.close();
			} catch (Exception e) {
				Log.e("EX", "close bookmarkcursor" + e);
			}
		}

		File mDirectory = new File(bookmarkDir);
		if ((mDirectory.exists() && mDirectory.isDirectory() && mDirectory.canRead()) || mDirectory.mkdirs()) {
			// The name has minute precision. Two exports in the same minute get the same name, and
			// the second replaces the first because the stream below opens with append set to
			// false.
			String suffix = new SimpleDateFormat("-yyyy-MM-dd-HH-mm").format(new Date(System.currentTimeMillis()));
			targetFile = bookmarkDir + "/" + "BookMark" + suffix + ".txt";

			if (TextUtils.isEmpty(targetFile)) {
				targetFile = null;
				Log.e("ex", "--------mTargetDirectory is error");
			}
		} else {
			Log.e("ex", "--------mTargetDirectory is error");
			resp.setContentType("application/json;charset=utf-8");
			PrintWriter writer = resp.getWriter();
			writer.print("-1");
			writer.flush();
			return;
		}
		
		FileOutputStream fos = new FileOutputStream(targetFile, false);
		Log.d("bookmarks", "mTargetFileName = " + targetFile);
		for (String bm : bookmarkStringList) {
			Log.d("bookmarks", "bookmark string = " + bm);
			fos.write(bm.getBytes());
			fos.flush();
		}
		fos.close();
		
		// Reads the file just written back from disk and copies it into the response in 1 KB
		// chunks.
		try {
			File downloadFile = new File(targetFile);
			resp.addHeader("Content-Disposition",
					"attachment;filename=\"" + URLEncoder.encode(downloadFile.getName(), "utf-8") + "\"");
			ServletOutputStream out = resp.getOutputStream();
			InputStream in = new FileInputStream(downloadFile);
			byte[] bufer = new byte[1024];
			int read;
			try {
				while ((read = in.read(bufer)) != -1) {
					out.write(bufer, 0, read);
					out.flush();
				}
			} finally {
				in.close();
			}
			out.close();
		} catch (IOException e) {
			Log.e("ex", "e=" + e + "in " + "bookmarks");
			resp.setContentType("application/json;charset=utf-8");
			PrintWriter writer = resp.getWriter();
			writer.print("-1");
			writer.flush();
			return;
		}
		
	}
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		doPost(req, resp);
	}

}
