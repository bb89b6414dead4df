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

  public final int compare(Object paramObject1, Object paramObject2) {
    int i = 0;
    if (paramObject1 == null || paramObject2 == null)
      return i;
    File localFile1 = (File) paramObject1;
    File localFile2 = (File) paramObject2;
    if (localFile1.isDirectory() && localFile2.isDirectory()) {
    } else if (!localFile1.isDirectory() && !localFile2.isDirectory()) {
    } else {
      if (localFile1.isDirectory()) {
        i = 1;
      } else {
        i = -1;
      }
      return i;
    }
    this.firstName = localFile1.getName();
    this.secondName = localFile2.getName();
    if (this.firstName == null || this.secondName == null)
      return i;
    i = this.firstName.compareTo(this.secondName);
    return i;
  }
}
