package unnamed;

import java.io.File;

/** Output files made beside an input file. */
public final class FileUtils {

    private FileUtils() {
    }

    public static File getOutputFile(File input) {
        String name = input.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        return new File(input.getAbsoluteFile().getParentFile(), base + "_trim" + extension);
    }

    public static boolean canWrite(File file) {
        return file.exists() ? file.canWrite() : file.getParentFile() != null && file.getParentFile().canWrite();
    }
}
