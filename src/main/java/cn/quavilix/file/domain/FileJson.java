/*
 * Describes one filesystem entry as a JSON object with eight string keys, built by hand in a fixed
 * order. fromFile fills it from a File: a type of d, f or x, a human-readable size for files, an
 * icon path and a formatted modification time. The size formatting uses appContext, a static field
 * inherited from its servlet base class.
 */
package cn.quavilix.file.domain;

import android.text.format.Formatter;
import android.util.Log;

import cn.quavilix.sdcard.BaseServlet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public class FileJson extends BaseServlet implements JSONAware {
	
	private static final long serialVersionUID = 1L;
	
	public String fileId = "-1";
	private String fileName = "-1";
	private String fileType = "-1";
	private String fileSize = "-1";
	private String date = "-1";
	private String icon = "-1";
	private String iconUrl = "";
	private String filePath = "";

	/**
	 * The keys are written in the order id, nm, tp, sz, dt, pt, ic, ic_url. Every value is escaped
	 * and quoted, so the size is always text.
	 */
	public String toJSONString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.fileId) + "\"");
		sb.append(",");
		sb.append("\"nm\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.fileName) + "\"");
		sb.append(",");
		sb.append("\"tp\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.fileType) + "\"");
		sb.append(",");
		sb.append("\"sz\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.fileSize) + "\"");
		sb.append(",");
		sb.append("\"dt\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.date) + "\"");
		sb.append(",");
		sb.append("\"pt\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.filePath) + "\"");
		sb.append(",");
		sb.append("\"ic\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.icon) + "\"");
		sb.append(",");
		sb.append("\"ic_url\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(this.iconUrl) + "\"");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public String toString() {
		return this.toJSONString();
	}
	
	public static FileJson fromFile(File osFile){
		// A null File returns null rather than an empty record, so callers must check the result.
		if(osFile == null){
			return null;
		}
		FileJson file = new FileJson();
		
		file.fileName = osFile.getName();
		file.filePath = osFile.getPath();
		
		if(osFile.isDirectory()){
			file.fileType = "d";
			// Directories get a single space as their size rather than a number.
			file.fileSize = " ";
			file.icon = "/icons/d.png";
		}else if (osFile.isFile()) {
			file.fileType = "f";
			file.fileSize = Formatter.formatFileSize(appContext,
					osFile.length());
			file.icon = "/icons/file.png";
		} else {
			// Reached when the path is neither a directory nor a file, for example when it does
			// not exist. The size is set to 0 and an error is logged.
			file.fileType = "x";
			file.fileSize = "0";
			file.icon = "xImage";
			Log.e("EX", "osFile type is exception");
		}

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// lastModified returns 0 when the time is unknown, which formats as the epoch. Any
			// runtime error instead sets the date to x.
			file.date = dateFormat.format(new Date(osFile.lastModified()));
		} catch (RuntimeException e) {
			file.date = "x";
			Log.e("EX", "osFile type is exception");
		}
		return file;
	}
}
