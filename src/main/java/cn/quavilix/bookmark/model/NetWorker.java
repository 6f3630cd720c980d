/*
 * Fetches a URL over HttpURLConnection and returns the body as one string, returning "-1" for
 * empty input, a malformed URL or any I/O failure. The key, value and count fields are plain
 * holders filled by the constructor, and download does not use them.
 */
package cn.quavilix.bookmark.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络操作类
 * */
public class NetWorker {
	public String key;
	public String value;
	public int count;
	public NetWorker(String key, String value, int count) {
		this.key = key;
		this.value = value;
		this.count = count;
	}

	public NetWorker() {
	}
	/**
	 * 下载给定Url地址的内容,返回String，如果有异常都返回"-1"
	 * 
	 * @param url 地址
	 * @return 网页的内容
	 */
	public static String download(String url) {
		// Every early return hands back this "-1", so callers test for that string rather than for
		// null or an exception.
		String result = "-1";
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			Log.e("NetWorker","MalformedURLException="+e);
			return result;
		}
		Log.d("NetWorker","url="+u);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) u.openConnection();
		} catch (IOException e) {
			Log.e("NetWorker","IOException="+e);
			return result;
		}

		// Lines are joined without separators and empty lines are dropped, so a body of "a\n\nb"
		// comes back as "ab"; the reader decodes with the platform default charset.
		StringBuffer sb = new StringBuffer();
		InputStream is;
		try {
			is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				if (line.length() != 0) {
					sb.append(line);
				}
			}
		} catch (IOException e) {
			Log.e("NetWorker","conn.IOException="+e);
			return result;
		} finally {
			// The finally block disconnects on both the success path and the failure path.
			conn.disconnect();
		}
		result = sb.toString();
		return result;
	}
}
