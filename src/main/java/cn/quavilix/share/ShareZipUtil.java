/*
 * Writes a file or a directory tree into a zip archive at a given path. compress creates the
 * archive and starts the recursive addEntry with an empty name. Each directory below the root adds
 * an entry ending in a separator, and each file adds an entry followed by its bytes, copied in 2
 * KB chunks. The root directory contributes only its contents, so those land at the top of the
 * archive.
 */
package cn.quavilix.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ShareZipUtil {
	/**
	 * entryName holds the path relative to the source; it is empty only at the top call.
	 */
	private static void addEntry(ZipOutputStream zipOut, File currFile,
			String entryName) throws IOException {
		if (currFile.isDirectory()) {
			File[] files = currFile.listFiles();
			if (entryName.length() > 0)
				zipOut.putNextEntry(new ZipEntry(entryName + File.separator));
			// The top level stays empty so its children are named plainly, e.g. "b.txt", while
			// deeper ones get "dir" + separator prefixed.
			entryName = entryName.length() == 0 ? "" : entryName
					+ File.separator;
			for (int i = 0; i < files.length; i++) {
				addEntry(zipOut, files[i], entryName + files[i].getName());
			}
		} else {
			// When the source is itself a file, the empty name falls back to the file's own name.
			zipOut
					.putNextEntry(new ZipEntry(entryName.length() == 0 ? currFile
							.getName()
							: entryName));

			FileInputStream fis = new FileInputStream(currFile);
			byte[] buffer = new byte[2048];
			int readSize = -1;
			try {
				while ((readSize = fis.read(buffer, 0, 2048)) != -1) {
					zipOut.write(buffer, 0, readSize);
				}
			} finally {
				// Closing in finally releases the input even when writing to the archive fails.
				fis.close();
			}

		}
	}

	/**
	 * Returns false on any open, read or write failure, and true after a successful close.
	 */
	public static boolean compress(File srcFile, String zipPath) {
		ZipOutputStream zipOut = null;
		try {
			zipOut = new ZipOutputStream(new FileOutputStream(zipPath));

			addEntry(zipOut, srcFile, "");

			zipOut.flush();
			zipOut.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			try {
				zipOut.close();
			} catch (IOException closing) {
			}
			return false;
		}
		return true;
	}

}
