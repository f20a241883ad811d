package FenreRo;

/**
 * File names as shown in messages.
 */
class FileNames {

    /** The name of the file without its folders. */
    static String displayName(String path) {
        if (path == null) {
            return "";
        }
        int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(pos + 1);
    }
}
