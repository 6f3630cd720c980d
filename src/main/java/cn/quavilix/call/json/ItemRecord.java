/*
 * Builds the JSON text for one record by hand, so its eight keys always come out in the same fixed
 * order. Each value is passed through JSONObject.escape and wrapped in quotes, so every value is
 * emitted as a JSON string.
 */
package cn.quavilix.call.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class ItemRecord implements JSONAware
{
	
	/**
	 * Unset fields keep their defaults: "-1" here, "" for name, isNew and icon. The output
	 * therefore always has all eight keys.
	 */
	public String itemId = "-1";
	public String number = "-1";
	public String dateTime = "-1";
	public String duration = "-1";
	public String type = "-1";
	public String name = "";
	public String isNew = "";
	public String icon = "";

	@Override
	public final String toJSONString()
	{
		 // The keys are written in the order id, ph, dT, dur, tp, ic, nm, iN. This differs from
		 // the field order because icon comes before name.
		 StringBuffer sb = new StringBuffer();
		 sb.append("{");	
			sb.append("\"id\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.itemId)+"\"");
			sb.append(",");
			sb.append("\"ph\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.number)+"\"");
			sb.append(",");
			sb.append("\"dT\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.dateTime)+"\"");
			sb.append(",");
			sb.append("\"dur\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.duration)+"\"");
			sb.append(",");
			sb.append("\"tp\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.type)+"\"");
			sb.append(",");
			sb.append("\"ic\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.icon)+"\"");
			sb.append(",");
			sb.append("\"nm\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.name)+"\"");
			sb.append(",");
			sb.append("\"iN\"");
			sb.append(":");
			sb.append("\""+JSONObject.escape(this.isNew)+"\"");
		sb.append("}");
		return sb.toString().trim();
	}
	@Override
	public final String toString()
	{
		// Delegates to toJSONString, so logging a record or concatenating it into a string gives
		// its JSON form.
		return this.toJSONString();
	}
	
}
