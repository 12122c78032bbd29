package core;

import androidx.documentfile.provider.DocumentFile;

/**
 * One entry of a shared folder listing.
 */
public class FileItem {
    private final DocumentFile file;

    public FileItem(DocumentFile file) {
        this.file = file;
    }

    public DocumentFile getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }
}
