/*
 * Lets the user pick a file by walking folders, starting from the folder saved under "last" or
 * else external storage. mostrar fills two parallel lists, File objects in archivos and their
 * labels in the adapter, in the same order. A tap on a row looks up the File at the same position:
 * a folder is shown in place, and a file is returned as the activity's result. When SOLOSQLITE is
 * set, esSqlite reads each file's first bytes and hides files that do not start with the database
 * header.
 */
package folder;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File picker: lists ".." (to the parent), the sub-folders and the files of a folder; a tap on a
 * file returns its path in FOLDER_RESULT. With SOLOSQLITE only SQLite databases are listed.
 */
public class SampleFolderActivity extends ListActivity {

	public static final String SOLOSQLITE = "SOLOSQLITE";
	public static final String FOLDER_RESULT = "FOLDER_RESULT";
	private static final String PADRE = "..";
	private static final byte[] CABECERA_SQLITE = "SQLite format 3\0".getBytes();

	private File carpeta;
	private boolean soloSqlite;
	/**
	 * Kept index-aligned with the adapter's labels, so a list position finds its File.
	 */
	private ArrayList<File> archivos = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soloSqlite = getIntent().getBooleanExtra(SOLOSQLITE, false);
		// Empieza en la ultima carpeta abierta, guardada por MainActivity
		String ultima = getSharedPreferences("sqliteQA_find", MODE_PRIVATE).getString("last", null);
		File inicio = ultima == null ? null : new File(ultima);
		// Falls back to external storage when nothing is saved or the saved path is no longer a
		// folder.
		mostrar(inicio != null && inicio.isDirectory() ? inicio : Environment.getExternalStorageDirectory());
	}

	private void mostrar(File carpeta) {
		this.carpeta = carpeta;
		setTitle(carpeta.getAbsolutePath());
		archivos.clear();
		ArrayList<String> nombres = new ArrayList<String>();
		// A root folder has no parent, so it gets no ".." row.
		if (carpeta.getParentFile() != null) {
			archivos.add(carpeta.getParentFile());
			nombres.add(PADRE);
		}
		File[] contenido = carpeta.listFiles();
		// listFiles returns null for an unreadable folder; an empty array lists just "..".
		if (contenido == null)
			contenido = new File[0];
		Arrays.sort(contenido);
		// Two passes over the sorted entries put all folders, marked with "/", before any file.
		for (File f : contenido)
			if (f.isDirectory()) {
				archivos.add(f);
				nombres.add(f.getName() + "/");
			}
		for (File f : contenido)
			if (f.isFile() && (!soloSqlite || esSqlite(f))) {
				archivos.add(f);
				nombres.add(f.getName());
			}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombres));
	}

	/** A SQLite database starts with the 16 bytes "SQLite format 3" and a zero byte. */
	private static boolean esSqlite(File f) {
		byte[] cabecera = new byte[CABECERA_SQLITE.length];
		try {
			FileInputStream in = new FileInputStream(f);
			// A file shorter than the header reads fewer bytes and fails the length check; any I/O
			// error counts as not a database.
			int leidos = in.read(cabecera);
			in.close();
			return leidos == cabecera.length && Arrays.equals(cabecera, CABECERA_SQLITE);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File elegido = archivos.get(position);
		if (elegido.isDirectory()) {
			mostrar(elegido);
		} else {
			Intent resultado = new Intent();
			resultado.putExtra(FOLDER_RESULT, elegido.getAbsolutePath());
			setResult(RESULT_OK, resultado);
			finish();
		}
	}
}
