/*
 * Checked exception that c_Cursor's name-based getters throw when a column name is missing.
 */
package com.core.database;

public class c_CursorException extends Exception{
	private static final long serialVersionUID = 2732417436251660227L;

	public c_CursorException(String info) {
		super(info);
	}
	

}
