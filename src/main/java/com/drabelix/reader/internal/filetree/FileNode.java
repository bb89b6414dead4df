/*
 * Node of a file-browser tree backed by a java.io.File. loadChildren rebuilds the children of this
 * node from the directory listing. Entries whose names start with a dot are dropped, and the rest
 * are sorted with FileSortComparator. Then a child FileNode is added for each directory and for
 * each file whose path ends in .txt. Loading covers one level per call, so deeper levels appear
 * only when loadChildren is called on a child node.
 */
package com.drabelix.reader.internal.filetree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class FileNode extends TreeNode {
  
  private File file;

  public FileNode(FileNode parent, File file) {
    super(parent);
    this.file = file;
  }

  public final String getAbsolutePath() {
    return file.getAbsolutePath();
  }

  public final String getName() {
    return file.getName();
  }

  public final boolean isDirectory() {
    return file.isDirectory();
  }

  // Lists the visible entries, sorted, keeping directories and .txt files only.
  public final void loadChildren() {
    // Clearing first makes repeated calls replace the children instead of appending to them. A
    // null listing, returned for a non-directory or an I/O error, leaves the node with no
    // children.
    clearChildren();
    File[] listedFiles = file.listFiles();
    if (listedFiles != null) {
      ArrayList<File> visibleFiles = null;
      File[] sortedFiles = null;
      if (listedFiles != null) {
        visibleFiles = new ArrayList<File>();
        File entry;
        for (int i = 0; i < listedFiles.length; i++) {
          entry = listedFiles[i];
          if (!entry.getName().startsWith("."))
            visibleFiles.add(entry);
        }
        Collections.sort(visibleFiles, new FileSortComparator(this));
        sortedFiles = new File[visibleFiles.size()];
        listedFiles = visibleFiles.toArray(sortedFiles);
        sortedFiles = listedFiles;
      }
      for (int i = 0; i < sortedFiles.length; i++) {
        boolean filter = false;
        File child = sortedFiles[i];
        if (child.isFile()) {
          // The match is case-sensitive, so a file ending in .TXT is dropped; directories always
          // pass this filter.
          if (!child.getPath().endsWith(".txt"))
            filter = true;
        }
        if (!filter) {
          super.addChild(new FileNode(this, child));
        }
      }
    }
  }
}
