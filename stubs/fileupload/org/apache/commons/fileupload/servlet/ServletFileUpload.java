/*
 * Stand-in for the patched commons-fileupload that the code was written against: its
 * ServletFileUpload has closeStream(), which no served version has. This class of the same name
 * extends the served FileUpload and adds closeStream(); it is compiled with the main code, so it
 * comes before the served jar's class.
 */
package org.apache.commons.fileupload.servlet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

public class ServletFileUpload extends FileUpload {
	private InputStream stream;

	public ServletFileUpload(FileItemFactory fileItemFactory) {
		super(fileItemFactory);
	}

	public List<FileItem> parseRequest(HttpServletRequest request) throws FileUploadException {
		return parseRequest(new ServletRequestContext(request) {
			@Override
			public InputStream getInputStream() throws IOException {
				// The library's class keeps no hold on the request stream; this stub buffers it
				// and keeps it so closeStream can close it mid-parse.
				stream = new BufferedInputStream(super.getInputStream());
				return stream;
			}
		});
	}

	/** Closes the stream being parsed: its next read fails, and so the parse stops. */
	public void closeStream() throws IOException {
		stream.close();
	}
}
