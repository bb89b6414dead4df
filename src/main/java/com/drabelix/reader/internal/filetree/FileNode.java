package com.drabelix.reader.internal.filetree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class FileNode extends TreeNode {
  
  private File file;

  public FileNode(FileNode parent, File aFile) {
    super(parent);
    this.file = aFile;
  }

  public final String getAbsolutePath() {
    return file.getAbsolutePath();
  }

  public final String getName2() {
    return file.getName();
  }

  public final boolean isDirectory() {
    return file.isDirectory();
  }

  // Lists the visible entries, sorted, keeping directories and .txt files only.
  public final void loadChildren() {
    clearChildren();
    File[] arrayOfFile = file.listFiles();
    if (arrayOfFile != null) {
      ArrayList<File> localArrayList = null;
      File[] arrayOfFile2 = null;
      if (arrayOfFile != null) {
        localArrayList = new ArrayList<File>();
        File tmpFile;
        for (int i = 0; i < arrayOfFile.length; i++) {
          tmpFile = arrayOfFile[i];
          String str = tmpFile.getName();
          if (!str.startsWith("."))
            localArrayList.add(tmpFile);
        }
        Collections.sort(localArrayList, new FileSortComparator(this));
        arrayOfFile2 = new File[localArrayList.size()];
        arrayOfFile = localArrayList.toArray(arrayOfFile2);
        arrayOfFile2 = (File[]) arrayOfFile;
      }
      for (int i = 0; i < arrayOfFile2.length; i++) {
        boolean filter = false;
        File localFile = arrayOfFile2[i];
        if (localFile.isFile()) {
          String str2 = localFile.getPath();
          if (!str2.endsWith(".txt"))
            filter = true;
        }
        if (!filter) {
          FileNode localFileNode = new FileNode(this, localFile);
          super.addChild(localFileNode);
        }
      }
    }
  }
}
