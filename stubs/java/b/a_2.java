// Stand-in for a DocumentFile (androidx.documentfile, not served on Maven Central) as the program
// calls it under the short name b.a_2: a document over a java.io.File.
// f = fromFile, e = findFile, i = getName, j = getUri, k = isDirectory, l = isFile, m = length, n = listFiles.
package b;

import android.net.Uri;

import java.io.File;

public class a_2 {
    private final File file;

    private a_2(File file) {
        this.file = file;
    }

    public static a_2 f(File file) {
        return new a_2(file);
    }

    public a_2 e(String name) {
        for (a_2 child : n()) {
            if (name.equals(child.i())) {
                return child;
            }
        }
        return null;
    }

    public String i() {
        return file.getName();
    }

    public Uri j() {
        return Uri.fromFile(file);
    }

    public boolean k() {
        return file.isDirectory();
    }

    public boolean l() {
        return file.isFile();
    }

    public long m() {
        return file.length();
    }

    public a_2[] n() {
        File[] files = file.listFiles();
        if (files == null) {
            return new a_2[0];
        }
        a_2[] result = new a_2[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new a_2(files[i]);
        }
        return result;
    }
}
