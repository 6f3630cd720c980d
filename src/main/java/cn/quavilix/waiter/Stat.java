/*
 * Answers an HTTP request with a snapshot of the phone: screen size, counts of contacts, messages,
 * call log entries, user apps, images, audio and video, free and total storage, build details and
 * two stored settings. doPost fills a DeviceInfo field by field and writes its toString to the
 * response. Each count comes from a private helper that queries a content provider or the package
 * manager and falls back to 0 on any exception. The two settings are read under the same
 * upper-cased keys that StatusSave writes.
 */
package cn.quavilix.waiter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Stat extends BaseServlet {
	private static final long serialVersionUID = 1L;

	private static final String[] extensions={
		".jar",".umd",".txt",".pdg",".epub",".ceb",".wdl",".hlp",".doc",".pdf",".ppt",".chm",
	};

    @Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		// Encoding and type are set before getWriter so that the writer encodes in UTF-8.
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html; charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		PrintWriter writer = resp.getWriter();
		
		DeviceInfo device = new DeviceInfo();
		device.name = getSpiritName();
		device.resolution = getResolution();

		device.contactCount = getContactCount();
		device.smsCount = getSmsCount();
		device.callLogCount = getCallLogCount();
		device.programCount = 0;
		// The e-book count is not computed here; it is the integer stored under "ebooknumber" in
		// the default preferences, or 0 if nothing was stored.
		device.ebookCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("ebooknumber",0);
		device.installedAppCount = getInstalledAppCount();
		device.imageCount = getImageCount();
		device.audioCount = getAudioCount();
		device.videoCount = getVideoCount();

		String sdCard = "", sdAbleUse = "";
		String external = Environment.getExternalStorageState();
		// External storage is measured only when it is mounted; otherwise both strings stay empty
		// and externalStorage becomes just ",".
		if (Environment.MEDIA_MOUNTED.equals(external)) {// It has sd card
			File esd = Environment.getExternalStorageDirectory();
			StatFs fss = new StatFs(esd.getPath());
			long blockSize = fss.getBlockSize();
			long blockCount = fss.getBlockCount();
			long availableBlocks = fss.getAvailableBlocks();
			// Sizes are whole megabytes, truncated, in the form "available,total": 4096-byte
			// blocks times 262144 blocks gives 4096 * 262144 / 1024 / 1024 = 1024. The arithmetic
			// is done in long, so large volumes do not overflow int.
			sdAbleUse = "" + availableBlocks * blockSize / 1024 / 1024;
			sdCard = "" + blockCount * blockSize / 1024 / 1024;
		}
		device.externalStorage = sdAbleUse + ',' + sdCard;

		String phoneAbleUse = "", phoneCard = "";
		File rsd = Environment.getDataDirectory();
		StatFs statFs = new StatFs(rsd.getPath());
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		long availableBlocks = statFs.getAvailableBlocks();
		phoneAbleUse = "" + availableBlocks * blockSize / 1024 / 1024;
		phoneCard = "" + blockCount * blockSize / 1024 / 1024;
		// The internal data partition uses the same "available,total" megabyte format and is
		// always measured.
		device.internalStorage = phoneAbleUse + ',' + phoneCard;
		
		device.apkVersion = getApkVersion();

		device.model = Build.MODEL;
		device.version = "1";
		device.pageSize = "100";
		// Only the listed API levels get a named version; any other level, older or newer, reports
		// plain "Android".
		device.androidVersion = Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO  ? "Android2.2" :
				   Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1 ? "Android2.3" : 
					   Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 ? "Android3.1" :
						 Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB ? "Android3.0" : 
						   Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2 ? "Android3.2" : 
						     Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "Android4.0" : "Android";
		device.iconName = Build.MANUFACTURER+"_"+Build.MODEL+".png";
		device.forum = "示例论坛"+'@'+"http://bbs.forum.example"+'@'+"http://www.forum.example/ad/forum_icon.png";

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The keys are upper-cased to match what StatusSave stores. The defaults are "1" for the
		// window setting and "0" for the info setting when nothing was ever saved.
		String recommandwindow = sharedPreferences.getString("recommandwindow".toUpperCase(), "1");
		String mobileinfo = sharedPreferences.getString("mobileinfo".toUpperCase(), "0");
		String channel = "";
		// The channel is read from the application meta-data; if the package lookup fails, channel
		// stays the empty string.
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			channel = bundle.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		device.recommandWindow = recommandwindow;
		device.mobileInfo = mobileinfo;
		device.channel = channel;
		writer.print(device.toString());
		writer.flush();
	}

	/**
	 * Returns "width*height" in pixels. From HONEYCOMB_MR2 up, getRealMetrics is called by
	 * reflection so the full display size is used; below that getMetrics is used. Any failure
	 * returns the fixed "480*800".
	 */
	private String getResolution() {
		WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Method method = display.getClass().getMethod("getRealMetrics", DisplayMetrics.class);
				method.invoke(display, dm);
			} else {
				display.getMetrics(dm);
			}
		} catch (Exception e) {
			Log.e("getW_H", "e="+e);
			return "480*800";
		}
		int heightPixels = dm.heightPixels;
		// 获取手机屏幕宽度
		int widthPixels = dm.widthPixels;
		return "" + widthPixels + "*" + heightPixels;
	}
	/**
	 * Returns the versionName of the named package, or "10" if that package is not installed.
	 * String.valueOf turns a null versionName into the text "null".
	 */
	private String getApkVersion() {
		String apk_version = "10";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("cn.quavilix.phone", 0);
			apk_version = String.valueOf(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("waiter.stat", "getApk_version , e=" + e);
		}
		return apk_version;
	}

	/**
	 * Counts the rows in the external video store; a null cursor or any exception leaves the count
	 * at 0. The audio and image helpers below follow the same pattern.
	 */
	private int getVideoCount() {
		int count = 0;
		try {
			Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	private int getAudioCount() {
		int count = 0;
		try {
			Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 输出图片文件的数量
	 */
	private int getImageCount() {
		int count = 0;
		try {
			Cursor cursor = contentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获得非系统应用的数量
	 */
	private int getInstalledAppCount() {
		// Counts packages without FLAG_SYSTEM in their flags, so preinstalled system apps are left
		// out. If an exception occurs partway, the count reached so far is returned.
		int count = 0;
		try {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			for (PackageInfo pi : packs) {
				boolean isSystemApps = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
				if (!isSystemApps) {
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * User Calilog
	 */
	private int getCallLogCount() {
		int count = 0;
		try {
			String[] projection = {"_id"};
			Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * User Message
	 */
	private int getSmsCount() {
		Uri mSmsUri=Uri.parse("content://sms/");
		int count = 0;
		try {
			String[] projection = { "_id" };
			Cursor cursor = contentResolver.query(mSmsUri, projection,
					null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * User Contact
	 */
	private int getContactCount() {
		int count = 0;
		try {
			// Counts raw contacts rather than aggregated ones and skips rows flagged deleted, so a
			// person synced from two accounts counts twice.
			Cursor cursor = contentResolver.query(
					ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
					ContactsContract.RawContacts.DELETED + "=0", null, null);
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// GET requests are answered exactly as POST.
		doPost(req, resp);
	}

}
