/*
 * Changes the title and url of one bookmark chosen by its numeric id. Replies "1" when the
 * provider reports an updated row, and "-1" for a missing parameter, a non-numeric id or no
 * matching row. Only TITLE and URL are written; the other columns keep their values.
 */
package cn.quavilix.bookmark;

import android.content.ContentValues;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkUpdate extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();

		String id = req.getParameter("id");
		String title = req.getParameter("bookmarkname");
		String url = req.getParameter("url");

		Log.d("bookmarks", updateAction + "---------id=" + id);
		Log.d("bookmarks", updateAction + "---------bookmarkname=" + title);
		Log.d("bookmarks", updateAction + "---------url=" + url);

		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
			writer.print("-1");
			Log.e("bookmarks", updateAction + "--------------参数值为空----------------");
			return;
		}

		// isDigitsOnly rejects ids such as "12a" or "-3" before they reach the selection argument.
		if (!TextUtils.isDigitsOnly(id)) {
			writer.print("-1");
			Log.e("bookmarks", updateAction + "--------------id不是数字--------------");
			return;
		}

		ContentValues values = new ContentValues();
		values.put(Browser.BookmarkColumns.TITLE, title);

		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;

		values.put(Browser.BookmarkColumns.URL, url);

		// The id is bound as a selection argument; results is the number of rows changed, 0 when
		// no row has that id.
		int results = resolver.update(Browser.BOOKMARKS_URI, values, android.provider.BaseColumns._ID + " = ? ",
				new String[] { id });

		if (results <= 0) {
			writer.print("-1");
			return;
		}

		writer.print("1");
		return;
	}
	
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp); 
		
	}
}
