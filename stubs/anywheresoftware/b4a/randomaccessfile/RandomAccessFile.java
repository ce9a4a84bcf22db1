// Stand-in for the B4A RandomAccessFile library: reads a file at a position, big-endian.
package anywheresoftware.b4a.randomaccessfile;

import java.io.File;
import java.io.IOException;

public class RandomAccessFile {
    private java.io.RandomAccessFile file;

    public void Initialize(String dir, String fileName, boolean readOnly) throws IOException {
        if (file != null) {
            file.close();
        }
        file = new java.io.RandomAccessFile(new File(dir, fileName), readOnly ? "r" : "rw");
    }

    public short ReadShort(long position) throws IOException {
        file.seek(position);
        return file.readShort();
    }

    public void Close() throws IOException {
        file.close();
        file = null;
    }
}
