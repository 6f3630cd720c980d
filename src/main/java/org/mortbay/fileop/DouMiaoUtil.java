/*
 * Keeps the Jetty home path in a mutable public static, so any code can read or reassign it.
 */
package org.mortbay.fileop;

public class DouMiaoUtil {
	/** The Jetty home folder; webapps/root under it is this web app. */
	public static String __JETTY_DIR_STRING = "/data/data/cn.quavilix.phone/files/home";
}
