/*
 * Replies with a JSON object whose "cata" array lists the bookmark sources found on the device. It
 * scans the installed packages, and only the stock browser package adds a source, with a count
 * taken from the row count of Browser.getAllBookmarks. Each NetWorker is then turned into a
 * BookmarkEntry, and json-simple serializes the list.
 */
package cn.quavilix.bookmark;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Browser;

import cn.quavilix.bookmark.model.BookmarkEntry;
import cn.quavilix.bookmark.model.NetWorker;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class BookMarkDirList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		doGet(req, resp);
	}
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");   
    	resp.setContentType("application/json;charset=utf-8");
    	resp.setStatus(HttpServletResponse.SC_OK);
    	PrintWriter writer = resp.getWriter();
		int bkmkNum = 0 ;
	    PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<NetWorker> installedBrowers = new ArrayList<NetWorker>();
        for (final PackageInfo pi : packages) {
            if (pi.packageName.equalsIgnoreCase("com.android.browser")) {
                // The cursor is needed only for its row count, so it is closed right away.
                Cursor bkmkCursor = Browser.getAllBookmarks(resolver);
                bkmkNum = bkmkCursor.getCount();
                bkmkCursor.close();
				installedBrowers.add(new NetWorker("com.android.browser", "默认浏览器", bkmkNum));
            }
        }
        
        List<BookmarkEntry> dirs = new ArrayList<BookmarkEntry>();
		// Ids are positions in this list starting at "0", not database ids.
		int i = 0;
		for (NetWorker w : installedBrowers) {
			BookmarkEntry lg = new BookmarkEntry();
			lg.id = "" + i++;
			lg.title = w.value;
			lg.count = String.valueOf(w.count);
			lg.packageName = w.key;
			// A query string with the two parameter names BookMarkList reads, listtype and value,
			// both set to the worker key.
			lg.url = "listtype=" + w.key + "&value=" + w.key;
			dirs.add(lg);
		}
		
		String listJsonString = JSONValue.toJSONString(dirs);
		
		writer.print("{\"cata\":" + listJsonString + "}");
		writer.flush();
        
	}	

}
