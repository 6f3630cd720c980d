/*
 * Deletes every top-level entry of the external storage root whose name UploadTempFileFilter
 * accepts, on GET or POST. The response is typed as JSON but has an empty body.
 */
package cn.quavilix.multiupload;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class TempUploadFileRemoveServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request,
			HttpServletResponse response){
		
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		
		String TAG = "multiupload";
	
		Log.d(TAG, "------TempUploadFileRemoveServlet---------");
		
		File fe = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		try{
			// listFiles returns null when the root cannot be listed. The exception that follows is
			// logged, as is a failed forceDelete, and either one stops the loop and leaves the
			// remaining matches.
			File[] fs = fe.listFiles(new UploadTempFileFilter());
			for (int j = 0; j < fs.length; j++) {
				FileUtils.forceDelete(fs[j]);
			}
		}catch(Exception e){
			Log.d("uploadDelete", "uploadDelete exception---e="+e);
		}
		
		
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		this.doPost(request, response);
	}

}
