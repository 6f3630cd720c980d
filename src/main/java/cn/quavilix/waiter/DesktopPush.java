package cn.quavilix.waiter;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.mortbay.fileop.DouMiaoUtil;

import cn.quavilix.bookmark.model.NetWorker;

public class DesktopPush extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public DesktopPush() {
		super();
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html; charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);

		PrintWriter pw = resp.getWriter();

		String serverUrl = req.getRequestURL().toString();
		
		String jsonLocalFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/quavilix/resourceapps/adm_desktop_push.json";
		
		// This is a substring test on the whole request URL, so the text anywhere in the path or
		// query also selects the local file.
		if (serverUrl.contains("127.0.0.1")) {
			Log.d("waiter", "from pc -- 127.0.0.1 ");
			java.io.File file=new java.io.File(jsonLocalFileName);
			// readFileToString uses the platform default charset. Its IOException for a missing
			// file propagates out of doPost.
			String jsonlocaldata=FileUtils.readFileToString(file);
			Log.d("waiter", "jsonlocaldata=" + jsonlocaldata);
			pw.print(jsonlocaldata);
			pw.flush();
			return;
		}

		String jsondatafromweb = NetWorker
				.download("http://www.ads.example/ad/desktop_push.txt");

		// This code treats the string "-1" from NetWorker.download as a failed download.
		if ("-1".equalsIgnoreCase(jsondatafromweb)) {
			Log.e("waiter", "NetWorker ex,,pls try localjsondataon_memory ");
			String localFileName = DouMiaoUtil.__JETTY_DIR_STRING
					+ "/webapps/root/waiter/desktop_push.txt";
			try {
				java.io.File file=new java.io.File(localFileName);
				String localjsondata=FileUtils.readFileToString(file);
				Log.d("waiter", "localjsondata=" + localjsondata);
				pw.print(localjsondata);
				pw.flush();
				return;
			} catch (final RuntimeException ex) {
				Log.e("waiter", "localjsondata Ex,e=" + ex
						+ ",pls go on ,get data from web !!!");
				ex.printStackTrace();
				pw.print(jsondatafromweb);
				pw.flush();
				return;
			}
		}

		Log.d("waiter", "jsondatafromweb=" + jsondatafromweb);
		pw.print(jsondatafromweb);
		pw.flush();
		// Only this path closes the writer; the early returns above just flush it.
		pw.close();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
}
