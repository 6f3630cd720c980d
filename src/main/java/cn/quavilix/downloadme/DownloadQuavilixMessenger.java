/*
 * Handles a download request by looking up an installed package's file through the PackageManager
 * and streaming it back as an attachment. All control runs through doPost. The Context it uses
 * comes from BaseServlet's init, so requests need that init to have succeeded. If the path is
 * missing, the reply is the text -1 with a JSON content type. A directory is zipped into a sibling
 * archive, and that archive is deleted after sending.
 */
package cn.quavilix.downloadme;

import android.content.pm.PackageManager;
import android.util.Log;

import cn.quavilix.share.ShareZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Works like DownloadQuavilix, but serves the APK of package "cn.quavilix2.phone" when that
 * package is installed. GET and POST behave the same.
 */
public class DownloadQuavilixMessenger extends BaseServlet
{
	private static final long serialVersionUID = 1L;
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/vnd.android.package-archive;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		Log.d("share", "------DownloadQuavilixMessenger---------");
		
		PrintWriter writer;
		InputStream inputStream;
		ServletOutputStream servletOutputStream;
		
		String s = null;
		try
		{
			// Flag 0 asks for no extra package details; only applicationInfo.sourceDir is read.
			s = context.getPackageManager().getPackageInfo("cn.quavilix2.phone", 0).applicationInfo.sourceDir;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// When the named package is not installed, the code falls back to the APK of the app
			// owning this context, so a file is still served.
			s = context.getApplicationInfo().sourceDir;
		}
		

		Log.d("share", "filePathName="+s);
		File localFile = new File(s);
		File sendFile = null;
		if (!localFile.exists())
		{
			response.setContentType("application/json;charset=utf-8");
			writer = response.getWriter();
			Log.d("share", "NO_FILEORDIR_EXISTS");
			writer.print("-1");
			writer.flush();
			return;
		}
		// Handle dir and file
		boolean isZIP = false;
		if (localFile.isDirectory())
		{ // zip it
			try
			{
				// An old archive at the same path is deleted before compressing. If compressing
				// fails, the client gets -1 with a JSON content type instead of a file.
				String str = localFile.getPath() + ".zip";
				sendFile = new File(str);
				if (sendFile.exists())
					sendFile.delete();
				ShareZipUtil.compress(localFile, str);
				isZIP = true;
			}
			catch (Exception e)
			{
				Log.e("EX", "DIR ZIP EX = " + e);
				response.setContentType("application/json;charset=utf-8");
				writer = response.getWriter();
				writer.print("-1");
				writer.flush();
				return;
			}
		}
		if (localFile.isFile())
		{
			sendFile = localFile;
		}
		// The name is URL-encoded so it fits inside the quoted header; for example, a space
		// becomes +.
		response.addHeader("Content-Disposition",
				"attachment;filename=\"" + URLEncoder.encode(sendFile.getName(), "utf-8") + "\"");
		response.addHeader("Content-Length", String.valueOf(localFile.length()));	
		servletOutputStream = response.getOutputStream();	
		inputStream = new FileInputStream(sendFile);
		byte data[] = new byte[1024];
		int size = -1;
		try
		{
			// read returns -1 at end of file. Each chunk of up to 1024 bytes is written and
			// flushed, and the finally block closes the file even if the client drops.
			while ((size = inputStream.read(data)) != -1)
			{
				servletOutputStream.write(data, 0, size);
				servletOutputStream.flush();
			}
		}
		finally
		{
			inputStream.close();
		}
		servletOutputStream.close();
		if (isZIP)
		{
			sendFile.delete();
		}

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}
}
