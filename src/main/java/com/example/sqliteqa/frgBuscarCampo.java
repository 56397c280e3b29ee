/*
 * Dialog that shows the field name given through setCampo above a text box. Accept passes the
 * typed text to the close listener and Cancel passes "", and both then dismiss. setCampo and
 * setOnCloseListener need to be called before the dialog is shown, because the label is filled in
 * onCreateView.
 */
package com.example.sqliteqa;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.henry.sqliteqa_litte.R;

public class frgBuscarCampo extends DialogFragment {

	public interface OnCloseListener{
		public void onClose(String texto);
	}
	private View root;
	private OnCloseListener _OnCloseListener;
	/**
	 * Read only once, in onCreateView, so calling setCampo later does not change a label that is
	 * already shown.
	 */
	private String campo ="";

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public frgBuscarCampo(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.frg_buscar_campo, container, false);
		
		// getDialog is non-null only when the fragment is shown as a dialog, not embedded as a
		// plain fragment.
		getDialog().setTitle(getString(R.string.buscar_campo));
		
		final EditText txtCampo	 = (EditText) root.findViewById(R.id.txt_frg_buscar_campo_buscar);
		TextView lblCampo	 = (TextView) root.findViewById(R.id.lbl_frg_buscar_campo_campo);
		
		lblCampo.setText(campo);

		Button btnAceptar = (Button) root.findViewById(R.id.btn_frg_buscar_campo_aceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (_OnCloseListener != null) {
					// Accepting an empty box also sends "", so the listener cannot tell it apart
					// from Cancel.
					_OnCloseListener.onClose(txtCampo.getText().toString());
				}
				dismiss();
			}
		});
		Button btnCancelar = (Button) root.findViewById(R.id.btn_frg_buscar_campo_cancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (_OnCloseListener != null) {
					_OnCloseListener.onClose("");
				}
				dismiss();
			}
		});
		return root;
	}
	public void setCampo(String campo){
		this.campo = campo;
	}
	public void setOnCloseListener(OnCloseListener flistener) {
		_OnCloseListener = flistener;
	}

}
