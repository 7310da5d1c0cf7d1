/*
 * Wraps an item view in a RecyclerView holder with no extra fields.
 */
package com.melrovan.manager.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

	public EmptyViewHolder(View itemView) {
		super(itemView);
	}

}
