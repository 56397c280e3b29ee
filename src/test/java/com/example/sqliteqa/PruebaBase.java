package com.example.sqliteqa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.core.database.c_ConexionesBD;
import com.henry.sqliteqa_litte.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Helpers: a database made by the test, the app started from MainActivity, the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	/** Makes x.db with table t (_id, nombre: 25 rows n1..n25) and table u (a, b: 2 rows). */
	protected File crearBD() {
		File db = new File(Environment.getExternalStorageDirectory(), "x.db");
		// Each test starts from a newly made file.
		db.delete();
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		d.execSQL("create table t (_id integer primary key, nombre text)");
		for (int i = 1; i <= 25; i++)
			d.execSQL("insert into t (nombre) values (?)", new Object[] { "n" + i });
		d.execSQL("create table u (a text, b text)");
		d.execSQL("insert into u values ('1', 'uno')");
		// This row's NULL b is used by the null and DBNULL checks.
		d.execSQL("insert into u values ('2', null)");
		d.close();
		return db;
	}

	@After
	public void cerrar() {
		// Closes the shared connection after each test, so the next test opens its own database.
		if (c_ConexionesBD.getInstance() != null)
			c_ConexionesBD.getInstance().close();
	}

	/** MainActivity gets the picker's answer for the file and starts iuMenuTablas. */
	protected iuMenuTablas abrir(File db) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent selector = shadowOf(main).getNextStartedActivityForResult().intent;
		// Skips the picker's UI and gives MainActivity the answer directly.
		shadowOf(main).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("FOLDER_RESULT", db.getAbsolutePath()));
		return iniciar(iuMenuTablas.class, shadowOf(main).getNextStartedActivity());
	}

	protected static <T extends Activity> T iniciar(Class<T> clase, Intent intent) {
		T a = Robolectric.buildActivity(clase, intent).setup().get();
		idle();
		return a;
	}

	/** Runs the main looper's due work and the next frame (layout). */
	protected static void idle() {
		// 20 ms moves the paused clock past one frame, so posted work and layout run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The next message that Sistema.showMessage started, as {title, message}; null if none. */
	protected static String[] mensaje() {
		Intent i;
		// Other started activities are read and dropped until a dialog is found.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().equals(iuDialogAlert.class.getName()))
				return new String[] { i.getStringExtra(iuDialogAlert.TITULO), i.getStringExtra(iuDialogAlert.MENSAJE) };
		return null;
	}

	/** Idles the main looper until a message comes (a background thread's work ends with one). */
	protected static String[] esperarMensaje() throws InterruptedException {
		String[] m = mensaje();
		// Gives up after 200 tries of 50 ms, about 10 seconds, and returns null.
		for (int i = 0; i < 200 && m == null; i++) {
			Thread.sleep(50);
			idle();
			m = mensaje();
		}
		return m;
	}

	/** Texts of the rows a ListView shows. */
	protected static ArrayList<String> textos(ListView lista) {
		ArrayList<String> r = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View v = lista.getAdapter().getView(i, null, lista);
			// A row is either a TextView itself or a layout holding lbl_rowtabla_titulo.
			r.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.lbl_rowtabla_titulo))).getText().toString());
		}
		return r;
	}

	/** All views below a view, itself included. */
	protected static ArrayList<View> vistas(View v) {
		ArrayList<View> r = new ArrayList<View>();
		r.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				r.addAll(vistas(((ViewGroup) v).getChildAt(i)));
		return r;
	}
}
