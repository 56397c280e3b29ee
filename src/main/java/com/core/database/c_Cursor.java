/*
 * Wraps an Android Cursor so that callers read rows through methods that catch exceptions, report
 * them to Sistema.c_ControlErrores at Grave level and return a default (0, false, null, an empty
 * string or an empty array) instead of throwing. Lookups by column name resolve the index with
 * getColumnIndex into the shared columnIndex field and then read through the same cursor calls as
 * the index overloads. Some of these lookups throw c_CursorException when the name is missing. The
 * static moveToFirst and tryMoveToFirst start iteration and close the cursor when it has no rows,
 * so callers read only after one of them returns true.
 */
package com.core.database;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.example.sqliteqa.Sistema;
import com.example.sqliteqa.Sistema.c_ControlErrores.ErrorLevel;

import java.io.Serializable;

public class c_Cursor implements Serializable {
	private static final long serialVersionUID = -4825103908384066511L;

	/**
	 * Callers compare against this constant rather than null to detect a null field;
	 * getString(String) never substitutes it.
	 */
	public static final String DBNULL = "{null}"; // Marcador de campo null devuelto por getString(int)

	/**
	 * close() and both move-to-first paths close this cursor, so after any of them this wrapper
	 * should not be read again.
	 */
	private Cursor cursor;
	/**
	 * Holds the last index resolved by a name-based getter and starts at -1; the index overloads
	 * use their parameter, which shadows this field.
	 */
	private int columnIndex = -1;
	public c_Cursor(Cursor cursor)
	{
		this.cursor = cursor;	
	}
    
	public Cursor getCursor(){
		return this.cursor;
	}
	/**
	 * Returns true only when cur is non-null and has a first row. An empty cursor is closed here,
	 * so a false result with a non-null argument leaves it closed. Exceptions are reported by the
	 * instance moveToFirst rather than thrown.
	 */
	public static boolean moveToFirst(c_Cursor cur) {
		boolean b = false;
		if (cur != null)
		{
			if(cur.moveToFirst())
				b=true;
			else
				cur.close();
		}
		return b;
	} 
	/**
	 * Works like moveToFirst(c_Cursor), except that a failing move closes the cursor and the
	 * exception reaches the caller.
	 */
	public static boolean tryMoveToFirst(c_Cursor cur) throws Exception {
		boolean b = false;
		if (cur != null)
		{
			if(cur.tryMoveToFirst())
				b=true;
			else
				cur.close();
		}
		return b;
	}
	/**
	 * Cierra el Cursor
	 */
	public void close() {
		// A null cursor is skipped, so close() can be called on a wrapper built with null.
		if (tipoConexion == 0){
			if (cursor != null){
				cursor.close();
			}
		}
	}
	
	
	/**
	 * Connection kind; it is assigned only here, so every tipoConexion == 0 branch in this class
	 * runs.
	 */
	private int tipoConexion = 0;
	
	public Bitmap getBitmap(int columnIndex){
		Bitmap bitmap = null;
		if (tipoConexion == 0){
			try{
				byte[] data = cursor.getBlob(columnIndex);
				// A null blob makes data.length throw NullPointerException, which is caught and
				// reported; bytes that BitmapFactory cannot decode give a null bitmap. Either way
				// the method returns null.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
			}
		}
		return bitmap;
		
	}
	public Bitmap getBitmap(String columnName){
		Bitmap bitmap = null;
		if (tipoConexion == 0){
			// Unlike getBlob(String), a missing name is not checked here; the -1 index goes
			// straight into getBlob inside the try.
			columnIndex = cursor.getColumnIndex(columnName);
			try{
				byte[] data = cursor.getBlob(columnIndex);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
			}
		}
		return bitmap;
	}
	
	public byte[] getBlob(int columnIndex){
		byte[] blob = null;
		if (tipoConexion == 0){
			try{
				blob = cursor.getBlob(columnIndex);
			}
			catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
			}
		}	
		
