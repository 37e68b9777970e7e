package nsis;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.jar.JarOutputStream;
import org.glavo.pack200.Pack200;

public class Unpack implements FilenameFilter {

	public void run(String dir) {

		Pack200.Unpacker unpacker = Pack200.newUnpacker();

		System.out.println("Dir: " + dir);

		try {
			// all .pack files directly in dir
			File[] files = new File(dir).listFiles(this);
			if (files == null)
				throw new IOException("Cannot list folder: " + dir);
			for (File file : files) {
				String src = file.getPath();
				int end = src.lastIndexOf(".pack");
				// The filter guarantees this suffix, so end is never -1; "lib.pack" becomes
				// "lib.jar".
				src = src.substring(0, end) + ".jar";
				// Create an output stream for the target file
				JarOutputStream jout = new JarOutputStream(
						new BufferedOutputStream(new FileOutputStream(src)));
				System.out.println("Unpacked: " + file.getName());
				// Call the unpacker
				try {
					unpacker.unpack(file, jout);
				} catch (Exception e) {
					// Close and remove the partial jar
					jout.close();
					new File(src).delete();
					throw e;
				}
				// Clean up
				jout.close();
				// Deleted only after its jar is written and closed; any IOException ends the whole
				// loop.
				file.delete();
			}

			System.out.println("Finnished unpack ...");
		} catch (IOException ioe) {
			System.out.println("Error: " + ioe.toString());
			ioe.printStackTrace();
		}
	}

	/**
	 * Check the end of the filename is valid
	 */

	public boolean accept(File dir, String name) {
		return name.endsWith(".pack");
	}

	public static void main(String[] args) {
		// Arguments are joined with single spaces, so a directory path the shell split at spaces
		// becomes one path again.
		StringBuffer dir = new StringBuffer("");
		String separator = "";
		for (int i = 0; i < args.length; i++) {
			dir.append(separator);
			dir.append(args[i]);
			separator = " ";
		}

		Unpack p = new Unpack();
		p.run(dir.toString());
	}
}
