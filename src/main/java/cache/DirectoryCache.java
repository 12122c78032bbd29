package cache;

import b.a_2;

import java.util.HashMap;

/**
 * Listed folders of the shared start directory, by path; cleared when the start directory changes.
 */
public class DirectoryCache {
    public static final HashMap<String, a_2[]> entries = new HashMap<>();
}
