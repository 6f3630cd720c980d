/*
 * Deletes the bookmarks whose ids are listed, comma-separated, in value, through deleteBookmarks,
 * for the browser named by deletetype. Replies "-1" when a parameter is missing or no row was
 * deleted, and "1" otherwise.
 */
package cn.quavilix.bookmark;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookMarkRemove extends BaseServlet {
	private static final long serialVersionUID = 1L;


	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = resp.getWriter();

		String deleteType = req.getParameter("deletetype");
		String deleteItems = req.getParameter("value");
		// Emptiness is checked here because deleteBookmarks treats a null list as delete-all.
		if (TextUtils.isEmpty(deleteType) || TextUtils.isEmpty(deleteItems)) {
			writer.print("-1");
			return;
		}
		Log.d("bookmarks", deleteAction + "-----------deleteType = " + deleteType);
		Log.d("bookmarks", deleteAction + "-----------value = " + deleteItems);

		int results = deleteBookmarks(deleteType, deleteItems);
		// Zero deleted rows is reported as failure; this covers a deletetype other than the stock
		// browser and ids that no longer exist.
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
