// Stand-in for the B4A runtime's File keyword: files through java.io, assets through Android's AssetManager.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class File {
    private static final String ASSETS = "AssetsDir";

    public static String getDirAssets() {
        return ASSETS;
    }

    public static String getDirDefaultExternal() {
        return BA.applicationContext.getExternalFilesDir(null).toString();
    }

    public static String getDirInternalCache() {
        return BA.applicationContext.getCacheDir().toString();
    }

    private static java.io.File file(String dir, String fileName) {
        return new java.io.File(dir, fileName);
    }

    public static boolean Exists(String dir, String fileName) {
        // Looks only on the file system, so with getDirAssets() it checks a relative folder named
        // AssetsDir, while B4A's File.Exists also finds assets.
        return file(dir, fileName).exists();
    }

    public static long Size(String dir, String fileName) {
        return file(dir, fileName).length();
    }

    public static boolean Delete(String dir, String fileName) {
        return file(dir, fileName).delete();
    }

    public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
        try (InputStream in = OpenInput(dirSource, fileSource).getObject();
             OutputStream out = new FileOutputStream(file(dirTarget, fileTarget))) {
            in.transferTo(out);
        }
    }

    public static String ReadString(String dir, String fileName) throws IOException {
        try (InputStream in = OpenInput(dir, fileName).getObject()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String GetText(String dir, String fileName) throws IOException {
        return ReadString(dir, fileName);
    }

    public static void WriteString(String dir, String fileName, String text) throws IOException {
        Files.write(file(dir, fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static List ReadList(String dir, String fileName) throws IOException {
        List list = new List();
        // An empty file gives one empty item, and split drops trailing blank lines, while B4A's
        // File.ReadList reads line by line and gives an empty list for an empty file.
        list.setObject(new ArrayList<>(Arrays.asList(ReadString(dir, fileName).split("\r?\n"))));
        return list;
    }

    public static InputStreamWrapper OpenInput(String dir, String fileName) throws IOException {
        InputStreamWrapper in = new InputStreamWrapper();
        in.setObject(dir.equals(ASSETS) ? BA.applicationContext.getAssets().open(fileName)
                : new FileInputStream(file(dir, fileName)));
        return in;
    }

    public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws IOException {
        OutputStreamWrapper out = new OutputStreamWrapper();
        out.setObject(new FileOutputStream(file(dir, fileName), append));
        return out;
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
        public int ReadBytes(byte[] buffer, int start, int length) throws IOException {
            return getObject().readNBytes(buffer, start, length);
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }
}
