/*
 * Browses external storage folder by folder and imports a tapped .txt file as a shelf book, then
 * opens it in the reader. currentDir holds the folder on screen, and browseTo is where it changes,
 * refreshing the path label, the parent button and the files list the adapter draws from. Storage
 * is reloaded from its root on create and on every new intent, and Back walks up through parents
 * until the root is reached. A book not yet on the shelf is stored and gets a chapter detection
 * task; one already there is just opened.
 */
package com.drabelix.reader.internal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlemex.util.FileUtil;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.drabelix.reader.internal.AppHolder;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.SelectableAdapter;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.filetree.FileNode;
import com.drabelix.reader.internal.filetree.TreeNode;
import com.drabelix.reader.internal.task.ChapterDetectTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookImportActivity extends BaseActivity implements
		OnItemClickListener, OnActionBarListener {

	private APActionBar actionBar;
	private TextView pathText;
	private TextView parentButton;
	private ListView listView;

	private SelectableAdapter adapter;
	private List<TreeNode> files;
	/**
	 * Package-private so other classes in this package can read it; null until storage has been
	 * loaded.
	 */
	FileNode currentDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_book_import);
		actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("本地导入");
		actionBar.setOnActionBarListener(this);

		pathText = (TextView) findViewById(ViewIds.path_text);
		parentButton = (TextView) findViewById(ViewIds.parent_button);
		listView = (ListView) findViewById(ViewIds.list_view);

		parentButton.setOnClickListener(new BookImportParentClickListener(this));
		files = new ArrayList<TreeNode>();
		adapter = new SelectableAdapter(this, files);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		loadStorage();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadStorage();
	}

	private void loadStorage() {
		// Without mounted storage the path is blanked and the adapter removed, leaving an empty
		// list.
		if (FileUtil.isSdcardMounted()) {
			String path = Environment.getExternalStorageDirectory().getPath();
			browseTo(new FileNode(null, new File(path)));
		} else {
			pathText.setText("");
			listView.setAdapter(null);
		}
	}

	final void browseTo(FileNode node) {
		currentDir = node;
		pathText.setText(currentDir.getAbsolutePath());
		if (isStorageRoot(currentDir)) {
			// Hidden at the root, where there is no parent to go up to.
			parentButton.setVisibility(View.INVISIBLE);
		} else {
			parentButton.setVisibility(View.VISIBLE);
		}

		// Children must be loaded before getChildren is read; a null result leaves the list empty.
		currentDir.loadChildren();
		List<TreeNode> children = currentDir.getChildren();

		files.clear();
		if (children != null) {
			files.addAll(children);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActionUp(APActionBar ab) {
		finish();
	}

	@Override
	public void onAction(APActionBar ab, int actionId, View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final FileNode fileNode = (FileNode) adapter.getItem(position);
		if (fileNode.isDirectory()) {
			browseTo(fileNode);
		} else {
			String fileName = fileNode.getName();
			// Only names ending in lower-case ".txt" are opened; taps on other files do nothing.
			if (fileName.endsWith(".txt")) {
				final ShelfBook book = ShelfBook.fromLocalPath(fileNode
						.getAbsolutePath());
				BookShelfStore bookShelfStore = BookShelfStore
						.getInstance(this);
				// findBook with the id of the freshly built book decides whether it is new; only
				// new books are stored and queued for chapter detection, so opening the same file
				// twice adds it once.
				if (bookShelfStore.findBook(book.getBookId()) == null) {
					bookShelfStore.addBook(book);
					ChapterDetectTask chapterDetectTask = new ChapterDetectTask(
							this, book);
					AppHolder.getInstance(this).getTaskManager()
							.addTask(chapterDetectTask);
				}

				Intent intent = new Intent(this, BookReaderActivity.class);
				intent.putExtra("from", "from_book_shelf");
				intent.putExtra("shelf_book", book);
				startActivity(intent);
				// Finishing here means Back from the reader does not return to the file browser.
				finish();
			}
		}
	}

	// Back goes up one directory until the storage root, then closes.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentDir != null && !isStorageRoot(currentDir)) {
				// Example: with root R, Back from R/a/b shows R/a, then R, then closes the screen;
				// a null parent also closes it.
				FileNode parent = (FileNode) currentDir.getParent();
				if (parent != null) {
					browseTo(parent);
				} else {
					finish();
				}
			} else {
				finish();
			}
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	private static boolean isStorageRoot(FileNode node) {
		// Plain equality of path strings against the storage directory, read afresh on each call.
		File rootFile = Environment.getExternalStorageDirectory();
		return rootFile.getPath().equals(node.getAbsolutePath());
	}
	
}
