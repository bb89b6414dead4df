/*
 * Orders Files for FileNode.loadChildren. A directory compared with a file returns 1, so plain
 * files come before directories. Two entries of the same kind compare by name with
 * String.compareTo, which is case-sensitive. Example: dir "A", "b.txt", "a.txt" sort to "a.txt",
 * "b.txt", "A".
 */
package com.drabelix.reader.internal.filetree;

import java.io.File;
import java.util.Comparator;

final class FileSortComparator implements Comparator {
  
  String firstName;

  String secondName;
  final FileNode owner;

  FileSortComparator(FileNode owner) {
    this.owner = owner;
  }

  public final int compare(Object o1, Object o2) {
    int result = 0;
    // Treats a null argument as equal to anything by returning 0.
    if (o1 == null || o2 == null)
      return result;
    File file1 = (File) o1;
    File file2 = (File) o2;
    if (file1.isDirectory() && file2.isDirectory()) {
    } else if (!file1.isDirectory() && !file2.isDirectory()) {
    } else {
      if (file1.isDirectory()) {
        result = 1;
      } else {
        result = -1;
      }
      return result;
    }
    this.firstName = file1.getName();
    this.secondName = file2.getName();
    if (this.firstName == null || this.secondName == null)
      return result;
    result = this.firstName.compareTo(this.secondName);
    return result;
  }
}
