/*
 * Collects this phone's name, screen, storage, version and item counts, and serializes them by
 * hand into one flat JSON object. toString returns the same text, so printing or concatenating the
 * object yields the JSON.
 */
package cn.quavilix.waiter;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * The facts about this phone that Stat answers with, as one JSON object whose keys are the field
 * names. Every value, the counts too, is written as a quoted, escaped string.
 */
public final class DeviceInfo implements JSONAware {
	public String name = "";
	public String resolution = "";
	/**
	 * Counts default to 0 and are written as quoted strings, so a reader must parse them back into
	 * numbers.
	 */
	public int contactCount;
	public int smsCount;
	public int callLogCount;
	public int programCount;
	public int ebookCount;
	public int installedAppCount;
	public int imageCount;
	public int audioCount;
	public int videoCount;
	public String externalStorage = "";
	public String internalStorage = "";
	public String apkVersion = "";
	public String model = "";
	public String version = "";
	public String pageSize = "";
	public String androidVersion = "";
	public String iconName = "";
	public String forum = "";
	public String recommandWindow = "";
	public String mobileInfo = "";
	public String channel = "";

	@Override
	public final String toJSONString() {
		// Built by appending in a fixed field order rather than through a map, so the keys always
		// come out in the same order.
		StringBuffer sb = new StringBuffer("{");
		// String fields go through JSONObject.escape, so quotes, backslashes and control
		// characters in a value stay inside its string; fields left at their default empty string
		// come out as "".
		sb.append("\"name\":\"" + JSONObject.escape(name) + "\",");
		sb.append("\"resolution\":\"" + JSONObject.escape(resolution) + "\",");
		// Ints are not escaped because their decimal text holds nothing JSON must escape, but they
		// are still quoted, e.g. 3 contacts gives "contactCount":"3".
		sb.append("\"contactCount\":\"" + contactCount + "\",");
		sb.append("\"smsCount\":\"" + smsCount + "\",");
		sb.append("\"callLogCount\":\"" + callLogCount + "\",");
		sb.append("\"programCount\":\"" + programCount + "\",");
		sb.append("\"ebookCount\":\"" + ebookCount + "\",");
		sb.append("\"installedAppCount\":\"" + installedAppCount + "\",");
		sb.append("\"imageCount\":\"" + imageCount + "\",");
		sb.append("\"audioCount\":\"" + audioCount + "\",");
		sb.append("\"videoCount\":\"" + videoCount + "\",");
		sb.append("\"externalStorage\":\"" + JSONObject.escape(externalStorage) + "\",");
		sb.append("\"internalStorage\":\"" + JSONObject.escape(internalStorage) + "\",");
		sb.append("\"apkVersion\":\"" + JSONObject.escape(apkVersion) + "\",");
		sb.append("\"model\":\"" + JSONObject.escape(model) + "\",");
		sb.append("\"version\":\"" + JSONObject.escape(version) + "\",");
		sb.append("\"pageSize\":\"" + JSONObject.escape(pageSize) + "\",");
		sb.append("\"androidVersion\":\"" + JSONObject.escape(androidVersion) + "\",");
		sb.append("\"iconName\":\"" + JSONObject.escape(iconName) + "\",");
		sb.append("\"forum\":\"" + JSONObject.escape(forum) + "\",");
		sb.append("\"recommandWindow\":\"" + JSONObject.escape(recommandWindow) + "\",");
		sb.append("\"mobileInfo\":\"" + JSONObject.escape(mobileInfo) + "\",");
		// The last pair has no trailing comma, so a field added after it must put a comma after
		// this pair.
		sb.append("\"channel\":\"" + JSONObject.escape(channel) + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public final String toString() {
		// Delegates so that any string conversion of the object gives the JSON rather than the
		// default Object text.
		return this.toJSONString();
	}
}
