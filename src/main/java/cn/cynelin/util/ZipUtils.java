/*
 * Unpacks a zip archive onto disk with java.util.zip: it walks the archive's entries in order,
 * makes a folder for each folder entry, and copies each file entry's bytes into a file of the same
 * relative path.
 */
package cn.cynelin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	// Extracts every entry of the zip into folderPath (ending in "/") under its own name,
	// making the folders that entries name and writing over files already there.
	public static void upZipFile(File zipFile, String folderPath) throws IOException
	{
		try (ZipFile zf = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				// folderPath is joined as plain text, so it must end in a separator: "out" plus
				// "a.txt" gives outa.txt, while "out/" gives out/a.txt.
				File out = new File(folderPath + entry.getName());
				if (entry.isDirectory())
				{
					out.mkdirs();
					continue;
				}
				// A file entry can come before any folder entry for its parent, or have none at
				// all, so the parent is made here.
				out.getParentFile().mkdirs();
				try (InputStream in = zf.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					byte[] buffer = new byte[1024];
					int length;
					// read gives -1 at the end of the entry, which ends the loop.
					while ((length = in.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
				}
			}
		}
	}
}
