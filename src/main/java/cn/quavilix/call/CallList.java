/*
 * Returns up to 100 call-log entries as JSON under "mata", newest first, filtered by listtype to
 * missed, incoming, outgoing or all calls. Each cursor row becomes an ItemRecord whose type label,
 * hh:mm:ss duration and formatted date come from the BaseServlet helpers and dateFormat. Entries
 * with a cached contact name get an icon link to /contacts/fetchicon, while unnamed numbers get a
 * default icon and a fixed placeholder name. The rf parameter is only logged.
 */
package cn.quavilix.call;

import android.database.Cursor;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.quavilix.call.json.ItemRecord;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 通话列表内容
 * */
public class CallList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	/**为空的数据*/
	private static String emptyResult="{\"mata\":[]}";
	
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
		String listType = req.getParameter("listtype");
		String value = req.getParameter("value");
		String resourceOf = req.getParameter("rf");
		Log.d("call", "-------CallList----------");
		Log.d("call", "listtype=" + listType + ",value=" + value + ",rf=" + resourceOf);

		// The empty result is returned only when both listtype and value are empty; apart from
		// this check, value is not used.
		if (TextUtils.isEmpty(listType) && TextUtils.isEmpty(value)) {
			Log.e("ex", "Calllist error coursed by listType is null");
			pwriter.print(emptyResult);
			return;
		}
		// The column order matters: rows read id, number, cached name and the new flag by index 0,
		// 1, 7 and 8, while type, duration and date are looked up by name.
		String[] columns = new String[] { Calls._ID, Calls.NUMBER, Calls.TYPE, Calls.DURATION, Calls.DATE, Calls.CACHED_NUMBER_TYPE,
				Calls.CACHED_NUMBER_LABEL, Calls.CACHED_NAME, Calls.NEW };
		String selection = null;

		// "all", and any listtype not matched below, leave selection null, so the query has no
		// filter.
		if ("all".equalsIgnoreCase(listType)) {
			selection = null;

		} else if ("notaccept".equalsIgnoreCase(listType)) {
			selection = "type = " + CallLog.Calls.MISSED_TYPE;
		} else if ("accepted".equalsIgnoreCase(listType)) {
			selection = "type = " + CallLog.Calls.INCOMING_TYPE;
		} else if ("forward".equalsIgnoreCase(listType)) {
			selection = "type = " + CallLog.Calls.OUTGOING_TYPE;
		}
		Log.d("call", "-------selection="+selection);
		// The limit clause is appended to the sort order, so the query returns at most the 100
		// newest rows.
		Cursor callCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, columns, selection, null, "date desc"
				+ " limit 0,100");
		List<ItemRecord> list = new ArrayList<ItemRecord>();
		Log.d("call", "-------callCursor=" + callCursor);
		if (callCursor != null) {
			Log.d("call", "-------callCursor.count=" + callCursor.getCount());
			while (callCursor.moveToNext()) {
				Log.d("call", "moveToNext");
				ItemRecord record = new ItemRecord();
				// _id
				record.itemId = callCursor.getString(0);
				// 号码
				record.number = callCursor.getString(1);
				// 通讯类型
				record.type = describeCallState(callCursor.getInt(callCursor.getColumnIndex(CallLog.Calls.TYPE)));

				// 通话时间
				record.duration = formatDuration(callCursor.getInt(callCursor.getColumnIndex(CallLog.Calls.DURATION)));

				// 通话日期
				record.dateTime = DateFormat.format(dateFormat, callCursor.getLong(callCursor.getColumnIndex(CallLog.Calls.DATE))).toString();
				// 姓名
				String name = callCursor.getString(7);
				// Uses the cached contact name when there is one and otherwise a fixed placeholder
				// label.
				record.name = TextUtils.isEmpty(name) ? "\u964c\u751f\u4eba" : name;
				// new 标记
				record.isNew = callCursor.getString(8);
				// 图标地址
				record.icon = TextUtils.isEmpty(name) ? "/icons/ic_df_ct.png" : "/contacts/fetchicon?contact_number=" + URLEncoder.encode(record.number, "utf-8");

				list.add(record);
			}
			callCursor.close();
		}

		// A null cursor leaves the list empty and produces {"mata":[]}, the same text as
		// emptyResult.
		pwriter.print("{\"mata\":" + JSONValue.toJSONString(list) + "}");
		pwriter.flush();
	}

}
