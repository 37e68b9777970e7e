/*
 * Tests that Unpack.main, given a folder path, turns each pack file directly in that folder into a
 * jar, deletes the pack, and reports progress on standard output. pack builds each input from an
 * in-memory jar holding one empty entry, so every expected jar can be checked for "e.txt". main
 * captures what Unpack prints so the tests can assert on it. A corrupt pack must stay on disk, and
 * an error must be printed with no finish message.
 */
package nsis;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.jar.*;

import org.glavo.pack200.Pack200;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnpackTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Packs a jar holding the one entry "e.txt" into file
	 */
	static void pack(File file) throws IOException {
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (JarOutputStream jout = new JarOutputStream(jar)) {
			jout.putNextEntry(new JarEntry("e.txt"));
		}
		try (OutputStream out = new FileOutputStream(file)) {
			Pack200.newPacker().pack(new JarInputStream(new ByteArrayInputStream(jar.toByteArray())), out);
		}
	}

	/**
	 * Swaps System.out for a buffer while Unpack runs; the finally restores the real stream even
	 * if Unpack.main throws, so later tests still print normally.
	 */
	static String main(String... args) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Unpack.main(args);
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	public void unpacksEachPackInTheFolderAndDeletesIt() throws IOException {
		File dir = tmp.newFolder("my lib");
		pack(new File(dir, "a.pack"));
		pack(new File(dir, "b.pack"));
		new File(dir, "sub").mkdir();
		pack(new File(dir, "sub/c.pack"));

		// the shell splits the folder at its space
		String out = main(dir.getPath().split(" "));

		assertTrue(out, out.startsWith("Dir: " + dir.getPath()) && out.contains("Unpacked: a.pack"));
		assertTrue(out, out.contains("Finnished unpack ..."));
		for (String name : new String[] { "a", "b" }) {
			try (JarFile jar = new JarFile(new File(dir, name + ".jar"))) {
				assertNotNull(jar.getEntry("e.txt"));
			}
			assertFalse(new File(dir, name + ".pack").exists());
		}
		// The pack inside "sub" must survive, so only the named folder itself is processed, not
		// its subfolders.
		assertTrue(new File(dir, "sub/c.pack").exists());
	}

	@Test
	public void corruptPackStaysAndIsReported() throws IOException {
		File bad = tmp.newFile("bad.pack");
		Files.write(bad.toPath(), "not packed".getBytes());

		String out = main(tmp.getRoot().getPath());

		// A pack that is not Pack200 data must yield an "Error: " line and stop the finish message
		// from being printed.
		assertTrue(out, out.contains("Error: ") && !out.contains("Finnished"));
		assertTrue(bad.exists());
	}
}
