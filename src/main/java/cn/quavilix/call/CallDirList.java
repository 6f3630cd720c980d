/*
 * Builds the call-category menu as JSON under "cata": seven LinkRecord entries in a fixed order,
 * each with a position id, a label, a count and a link. The counted entries carry listtype/value
 * query strings that match the filters CallList accepts, and their counts come from countCalls
 * querying the call log through the shared ContentResolver. POST is handled the same way as GET.
 */
package cn.quavilix.call;

import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import cn.quavilix.call.json.LinkRecord;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 通话分类列表 
 * */
public class CallDirList extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("application/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pwriter = resp.getWriter();

		Log.d("call", "-------CallDirList----------");
		List<LinkRecord> list = new ArrayList<LinkRecord>();
		LinkRecord record = new LinkRecord();
		// Items 0 and 6 have an empty count and the marker "-#-#-" instead of a query string,
		// unlike the counted entries.
		record.itemId = "" + 0;
		record.linkTitle = "\u901a\u8bdd\u8bb0\u5f55";
		record.linkCount = "";
		record.linkUrl= "-#-#-";
		list.add(record);
		record = new LinkRecord();
		record.itemId = "" + 1;
		record.linkTitle = "\u672a\u63a5\u7535\u8bdd";
		// The countCalls keys ("NOT_ACCEPT", "ACCEPTED", "FORWARD", "ALL") differ from the
		// listtype values in the links; these pairs are the only mapping between the two.
		record.linkCount = countCalls("NOT_ACCEPT");
		record.linkUrl= "listtype=notaccept&value=notaccept";
		list.add(record);
		record = new LinkRecord();
		record.itemId = "" + 2;
		record.linkTitle = "\u5df2\u63a5\u7535\u8bdd";
		record.linkCount = countCalls("ACCEPTED");
		record.linkUrl= "listtype=accepted&value=accepted";
		list.add(record);
		record = new LinkRecord();
		record.itemId = "" + 3;
		record.linkTitle = "\u5df2\u62e8\u7535\u8bdd";
		record.linkCount = countCalls("FORWARD");
		record.linkUrl= "listtype=forward&value=forward";
		list.add(record);

		record = new LinkRecord();
		record.itemId = "" + 4;
		record.linkTitle = "\u5168\u90e8\u7535\u8bdd";
		record.linkCount = countCalls("ALL");
		record.linkUrl= "listtype=all&value=all";
		list.add(record);
		
		record = new LinkRecord();
		record.itemId = "" + 5;
		// Item 5 uses "-@-@-" for both title and link and a fixed count of -1, so it never
		// triggers a query.
		record.linkTitle = "-@-@-";
		record.linkCount = "-1";
		record.linkUrl= "-@-@-";
		list.add(record);
		
		
		record = new LinkRecord();
		record.itemId = "" + 6;
		record.linkTitle = "\u62e8\u53f7\u76d8";
		record.linkCount = "";
		record.linkUrl= "-#-#-";
		list.add(record);
		
		pwriter.print("{\"cata\":" + JSONValue.toJSONString(list) + "}");
		pwriter.flush();
	}

	/**
	 * Returns the number of call-log rows in a category as a string. The keys "NOT_ACCEPT",
	 * "ACCEPTED" and "FORWARD" match case-insensitively and select missed, incoming and outgoing
	 * types. "ALL" or any other key leaves where null and counts every call. Only _ID is projected
	 * because just the row count matters; three missed calls return "3", and a null cursor returns
	 * "-1".
	 */
	private static String countCalls(String param) {
		int count = -1;
		String where = null;
		if ("NOT_ACCEPT".equalsIgnoreCase(param)) {
			where = "type =  " + CallLog.Calls.MISSED_TYPE;
		} else if ("ACCEPTED".equalsIgnoreCase(param)) {
			where = "type =  " + CallLog.Calls.INCOMING_TYPE;
		} else if ("FORWARD".equalsIgnoreCase(param)) {
			where = "type =  " + CallLog.Calls.OUTGOING_TYPE;
		}
		String[] projection = new String[] { android.provider.BaseColumns._ID };
		Cursor cur = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, where, null, null);
		if (cur != null) {
			count = cur.getCount();
			cur.close();
		}
		return "" + count;
	}
}
