/*
 * Adds a column to an existing SQLite table by rebuilding the whole table. The form collects a
 * name, a type, an optional size, a default and a position. The position list's first entry means
 * "before all columns" and its other entries are the current column names. On accept, the table's
 * CREATE statement is read from sqlite_master and its definitions are split with SEPARADOR; the
 * new definition is spliced in and temp_del is created from the result. Existing column data is
 * then copied, the original table is dropped and temp_del is renamed to the table's name.
 */
package com.example.sqliteqa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.core.database.c_ConexionesBD;
import com.henry.sqliteqa_litte.R;

import java.util.ArrayList;

public class iuMenuNuevoCampo extends Activity
{
	/**
	 * Intent extra key under which the caller passes the table name.
	 */
	public static final String TABLA ="TABLA";
	/** Las comas que separan las definiciones de una tabla: fuera de comillas y de parentesis */
	public static final String SEPARADOR = ",(?=(?:[^']*'[^']*')*[^']*$)(?![^()]*\\))";
	private Spinner cbTipo, cbOrden;
	private EditText txtNombre,txtSize,txtDefault;
	
	/**
	 * Name of the table being changed; it is used to read the column list and, unquoted, in the
	 * DROP, INSERT ... SELECT and RENAME statements.
	 */
	private String NombreTabla;
	
