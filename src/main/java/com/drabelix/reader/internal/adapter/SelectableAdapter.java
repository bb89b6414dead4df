/*
 * Lists file-tree entries with an icon and a name, choosing a directory or file image from each
 * node's isDirectory flag. Entries arrive as TreeNode but are cast to FileNode when they are
 * drawn.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.filetree.FileNode;
import com.drabelix.reader.internal.filetree.TreeNode;

import java.util.List;

/**
 * 带指示图片的列表。 适配、分离界面和数据， 用于在ListView中显示带图标的文件/目录列表。
 */
public final class SelectableAdapter extends BaseAdapter {
	private List<TreeNode>	items;
	private LayoutInflater	inflater;

	public SelectableAdapter(Context context, List<TreeNode> items) {
		super();
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		// Unlike the other adapters there is no null check here, so the list passed to the
		// constructor must not be null.
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the row root's layout_* attributes are dropped.
			convertView = inflater.inflate(LayoutIds2.Q, null);
		}

		// Every entry must be a FileNode, or this cast throws ClassCastException.
		FileNode fileNode = ((FileNode) getItem(position));

		ImageView imageView = ((ImageView) (convertView.findViewById(ViewIds.T)));
		TextView textView = ((TextView) (convertView.findViewById(ViewIds.dh)));
		// Both branches set the icon, so a recycled row cannot keep the image of the other kind.
		if (fileNode.isDirectory()) {
			imageView.setImageResource(DrawableIds.q);

		} else {
			imageView.setImageResource(DrawableIds.p);
		}
		String name = fileNode.getName();
		textView.setText(name);

		return convertView;
	}
}
