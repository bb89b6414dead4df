/*
 * Switches one container between three states: a loading panel, an empty panel with a message, and
 * the caller's own content children. init inflates the two panels into the widget itself. Each
 * show method hides the other states, shows its own and stores it in status, so calling the same
 * state again does nothing. A click on the empty panel, when a listener is set and reload is
 * enabled, switches to loading and asks the listener to reload.
 */
package com.lanlemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlemex.R;

public class ContentWidget extends FrameLayout implements View.OnClickListener{

	/**
	 * status starts at 0, which matches none of these values, so the first call to any show method
	 * always takes effect.
	 */
	private static final int STATUS_EMPTY = 3;
	private static final int STATUS_CONTENT = 2;
	private static final int STATUS_LOADING = 1;
	
	private RelativeLayout loadingLayout, emptyLayout;
	private TextView emptyTextView;
	private int status;
	private boolean enableReload;

	private OnContentListener listener;

	public ContentWidget(Context context) {
		super(context);
		init(context, null);
	}

	public ContentWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// In the layout editor nothing is inflated, and the panel fields stay null.
		if (isInEditMode()){
		} else {
			LayoutInflater.from(context).inflate(R.layout.ap_include_content, this);
			this.loadingLayout = (RelativeLayout) this.findViewById(R.id.content_loading);
			this.emptyLayout = (RelativeLayout) this.findViewById(R.id.content_empty);
			this.emptyTextView = (TextView) this.findViewById(R.id.empty_text);
			this.emptyLayout.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (null!=this.listener && enableReload){
			// Loading is shown before the callback, so the listener runs in the loading state and
			// may call showContent or showEmpty from it.
			this.showLoading();
			this.listener.onContentReload();
		}
	}

	public void setOnContentListener(OnContentListener listener) {
		this.listener = listener;
	}
	
	public void showContent() {
		if (STATUS_CONTENT!=this.status){
			this.loadingLayout.setVisibility(View.GONE);
			this.emptyLayout.setVisibility(View.GONE);
			// The loop starts at index 2, the value of STATUS_CONTENT, so the first two children
			// are skipped and every later child counts as content.
			for (int i=STATUS_CONTENT;i<this.getChildCount();++i){
				this.getChildAt(i).setVisibility(View.VISIBLE);
			}
			
			this.status = STATUS_CONTENT;
		}
	}
	
	public void showEmpty() {
		this.showEmpty(this.getContext().getResources().getString(R.string.default_content_empty), true);
	}
	
	public void showEmpty(String textEmpty, boolean enableReload) {
		// While already empty, a second call changes neither the text nor enableReload.
		if (STATUS_EMPTY!=this.status){
			this.loadingLayout.setVisibility(View.GONE);
			for (int i=STATUS_CONTENT;i<this.getChildCount();++i){
				this.getChildAt(i).setVisibility(View.GONE);
			}
			this.enableReload = enableReload;
			this.emptyTextView.setText(textEmpty);
			this.emptyLayout.setVisibility(View.VISIBLE);
			
			this.status = STATUS_EMPTY;
		}
	}

	public void showLoading() {
		if (STATUS_LOADING!=this.status){
			this.emptyLayout.setVisibility(View.GONE);
			for (int i=STATUS_CONTENT;i<this.getChildCount();++i){
				this.getChildAt(i).setVisibility(View.GONE);
			}
			this.loadingLayout.setVisibility(View.VISIBLE);
			
			this.status = STATUS_LOADING;
		}
	}

	public interface OnContentListener {
		public void onContentReload();
	}
}
