package cn.quavilix.call.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * Serializes as {"id","tt","num","url"}, each value a quoted, escaped string. linkCount goes out
 * as text, not a number, and unset fields stay "-1".
 */
public final class LinkRecord implements JSONAware
{
	public String itemId = "-1";
	public String linkTitle = "-1";
	public String linkCount = "-1";
	public String linkUrl = "-1";
	
	@Override
	public final String toJSONString()
	{
		 StringBuffer objecta = new StringBuffer("");
		 objecta.append("{");	
			objecta.append("\"id\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.itemId)+"\"");
			objecta.append(",");
			objecta.append("\"tt\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.linkTitle)+"\"");
			objecta.append(",");
			objecta.append("\"num\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.linkCount)+"\"");
			objecta.append(",");
			objecta.append("\"url\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.linkUrl)+"\"");
			objecta.append("");
		objecta.append("}");
		return objecta.toString().trim();
	}
	@Override
	public final String toString()
	{
		return this.toJSONString();
	}
	
}
