// Stand-in for the Helpshift SDK (not served): file helpers.
package com.helpshift.util;

import java.io.File;

public class FileUtil {
    /** The file at the path, or null when there is none. */
    public static File getFileFromPath(String path) {
        File file = new File(path);
        return file.exists() ? file : null;
    }
}
