/*
 * Dialog that inserts one row into the table named in its arguments. It builds a label and an
 * input for each column, uses each column's size to choose between length-limited text entry and
 * numeric entry, and tags each input with its column name. On accept, only non-empty inputs go
 * into the INSERT. On success the dialog is dismissed and the listener set with
 * setOnCloseListener, if any, is notified.
 */
package com.example.sqliteqa;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.database.c_ConexionesBD;
import com.henry.sqliteqa_litte.R;

public class iuMenuNuevoRegistro extends DialogFragment
{
	/**
	 * Argument key for the table name.
	 */
	public static final String TABLA ="TABLA";
	private LinearLayout root;
	private OnCloseListener _OnCloseListener;
	private String tabla;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
		root = (LinearLayout)inflater.inflate(R.layout.iumenunuevoregistro, container, false);
		tabla = getArguments().getString(TABLA);
		
		if (tabla == null)
			dismiss();
		
		Inicializar(tabla);
		
		return root;
    }
	private void Inicializar(final String tabla)
	{
		final LinearLayout lyCampos = ((LinearLayout)root.findViewById(R.id.lyCampos));
		
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    lp.setMargins(0, 10, 0, 0);
	    
		for (c_ConexionesBD.Campo campo : c_ConexionesBD.getInstance().getCampos(tabla))
		{
			TextView etiqueta = new TextView(getActivity());
			
		    // A column named "nombre" with size 20 is labeled "nombre(20)".
		    if (campo.tamano > 0)
				etiqueta.setText(campo.nombre + "(" + String.valueOf(campo.tamano) + ")");
			else
				etiqueta.setText(campo.nombre);
			
		    //Controles del item
			lyCampos.addView(etiqueta);
			
			EditText campoValor = new EditText(getActivity());
			
			campoValor.setText("");
			// The tag carries the column name that the accept handler puts in the column list.
			campoValor.setTag(campo.nombre);
			campoValor.setLayoutParams(lp);
			
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] =  new InputFilter.LengthFilter(campo.tamano);
			
			// A positive size limits the input to that many characters of text; a size of 0 or
			// less gives numeric input with no length limit.
			if (campo.tamano > 0)
			{
				campoValor.setFilters(filterArray);
				campoValor.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else
			{
				campoValor.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			lyCampos.addView(campoValor);
		}
		
		//Boton aceptar
		((Button)root.findViewById(R.id.btn_iumenunuevoregistro_aceptar)).setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				StringBuilder sbCampos = new StringBuilder();
				StringBuilder sbValores = new StringBuilder();
				
				View child;
				for (int i=0;i<lyCampos.getChildCount();i++)
				{
					child = lyCampos.getChildAt(i);
					
					// Exact class check: the labels are plain TextViews and are skipped, so only
					// the inputs are read.
					if (child.getClass().equals(EditText.class))
					{
						EditText campoentrada = ((EditText)child);
						
						// Empty inputs are left out, so those columns take their defaults.
						if (!campoentrada.getText().toString().equals(""))
						{
							sbCampos.append(campoentrada.getTag().toString());
							sbCampos.append(",");
							
							sbValores.append("'");
							// Values are always sent as quoted literals with single quotes
							// doubled, so O'Neil becomes 'O''Neil'.
							sbValores.append(campoentrada.getText().toString().replace("'", "''"));
							sbValores.append("' ,");
								
						}		
					}
				}
				
				//Construyo el insert con los campos rellenados; sin ninguno, todos toman su default
				String sql = sbCampos.length() == 0 ? "insert into " + tabla + " default values;"
							: "insert into " + tabla + " (" +  sbCampos.toString().substring(0,sbCampos.length() - 1) + ") "
							+ "VALUES (" + sbValores.toString().substring(0,sbValores.length() - 1) + ");";
				
				// Any result above -1 counts as success; the dialog is dismissed before the
				// listener runs.
				if(c_ConexionesBD.getInstance().ExecuteNonQuery(sql) > -1)
				{
					 iuMenuNuevoRegistro.this.dismiss();	
					 if (_OnCloseListener!= null)_OnCloseListener.OnClose();
				}
					
				else
					Sistema.showMessage(iuMenuNuevoRegistro.this.getString(R.string.error), iuMenuNuevoRegistro.this.getString(R.string.error_insertando));
			}
		});
	}
	
	/**
	 * Only a successful insert calls this listener; it must be set before accept is pressed.
	 */
	public void setOnCloseListener(OnCloseListener obj)
    {
    	_OnCloseListener = obj;
    }
    /**
     * Callback for the owner, called after a row has been inserted.
     */
    interface OnCloseListener
    {
        void OnClose();
    }
}
