/*
 * Feeds a fixed-header table from a list of arrays. Row 0 of the list holds the column headers and
 * element 0 of each array holds the row header. The table library asks for headers at row -1 or
 * column -1, so each lookup adds 1 to both indices. Every cell is a CustomTextView tagged with its
 * {row, column}, and taps and long presses are forwarded with those indices to the registered
 * callbacks. Column widths are either a fixed 110 dp or per-column pixel values from
 * setWidthColumns.
 */
package com.example.sqliteqa;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.henry.sqliteqa_litte.R;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;

public class MatrixTableAdapter<T> extends BaseTableAdapter {
	public static final int	WIDTH_DIP	= 110;
	public static final int	HEIGHT_DIP	= 32;
	
	/**
	 * Every array is read with the indices that row 0 allows, so all arrays need at least row 0's
	 * length.
	 */
	private ArrayList<T[]> table;

	private final int	width;
	private final int	height;
	private final Context context;
	/**
	 * Indexed by column + 1, so entry 0 is the row-header column. Values are returned as-is, in
	 * pixels.
	 */
	private Integer[] maxLengthColumns=null;

	public ArrayList<T[]> getData() {
		return table;
	}
	public void setWidthColumns(Integer[] array) {
		maxLengthColumns = array;		
	}

	public MatrixTableAdapter(Context context) {
		this(context, null);
	}

	public MatrixTableAdapter(Context context, ArrayList<T[]> objects) {
		this.context = context;
		final Resources r = context.getResources();
		width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WIDTH_DIP, r.getDisplayMetrics()));
		height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DIP, r.getDisplayMetrics()));
		// The one-argument constructor leaves table null, so setInformation must supply a list
		// before the table asks for counts.
		setInformation(objects);
	}

	public void setInformation(ArrayList<T[]> objects) {
		table = objects;
	}

	@Override
	public int getRowCount() {
		// Row 0 is the header row, so 5 arrays give 4 data rows. An empty list gives -1.
		return table.size() - 1;
	}

	@Override
	public int getColumnCount() {
		// Row 0's length minus the row-header element, e.g. arrays of length 4 give 3 data
		// columns.
		return ((table.size() > 0) ? table.get(0).length - 1 : 0);
	}

	/**
	 * specialColumnAtStart is {header column, drawable id}, and markedColumnAtStart is {row,
	 * column, drawable id}. The -2 defaults match no cell, because indices start at -1.
	 */
	public int[] specialColumnAtStart	= new int[] { -2, -2 };
	public int[] markedColumnAtStart	= new int[] { -2, -2 , -2};

	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		// Recycling is possible because getViewTypeCount reports a single view type, so every
		// convertView is a CustomTextView.
		CustomTextView txt = (convertView == null) ? new CustomTextView(context) : (CustomTextView) convertView;
		// The text is set before the header checks, so the corner cell (-1, -1) is blanked
		// afterwards.
		txt.setText(table.get(row + 1)[column + 1].toString());
		if (row == -1) {
			txt.setBackgroundResource(R.drawable.normal);
			if (specialColumnAtStart[0] == column) {
				txt.setBackgroundResource(specialColumnAtStart[1]);
			}
			if (column == -1) {
				txt.setText("");
			}
		} else if (column == -1) {
			txt.setBackgroundResource(R.drawable.normal);
		} else {
			// Even data rows are white and odd rows light blue. The marked cell's drawable
			// replaces either colour.
			if (row % 2 == 0) {// blanco
				txt.setBackgroundColor(0xffffffff);
				if(markedColumnAtStart[0] == row && markedColumnAtStart[1]==column){
					txt.setBackgroundResource(markedColumnAtStart[2]);
				}
			} else {// gris
				txt.setBackgroundColor(0xffddddff);
				if(markedColumnAtStart[0] == row && markedColumnAtStart[1]==column){
					txt.setBackgroundResource(markedColumnAtStart[2]);
				}
			}
		}
		// Listeners and the tag are reset on every call, so a recycled view reports its current
		// position, not its old one.
		txt.setOnClickListener(onItemClick);
		txt.setOnLongClickListener(onItemLongClick);
		txt.setTag(new int[] { row, column });
		return txt;
	}

	View.OnLongClickListener	onItemLongClick	= new View.OnLongClickListener() {
											@Override
											public boolean onLongClick(View v) {
												if (_OnItemLongClick != null) {
													int[] datos = ((int[]) v.getTag());
													_OnItemLongClick.onLongClick(datos[0], datos[1], v);
													return true;
												}
												// The long press is consumed even with no listener
												// set, so no regular click follows it.
												return true;
											}
										};
	View.OnClickListener		onItemClick		= new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (_OnItemClick != null) {
													int[] datos = ((int[]) v.getTag());
													_OnItemClick.onClick( datos[0], datos[1], v);
												}
											}
										};

	public static interface OnItemLongClick {
		public void onLongClick(int row, int Column, View v);
	}
	public static interface OnItemClick {
		public void onClick(int row, int Column, View v);
	}

	private OnItemLongClick	_OnItemLongClick;
	private OnItemClick _OnItemClick;

	public void setOnItemLongClick(OnItemLongClick listener) {
		this._OnItemLongClick = listener;
	}
	public void setOnItemClick(OnItemClick listener) {
		this._OnItemClick = listener;
	}

	@Override
	public int getHeight(int row) {
		// Select here the row height of the given row
		return height;
	}

	@Override
	public int getWidth(int column) {
		if( maxLengthColumns !=null){
			// Column -1, the row header, reads entry 0.
			return maxLengthColumns[column+1];
		}
		// Select here the width of the given column
		return width;
	}

	@Override
	public int getItemViewType(int row, int column) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	
}
