/*
 * Wraps a list under a single key, giving {"key":[...]}. JSONValue serializes each element, so
 * FileJson items emit their own JSON text.
 */
package cn.quavilix.file.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

public final class FileListing implements JSONAware {

	public String key = "-1";
	public List files = new ArrayList();
	
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"" + key + "\"");
		sb.append(":");
		// An empty list is written as [].
		sb.append(JSONValue.toJSONString(this.files));
		sb.append("}");
		return sb.toString().trim();
	}

	public final String toString() {
		return this.toJSONString();
	}
}
