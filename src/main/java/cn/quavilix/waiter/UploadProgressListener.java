/*
 * Tracks one upload task by refreshing, at most every 500 ms, the completed byte count and a KB/s
 * speed in the shared FileUploadInfo on each progress callback from the upload library. Each
 * refresh first checks a per-task stop flag in the ServletContext. Stopping takes two steps: one
 * refresh sees the flag and sets the progress status to stopCode, and every later callback then
 * closes the upload stream.
 */
package cn.quavilix.waiter;

import android.util.Log;

import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * @类描述：文件上传实时监控类
 */
public final class UploadProgressListener implements ProgressListener {
	private long lastUpdateTime ;			//本次更新的时间，用于控制刷新频率，并计算速度
	private long lastBytesRead = 0;
	private ServletFileUpload fileUpload;	//指向文件上传对象,用于中途停止上传
	private FileUploadInfo progress;	//引用fileUploadInfo, 用于表示当前上传进度
	private String taskId;					//每个task都有自己的Id，用于传输时从ServletContext获取状态
	private boolean stopRequested = false;	//是否停止上传的标志，再下一次回调时退出
	private ServletContext  context;		//用于从ServletContext读取停止标志
	public static int stopCode = 1001;		//当停止上传时，设置进度属性的状态为1001

	public UploadProgressListener(String taskId, ServletContext context,
			ServletFileUpload fileUpload, FileUploadInfo progress) {
		this.taskId = taskId;
		this.context = context;
		this.fileUpload = fileUpload;
		this.progress = progress;
		this.lastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * 上传进度更新时调用该方法
	 */
	public final void update(long bytesRead, long contentLength, int items) {
		if (stopRequested) {
			try {
				fileUpload.closeStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.d("UploadListener", "upload.closeStream()");
		}

		long curr = System.currentTimeMillis();

		long intervalTime = curr - this.lastUpdateTime;
		// Callbacks that arrive within 500 ms of the last refresh return early, so the stop flag
		// is also checked only at this rate.
		if (intervalTime < 500) { //每500毫秒刷新一次进度信息
			return;
		}
		//检查是否受到停止的消息
		Integer stopAttr = (Integer) context.getAttribute("stop_" + this.taskId);
		if (stopAttr == null) {
			stopAttr = 0;
		}
		
		// Only the Integer 1 means stop; a missing attribute counts as 0.
		if (stopAttr == 1) {
			stopRequested = true;
			progress.status = stopCode;
			return;
		}
		
		//计算传输速度
		Log.d("UploadListener", "intervalTime = " + intervalTime
				+ " startTime = " + this.lastUpdateTime + " currentTime = "
				+ curr);
		// Speed uses the bytes received since the last refresh: 51200 bytes over 500 ms gives 50 /
		// 0.5 = 100 KB/s, truncated to int.
		double rate = (bytesRead - this.lastBytesRead) / 1024.0 / (intervalTime / 1000.0);
		int speed = (int) rate;

		this.lastUpdateTime = curr;
		this.lastBytesRead = bytesRead;

		progress.completedSize = bytesRead;
		progress.speed = (speed + "KB/s");
		Log.d("UploadListener", "Set Attribute completedSize_" + this.taskId
				+ ":" + bytesRead + "  Speed:" + speed + "kb/s" + "  pItems:"
				+ items);
	}
}
