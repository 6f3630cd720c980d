/*
 * Shared base for the bookmark servlets. init reads the Android content resolver and context from
 * servlet-context attributes, and every subclass uses resolver in each request, so init must run
 * before any doGet or doPost. The class also fixes the export and import directory on external
 * storage and provides deleteBookmarks, which both removal servlets call.
 */
package cn.quavilix.bookmark;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.Browser;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet{

	private static final long serialVersionUID = 3203085156267153962L;
	public ContentResolver resolver = null;
	public Context context = null;
	/**
	 * Created when the class loads, by the static block below, if it does not exist yet; mkdir
	 * makes only the last directory level, and the export servlet calls mkdirs again before it
	 * writes.
	 */
	public static final String bookmarkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/bookmarks";
	
	public String updateAction = "update";
	public String deleteAction = "delete";
	public String newAction = "new";
	public String listAction = "list";
	
	
	static{
		File f = new File(bookmarkDir);
		if(!f.exists()){
			f.mkdir();
		}
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		resolver = (ContentResolver) config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		context = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
		context.getApplicationInfo();
	}

    /**
     * Returns the number of rows the provider deleted, or 0 when deleteType is not the stock
     * browser package. A non-null deleteItems is a comma-separated id list: "3, 7" is split and
     * trimmed to {"3","7"}, giving the selection "_id in (?,?)". Null passes no selection, so
     * every row at the bookmarks URI is deleted.
     */
    public final int deleteBookmarks(String deleteType,
            String deleteItems) {
        int nTotalDelete = 0;
        if ("com.android.browser".equalsIgnoreCase(deleteType)) {
            if (deleteItems != null) {
                // bind each id as a parameter instead of concatenating it into the selection
                String[] ids = deleteItems.split(",");
                StringBuilder placeholders = new StringBuilder();
                for (int k = 0; k < ids.length; k++) {
                    ids[k] = ids[k].trim();
                    placeholders.append(k == 0 ? "?" : ",?");
                }
                nTotalDelete = resolver.delete(Browser.BOOKMARKS_URI,
                        android.provider.BaseColumns._ID + " in (" + placeholders + ")", ids);
            } else {
                nTotalDelete = resolver.delete(Browser.BOOKMARKS_URI, null, null);
            }
        }
        return nTotalDelete;
    }

    
}
