/*
 * Models one bookmark and serialises it by hand into a compact JSON object with five string
 * members, each value escaped through json-simple. Because the class implements JSONAware,
 * json-simple writes this text as-is when it serialises an enclosing list or map. Unset fields
 * keep their "-1" default, and packageName starts empty.
 */
package cn.quavilix.bookmark.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * 书签的内容
 */
public final class BookmarkEntry implements JSONAware {
	/**ID*/
	public String id = "-1";
	/**标题*/
	public String title = "-1";
	/**数量*/
	public String count = "-1";
	/**地址*/
	public String url = "-1";
	
	public String packageName="";
	/**
	 * 将这个书签变成一个JSON格式的串
	 */
	public final String toJSONString() {
		// Keys are abbreviated ("tt", "num", "pN") and every value is quoted, so count comes out
		// as a string: a fresh entry gives {"id":"-1","tt":"-1","num":"-1","pN":"","url":"-1"}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(id) + "\"");
		sb.append(",");
		sb.append("\"tt\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(title) + "\"");
		sb.append(",");
		sb.append("\"num\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(count) + "\"");
		sb.append(",");
		sb.append("\"pN\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(packageName) + "\"");
		sb.append(",");
		sb.append("\"url\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(url) + "\"");

		sb.append("}");

		return sb.toString().trim();
	}

	/**
	 * Returning the JSON text means logging or string concatenation shows the serialised form.
	 */
	@Override
	public final String toString() {
		return toJSONString();
	}
}
