package core;

import b.a_2;

/**
 * One entry of a shared folder listing.
 */
public class FileItem {
    private final a_2 file;

    public FileItem(a_2 file) {
        this.file = file;
    }

    public a_2 getFile() {
        return file;
    }

    public String getName() {
        return file.i();
    }
}
