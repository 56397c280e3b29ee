package com.example.sqliteqa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.core.database.DataRow;
import com.core.database.DataTable;
import com.core.database.DataTable.OnButtonClickListener;
import com.core.database.DataTable.OnTextChangedListener;
import com.core.database.c_ConexionesBD;
import com.core.database.c_ConexionesBD.Campo;
import com.henry.sqliteqa_litte.R;

import java.util.Arrays;

/**
 * Edits the columns of one table, or of a new table that is first built under the name "temp" and
 * renamed when the user saves it.
 */
public class iuMenuEditarTabla extends FragmentActivity {
	public static final String TABLA = "TABLA";
	private ListView grid;
	private String NombreTabla = "";
	private boolean nuevaTabla = false;
	private String tablaAux = "";
	private DataTable tabla;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iumenueditartabla);

		if (this.getIntent() != null) {
			this.NombreTabla = this.getIntent().getStringExtra(TABLA);

			// A missing TABLA extra means a new table is being created.
			if (this.NombreTabla == null)
				this.nuevaTabla = true;

			if (this.nuevaTabla) {
				this.NombreTabla = "temp";
				// A leftover "temp" table blocks creation, since the create below would clash with
				// it; that table is not this screen's, so leaving does not drop it. A screen
				// recreated after a rotation goes on with its own "temp".
				if (savedInstanceState == null && Arrays.asList(c_ConexionesBD.getInstance().getTablas()).indexOf(this.NombreTabla) > -1) {
					Sistema.showMessage(getString(R.string.error),
							String.format(getString(R.string.tabla_existente), this.NombreTabla));
					this.nuevaTabla = false;
					this.finish();
					return;
				}
				// The new table starts with only the _id column, so the delete listener's
				// one-column guard keeps it from losing its last column.
				c_ConexionesBD.getInstance().ExecuteNonQuery("create table " + this.NombreTabla + " (_id integer primary key autoincrement)");
			}

			this.grid = (ListView) findViewById(R.id.grid);

			this.inicializar();
		} else
			this.finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();

		this.getWindow().setGravity(Gravity.TOP | Gravity.CENTER);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	OnButtonClickListener delete = new OnButtonClickListener() {

		@Override
		public void onclick(View v, int position) {

			// On a new table grid row 0 is the name row, so the column index is one less.
			if (nuevaTabla)
				position--;

			// Clears any temp_del left behind by an earlier failed delete; if none exists this
			// drop simply fails.
			c_ConexionesBD.getInstance().ExecuteNonQuery("drop table temp_del");

			Campo[] campos = c_ConexionesBD.getInstance().getCampos(NombreTabla);

			// A table with a single column cannot be rebuilt without it, so at least two are
			// required.
			if (campos.length > 1) {

				// SQLite no permite borrar columnas: se copia la tabla sin la columna
				String sqlCreateCopia = "CREATE TABLE temp_del";
				StringBuilder sb = new StringBuilder();
				String sql = c_ConexionesBD.getInstance()
						.ExecuteEscalar("select sql from sqlite_master where name = '" + NombreTabla + "'");
				// Keeps only the text between the first "(" and the last ")" of the stored CREATE
				// statement, e.g. "_id integer primary key autoincrement, a text", then splits it
				// on the commas outside quotes and parentheses. This assumes that definition order
				// matches the row position.
				sql = sql.substring(sql.indexOf("(") + 1);
				sql = sql.substring(0, sql.lastIndexOf(")"));
				String[] s = sql.split(iuMenuNuevoCampo.SEPARADOR);
				int i;

				for (i = 0; i < s.length; i++) {
					if (i == position)
						continue;
					sb.append(s[i]);
					sb.append(",");
				}

				String sCampos = sb.toString();
				if (sCampos.endsWith(","))
					sCampos = sCampos.substring(0, sCampos.length() - 1);

				sqlCreateCopia += "(" + sCampos + ")";

				long cant = c_ConexionesBD.getInstance().ExecuteNonQuery(sqlCreateCopia);

				if (cant == -1) {
					Sistema.showMessage(getString(R.string.error), getString(R.string.no_pudo_editar_tabla));
					return;
				}

				sb = new StringBuilder();
				for (i = 0; i < campos.length; i++) {
					if (i == position)
						continue;
					sb.append(campos[i].nombre);
					sb.append(",");
				}

				sCampos = sb.toString();
				if (sCampos.endsWith(","))
					sCampos = sCampos.substring(0, sCampos.length() - 1);

				String sqlInsertaEnCopia = "insert into temp_del select " + sCampos + " from " + NombreTabla;

				c_ConexionesBD.getInstance().ExecuteNonQuery(sqlInsertaEnCopia);

				// borro la tabla y creo la nueva copia.
				c_ConexionesBD.getInstance().ExecuteNonQuery("drop table " + NombreTabla);

				sqlCreateCopia = sqlCreateCopia.replace("temp_del", NombreTabla);
				c_ConexionesBD.getInstance().ExecuteNonQuery(sqlCreateCopia);

				sqlInsertaEnCopia = "insert into " + NombreTabla + " select " + sCampos + " from temp_del";

				c_ConexionesBD.getInstance().ExecuteNonQuery(sqlInsertaEnCopia);
				c_ConexionesBD.getInstance().ExecuteNonQuery("drop table temp_del");

				inicializar();
			} else
				Sistema.showMessage(getString(R.string.error), getString(R.string.zero_tabla));
		}
	};

	OnButtonClickListener nuevo = new OnButtonClickListener() {

		@Override
		public void onclick(View v, int position) {

			Intent i = new Intent(iuMenuEditarTabla.this, iuMenuNuevoCampo.class);
			i.putExtra(TABLA, NombreTabla);
			iuMenuEditarTabla.this.startActivityForResult(i, 666);
		}
	};

	private void inicializar() {
		this.grid.setAdapter(null);
		Campo[] campos = c_ConexionesBD.getInstance().getCampos(NombreTabla);

		this.tabla = DataTable.createDataTable(R.layout.row_campo_tabla_edicion);

		this.tabla.bind("nombre", R.id.lb_campo_tabla_editar_nombre);
		this.tabla.bind("tipo", R.id.lb_campo_tabla_editar_tipo);
		this.tabla.addColumn("editar", R.id.btn_campo_tabla_editar_editar);
		this.tabla.addColumn("borrar", R.id.btn_campo_tabla_editar_borrar);
		this.tabla.addColumn("nuevo", R.id.btnNuevoCampo);
		this.tabla.addColumn("titulo", R.id.txt_row_campo_tabla_edicion_nombre);
		this.tabla.addColumn("grabar", R.id.btn_row_campo_tabla_edicion_grabar);

		DataRow row = null;

		if (this.nuevaTabla) {
			row = this.tabla.newRow();
			row.setLayout(R.layout.row_campo_tabla_edicion_nuevatabla);
			row.add("titulo", "");

			row.add("grabar", new OnButtonClickListener() {

				@Override
				public void onclick(View v, int position) {
					// The rename runs only after the name typed in the title field is non-blank.
					// A rename that fails, e.g. to a name in use, keeps the screen and its table.
					if (tablaAux.trim().equals(""))
						Sistema.showMessage(iuMenuEditarTabla.this.getString(R.string.error),
								getString(R.string.nombre_tabla_error));
					else if (c_ConexionesBD.getInstance()
								.ExecuteNonQuery("ALTER TABLE " + NombreTabla + " RENAME TO " + tablaAux) == -1)
						Sistema.showMessage(getString(R.string.error), getString(R.string.no_pudo_editar_tabla));
					else {
						iuMenuEditarTabla.this.finish();
					}
				}
			});

			this.tabla.setOnTextChangedListener(new OnTextChangedListener() {

				@Override
				public void OnTextChanged(EditText view, int position) {
					tablaAux = view.getText().toString();
				}
			});

			this.tabla.add(row);
		}

		for (Campo campo : campos) {
			row = this.tabla.newRow(campo);

			row.add("editar", null);

			row.add("borrar", this.delete);
			this.tabla.add(row);
		}

		row = this.tabla.newRow();
		row.setLayout(R.layout.row_campo_tabla_edicion_nuevo);
		row.add("nuevo", this.nuevo);
		this.tabla.add(row);

		setTitle(NombreTabla + "(" + tabla.getCount() + ")");
		this.grid.setAdapter(this.tabla);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 666) {
			inicializar();

			if (this.nuevaTabla) {
				// inicializar rebuilt the title row empty, so the typed name is restored into row
				// 0.
				this.tabla.getRows().get(0).getValue("titulo").set(DataRow.VALOR, this.tablaAux);
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Si intento borrar la tabla temp, si no se utilizo
		// se rompe una excepcion pero, no afecta la aplicacion

		try {
			// Drops the "temp" table of a new table that was never renamed, once the screen is
			// left for good; when it was renamed, the drop fails and the exception is ignored.
			if (this.nuevaTabla && this.isFinishing())
				c_ConexionesBD.getInstance().ExecuteEscalar("drop table temp");
		} catch (Exception e) {
		}
	}

}
