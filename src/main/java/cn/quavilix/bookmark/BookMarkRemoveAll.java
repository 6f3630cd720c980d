/*
 * Deletes every row at the bookmarks URI for the stock browser by calling deleteBookmarks with a
 * null id list, which means no selection. Replies "1" when at least one row was deleted and "-1"
 * otherwise.
 */
package cn.quavilix.bookmark;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkRemoveAll extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();

		String deleteType = req.getParameter("deletetype");
		if (TextUtils.isEmpty(deleteType)) {
			writer.print("-1");
			return;
		}
		Log.d("bookmarks", deleteAction + "-----------deleteType = " + deleteType);
		int results = deleteBookmarks(deleteType, null);

		// A store that is already empty also answers "-1", as does any deletetype other than the
		// stock browser package.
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