	/**
	 * Row holding the size field; its visibility is also the test for whether a size is appended
	 * to the new definition.
	 */
	private LinearLayout lySize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iumenunuevocampo);
		
		if (getIntent() != null)
		{
			NombreTabla = getIntent().getStringExtra(TABLA);
		}
		else
	    {
	    	finish();
	    	return;
	    }
		
		//Obtego los controles
		cbTipo = (Spinner)findViewById(R.id.cb_iumenunuevocampo_tipo);	
		cbOrden = (Spinner)findViewById(R.id.cb_iumenunuevocampo_posicion);	
		txtNombre = (EditText)findViewById(R.id.txt_iumenunuevocampo_nombre);
		txtSize = (EditText)findViewById(R.id.txt_iumenunuevocampo_size);
		txtDefault = (EditText)findViewById(R.id.txt_iumenunuevocampo_defecto);
		lySize = (LinearLayout)findViewById(R.id.ly_iumenunuevocampo_size);		
		
		ArrayList<String> tipos = new ArrayList<String>();
		tipos.add("Text");
		tipos.add("PK Integer");
		tipos.add("PK Autoincrement");
		tipos.add("Integer");
		tipos.add("Real");
		tipos.add("Blob");
		
		ArrayAdapter<String> tipoAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, tipos);
		cbTipo.setAdapter(tipoAdapter);	
		cbTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {		
			}
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				// Only Text takes a size; for other types the field is hidden and cleared so a
				// size typed earlier is not kept.
				if (cbTipo.getSelectedItem().toString().equals("Text"))
				{
					lySize.setVisibility(View.VISIBLE);
				}
				else
				{
					lySize.setVisibility(View.GONE);
					txtSize.setText("");
				}
			}
		});
				
		// Entry 0, "Primero", stands for inserting before every existing column; entry k (k >= 1)
		// is the k-th column's name, and choosing it places the new column right after that
		// column.
		ArrayList<String> campos = new ArrayList<String>();
		campos.add("Primero");
		for (c_ConexionesBD.Campo campo : c_ConexionesBD.getInstance().getCampos(NombreTabla))
		{
			campos.add(campo.nombre);
		}

		final ArrayAdapter<String> camposAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, campos);
		cbOrden.setAdapter(camposAdapter);
		// Defaults to the last column, so the new column goes at the end.
		cbOrden.setSelection((camposAdapter.getCount()-1));
		
		cbOrden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {		
			}
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				// In demo mode any other choice is undone: the selection is forced back to the
				// last entry and a message is shown, with this listener detached while the
				// selection is reset.
				if (Sistema.demo)
				{
					AdapterView.OnItemSelectedListener aux = cbOrden.getOnItemSelectedListener();
					cbOrden.setOnItemSelectedListener(null);
					
					cbOrden.setSelection((camposAdapter.getCount()-1));
					Sistema.showMessage(getString(R.string.version_demo),getString(R.string.version_demo_no));
					
					cbOrden.setOnItemSelectedListener(aux);
				}
			}
		});
		//Boton aceptar
		((Button)findViewById(R.id.btn_iumenunuevocampo_aceptar)).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The chosen position is compared with definition indexes below: with columns a,
				// b, c, picking "a" (position 1) inserts before arrCampos[1], that is, between a
				// and b.
				int posicionInsertaCampo =cbOrden.getSelectedItemPosition();
				
				boolean yaInsertado = false;
				
				// Removes a copy left over from an earlier attempt; its result is not checked, so
				// a missing table does not stop the rebuild.
				c_ConexionesBD.getInstance().ExecuteNonQuery("drop table temp_del");	
				StringBuilder sb = new StringBuilder();
				
				String sqlCreateCopia = "CREATE TABLE temp_del";
				
				//Obtengo los campos existentes
				String camposSQL = c_ConexionesBD.getInstance().ExecuteEscalar("select sql from sqlite_master where name = '"+ NombreTabla.replace("'", "''") + "'");
				// Keeps only the text between the first "(" and the last ")": "CREATE TABLE t (a
				// TEXT, b INTEGER)" becomes "a TEXT, b INTEGER".
				camposSQL = camposSQL.substring(camposSQL.indexOf("(")+1);
				camposSQL = camposSQL.substring(0,camposSQL.lastIndexOf(")"));
				
				// Splitting on the commas outside quotes and parentheses keeps a definition with
				// commas of its own (a multi-column constraint, a default with a comma) in one
				// piece; table constraints follow the columns.
				String[] arrCampos = camposSQL.split(SEPARADOR);
				
				for(int i=0;i<arrCampos.length;i++)
				{
					//Miro si hay que insertar ante del campo actual
					if (i == posicionInsertaCampo)
					{
						yaInsertado = true;
						
						// Spaces in the typed name become underscores, so "mi campo" becomes
						// "mi_campo"; the spinner text is used as the column type exactly as
						// written.
						sb.append(" "+ txtNombre.getText().toString().trim().replace(" ", "_") + " " + cbTipo.getSelectedItem().toString());
						
						// isNumeric gates the size, so non-numeric text in the size field is left
						// out of the definition.
						if((lySize.getVisibility() == View.VISIBLE) && (isNumeric(txtSize.getText().toString())))
						{
							sb.append(" (");
							sb.append( (Sistema.parseInt(txtSize.getText().toString()) == 0 ? "" : txtSize.getText().toString()));
							sb.append(")");
						}
						
						// The default is emitted as a quoted string literal with any embedded
						// single quotes doubled.
						if(!txtDefault.getText().toString().equals(""))
							sb.append(" DEFAULT '"+ txtDefault.getText().toString().replace("'", "''") + "' ");
							
						sb.append(" ,");
					}
					
					sb.append(arrCampos[i]);
					sb.append(" ,");
				}
				
				camposSQL = sb.toString();
				// Strips the trailing comma left by the loop; this result is used when the new
				// definition was already placed.
				if (camposSQL.endsWith(","))
					camposSQL = camposSQL.substring(0,camposSQL.length()-1);
				
				// Position not reached, e.g. the default last column with no table constraints.
				// The new definition is appended to the untrimmed builder, whose trailing " ,"
				// then serves as its separator.
				if (!yaInsertado)
				{
					sb.append(" "+ txtNombre.getText().toString().trim().replace(" ", "_") + " " + cbTipo.getSelectedItem().toString());
					
					if((lySize.getVisibility() == View.VISIBLE) && (isNumeric(txtSize.getText().toString())))
					{
						sb.append(" (");
						sb.append( (Sistema.parseInt(txtSize.getText().toString()) == 0 ? "" : txtSize.getText().toString()));
						sb.append(")");
					}
					
					if(!txtDefault.getText().toString().equals(""))
						sb.append(" DEFAULT '"+ txtDefault.getText().toString().replace("'", "''") + "' ");
						
					camposSQL = sb.toString();
				}
				
				//creo la nueva tabla copia
				sqlCreateCopia += "(" + camposSQL +")";
				
				
				if (c_ConexionesBD.getInstance().ExecuteNonQuery(sqlCreateCopia) != -1)
				{
					//Copio los datos a la nueva tabla
					
					sb.setLength(0);
					// Copies only the pre-existing columns, read from the position list without
					// its first entry, so the new column starts with its default or NULL in every
					// copied row.
					for (int i=0;i<camposAdapter.getCount()-1;i++)
					{
						sb.append(camposAdapter.getItem(i+1)); //El item 0 es el campo text = 'Primero'
						sb.append(" ,");
					}
								
					String campos = sb.toString();
					// Drops the final comma of "a ,b ,c ,".
					campos = campos.substring(0,campos.length()-1);
										
					String sqlInsertaEnCopia = "insert into temp_del ("+ campos +") select " + campos + " from " + NombreTabla ;
					
					// The original is only dropped once the copy succeeded. If the copy fails,
					// temp_del remains and is dropped at the start of the next attempt.
					if (c_ConexionesBD.getInstance().ExecuteNonQuery( sqlInsertaEnCopia )!=-1)
					{
						//Tengo que borrar la tabla actual
						c_ConexionesBD.getInstance().ExecuteNonQuery( "drop table " + NombreTabla );
						
						//Renombro la copia con el nombre de la tabla
						c_ConexionesBD.getInstance().ExecuteNonQuery( "ALTER TABLE temp_del RENAME TO " + NombreTabla );
						
						// Closes the screen only on success; on failure an error message is shown
						// and the form stays open.
						finish();
					}
					else
					{
						Sistema.showMessage(getString(R.string.error), getString(R.string.no_pudo_editar_tabla));	
					}
					
				}else
				{
					Sistema.showMessage(getString(R.string.error), getString(R.string.no_pudo_editar_tabla));	
				}
			}
		});
	}
	/**
	 * True when Double.parseDouble accepts the text, e.g. "10" or "2.5"; "" and "abc" give false.
	 */
	public static boolean isNumeric(String str)
	{
	  boolean bln = false;
	  try
	  {
	    Double.parseDouble(str);
	    bln = true;
	  }
	  catch (NumberFormatException exception) {}
	  return bln;
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() 
	{
		super.onStart();
		getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		

		  Display display = getWindowManager().getDefaultDisplay();
		  Point size = new Point();
		  
		  // getSize(Point) exists only from HONEYCOMB_MR2; older versions read the width and
		  // height directly.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		  {
			  display.getSize(size);
		  }
		  else
		  {
			  size.x = display.getWidth();
			  size.y = display.getHeight();
		  }
		  // The width is fixed at 300 pixels.
		  getWindow().setLayout(300, WindowManager.LayoutParams.WRAP_CONTENT);
	    
	  }
	

}
