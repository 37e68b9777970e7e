/*
 * Tests that UnpackDirs.unpack walks a folder tree and unpacks only files ending in ".jar.pack"
 * into jars beside them. The other files are left alone, and unpack passes each message to a
 * callback that appends it to lines. A file that fails to unpack stays, and its jar path is listed
 * in a failure summary, while the other files are still processed. IzpackUnpackDirs.run is driven
 * through a proxy handler whose log calls also land in lines, so both entry points end with the
 * same closing message.
 */
package subdirs;

import static org.junit.Assert.*;

import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.jar.*;

import org.glavo.pack200.Pack200;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnpackDirsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects every message in the order reported; last() reads the final one and throws if
     * nothing was reported.
     */
    private final List<String> lines = new ArrayList<>();

    /**
     * Packs a jar holding the one entry "e.txt" into tmp/path.
     */
    private void pack(String path) throws IOException {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream jout = new JarOutputStream(jar)) {
            jout.putNextEntry(new JarEntry("e.txt"));
        }
        try (OutputStream out = new FileOutputStream(file(path))) {
            Pack200.newPacker().pack(new JarInputStream(new ByteArrayInputStream(jar.toByteArray())), out);
        }
    }

    private File file(String path) {
        return new File(tmp.getRoot(), path);
    }

    /**
     * Takes the jar path, e.g. "sub/b.jar", and also checks that the matching "sub/b.jar.pack" was
     * deleted.
     */
    private void assertUnpacked(String path) throws IOException {
        try (JarFile jar = new JarFile(file(path))) {
            assertNotNull(jar.getEntry("e.txt"));
        }
        assertFalse(file(path + ".pack").exists());
    }

    private String last() {
        return lines.get(lines.size() - 1);
    }

    @Test
    public void unpacksEveryJarPackInTheTree() throws IOException {
        tmp.newFolder("sub");
        pack("a.jar.pack");
        pack("sub/b.jar.pack");
        pack("c.pack");

        new UnpackDirs().unpack(tmp.getRoot(), lines::add);

        assertUnpacked("a.jar");
        assertUnpacked("sub/b.jar");
        // A ".pack" file without ".jar" before it is not a match, so it must still exist
        // afterwards.
        assertTrue(file("c.pack").exists());
        assertTrue(lines.contains("Dir: " + file("sub").getPath()));
        assertEquals("\n*** unpacked all files ***", last());
    }

    @Test
    public void failedFileStaysAndIsListedWhileTheRestGoOn() throws IOException {
        tmp.newFolder("sub");
        pack("a.jar.pack");
        pack("sub/b.jar.pack");
        Files.write(file("sub/bad.jar.pack").toPath(), "not packed".getBytes());

        new UnpackDirs().unpack(tmp.getRoot(), lines::add);

        assertUnpacked("a.jar");
        assertUnpacked("sub/b.jar");
        assertTrue(file("sub/bad.jar.pack").exists());
        // The summary is the second-to-last message and names the failed file by its jar path,
        // without the ".pack" suffix.
        assertEquals("\n\nFailed for:\n\n    " + file("sub/bad.jar").getPath(), lines.get(lines.size() - 2));
        assertEquals("\n*** unpacked failed, check Suimmary ***", last());
    }

    @Test
    public void izpackStepLogsEachLine() throws IOException {
        pack("a.jar.pack");
        // IzPack hands in its own handler; this one records what goes to the log
        AbstractUIProcessHandler handler = (AbstractUIProcessHandler) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {AbstractUIProcessHandler.class},
                (proxy, method, args) -> method.getName().equals("logOutput") && args[1].equals(false)
                        ? lines.add((String) args[0]) : null);

        // The proxy records only logOutput calls whose second argument is false and returns null
        // for every other method; run receives the root folder as its first argument.
        new IzpackUnpackDirs().run(handler, new String[] {tmp.getRoot().getPath()});

        assertUnpacked("a.jar");
        assertEquals("\n*** unpacked all files ***", last());
    }
}
