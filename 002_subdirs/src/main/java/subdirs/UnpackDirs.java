/*
 * Walks a directory tree, turning each file whose name ends in jar.pack back into a jar beside it
 * with the Pack200 unpacker, and reports progress through a WriteLine. unpack resets the shared
 * failure flag and failure list, unpackDir recurses through the folders that accept lets through,
 * and the summary is written only after the whole walk. Run alone through main, it prints to
 * standard output.
 */
package subdirs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import org.glavo.pack200.Pack200;

public class UnpackDirs implements FileFilter, WriteLine {

    /**
     * Cleared by any listing or unpack failure in the current run; it decides which summary unpack
     * prints.
     */
    boolean allOk;

    /**
     * Collects the failed paths, one indented line each, while unpack runs; unpackDir appends to
     * it, so it must be set before unpackDir is called.
     */
    StringBuffer  buffer;

    public final void unpack(File dirname) {
            unpack(dirname, this);
    }

    public final void unpack(File dirname, WriteLine w) {
        allOk=true;
        buffer=new StringBuffer();

        w.writeLine("Unpack Results: \n");
        // Unpack each *.jar.pack file
        unpackDir(dirname, w);

        if(allOk){
            w.writeLine("\n*** unpacked all files ***");
        }else{
            w.writeLine("\n\nFailed for:\n"+buffer.toString());
            w.writeLine("\n*** unpacked failed, check Suimmary ***");
        }
        buffer=null;
    }

    private void unpackDir(File dirname, WriteLine w) {
        // One unpacker serves every file in this directory, and each subdirectory's call creates
        // its own.
        Pack200.Unpacker unpacker = Pack200.newUnpacker();
        JarOutputStream jostream = null;

        w.writeLine("Dir: "+dirname.getPath());
        // Unpack each *.jar.pack file, recursing into subdirectories
        File[] packedFiles = dirname.listFiles(this);
        if (packedFiles == null) {
            // A folder that can't be listed is a failure too
            allOk=false;
            w.writeLine("\n\nError: cannot list " + dirname.getPath());
            buffer.append("\n    ").append(dirname.getPath());
            return;
        }
        for (File packedFile : packedFiles ) {
            if(packedFile.isDirectory()){
                unpackDir(packedFile, w);
                continue;
            }
            String path = packedFile.getPath();
            // Output file name is the input path without the trailing ".pack"
            String unpackedName =
                path.substring(0, path.lastIndexOf(".pack"));
            w.writeLine("   unpack: "+path + " to " + unpackedName);

            try {
                jostream =
                    new JarOutputStream(
                        new BufferedOutputStream(new FileOutputStream(unpackedName)));

                try {
                    unpacker.unpack(packedFile, jostream);
                } catch (Exception e) {
                    // Close and remove the partial jar; the failure is recorded below.
                    jostream.close();
                    new File(unpackedName).delete();
                    // Rethrown so the outer catch records the failure; the source pack is then
                    // left in place.
                    throw e;
                }

                jostream.close();
                // Removes the pack only after its jar was written and closed.
                packedFile.delete();
            } catch (Exception e) {
                allOk=false;
                w.writeLine("\n\nError: "+e.toString()+" Unpacking " + unpackedName);
                // write to buffer, write out at end
                buffer.append("\n    ").append(unpackedName);
                e.printStackTrace();
            }
        }
    }

    public boolean accept(File file) {
        if (file.isDirectory())
            return true;
        // Directories pass so they are recursed into; for example, lib/a.jar.pack passes and is
        // unpacked to lib/a.jar.
        return file.getName().endsWith("jar.pack");
    }

    public void writeLine(String line){
        System.out.println(line);
    }

    public static void main(String[] args) {
        String dir = "./";
        // Without an argument, the current directory is unpacked.
        if (args != null && args.length > 0 && args[0] != null){
            dir = args[0];
        }

        UnpackDirs unpacker = new UnpackDirs();
        File dirname = new File(dir);
        unpacker.unpack(dirname);
    }

}
