/*
 * Stand-in written for this project (stubs/): the TableFixHeaders library is not served by any
 * reachable registry. Only the members that MatrixTableAdapter and frgDatos use.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Feeds a TableFixHeaders: row -1 is the header row and column -1 the header column.
 */
public abstract class BaseTableAdapter {
	private final DataSetObservable observable = new DataSetObservable();

	public abstract int getRowCount();

	public abstract int getColumnCount();

	public abstract View getView(int row, int column, View convertView, ViewGroup parent);

	public abstract int getHeight(int row);

	public abstract int getWidth(int column);

	public abstract int getItemViewType(int row, int column);

	public abstract int getViewTypeCount();

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	/** Tells the table to build its cells again. */
	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}
}
