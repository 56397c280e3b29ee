/*
 * Progress dialog with no title bar, two labels and a main and a secondary progress bar.
 * setTitulos and update touch the views directly, so they need onCreateView to have run first and
 * must be called on the main thread.
 */
package com.example.sqliteqa;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.henry.sqliteqa_litte.R;

public class frgDialogActualiza extends DialogFragment {
 
	private TextView	lblTitulo;
	private TextView lblSubTitulo;
	private ProgressBar pbProgreso;
	private ProgressBar pbSubProgreso;

	public frgDialogActualiza() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frgdialogactualizacion, container, false);
		lblTitulo = (TextView) root.findViewById(R.id.lbl_frgdialogactualizacion_titulo);
		lblSubTitulo = (TextView) root.findViewById(R.id.lbl_frgdialogactualizacion_subtitulo);

		pbProgreso = (ProgressBar) root.findViewById(R.id.pb_frgdialogactualizacion_progreso);
		pbSubProgreso = (ProgressBar) root.findViewById(R.id.pb_frgdialogactualizacion_subprogreso);
		// The no-title feature must be requested before the dialog's content is set, which the
		// framework does after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return root;
	}

	/**
	 * Passing null leaves that label's current text unchanged.
	 */
	public void setTitulos(final String titulo, final String Subtitulo) {
				if (titulo != null) {
					lblTitulo.setText(titulo);
				}
				if (Subtitulo != null) {
					lblSubTitulo.setText(Subtitulo);
				}
	}

	public void update(final int progreso, final int total,final int subProgreso, final int subTotal) {
				// The maximum is set before the progress so the new value is not clamped against
				// the old maximum.
				pbProgreso.setMax(total);
				pbProgreso.setProgress(progreso);

				if (subTotal > 0) {
					pbSubProgreso.setMax(subTotal);
					pbSubProgreso.setProgress(subProgreso);
				}else{
					// Nothing here sets the bar visible again, so a later call with a positive
					// subTotal updates a hidden bar.
					pbSubProgreso.setVisibility(View.INVISIBLE);
				}

	}
}
