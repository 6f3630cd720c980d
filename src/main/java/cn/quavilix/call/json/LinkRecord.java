/*
 * Builds a link entry's JSON object by hand, using the fixed short keys id, tt, num, url in that
 * order. Every value is escaped and quoted.
 */
package cn.quavilix.call.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class LinkRecord implements JSONAware
{
	public String itemId = "-1";
	public String linkTitle = "-1";
	public String linkCount = "-1";
	public String linkUrl = "-1";
	
	@Override
	public final String toJSONString()
	{
		 StringBuffer sb = new StringBuffer();
		 sb.append("{");	
			sb.append("\"id\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.itemId)+"\"");
			sb.append(",");
			sb.append("\"tt\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.linkTitle)+"\"");
			sb.append(",");
			sb.append("\"num\"");
			sb.append(":");
			// The count is quoted like the other values, so a reader gets a string such as "3",
			// not a number.
			sb.append("\""+JSONObject.escape(this.linkCount)+"\"");
			sb.append(",");
			sb.append("\"url\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.linkUrl)+"\"");
		sb.append("}");
		return sb.toString().trim();
	}
	@Override
	public final String toString()
	{
		return this.toJSONString();
	}
	
}
