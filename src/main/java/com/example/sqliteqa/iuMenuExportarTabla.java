/*
 * Lets the user tick columns of one table and writes its rows to a file, either as comma-separated
 * lines or as SQL insert statements. onCreate reads the table name and mode from the intent, fills
 * a ChkListAdapter with the column names and ticks them all through the select-all box. The
 * Generate button shows a non-cancelable progress dialog and starts a GeneradorCSV or GeneradorSQL
 * thread with the ticked names in tick order. Each thread reads every row, writes the file under
 * Sistema.BD_PATH, posts progress and a final message to the UI thread through mHandler, asks the
 * media scanner for the file and dismisses the dialog.
 */
package com.example.sqliteqa;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.core.database.c_ConexionesBD;
import com.core.database.c_ConexionesBD.Campo;
import com.core.database.c_Cursor;
import com.henry.sqliteqa_litte.R;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

public class iuMenuExportarTabla extends FragmentActivity {

	public static final String TABLA = "TABLA";
	/**
	 * MODO is matched against CSV and SQL; with any other string the Generate button starts
	 * nothing.
	 */
	public static final String MODO = "MODO";
	public static final String CSV = "CSV";
	public static final String SQL = "SQL";

	private ListView grid;
	private String tabla, modo;
	/**
	 * Built along with the activity on the main thread, so runnables the export threads post here
	 * run on the UI thread, where the dialog and messages may be touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One dialog instance, shown on each Generate click and dismissed at the end of the export
	 * thread's run.
	 */
	private frgDialogActualiza actualizacion = new frgDialogActualiza();

