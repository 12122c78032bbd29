package cache;

import androidx.documentfile.provider.DocumentFile;

import java.util.HashMap;

/**
 * Listed folders of the shared start directory, by path; cleared when the start directory changes.
 */
public class DirectoryCache {
    public static final HashMap<String, DocumentFile[]> entries = new HashMap<>();
}
