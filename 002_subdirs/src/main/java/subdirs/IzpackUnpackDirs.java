/*
 * Connects an IzPack process step to UnpackDirs: run unpacks the directory named by the first
 * argument and sends each progress line to the handler's log output.
 */
package subdirs;

import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.File;

public class IzpackUnpackDirs implements WriteLine {
    private AbstractUIProcessHandler h;

    public void run(AbstractUIProcessHandler h, String[] args) {
        this.h = h;
        UnpackDirs unpacker = new UnpackDirs();
        File dirname = new File(args[0]);
        unpacker.unpack(dirname, this);
    }

    public void writeLine(String line) {
        h.logOutput(line, false);
    }
}
