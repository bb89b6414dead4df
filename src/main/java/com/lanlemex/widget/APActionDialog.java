/*
 * A cancelable dialog that shows a title above a list of text actions, reports the tapped action's
 * id to one listener and then closes. The Builder collects the title, listener and actions and
 * passes them in through the setters. setActions wires the click handler and the adapter to the
 * same list, so a tapped position always looks up the row that was shown.
 */
package com.lanlemex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlemex.R;

import java.util.ArrayList;
import java.util.List;

public class APActionDialog extends APDialog {
	private TextView titleTextView;
	private ListLayout listView;
	/**
	 * listener and actions are read by InnerOnItemClickListener on each tap.
	 */
	OnActionDialogListener listener;
	List<Action> actions;
	private InnerOnItemClickListener clickListener;

	public APActionDialog(Context context) {
		super(context, R.layout.ap_dialog_action);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		titleTextView = (TextView) findViewById(R.id.text_title);
		listView = (ListLayout)findViewById(R.id.list_layout);
		listView.setDividerResourceId(R.layout.ap_item_divider_horizontal);
		// One click handler is made here and reused by every setActions call.
		clickListener = new InnerOnItemClickListener(APActionDialog.this);
	}
	
	public void setOnActionListener(OnActionDialogListener listener) {
		this.listener = listener;
	}
	
	public void setTitle(String title) {
		titleTextView.setText(title);
	}
	
	public void setActions(List<Action> actions) {
		// The dialog keeps the same list reference the adapter shows, so positions reported by the
		// list layout line up with entries in actions.
		this.actions = actions;
		listView.setOnItemClickListener(clickListener);
		listView.setAdapter(new ActionAdapter(getContext(), actions));
	}
	

	public interface OnActionDialogListener {
		public void onDialogAction(APActionDialog dialog, int actionId);
	}
	
	static class InnerOnItemClickListener implements ListLayout.OnItemClickListener {
		final APActionDialog dialog; 
		InnerOnItemClickListener(APActionDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(ListLayout listLayout, int position, View v) {
			// The position is range-checked against actions and the listener is null-checked; the
			// dialog is dismissed after the tap even when nothing is reported.
			if (dialog.listener != null && position >= 0 && position < dialog.actions.size()) {
				dialog.listener.onDialogAction(dialog, dialog.actions.get(position).id);
			}
			dialog.dismiss();
		}

	}
	
	static class ActionAdapter extends BaseAdapter {
		private List<Action> aData;
		private LayoutInflater aInflater;
		
		public ActionAdapter(Context context, List<Action> data) {
			aData = data;
			aInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return null != aData ? aData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return aData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so a fresh row is inflated for each position.
			View view = aInflater.inflate(R.layout.ap_item_dialog_action, null);
			Action action = (Action) getItem(position);
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(action.text);
			return view;
		}
	}

	public static class Builder {
		private String bTitle;
		private OnActionDialogListener bListener;
		private Context bContext;
		private List<Action> bActions;

		public Builder(Context context) {
			bContext = context;
			bActions = new ArrayList<APActionDialog.Action>();
		}

		public Builder addAction(int id, String text) {
			bActions.add(new Action(id, text));
			return this;
		}

		/**
		 * A title or listener that was never set is passed on as null. The builder's own action
		 * list is handed to the dialog as is, not copied.
		 */
		public APActionDialog build() {
			APActionDialog actionDialog = new APActionDialog(bContext);
			actionDialog.setOnActionListener(bListener);
			actionDialog.setTitle(bTitle);
			actionDialog.setActions(bActions);
			return actionDialog;
		}

		public Builder setOnActionDialogListener(OnActionDialogListener listener) {
			bListener = listener;
			return this;
		}
		
		public Builder setTitle(String title) {
			bTitle = title;
			return this;
		}
	}

	/**
	 * A plain id and label pair; the id is the value the listener receives.
	 */
	public static class Action {
		public int id;
		public String text;

		public Action(int id, String text) {
			this.id = id;
			this.text = text;
		}
	}

}
