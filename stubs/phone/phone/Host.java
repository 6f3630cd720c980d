/*
 * Stand-in for i-Jetty, the phone app's embedded web container, and for the phone around it.
 * Robolectric boots Android (SDK 35, src/main/AndroidManifest.xml); start() then does the phone's
 * and i-Jetty's part: it mounts the sdcard with StatFs figures from the real disk, sets up the
 * stand-ins for the stock Browser, the call log, the ad server and the phone's UI, deploys
 * src/main/webapp at DouMiaoUtil.__JETTY_DIR_STRING + "/webapps/root" with the Android Context and
 * ContentResolver as servlet-context attributes, and serves it.
 * The start: mvn test-compile exec:exec [-Djetty.port=9090]. The tests call start(0) themselves.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.mortbay.fileop.DouMiaoUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class Host {
	/** The phone's external storage: one folder for the whole run, as the servlets keep it. */
	private static File sdcard;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void serve() throws Exception {
		Server server = start(Integer.getInteger("jetty.port", 8080));
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("sdcard:    " + sdcard + "\ndata:      " + app.getDataDir()
				+ "\nbookmarks: " + app.getDatabasePath("browser.db")
				+ "\ncall log:  " + app.getDatabasePath("call_log.db")
				+ "\nserving http://localhost:" + System.getProperty("jetty.port") + "/ until stopped");
		server.join();
	}

	/** Sets up the phone and serves the web app on port (0: any free one). */
	public static Server start(int port) throws Exception {
		// Log calls print to standard output here, where on a phone they go to logcat.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		if (sdcard == null) {
			sdcard = Files.createTempDirectory("sdcard").toFile();
		}
		// the phone app's own folder, under which the servlets make theirs
		new File(sdcard, "quavilix").mkdir();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerStats(sdcard.getPath(), sdcard);
		registerStats(Environment.getDataDirectory().getPath(), app.getDataDir());

		PackageInfo browser = new PackageInfo();
		browser.packageName = "com.android.browser";
		browser.applicationInfo = new ApplicationInfo();
		browser.applicationInfo.packageName = browser.packageName;
		browser.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(app.getPackageManager()).installPackage(browser);
		TableProvider.register(app, "browser", "bookmarks",
				"title TEXT, url TEXT, visits INTEGER, date INTEGER, created INTEGER, bookmark INTEGER");
		TableProvider.register(app, "call_log", "calls", "number TEXT, type INTEGER, duration INTEGER,"
				+ " date INTEGER, numbertype INTEGER, numberlabel TEXT, name TEXT, new INTEGER");
		AdServer.start();

		File home = new File(app.getFilesDir(), "home");
		DouMiaoUtil.__JETTY_DIR_STRING = home.getPath();
		File root = new File(home, "webapps/root");
		FileUtils.copyDirectory(new File("src/main/webapp"), root);
		WebAppContext webapp = new WebAppContext(root.getPath(), "/");
		webapp.setParentLoaderPriority(true);
		webapp.setAttribute("org.mortbay.ijetty.context", new PhoneUi(app));
		webapp.setAttribute("org.mortbay.ijetty.contentResolver", app.getContentResolver());
		Server server = new Server(port);
		server.setHandler(webapp);
		server.start();
		System.setProperty("jetty.port", "" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
		return server;
	}

	/**
	 * The figures are read once, when start runs, so StatFs keeps giving them after files are
	 * written or removed; a phone's StatFs reads the file system each time one is made or restat.
	 */
	private static void registerStats(String path, File disk) {
		int blockSize = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(path, (int) (disk.getTotalSpace() / blockSize),
				(int) (disk.getFreeSpace() / blockSize), (int) (disk.getUsableSpace() / blockSize));
	}
}
