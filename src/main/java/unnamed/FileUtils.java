/*
 * Names a trimmed output file beside the input, checks whether a path can be written, and copies a
 * stream in 8 KB chunks.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Output files made beside an input file, and a stream's bytes copied to another. */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Inserts "_trim" before the last extension. /a/clip.mp4 gives /a/clip_trim.mp4, notes gives
     * notes_trim, and .hidden, with its dot at index 0, gives .hidden_trim.
     */
    public static File getOutputFile(File input) {
        String name = input.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        return new File(input.getAbsoluteFile().getParentFile(), base + "_trim" + extension);
    }

    public static boolean canWrite(File file) {
        // A file that doesn't exist yet counts as writable when its parent directory is.
        return file.exists() ? file.canWrite() : file.getParentFile() != null && file.getParentFile().canWrite();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Loops until read returns 0 or -1; neither stream is flushed or closed here.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
