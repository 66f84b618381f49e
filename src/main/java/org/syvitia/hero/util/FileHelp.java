package org.syvitia.hero.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelp {

	/**
	 * Adds the file at path (a folder: each of its files) to the zip, as entries named by file name.
	 * A path that does not exist adds nothing.
	 */
	public static void ZipFolderToZip(String path, ZipOutputStream out) throws IOException {
		File file = new File(path);
		if (file.isDirectory()) {
			for (File item : file.listFiles()) {
				ZipFolderToZip(item.getPath(), out);
			}
		} else if (file.exists()) {
			out.putNextEntry(new ZipEntry(file.getName()));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.closeEntry();
		}
	}

	public static void DeleteFile(String path) {
		new File(path).delete();
	}
}
