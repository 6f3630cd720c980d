/*
 * Mutable record that an upload shares with FileUploader and its progress listener: the names come
 * from the request, then status, bytes received and speed are updated.
 */
package cn.quavilix.waiter;

/**
 * One file transfer from another phone: where it goes and how far it has come.
 */
public final class FileUploadInfo {
	public String fileType;
	public String saveDir;
	public String spiritName;
	public String fileName;
	public String taskId;
	public int status = 0;
	public long completedSize = 0;
	public String speed = "0KB/s";
}
