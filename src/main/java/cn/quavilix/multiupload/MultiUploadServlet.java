/*
 * Saves multipart uploads under the device's external storage root. doPost first takes the target
 * directory from the TO_SAVE_DIR query parameter, relative to the root, and lets a TO_SAVE_DIR
 * form field holding an absolute path replace it. It then writes every named file part into that
 * directory. isWithin checks each path, so nothing is written outside the root or the chosen
 * directory.
 */
package cn.quavilix.multiupload;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.mortbay.fileop.MediaFileScanner;

public class MultiUploadServlet extends BaseServlet{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Read once when the class loads; every save path is built from it and checked against it.
	 */
	private static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	@Override
	public void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		
		String logTag = "multiupload";
		String saveDirStr = null;
		File saveTo = null;
		
		String toSaveDir = httpRequest.getParameter("TO_SAVE_DIR");
		if(TextUtils.isEmpty(toSaveDir)){
			saveDirStr = storageRoot+File.separator;
		}else{
			saveDirStr = storageRoot+File.separator+toSaveDir;
		}
			
		Log.d(logTag,"the file save path==="+saveDirStr);
		
		
		saveTo = new File(saveDirStr);
		try {
			// Targets that are outside the root, cannot be resolved, are not directories or cannot
			// be written end the request with no body and no status set.
			if (!isWithin(new File(storageRoot), saveTo)) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		if(!saveTo.exists()){
			saveTo.mkdirs();
		}
		if (!saveTo.isDirectory()) {
			return;
		}

		if (!saveTo.canWrite()) {
			return;
		}
		
		DiskFileItemFactory factory = new DiskFileItemFactory();

		// 内存中保存的file item 最大1M
		factory.setSizeThreshold(1024 * 1024);

		// 上传文件字节数最大值为负数，即不限制
		ServletFileUpload upload = new ServletFileUpload(factory);

		upload.setSizeMax(Integer.MIN_VALUE);
		upload.setHeaderEncoding("utf-8");
		
		List<FileItem> items;
		try {
			items = upload.parseRequest(httpRequest);
			Iterator<FileItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				FileItem item = iterator.next();
				
				if (!item.isFormField()) {
					continue;
				}
				
				String name = item.getFieldName();
				String value;
				try {
					value = URLDecoder.decode(item.getString(),"utf-8");
				} catch (UnsupportedEncodingException e) {
					value = item.getString();
				}
				Log.d(logTag,"value is="+value+"-------name="+name);

				// Every form field is decoded and normalised, though only TO_SAVE_DIR is used. An
				// empty value means the root, and with a root of /storage/emulated/0 the value
				// /sdcard/Music becomes /storage/emulated/0/Music.
				if(TextUtils.isEmpty(value)){
					value = storageRoot;
				}else if(value.startsWith("/sdcard/")&&(!storageRoot.equals("/sdcard"))){
					value = storageRoot+value.substring("/sdcard".length());
				}
				
				// The first TO_SAVE_DIR field ends the scan. A value outside the root is ignored,
				// and the query-parameter directory stays in use.
				if("TO_SAVE_DIR".equals(name)){
					File formSaveDir = new File(value);
					if (!isWithin(new File(storageRoot), formSaveDir)) {
						Log.d(logTag,"save dir outside storage root, ignored: "+value);
						break;
					}
					if(!formSaveDir.exists()){
						formSaveDir.mkdirs();
					}
					saveDirStr = value;
					break;
				}			
				
			}

			for(Iterator<FileItem> it = items.iterator();it.hasNext();){
				FileItem item = it.next();
				if(!item.isFormField()){
					String name = item.getName();
					if(TextUtils.isEmpty(name)){
						Log.d(logTag,"isEmpty ,so continue!");
						continue;
					}else{
						// Each part name is joined to the save directory and checked after
						// canonicalisation, so a name such as ../x is skipped rather than written.
						File saveFile = new File(saveDirStr,name); 
						if (!isWithin(new File(saveDirStr), saveFile)) {
							Log.d(logTag,"file name outside save dir, skipped: "+name);
							continue;
						}
					
						Log.d(logTag,"fileName="+name+"-----"+item.getName());
					
						item.write(saveFile);
						
						// A result of 1 from MediaFileScanner.sanning is only logged; other
						// results change nothing.
						int result = MediaFileScanner.sanning(saveFile,context);
						
						if (result == 1) {
							Log.d(logTag,"Re-run-media-scanner, File is [" + saveFile.getName() + "]");
						}

						Log.d(logTag,"write one sdcard file ok,saveFile = "+saveFile);
					}
				} 
			}
		} catch (FileUploadException e) {
			// Any parse, write or isWithin failure stops the remaining parts and answers 500. On
			// success no status is set.
			Log.e(logTag,"FileUploadException,e="+e);
			httpResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			Log.e(logTag,"Exception,e="+e);
			httpResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally{
			Log.d(logTag,"upload finally ");		
		}
		
	}

	/**
	 * Compares canonical paths, so symlinks and ".." are resolved first. The trailing separator
	 * keeps /sdcard2/a from counting as inside /sdcard, and the base itself counts as inside.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		this.doPost(request, response);
	}
}
