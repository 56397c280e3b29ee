package com.example.sqliteqa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.core.database.c_ConexionesBD;
import com.core.database.c_CreaQuerys;
import com.henry.sqliteqa_litte.R;

import folder.SampleFolderActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;

public class iuMenuImportar extends FragmentActivity
{
	private Handler mHandler = new Handler();
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = 350;
		
		getWindow().setAttributes(params);
	}
	
	public static class ViewHolder
	{
		public CheckBox chkItem;
	}
	
	
	class ImportadorSQL extends Thread
	{
		private File f;
		public ImportadorSQL()
		{
			super();
		}
		public synchronized void start()
		{
			super.start();
		}
		public synchronized void start(File f)
		{
			this.f = f;
			this.start();
		}
		public void run()
		{
			super.run();
			int contador = 0;
			int total;
			LineNumberReader ln = null;
			try
			{
				ln = new LineNumberReader(new FileReader(f));
				// Counts lines with a first read-through so the progress dialog has a total; a
				// file that can't be opened or read, or none picked, ends the thread here and
				// closes the dialog.
				while((ln.readLine()) != null) { }
				total = ln.getLineNumber();
				mHandler.post(new Runnable() {
					public void run()
					{
						actualizacion.update(0, total, 0, 0);
						actualizacion.setTitulos("Wait ...", f.getAbsolutePath());
					}
				});
			}
			catch(Exception e)
			{
				try
				{
					if(ln != null)
						ln.close();
				}
				catch(Exception e2) { }
				cerrarDialogo();
				return;
			}
			try
			{
				// The counting reader is closed first, then the file is reopened from the
				// beginning; each line is run as one separate statement, so a statement split
				// across lines is run in pieces.
				ln.close();
				InputStream instream = new FileInputStream(f);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				
				c_ConexionesBD.OnErrorListener onError = new c_ConexionesBD.OnErrorListener() {
					@Override
					public boolean onError(Exception e)
					{
						// The listener removes itself before it closes the activity, so one
						// failing statement finishes the import and shows its message only once.
						c_ConexionesBD.getInstance().removeOnErrorListener(this);
						finish();
						Sistema.showMessage("Error", e.getMessage());
						return true;
					}
				};
				c_ConexionesBD.getInstance().addOnErrorListener(onError);
				// The progress value lags by one: it is posted after the next line is read, so it
				// reports the line just executed, starting at 0. A failing statement has finished
				// the activity, and the lines after it are not run.
				line = buffreader.readLine();
				while(line != null && !isFinishing())
				{
					c_ConexionesBD.getInstance().ExecuteNonQuery(line);
					line = buffreader.readLine();
					
					final int progreso = contador;
					mHandler.post(new Runnable() {
						public void run()
						{
							actualizacion.update(progreso, total, 0, 0);
						}
					});
					contador++;
				}
				// Reached when every line ran or one failed; any exception from reading or
				// closing is swallowed, and then neither "Complete" nor finish is posted.
				c_ConexionesBD.getInstance().removeOnErrorListener(onError);
				buffreader.close();
				inputreader.close();
				instream.close();
				
				if (isFinishing())
					return;
				mHandler.post(new Runnable() {
					public void run()
					{
						Sistema.showMessage("Complete", "");
						finish();
					}
				});
			}
			catch(Exception e) { } 
		}
	}
	
	class ImportadorCSV extends Thread
	{
		private File f;
		public ImportadorCSV()
		{
			super();
		}
		public synchronized void start()
		{
			super.start();
		}
		public synchronized void start(File f)
		{
			this.f = f;
			this.start();
		}
		public void run()
		{
			super.run();
			int contador = 0;
			int total;
			LineNumberReader ln = null;
			try
			{
				ln = new LineNumberReader(new FileReader(f));
				while((ln.readLine()) != null) { }
				total = ln.getLineNumber();
				mHandler.post(new Runnable() {
					public void run()
					{
						actualizacion.update(0, total, 0, 0);
						actualizacion.setTitulos("Wait ...", f.getAbsolutePath());
					}
				});
			}
			catch(Exception e)
			{
				try
				{
					if(ln != null)
						ln.close();
				}
				catch(Exception e2) { }
				cerrarDialogo();
				return;
			}
			c_ConexionesBD.OnErrorListener onError = null;
			try
			{
				ln.close();
				InputStream instream = new FileInputStream(f);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				line = buffreader.readLine();
				// The first line is the header. Each selected column name is mapped to its last
				// matching header position; a name that matches nothing keeps index 0, so the
				// first column is read in its place.
				String[] campos = line.split(",");
				ArrayList<String> seleccionados = adapterCampos.getSeleccionados();
				int[] indices = new int[seleccionados.size()];
				for(int j = 0; j < seleccionados.size(); j++)
				{
					for(int i = 0; i < campos.length; i++)
					{
						if(campos[i].equals(seleccionados.get(j)))
							indices[j] = i;
					}
				}
				
				onError = new c_ConexionesBD.OnErrorListener() {
					@Override
					public boolean onError(Exception e)
					{
						c_ConexionesBD.getInstance().removeOnErrorListener(this);
						finish();
						Sistema.showMessage("Error", e.getMessage());
						return true;
					}
				};
				c_ConexionesBD.getInstance().addOnErrorListener(onError);
				
				c_CreaQuerys qry = new c_CreaQuerys();
				// The header line counts in total, so progress can reach total minus one.
				do
				{
					line = buffreader.readLine();
					if(line != null)
					{
						String[] columnas = line.split(",");
						// split drops trailing empty strings, so a trailing comma would lose the
						// last field. One empty field is appended again here; with "a,b," this
						// gives ["a","b",""]. Several trailing commas still lose all but one
						// field.
						if(line.endsWith(","))
						{
							ArrayList<String> aux = new ArrayList<String>(Arrays.asList(columnas));
							aux.add("");
							columnas = aux.toArray(new String[0]);
						}
						
						// One INSERT per data line; the header and the end of the file insert none.
						qry.Inicializa(tabla);
						for(int i = 0; i < indices.length; i++)
							qry.Inserta(seleccionados.get(i), columnas[indices[i]], c_CreaQuerys.TiposDatos.STR);
						// Every value is inserted as a string into the table named by the TABLA extra,
						// whatever the column's declared type.
						String insert = qry.Genera(c_CreaQuerys.TipoSentencia.INSERT);
						c_ConexionesBD.getInstance().ExecuteNonQuery(insert);
					}
					
					final int progreso = contador;
					mHandler.post(new Runnable() {
						public void run()
						{
							actualizacion.update(progreso, total, 0, 0);
						}
					});
					contador++;
				}while(line != null && !isFinishing());
				buffreader.close();
				inputreader.close();
				instream.close();
				c_ConexionesBD.getInstance().removeOnErrorListener(onError);
			}
			catch(final Exception e)
			{	
				// A row that can't be read or inserted, e.g. with fewer fields than the header,
				// ends the import with its error instead of "Complete".
				c_ConexionesBD.getInstance().removeOnErrorListener(onError);
				mHandler.post(new Runnable() {
					public void run()
					{
						Sistema.showMessage("Error", e.getMessage());
						finish();
					}
				});
				return;
			}
			
			// "Complete" is posted when every row was inserted; a failing insert has finished
			// the activity and shown its error.
			if (isFinishing())
				return;
			mHandler.post(new Runnable() {
				public void run()
				{
					Sistema.showMessage("Complete", "");
					finish();
				}
			});
		}
	}
	
	/**
	 * A checkbox list with one entry per CSV header column. itemSelection is sized once in the
	 * constructor and must match the number of added items. seleccionados holds the checked names in the
	 * order they were checked, and the CSV importer uses this order for its columns.
	 */
	class ChkListAdapter extends BaseAdapter
	{
		private ArrayList<String> items = new ArrayList<String>();
		private boolean[] itemSelection;
		private LayoutInflater inflater;
		private ArrayList<String> seleccionados;
		
		public ChkListAdapter(int len)
		{
			inflater = (LayoutInflater)iuMenuImportar.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.itemSelection = new boolean[len];
			this.seleccionados = new ArrayList<String>();
		}
		public ArrayList<String> getSeleccionados()
		{
			return this.seleccionados;
		}
		/**
		 * Marks the entries whose names appear in the array but, unlike select(boolean), leaves
		 * seleccionados unchanged, so the importer does not see these selections.
		 */
		public void select(String[] nombres)
		{
			boolean refrescarGrid = false;
			for(int i = 0; i < itemSelection.length; i++)
			{
				itemSelection[i] = false;
				for(int j = 0; j < nombres.length; j++)
				{
					if(items.get(i).equals(nombres[j]))
					{
						itemSelection[i] = true;
						refrescarGrid = true;
					}
				}
			}
			if(refrescarGrid)
				notifyDataSetChanged();
		}
		
		public void select(boolean value)
		{
			// Selecting all rebuilds seleccionados in header order; clearing empties it.
			if(value)
			{
				seleccionados.clear();
				for(int i = 0; i < itemSelection.length; i++)
				{
					itemSelection[i] = true;
					seleccionados.add(getItem(i));
				}
			}
			else
				for(int i = 0; i < itemSelection.length; i++)
				{
					itemSelection[i] = false;
					seleccionados.clear();
				}
			notifyDataSetChanged();
		}
		public void addItem(String e)
		{
			this.items.add(e);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return this.items.size();
		}

		@Override
		public String getItem(int position)
		{
			return this.items.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Inflates a new row on every call and ignores convertView, so every row has a new
			// listener bound to its own position.
			View view = inflater.inflate(R.layout.row_tablas, null);
			final ViewHolder holder = new ViewHolder();
			holder.chkItem = (CheckBox)view.findViewById(R.id.chkItem);
			holder.chkItem.setOnCheckedChangeListener(
					new CheckBox.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							// Keeps itemSelection and seleccionados in step; the contains check keeps
							// names in seleccionados unique.
							itemSelection[position] = holder.chkItem.isChecked();
							if(holder.chkItem.isChecked())
							{
								if(!seleccionados.contains(getItem(position)))
									seleccionados.add(getItem(position));
							}
							else
								seleccionados.remove(getItem(position));
						}
			});
			// The listener is attached before the state is restored, so setChecked here also
			// passes through it and adds checked names to seleccionados.
			holder.chkItem.setChecked(itemSelection[position]);
			view.setTag(holder);
			holder.chkItem.setText(getItem(position));
			return view;
		}
		public int getItemsLength()
		{
			return this.itemSelection == null ? 0 : this.itemSelection.length;
		}
		public void set(int i, boolean b)
		{
			this.itemSelection[i] = b;
		}
	}
	
	public static final String MODO = "MODO";
	public static final String TABLA = "TABLA";
	public static final String SQL = "SQL";
	public static final String CSV = "CSV";
	
	private ChkListAdapter adapterCampos;
	private CheckBox chkTodo;
	private ListView grid;
	private File file;
	private frgDialogActualiza actualizacion = new frgDialogActualiza();
	private String tabla;
	private String modo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.iumenuimportartabla);

		grid = (ListView)findViewById(R.id.grid_iumenuimportartabla);
		if(getIntent() != null)
		{
			tabla = getIntent().getStringExtra(TABLA);
			modo = getIntent().getStringExtra(MODO);
			
			chkTodo = (CheckBox)findViewById(R.id.chkSeleccionarTodo);
			chkTodo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						if(adapterCampos != null)
						{
							adapterCampos.select(true);
						}
					}
					else
					{
						if(adapterCampos != null)
							adapterCampos.select(false);
					}
				}
			});
			Button btnGenerar = (Button)findViewById(R.id.btnGenerar);
			btnGenerar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Both modes import from the field file, which is set only after a file has
					// been picked; in SQL mode inicializar starts the import at once, so a press
					// can start a second import.
					if(modo.equals(iuMenuImportar.SQL))
						inicializarSQL(file);
					else if(modo.equals(iuMenuImportar.CSV))
						inicializarCSV(file);
				}
			});
			Intent i = new Intent(this, SampleFolderActivity.class);
			// The request code 666 has to match the one checked in onActivityResult.
			startActivityForResult(i, 666);
		}
		else
			finish();
	}
	private void inicializar(File f)
	{
		file = f;
		if(modo.equals(SQL))
			inicializarSQL(f);
		else if(modo.equals(CSV))
		{
			try
			{
				InputStream instream = new FileInputStream(f);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				
				// The CSV header line builds the checkbox list; all columns then start checked
				// through chkTodo's listener. An empty file gives a null line, and the exception
				// is swallowed, so no list appears.
				String[] campos = buffreader.readLine().split(",");
				adapterCampos = new ChkListAdapter(campos.length);
				for(int i = 0; i < campos.length; i++)
					adapterCampos.addItem(campos[i]);
				grid.setAdapter(adapterCampos);
				
				buffreader.close();
				inputreader.close();
				instream.close();
				chkTodo.setChecked(true);
			}
			catch(Exception e)
			{
				
			}
		}
	}
	/** Cierra el dialogo de espera de una importacion que no pudo leer su archivo */
	private void cerrarDialogo()
	{
		mHandler.post(new Runnable() {
			public void run()
			{
				actualizacion.dismiss();
			}
		});
	}
	private void inicializarSQL(File f)
	{
		mHandler.post(new Runnable() {
			public void run()
			{
				actualizacion.setCancelable(false);
				actualizacion.show(getSupportFragmentManager(), null);
				// The thread is started from the posted runnable, after show has been called, so
				// the importer's own posted updates are handled after the dialog has been added.
				new ImportadorSQL().start(file);
			}
		});
	}
	private void inicializarCSV(File f)
	{
		mHandler.post(new Runnable() {
			public void run()
			{
				actualizacion.setCancelable(false);
				actualizacion.show(getSupportFragmentManager(), null);
				new ImportadorCSV().start(file);
			}
		});
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			// Only a RESULT_OK reply reads the path; a cancelled picker leaves the activity open
			// with no file.
			String file = data.getStringExtra("FOLDER_RESULT");
			if(requestCode == 666)
				inicializar(new File(file));
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
		String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
		// Puts a placeholder entry into the saved state so the bundle is never empty.
		outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
		super.onSaveInstanceState(outState);
	}
}