		return blob;
	}
	public byte[] getBlob(String columnName)  throws c_CursorException{
		byte[] blob = null;
		if (tipoConexion == 0){
			columnIndex = cursor.getColumnIndex(columnName);
			// A missing column is thrown to the caller as c_CursorException, while a failure of
			// the read itself is only reported.
			if(columnIndex == -1)  // Si no encontro el campo
				throw new c_CursorException("No se localizÃ³ el campo " + columnName +" en la BD");
			try{
				blob = cursor.getBlob(columnIndex);
			}
			catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
			}
		}
		
		return blob;
	}
	
	public Integer getColumnCount() {
		// A failed read returns 0, the same value as a cursor with no columns.
		int numero=0;
		if (tipoConexion == 0){
			try{
				numero = cursor.getColumnCount();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return numero;
		
	}

	public int getColumnIndex(String columna) {
		// Defaults to 0 on failure, which is itself a valid index; a missing name still yields the
		// -1 that the cursor returns.
		int indice = 0;
		if (tipoConexion == 0){
			try{
				indice = cursor.getColumnIndex(columna);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
	    return indice;
	}

	public String getColumnName(int indice) {
		String columna = "";
		if (tipoConexion == 0){
			try{
				columna = cursor.getColumnName(indice);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
	    return columna;
	}
	
	public String[] getColumnNames() {
		// Starts as an empty array, so a failure returns that array instead of null.
		String[] columnas = new String[0];
		if (tipoConexion == 0){
			try{
				columnas = cursor.getColumnNames();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
	    return columnas;
	}

	public Integer getCount() {
		// A failure returns 0, which looks the same as an empty result.
		int cantidad = 0;
		if (tipoConexion == 0){
			try{
				cantidad = cursor.getCount();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return cantidad;
		
	}

	public double getDouble(int columnIndex) {
		double numero=0;
		if (tipoConexion == 0){
			try{
				numero = cursor.getDouble(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return numero;
		
	}

	public double getDouble(String nombreColumna) {
		double numero=0;
		if (tipoConexion == 0){
			columnIndex = cursor.getColumnIndex(nombreColumna);
			// A missing name is only reported, not thrown. The read then still runs with index -1,
			// and any failure it raises is reported as well, leaving 0 as the result.
			if(columnIndex == -1)
				Sistema.c_ControlErrores.Error(new Exception("No se localizï¿½ el campo " + nombreColumna +" en la BD"), ErrorLevel.Grave);
			try{
				numero = cursor.getDouble(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return numero;
	}

	public Bundle getExtras() {
		Bundle bundle = null;
		if (tipoConexion == 0){
			try
			{
				bundle = cursor.getExtras();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return bundle;
	}

	public float getFloat(int columnIndex) {
		float numero=0;
		if (tipoConexion == 0){
			try
			{
				numero = cursor.getFloat(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return numero;
		
	}

	public float getFloat(String nombreColumna) throws c_CursorException {
		float numero=0;
		if (tipoConexion == 0){
			columnIndex = cursor.getColumnIndex(nombreColumna);
			// A missing name throws c_CursorException, like getBlob(String), instead of reading
			// index -1.
			if(columnIndex == -1)
				throw new c_CursorException("No se localizï¿½ el campo " + nombreColumna +" en la BD");
			try
			{
				numero = cursor.getFloat(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return numero;
	}

	public int getInt(int columnIndex) {
		int numero=0;
		if (tipoConexion == 0){
			try
			{
				numero = cursor.getInt(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return numero;
		
	}

	public int getInt(String nombreColumna) {
		int numero=0;
		if (tipoConexion == 0){
			columnIndex = cursor.getColumnIndex(nombreColumna);
			// Same handling as getDouble(String): the missing name is reported and the read still
			// runs with index -1, so the caller gets 0.
			if(columnIndex == -1)
				Sistema.c_ControlErrores.Error(new Exception("No se localizï¿½ el campo " + nombreColumna +" en la BD"), ErrorLevel.Grave);
			try
			{
				numero = cursor.getInt(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return numero;
		
	}

	public long getLong(int columnIndex) {
		long numero=0;
		if (tipoConexion == 0){
			try
			{
				numero = cursor.getLong(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return numero;
		
	}

	public long getLong(String nombreColumna) throws c_CursorException {
		long numero = 0;
		if (tipoConexion == 0){
			columnIndex = cursor.getColumnIndex(nombreColumna);
			// A missing name throws to the caller; failures of the read are reported and leave 0.
			if(columnIndex == -1)
				throw new c_CursorException("No se localizï¿½ el campo " + nombreColumna +" en la BD");
			try
			{
				numero = cursor.getLong(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return numero;
		
	}

	public int getPosition() {
		int position = 0;
		if (tipoConexion == 0){
			try{
				position = cursor.getPosition();
			}catch (Exception e){
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return position;
		
	}

	public short getShort(int columnIndex) {
		short numero = 0;
		if (tipoConexion == 0){
			try
			{
				numero = cursor.getShort(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return numero;
		
	}

	public short getShort(String nombreColumna) throws c_CursorException {
		short numero = 0;
		

		if (tipoConexion == 0){
			columnIndex = cursor.getColumnIndex(nombreColumna);
			// A missing name throws to the caller; failures of the read are reported and leave 0.
			if(columnIndex == -1)
				throw new c_CursorException("No se localizï¿½ el campo " + nombreColumna +" en la BD");
			try
			{
				numero = cursor.getShort(columnIndex);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		
		return numero;
		
	}
	
	public String getString(int columnIndex){
		// Ends as DBNULL for a null field, as the value otherwise, or as "" when the read throws.
		// Exceptions here are dropped without any report.
		String  bandera ="";
		String s = "";
		
		if (tipoConexion == 0){
			try
			{
				s = cursor.getString(columnIndex);
				if(s == null)
					bandera = DBNULL;  // Bandera a la BD de campo null
				else
					bandera = s;
			}catch (Exception e) {
		    }
		}
		return bandera;
		
	}

	public String getString(String nombreColumna){
		String  bandera ="";
		
		if (tipoConexion == 0){
			// Any error is swallowed without a report and leaves "", including a read at index -1
			// for a missing name. A null from the cursor is returned as is, not as DBNULL.
			columnIndex = cursor.getColumnIndex(nombreColumna);
			try
			{
				bandera = cursor.getString(columnIndex);
			}
			catch (Exception e2) {
			}
		}
		return bandera;
	}

	public boolean isAfterLast() {
		boolean bandera=false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.isAfterLast();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return bandera;
		
	}

	public boolean isBeforeFirst() {
		boolean bandera=false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.isBeforeFirst();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return bandera;
	}

	public boolean isClosed() {
		// Returns false when the check itself fails, so a false result does not prove the cursor
		// is open.
		boolean bandera = false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.isClosed();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return bandera;
		
	}

	public boolean isFirst() {
		boolean bandera = false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.isFirst();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return bandera;
		
	}

	public boolean isLast() {
		boolean bandera = false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.isLast();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return bandera;
		
	}

	public boolean isNull(int columnIndex) {
		boolean bandera=false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.isNull(columnIndex);
			}
			catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return bandera;
		
	}
	
	public boolean move(int offset) {
		// Returns false on failure, the same value as a move past either end.
		boolean bandera =false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.move(offset);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		
		return bandera;
	}

	public boolean moveToFirst() {
		boolean bandera =false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.moveToFirst();
			}catch (Exception e) {
				// The cursor is closed before the error is reported, so a failed move ends use of
				// this wrapper. The null check is needed because a null cursor is what raises the
				// NullPointerException in the first place.
				if(cursor!=null)
					cursor.close();
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		return bandera;
	}
	/**
	 * Like moveToFirst(), but after closing the cursor it rethrows the exception, which the static
	 * tryMoveToFirst passes on to its caller.
	 */
	public boolean tryMoveToFirst() throws Exception {
		boolean bandera =false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.moveToFirst();
			}catch(Exception e){
				if(cursor != null)
					cursor.close();
				throw e;
			}
		}
		return bandera;
	}

	public boolean moveToLast() {
		boolean bandera = false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.moveToLast();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return bandera;
		
	}

	public boolean moveToNext() {
		boolean bandera = false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.moveToNext();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return bandera;
		
	}

	public boolean moveToPosition(int position) {
		// Returns false on failure, the same value as an out-of-range position.
		boolean bandera = false;
		if (tipoConexion == 0){
			try
			{
				bandera = cursor.moveToPosition(position);
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return bandera;
		
	} 

	public boolean moveToPrevious() {
		boolean bandera = false;
		if (tipoConexion == 0){
			try{
				bandera = cursor.moveToPrevious();
			}catch (Exception e) {
				Sistema.c_ControlErrores.Error(e, ErrorLevel.Grave);
		    }
		}
		
		return bandera;
		
	} 
}
