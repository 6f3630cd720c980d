package cn.quavilix.call.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * Serializes to one JSON object with short keys (id, ph, dT, dur, tp, ic, nm, iN). Every value,
 * numeric-looking ones too, is written as a quoted, escaped string.
 */
public final class ItemRecord implements JSONAware
{
	
	/**
	 * Unset fields keep their defaults: "-1" here, "" for name, iName and icon. The output
	 * therefore always has all eight keys.
	 */
	public String itemId = "-1";
	public String phase = "-1";
	public String dateTime = "-1";
	public String duration = "-1";
	public String type = "-1";
	public String name = "";
	public String iName = "";
	public String icon = "";

	@Override
	public final String toJSONString()
	{
		 StringBuffer objecta = new StringBuffer("");
		 objecta.append("{");	
			objecta.append("\"id\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.itemId)+"\"");
			objecta.append(",");
			objecta.append("\"ph\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.phase)+"\"");
			objecta.append(",");
			objecta.append("\"dT\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.dateTime)+"\"");
			objecta.append(",");
			objecta.append("\"dur\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.duration)+"\"");
			objecta.append(",");
			objecta.append("\"tp\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.type)+"\"");
			objecta.append(",");
			objecta.append("\"ic\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.icon)+"\"");
			objecta.append(",");
			objecta.append("\"nm\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.name)+"\"");
			objecta.append(",");
			objecta.append("\"iN\"");
			objecta.append(":");
			objecta.append("\""+JSONObject.escape(this.iName)+"\"");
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
