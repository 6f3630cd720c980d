/*
 * Checks the app-download servlets: one sends this app's own package file as an attachment, and
 * the other sends the messenger's package once it is installed, and this app's package before
 * that.
 */
package cn.quavilix.downloadme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import cn.quavilix.Phone;

public class DownloadTest extends Phone {

	private byte[] thisApp() throws Exception {
		// The expected bytes are read from sourceDir; the attachment name below shows that this
		// file is named resources.ap_ here.
		return Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath());
	}

	@Test
	public void downloadsThisAppsPackageFile() throws Exception {
		Answer apk = send("/downloadme/DownloadQuavilix", HOME, null, null);
		assertEquals("attachment;filename=\"resources.ap_\"", apk.disposition);
		assertArrayEquals(thisApp(), apk.body);
	}

	@Test
	public void messengerIsThisAppUntilItIsInstalled() throws Exception {
		assertArrayEquals(thisApp(), send("/downloadme/DownloadQuavilixMessenger", HOME, null, null).body);

		File messengerFile = new File(sdcard, "messenger.apk");
		// Four bytes written as the messenger's package file; the reply must return exactly these.
		Files.write(messengerFile.toPath(), new byte[] { 'P', 'K', 3, 4 });
		PackageInfo messenger = new PackageInfo();
		messenger.packageName = "cn.quavilix2.phone";
		messenger.applicationInfo = new ApplicationInfo();
		messenger.applicationInfo.packageName = messenger.packageName;
		messenger.applicationInfo.sourceDir = messengerFile.getPath();
		// Once a package named cn.quavilix2.phone with this sourceDir is installed, the servlet
		// sends that file under its own name.
		shadowOf(app.getPackageManager()).installPackage(messenger);
		Answer apk = send("/downloadme/DownloadQuavilixMessenger", HOME, null, null);
		assertEquals("attachment;filename=\"messenger.apk\"", apk.disposition);
		assertArrayEquals(new byte[] { 'P', 'K', 3, 4 }, apk.body);
	}
}
