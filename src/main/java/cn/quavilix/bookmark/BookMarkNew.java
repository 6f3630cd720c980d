package cn.quavilix.bookmark;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkNew extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();

		String title = req.getParameter("bookmarkname");
		String url = req.getParameter("url");

		Log.d("bookmarks", newAction + "----------bookmarkname = " + title);
		Log.d("bookmarks", newAction + "----------url = " + url);

		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
			writer.print("-1");
			Log.e("bookmarks", newAction + "------------------参数值为空----------------");
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Browser.BookmarkColumns.TITLE, title);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url + (url.matches("[^/?#]*") ? "/" : "");
		}
		values.put(Browser.BookmarkColumns.URL, url);
		// DATE 0 makes BookMarkList show "-" for this row. CREATED is the insert time, and
		// BOOKMARK=1 makes the row match the list and export queries.
		values.put(Browser.BookmarkColumns.VISITS, 3);
		values.put(Browser.BookmarkColumns.DATE, 0);
		values.put(Browser.BookmarkColumns.CREATED, System.currentTimeMillis());
		values.put(Browser.BookmarkColumns.BOOKMARK, 1);

		try {
			Uri uri = resolver.insert(Browser.BOOKMARKS_URI, values);

			if (uri == null) {

				writer.print("-1");
				Log.e("bookmarks", newAction + "------------------uri = null----------------");
				return;
			}
			writer.print("1");

		} catch (Exception ex) {
			Log.e("bookmarks", this + "Bookmarks.add()" + ex);
			writer.print("-1");
		}

		return;
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);

	}
}
