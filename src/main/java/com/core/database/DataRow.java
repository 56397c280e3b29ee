/*
 * Holds one list row's data as a map from field name to a five-slot list (value, visibility, extra
 * object, comparison value, ids of views to hide), plus an optional bound object whose public
 * fields act as fallback values. Each row takes a sequential id that decides equality. The owning
 * table reads rows through getValue while rendering, and Dispose or remove detach the row from
 * that table and refresh it.
 */
package com.core.database;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataRow {
	/**
	 * Shared by all rows: each constructor takes the current value and increments it, so ids run
	 * 0, 1, 2 across all tables.
	 */
	private static int AutoId = 0;
	private int id = 0;
	private Map<String, ArrayList<Object>> valores = new HashMap<String, ArrayList<Object>>();
	Class<?> claseBinding;
	private Object bind = null;
	public boolean isDisposed = false;
	private DataTable parent;
	/**
	 * Slot indexes into each field's list; newData appends in exactly this order, which is what
	 * lets add(index, value) succeed.
	 */
	public static final int VALOR=0, VISIBILIDAD=1, OBJETO=2, COMPARADOR=3, OCULTADOS=4;
	/**
	 * When above zero, the table inflates this layout for the row instead of its own.
	 */
	public int Resource;

	public DataRow(DataTable tabla) {
		parent=tabla;
		id = AutoId;
		AutoId++;
	}

	public DataRow add(String campo, Object valor) {
		add(campo, valor, View.VISIBLE);
		return this;
	}
	public DataRow addConOcultar(String campo, Object valor, Object comparar, int[]view) {
		add(campo, valor, View.VISIBLE, null, comparar, view);
		return this;
	}

	public DataRow add(String campo, Object valor, int visibility) {
		add(campo, valor, visibility, null);
		return this;
	}

	public void add(String campo, Object valor, int visibility, Object obj) {
		// put replaces any earlier entry for the field, dropping its comparison value and
		// hidden-view ids.
		valores.put(campo, newData(valor, visibility, obj, null, null));
	}
	
	public void add(String campo, Object valor, int visibility, Object obj, Object comparar, int[]view) {
		valores.put(campo, newData(valor, visibility, obj, comparar, view));
	}
	
	private ArrayList<Object> newData(Object valor, int visibility, Object obj, Object comparador, int[] viewsOcultar) {
		ArrayList<Object> aux = new ArrayList<Object>();
		aux.add(VALOR, valor);
		aux.add(VISIBILIDAD, visibility);
		aux.add(OBJETO, obj);
		aux.add(COMPARADOR, comparador);
		aux.add(OCULTADOS, viewsOcultar);
		return aux;
	}

	public void setValor(String campo, Object valor) {
		// The field must have been added first, since an absent key gives a null list here.
		valores.get(campo).set(VALOR, valor);
	}

	public DataRow bind(Object valor) {
		// The class comes from the object itself, so a null argument throws.
		claseBinding = valor.getClass();
		bind = valor;
		return this;
	}

	public <S> S getBind() {
		Object o = null;
		try {
			// Casting with the object's own class cannot fail; with nothing bound, claseBinding is
			// null, the exception is swallowed and null is returned.
			o = claseBinding.cast(bind);
		} catch (Exception e) {
		}
		return (S) o;
	}

	public ArrayList<Object> getValue(String key) {
		ArrayList<Object> list;
		try {
			list = valores.get(key);
			if (list == null)
				list = newData(DataTable.getValueOf(bind, key),View.VISIBLE,null,null,null);
		} catch (Exception e) {
			// After disposal valores is null, so the lookup throws and callers get null.
			list = null;
		}
		return list;
	}

	public boolean Dispose() {
		// The flag must be set before the table's remove, because RowArray.remove calls Dispose
		// again for rows not yet marked.
		isDisposed = true;
		valores.clear();
		valores = null;
		bind = null;
		parent.getRows().remove(this);
		parent.notifyDataSetChanged();
		parent=null;
		return true;
	}

	
	
	public DataRow setLayout(int layout){
		Resource = layout;
		// Turning reuse off makes getView inflate a fresh view on every call, for every row; the
		// row must still belong to a table.
		parent.reuse = false;
		return this;
	}
	
	/**
	 * Like Dispose, but first asks the bound object to delete itself; field data is kept when that
	 * returns false or throws.
	 */
	public boolean remove() {
		isDisposed = true;
		boolean result = true;
		try {
			if (bind != null)
				result = ((iBindable) bind).Delete();
		} catch (Exception e) {
			result = false;
		}
		if (result) {
			valores.clear();
			valores = null;
			bind = null;
		}
		parent.getRows().remove(this);
		parent.notifyDataSetChanged();
		parent=null;
		return result;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		try {
			// Any non-row or null argument throws here and yields false.
			DataRow test = (DataRow) o;
			if (test.id == id)
				result = true;
		} catch (Exception e) {
		}
		return result;
	}
}
