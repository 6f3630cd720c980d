/*
 * Replies with {"mata": [...]}, listing the stock browser's bookmarks sorted by title, each with
 * its id, title, url and a formatted DATE value. listtype must name the stock browser package. An
 * empty or different value, a provider query that throws, or a null cursor all give the empty list
 * in emptyListJson.
 */
package cn.quavilix.bookmark;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.bookmark.model.DatedBookmark;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class BookMarkList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	private static String emptyListJson = "{\"mata\":[]}";

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		doGet(req, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();

		String listType = req.getParameter("listtype");
		String value = req.getParameter("value");
		Log.d("bookmarks", listAction + "-----------listType=" + listType);
		Log.d("bookmarks", listAction + "-----------value=" + value);
		if (TextUtils.isEmpty(listType)) {
			Log.e("bookmarks", listAction + "-----------listtype值为空-----------");
			writer.print(emptyListJson);
			return;
		}

		if ("com.android.browser".equalsIgnoreCase(listType)) {
			List<DatedBookmark> bookmarkList = new ArrayList<DatedBookmark>();
			String[] columns = { Browser.BookmarkColumns._ID, Browser.BookmarkColumns.TITLE,
					Browser.BookmarkColumns.DATE, Browser.BookmarkColumns.URL };

			Uri uri = null;
			// On devices whose model reports "T4", a different provider string is queried; every
			// other model uses the standard bookmarks URI.
			if ("T4".equalsIgnoreCase(Build.MODEL)) {
				uri = Uri.parse("com.ebensz.browser.BrowserProvider");
			} else {
				uri = Browser.BOOKMARKS_URI;
			}

			Cursor cursor = null;
			try {
				// Selecting BOOKMARK = 1 leaves out rows that are not bookmarks, and sorting on
				// TITLE sets the order of the JSON array.
				cursor = resolver.query(uri, columns, Browser.BookmarkColumns.BOOKMARK + " = 1", null,
						Browser.BookmarkColumns.TITLE);
			} catch (RuntimeException e1) {
				e1.printStackTrace();
				Log.e("bookmarks", "eben exception-" + e1);
				writer.print(emptyListJson);
				return;
			}
			if (cursor == null) {
				writer.print(emptyListJson);
				writer.flush();
				return;
			}

			if (cursor != null) {
				while (cursor.moveToNext()) {

					// Rows with a null id are left out of the list.
					if (cursor.isNull(0) == false) {
						DatedBookmark bookmark = new DatedBookmark();
						bookmark.id = cursor.getString(0);
						bookmark.title = cursor.getString(1);
						Log.d("bookmarks", "date-long-value=" + cursor.getLong(2));

						// BookMarkNew stores DATE as 0, so a bookmark added there shows "-" here.
						if (cursor.getLong(2) == 0)
							bookmark.date = "-";
						else
							bookmark.date = DateFormat.format("yyyy-MM-dd kk:mm:ss", cursor.getLong(2)).toString();

						bookmark.url = cursor.getString(3);
						bookmarkList.add(bookmark);

					}

				}
				cursor.close();

				String listJsonString = JSONValue.toJSONString(bookmarkList);
				writer.print("{\"mata\":" + listJsonString + "}");
				writer.flush();
			}

		} else {
			Log.e("bookmarks", listAction + "-----------目前还不支持此浏览器-----------");
			writer.print(emptyListJson);
		}

		return;

	}

}