	@Override
	protected void onStart() {
		super.onStart();
		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is in pixels, as LayoutParams takes it.
		params.width = 350;
		getWindow().setAttributes(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.iumenuexportartabla);

		this.grid = (ListView) findViewById(R.id.grid_iumenuexportartabla);

		if (this.getIntent() != null) {
			this.tabla = this.getIntent().getStringExtra(TABLA);
			this.modo = this.getIntent().getStringExtra(MODO);

			Campo[] campos = c_ConexionesBD.getInstance().getCampos(this.tabla);
			// Sized to the column count, so itemSelection has one slot per column; addItem then
			// fills items in the same order.
			final ChkListAdapter adapterCampos = new ChkListAdapter(campos.length);
			for (int i = 0; i < campos.length; i++) {
				adapterCampos.addItem(campos[i].nombre);
			}
			this.grid.setAdapter(adapterCampos);

			final CheckBox chkTodo = (CheckBox) findViewById(R.id.chkSeleccionarTodo);
			// Registered before setChecked(true) below, so that call fires it and select(true)
			// ticks every column; unticking clears the whole selection.
			chkTodo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (adapterCampos != null)
							adapterCampos.select(true);
					} else {
						if (adapterCampos != null)
							adapterCampos.select(false);
					}
				}
			});
			// Selecciono todos la tabla
			chkTodo.setChecked(true);

			Button btn = (Button) findViewById(R.id.btnGenerar);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (modo.equals(SQL)) {

						// Not cancelable, so the dialog stays until the thread posts dismiss.
						actualizacion.setCancelable(false);
						actualizacion.show(getSupportFragmentManager(), null);

						GeneradorSQL generadorSQL = new GeneradorSQL();
						// toArray copies the selected names at click time, so ticks changed later
						// do not reach the running export.
						generadorSQL.start(tabla, adapterCampos.getSeleccionados().toArray(new String[0]));
					} else if (modo.equals(CSV)) {
						actualizacion.setCancelable(false);
						actualizacion.show(getSupportFragmentManager(), null);
						GeneradorCSV generadorCSV = new GeneradorCSV();
						generadorCSV.start(tabla, adapterCampos.getSeleccionados().toArray(new String[0]));
					}

				}
			});
		} else
			finish();
	}

	/**
	 * Stored as the row's tag; getView creates a new one for each row it builds.
	 */
	public static class ViewHolder {
		public CheckBox chkItem;
	}

	/**
	 * Writes one line of column names, then one line per row, to BD_PATH + database name + "." +
	 * table + ".csv". Values are not quoted, so commas inside a value shift the columns.
	 */
	class GeneradorCSV extends Thread {

		private String tabla;
		private String[] campos;

		public synchronized void start() {
			super.start();
		}

		/**
		 * The fields are set before the thread starts, so run sees them.
		 */
		public synchronized void start(String tabla, String[] campos) {
			this.tabla = tabla;
			this.campos = campos;
			this.start();
		}

		public void run() {
			super.run();

			try {
				// Every column is read, but only the names in campos are written, looked up by
				// name, in campos order.
				final c_Cursor cursor = c_ConexionesBD.getInstance().ExecuteCursor("select * from " + this.tabla);

				// On an empty table no file is written and no message is shown; only the scan
				// request and the dismiss below run.
				if (c_Cursor.moveToFirst(cursor)) {
					File path = new File(Sistema.BD_PATH);
					if (!path.exists()) {
						path.mkdirs();
					}

					// For database "datos" and table "clientes" this is BD_PATH +
					// "datos.clientes.csv"; PrintWriter truncates an existing file of that name.
					final File f = new File(Sistema.BD_PATH + c_ConexionesBD.getInstance().BDName + "."
							+ this.tabla + ".csv");

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							actualizacion.update(0, cursor.getCount(), 0, 0);
							actualizacion.setTitulos("Wait ...", f.getAbsolutePath());
						}
					});
					PrintWriter writer = new PrintWriter(f);

					StringBuilder sb = new StringBuilder();

					int i;
					// primero los campos
					for (i = 0; i < this.campos.length - 1; i++) {
						sb.append(this.campos[i]);
						sb.append(",");
					}
					// After the loop i is campos.length - 1, so the last name goes in without a
					// trailing comma; with one column the loop runs zero times and i stays 0.
					sb.append(this.campos[i]);

					writer.println(sb.toString());
					sb.setLength(0);

					// A do-while, since moveToFirst has already placed the cursor on the first
					// row.
					do {
						for (i = 0; i < this.campos.length - 1; i++) {
							// A null string is appended by StringBuilder as the text "null".
							sb.append(cursor.getString(this.campos[i]));
							sb.append(",");
						}
						sb.append(cursor.getString(this.campos[i]));

						writer.println(sb.toString());
						sb.setLength(0);

						// One progress update is posted per row written.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								actualizacion.update(cursor.getPosition(), cursor.getCount(), 0, 0);

							}
						});

					} while (cursor.moveToNext());

					writer.close();
					cursor.close();

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Sistema.showMessage("Complete", f.getAbsolutePath());

						}
					});
				}

			} catch (final Exception e) {
				// A failure, e.g. no column ticked or an unwritable path, is shown to the user.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Sistema.showMessage(getString(R.string.error), e.getMessage());
					}
				});
			}

			// Asks the media scanner for the new file so it shows up in media listings; an app
			// may not send the system's own storage broadcasts.
			MediaScannerConnection.scanFile(iuMenuExportarTabla.this, new String[] { Sistema.BD_PATH
					+ c_ConexionesBD.getInstance().BDName + "." + this.tabla + ".csv" }, null, null);

			// Posted after the success or error message, so the dialog closes after both a
			// finished export and a caught failure.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					actualizacion.dismiss();
				}
			});

		}
	}

	/**
	 * Checkbox list of column names. seleccionados holds the checked names in the order they were
	 * checked, and that order becomes the export column order.
	 */
	class ChkListAdapter extends BaseAdapter {
		/**
		 * items and itemSelection share indexes; itemSelection keeps the length given to the
		 * constructor.
		 */
		private ArrayList<String> items = new ArrayList<String>();
		private boolean[] itemSelection;
		private LayoutInflater inflater;
		private ArrayList<String> seleccionados;

		public ChkListAdapter(int size) {
			this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.itemSelection = new boolean[size];
			this.seleccionados = new ArrayList<String>();
		}

		public ArrayList<String> getSeleccionados() {
			return seleccionados;
		}

		/**
		 * Marks an item when its name appears in the array and clears it otherwise; only
		 * itemSelection changes, and the view refreshes only when at least one name matched.
		 */
		public void select(String[] camposSeleccionados) {
			boolean refrescarGrid = false;
			for (int i = 0; i < this.itemSelection.length; i++) {
				this.itemSelection[i] = false;
				for (int j = 0; j < camposSeleccionados.length; j++) {
					if (this.items.get(i).equals(camposSeleccionados[j])) {
						this.itemSelection[i] = true;
						refrescarGrid = true;
					}
				}
			}

			if (refrescarGrid)
				this.notifyDataSetChanged();
		}

		/**
		 * Ticking all rebuilds seleccionados in column order, e.g. columns a, b, c ticked as c
		 * then a end up as a, b, c.
		 */
		public void select(boolean todo) {
			if (todo) {
				this.seleccionados.clear();
				for (int i = 0; i < this.itemSelection.length; i++) {
					this.itemSelection[i] = true;
					this.seleccionados.add(this.getItem(i));
				}
			} else {
				for (int i = 0; i < this.itemSelection.length; i++) {
					this.itemSelection[i] = false;
					this.seleccionados.clear();
				}
			}
			this.notifyDataSetChanged();
		}

		public void addItem(String item) {
			this.items.add(item);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public String getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so a new row and listener are created for each call.
			// Each listener keeps itemSelection and seleccionados in sync.
			View rowView = this.inflater.inflate(R.layout.row_tablas, null);
			final ViewHolder holder = new ViewHolder();
			holder.chkItem = (CheckBox) rowView.findViewById(R.id.chkItem);
			holder.chkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The listener also fires from setChecked below when the stored state is true,
					// since a fresh box starts unchecked; the contains check keeps that from
					// adding a name twice.
					itemSelection[position] = holder.chkItem.isChecked();
					if (holder.chkItem.isChecked()) {
						if (!seleccionados.contains(getItem(position)))
							seleccionados.add(getItem(position));
					} else {
						seleccionados.remove(getItem(position));
					}
				}
			});

			// Set after the listener is attached so the restored state passes through it.
			holder.chkItem.setChecked(this.itemSelection[position]);
			rowView.setTag(holder);

			holder.chkItem.setText(this.getItem(position));

			return rowView;
		}

		/**
		 * Gives 0 when the array is null; the constructor always creates it.
		 */
		public int getItemsLength() {
			return this.itemSelection == null ? 0 : this.itemSelection.length;
		}

		/**
		 * Changes only itemSelection, leaving seleccionados and the shown rows as they are.
		 */
		public void set(int i, boolean b) {
			this.itemSelection[i] = b;
		}

	}

	/**
	 * Same flow as GeneradorCSV, but writes one insert statement per row to a file ending in
	 * ".sql" and has no header line.
	 */
	class GeneradorSQL extends Thread {
		private String tabla;
		private String[] campos;

		public synchronized void start() {
			super.start();
		}

		public synchronized void start(String tabla, String[] campos) {
			this.tabla = tabla;
			this.campos = campos;
			this.start();
		}

		public void run() {
			super.run();
			try {
				final c_Cursor cursor = c_ConexionesBD.getInstance().ExecuteCursor("select * from " + this.tabla);
				if (c_Cursor.moveToFirst(cursor)) {
					File path = new File(Sistema.BD_PATH);
					if (!path.exists()) {
						path.mkdirs();
					}
					final File f = new File(Sistema.BD_PATH + c_ConexionesBD.getInstance().BDName + "."
							+ this.tabla + ".sql");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							actualizacion.update(0, cursor.getCount(), 0, 0);
							actualizacion.setTitulos("Wait ...", f.getAbsolutePath());
						}
					});
					PrintWriter writer = new PrintWriter(f);

					StringBuilder sb = new StringBuilder();

					do {

						// For table t, columns a, b and a row with 1 and null, the line is: insert
						// into t ( a,b ) values ( '1',null);
						sb.append("insert into ");
						sb.append(this.tabla);
						sb.append(" ( ");

						int i;

						// primero los campos
						for (i = 0; i < this.campos.length - 1; i++) {
							sb.append(this.campos[i]);
							sb.append(",");
						}
						sb.append(this.campos[i]);

						// los valores van entre comillas simples, escapando las internas
						sb.append(" ) values ( ");
						for (i = 0; i < this.campos.length - 1; i++) {
							// A null column, which getString by name gives as null, is exported as
							// SQL NULL. Single quotes are doubled, e.g. O'Brien becomes 'O''Brien'.
							String valor = cursor.getString(this.campos[i]);
							sb.append(valor == null ? "null" : "'" + valor.replace("'", "''") + "'");
							sb.append(",");
						}
						String valor = cursor.getString(this.campos[i]);
						sb.append(valor == null ? "null" : "'" + valor.replace("'", "''") + "'");

						sb.append(");");

						// Ejemplo: insert into tabla ( campos ) values (
						// 'valor-campo','valor-campo', etc)
						writer.println(sb.toString());
						sb.setLength(0);

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								actualizacion.update(cursor.getPosition(), cursor.getCount(), 0, 0);

							}
						});

					} while (cursor.moveToNext());

					writer.close();
					cursor.close();

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Sistema.showMessage("Complete", f.getAbsolutePath());

						}
					});
				}

			} catch (final Exception e) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Sistema.showMessage(getString(R.string.error), e.getMessage());
					}
				});
			}

			// The path is rebuilt from the same parts as f, since f exists only inside the try
			// block.
			MediaScannerConnection.scanFile(iuMenuExportarTabla.this, new String[] { Sistema.BD_PATH
					+ c_ConexionesBD.getInstance().BDName + "." + this.tabla + ".sql" }, null, null);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					actualizacion.dismiss();
				}
			});

		}
	}

}
