/*
 * Receives one line of progress text at a time from UnpackDirs.
 */
package subdirs;

public interface WriteLine {
    void writeLine(String line);
}
