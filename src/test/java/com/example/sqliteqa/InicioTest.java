/*
 * Runs the app's entry flow under Robolectric. MainActivity asks SampleFolderActivity for a file,
 * and its answer opens iuMenuTablas or, on failure, the picker again. Other tests check the
 * picker's browsing and filtering and the iuDialogAlert message activity. The last test drives the
 * default uncaught-exception handler, with a security manager blocking process exit so the written
 * log can be read.
 */
package com.example.sqliteqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.henry.sqliteqa_litte.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;

import folder.SampleFolderActivity;

public class InicioTest extends PruebaBase {

	/** Job 1: the launcher, the picker's answer, then the table menu; "last" keeps the folder. */
	@Test
	public void abreLaBaseElegidaEnElSelector() {
		File db = crearBD();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Launching MainActivity starts the picker for a result straight away.
		Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(pedido.getBooleanExtra("SOLOSQLITE", false));
		SampleFolderActivity selector = iniciar(SampleFolderActivity.class, pedido);
		ListView lista = selector.getListView();
		int pos = textos(lista).indexOf("x.db");
		lista.performItemClick(null, pos, pos);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// Hands the picker's result back to MainActivity, which then starts the table menu.
		shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		Intent menu = shadowOf(main).getNextStartedActivity();
		assertEquals(iuMenuTablas.class.getName(), menu.getComponent().getClassName());
		// The chosen file's folder is saved under "last" for the next picker.
		assertEquals(db.getParent(), main.getSharedPreferences("sqliteQA_find", 0).getString("last", null));
		iuMenuTablas tablas = iniciar(iuMenuTablas.class, menu);
		assertEquals(Arrays.asList("t", "u"), textos((ListView) tablas.findViewById(R.id.gridTablas)));
		// The label shows the file name and its table count.
		assertEquals("x.db (2)", ((TextView) tablas.findViewById(R.id.lblTablasLista)).getText().toString());
		tablas.findViewById(R.id.lblTablasLista).performClick();
		assertEquals(db.getPath(), mensaje()[1]);
		View lateral = (View) tablas.findViewById(R.id.gridTablas).getParent();
		tablas.findViewById(R.id.btnTablas).performClick();
		idle();
		assertEquals(View.VISIBLE, lateral.getVisibility());
		// A touch to the right of the side panel closes it.
		tablas.menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, lateral.getRight() + 10, 100, 0));
		assertEquals(View.GONE, lateral.getVisibility());
	}

	/** The picker: starts in "last", enters folders and "..", lists only databases with SOLOSQLITE. */
	@Test
	public void selectorDeArchivos() throws Exception {
		File db = crearBD();
		File carpeta = new File(db.getParentFile(), "sub");
		carpeta.mkdir();
		// Written text one byte shorter than the header, so the picker's check rejects it.
		new FileWriter(new File(carpeta, "notas.txt")).append("SQLite format 2").close();
		new File(db.getPath()).renameTo(new File(carpeta, "x.db"));
		// Points "last" at sub, so both pickers open there.
		RuntimeEnvironment.getApplication().getSharedPreferences("sqliteQA_find", 0).edit().putString("last", carpeta.getPath()).commit();
		SampleFolderActivity solo = iniciar(SampleFolderActivity.class, new Intent().putExtra("SOLOSQLITE", true));
		// sub holds no folders, so only ".." and the database show.
		assertEquals(Arrays.asList("..", "x.db"), textos(solo.getListView()));
		SampleFolderActivity todos = iniciar(SampleFolderActivity.class, new Intent());
		assertEquals(Arrays.asList("..", "notas.txt", "x.db"), textos(todos.getListView()));
		// Row 0 is "..", which shows the parent holding sub/.
		todos.getListView().performItemClick(null, 0, 0);
		assertTrue(textos(todos.getListView()).contains("sub/"));
		todos.getListView().performItemClick(null, textos(todos.getListView()).indexOf("sub/"), 0);
		// Back in sub: "..", notas.txt and x.db.
		assertEquals(3, todos.getListView().getCount());
		todos.onBackPressed();
		// Leaving without a choice sets no result, so it reads as canceled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(todos).getResultCode());
	}

	/** MainActivity: a file that won't open says so and reopens the picker; a cancel closes the app. */
	@Test
	public void errorAlAbrirYCancelar() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
		// A path that does not exist makes opening fail.
		shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("FOLDER_RESULT", "/nada/x.db"));
		assertEquals("No se pudo abrir la base de datos", mensaje()[1]);
		assertEquals(SampleFolderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).receiveResult(pedido, Activity.RESULT_CANCELED, null);
		// A canceled picker finishes MainActivity.
		assertTrue(main.isFinishing());
	}

	/** Job 15: the dialog shows title and message, hides an empty one, and either button closes it. */
	@Test
	public void dialogoDeMensaje() {
		// A message of one space counts as empty and is hidden.
		iuDialogAlert d = iniciar(iuDialogAlert.class, new Intent().putExtra(iuDialogAlert.TITULO, "Titulo").putExtra(iuDialogAlert.MENSAJE, " "));
		assertEquals("Titulo", ((TextView) d.findViewById(R.id.txt_DialogAlerta_titulo)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.txt_DialogAlerta_texto).getVisibility());
		d.findViewById(R.id.btn_DialogAlerta_Aceptar).performClick();
		assertTrue(d.isFinishing());
		d = iniciar(iuDialogAlert.class, new Intent().putExtra(iuDialogAlert.MENSAJE, "texto"));
		assertEquals("texto", ((TextView) d.findViewById(R.id.txt_DialogAlerta_texto)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.txt_DialogAlerta_titulo).getVisibility());
		d.findViewById(R.id.btn_DialogAlerta_Reportar).performClick();
		assertTrue(d.isFinishing());
	}

	/** Job 15: CContext writes an uncaught error to Log.txt before it ends the process. */
	@Test
	public void registraErroresNoCapturados() throws Exception {
		File log = new File(Sistema.BD_PATH + "Log.txt");
		log.getParentFile().mkdirs();
		log.delete();
		SecurityManager previo = System.getSecurityManager();
		// Allows everything except exit, which throws, so the handler's process exit surfaces here
		// as a SecurityException.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int estado) {
				throw new SecurityException("exit");
			}
		});
		try {
			// Calls the installed default handler directly with a known message.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("fallo de prueba"));
			fail();
		} catch (SecurityException e) {
		} finally {
			// Restored in finally, so later tests can exit normally.
			System.setSecurityManager(previo);
		}
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("fallo de prueba"));
	}
}
