/*
 * Activity shown as an alert. It reads the TITULO and MENSAJE extras into the title and message
 * fields, hides any field whose text is blank, and closes when either button is pressed.
 */
package com.example.sqliteqa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.henry.sqliteqa_litte.R;

public class iuDialogAlert extends Activity implements View.OnClickListener {

	TextView txtTitulo;
	EditText txtError;
	Button	btnReportar, btnAceptar;
	public static final String TITULO = "TITULO";
	public static final String MENSAJE = "MENSAJE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.iudialogalerta);
		String traza = "";
		String titulo="";
		
		if ( getIntent() != null) {
			// A missing extra yields null, which the TextView shows as empty, so that field is
			// hidden below.
			traza = getIntent().getStringExtra(MENSAJE);
			titulo = getIntent().getStringExtra(TITULO);
		}
		btnReportar = (Button) findViewById(R.id.btn_DialogAlerta_Reportar);
		btnAceptar = (Button) findViewById(R.id.btn_DialogAlerta_Aceptar);
		btnReportar.setOnClickListener(this);
		btnAceptar.setOnClickListener(this);
		txtError	= (EditText) findViewById(R.id.txt_DialogAlerta_texto);
		txtTitulo	= (TextView) findViewById(R.id.txt_DialogAlerta_titulo);
		txtError.setText(traza);
		txtTitulo.setText(titulo);
		// Text made only of whitespace also counts as blank.
		if(txtError.getText().toString().trim().equals("")){
			txtError.setVisibility(View.GONE);
		}
		if(txtTitulo.getText().toString().trim().equals("")){
			txtTitulo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Reportar only closes the screen, just as Aceptar does.
		if(v==btnReportar){
			finish();
		}else if(v==btnAceptar){
			try {
				finish();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
