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
		StringBuffer objecta = new StringBuffer("{");
		objecta.append("\"name\":\"" + JSONObject.escape(name) + "\",");
		objecta.append("\"resolution\":\"" + JSONObject.escape(resolution) + "\",");
		objecta.append("\"contactCount\":\"" + contactCount + "\",");
		objecta.append("\"smsCount\":\"" + smsCount + "\",");
		objecta.append("\"callLogCount\":\"" + callLogCount + "\",");
		objecta.append("\"programCount\":\"" + programCount + "\",");
		objecta.append("\"ebookCount\":\"" + ebookCount + "\",");
		objecta.append("\"installedAppCount\":\"" + installedAppCount + "\",");
		objecta.append("\"imageCount\":\"" + imageCount + "\",");
		objecta.append("\"audioCount\":\"" + audioCount + "\",");
		objecta.append("\"videoCount\":\"" + videoCount + "\",");
		objecta.append("\"externalStorage\":\"" + JSONObject.escape(externalStorage) + "\",");
		objecta.append("\"internalStorage\":\"" + JSONObject.escape(internalStorage) + "\",");
		objecta.append("\"apkVersion\":\"" + JSONObject.escape(apkVersion) + "\",");
		objecta.append("\"model\":\"" + JSONObject.escape(model) + "\",");
		objecta.append("\"version\":\"" + JSONObject.escape(version) + "\",");
		objecta.append("\"pageSize\":\"" + JSONObject.escape(pageSize) + "\",");
		objecta.append("\"androidVersion\":\"" + JSONObject.escape(androidVersion) + "\",");
		objecta.append("\"iconName\":\"" + JSONObject.escape(iconName) + "\",");
		objecta.append("\"forum\":\"" + JSONObject.escape(forum) + "\",");
		objecta.append("\"recommandWindow\":\"" + JSONObject.escape(recommandWindow) + "\",");
		objecta.append("\"mobileInfo\":\"" + JSONObject.escape(mobileInfo) + "\",");
		objecta.append("\"channel\":\"" + JSONObject.escape(channel) + "\"");
		objecta.append("}");
		return objecta.toString();
	}

	@Override
	public final String toString() {
		return this.toJSONString();
	}
}
