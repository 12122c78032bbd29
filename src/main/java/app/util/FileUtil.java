/*
 * Lists a directory's entries with directories ahead of files, each group ordered by name.
 */
package app.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FileUtil {
   public static List listSorted(File dir) {
      // listFiles returns null when dir is not a directory or can't be read; both cases give an
      // empty list.
      if (dir == null || dir.listFiles() == null) {
         return new ArrayList();
      }
      // Arrays.asList gives a fixed-size list backed by the array, so sorting works in place but
      // add and remove throw.
      List fileList = Arrays.asList(dir.listFiles());
      Collections.sort(fileList, new FileNameComparator());
      return fileList;
   }

   // 目录排在文件之前，同类按名称排序
   public static class FileNameComparator implements Comparator {
      /**
       * Names compare with String.compareTo, which is case-sensitive, so "B" sorts before "a".
       */
      public int compareFiles(File file1, File file2) {
         if (file1.isDirectory()) {
            if (file2.isFile()) {
               return -1;
            }
            return file1.getName().compareTo(file2.getName());
         } else {
            if (file2.isDirectory()) {
               return 1;
            }
            return file1.getName().compareTo(file2.getName());
         }
      }

      @Override
      public int compare(Object o1, Object o2) {
         return compareFiles((File) o1, (File) o2);
      }
   }
}
