package com.example.sqliteqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.core.database.c_ConexionesBD;
import com.henry.sqliteqa_litte.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TablasTest extends PruebaBase {

	private iuMenuTablas a;
	/**
	 * JUnit makes a new instance for every test, so each test gets its own new database.
	 */
	private final File db = crearBD();

	private static c_ConexionesBD bd() {
		return c_ConexionesBD.getInstance();
	}

	private ListView lista() {
		return (ListView) a.findViewById(R.id.gridTablas);
	}

	/** Long-presses a table of the list and chooses an action; returns the screen it starts. */
	private Intent accionTabla(int tabla, int accion) {
		shadowOf(a).clearNextStartedActivities();
		// The row is built through the adapter, and the table index serves as both position and
		// id.
		lista().getOnItemLongClickListener().onItemLongClick(lista(), lista().getAdapter().getView(tabla, null, lista()), tabla, tabla);
		// Menu items in table order, as these tests use them: 0 edit, 1 drop, 2 empty, 3 SQL
		// export, 4 CSV export, 5 SQL import, 6 CSV import.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(accion);
		// Null if the chosen action started no screen.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Long-presses the title and chooses a database action. */
	private Intent accionBD(int accion) {
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.lblTablasLista).performLongClick();
		// Database menu, as used here: 0 details, 1 delete, 2 whole export, 3 new table.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(accion);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void confirmar() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button, so its effects are visible to the assertions that
		// follow.
		idle();
	}

	private static List<String> campos(String tabla) {
		ArrayList<String> r = new ArrayList<String>();
		for (c_ConexionesBD.Campo c : bd().getCampos(tabla))
			r.add(c.nombre);
		return r;
	}

	private static List<String> lineas(String archivo) throws Exception {
		return Files.readAllLines(new File(Sistema.BD_PATH + archivo).toPath());
	}

	/** Job 10: Borrar tabla asks, drops and reloads the list; Vaciar tabla deletes every row. */
	@Test
	public void borraYVaciaTablas() {
		a = abrir(db);
		// Emptying runs at once, with no confirmation.
		accionTabla(1, 2);
		assertEquals("0", bd().ExecuteEscalar("select count(*) from u"));
		accionTabla(1, 1);
		// Dropping waits for the positive button.
		confirmar();
		assertFalse(bd().tableExist("u"));
		// The list reloads and shows only the remaining table.
		assertEquals(Arrays.asList("t"), textos(lista()));
	}

	/** A row of the column editor's grid, as the list shows it. */
	private static View fila(ListView grid, int pos) {
		return grid.getAdapter().getView(pos, null, grid);
	}

	/** Fills iuMenuNuevoCampo and presses Aceptar. */
	private static void nuevoCampo(Intent intent, String nombre, int tipo, int posicion) {
		iuMenuNuevoCampo n = iniciar(iuMenuNuevoCampo.class, intent);
		((EditText) n.findViewById(R.id.txt_iumenunuevocampo_nombre)).setText(nombre);
		((Spinner) n.findViewById(R.id.cb_iumenunuevocampo_tipo)).setSelection(tipo);
		((Spinner) n.findViewById(R.id.cb_iumenunuevocampo_posicion)).setSelection(posicion);
		// Lets the spinners' selections settle before Aceptar reads them.
		idle();
		n.findViewById(R.id.btn_iumenunuevocampo_aceptar).performClick();
	}

	/** Taps "new field" in the column editor, adds a column there and returns to the editor. */
	private static void agregarCampo(iuMenuEditarTabla e, String nombre, int tipo, int posicion) {
		ListView grid = (ListView) e.findViewById(R.id.grid);
		// The "new field" button sits on the last row of the grid.
		fila(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.btnNuevoCampo).performClick();
		Intent pedido = shadowOf(e).getNextStartedActivityForResult().intent;
		nuevoCampo(pedido, nombre, tipo, posicion);
		shadowOf(e).receiveResult(pedido, Activity.RESULT_CANCELED, null);
	}

	/** Job 11: lists the columns, deletes one, adds one in place, keeps the rows. */
	@Test
	public void editaLasColumnas() {
		a = abrir(db);
		iuMenuEditarTabla e = iniciar(iuMenuEditarTabla.class, accionTabla(0, 0));
		ListView grid = (ListView) e.findViewById(R.id.grid);
		assertEquals("nombre", ((TextView) fila(grid, 1).findViewById(R.id.lb_campo_tabla_editar_nombre)).getText().toString());
		assertEquals("text", ((TextView) fila(grid, 1).findViewById(R.id.lb_campo_tabla_editar_tipo)).getText().toString().toLowerCase());
		fila(grid, 0).findViewById(R.id.btn_campo_tabla_editar_borrar).performClick();
		assertEquals(Arrays.asList("nombre"), campos("t"));
		assertEquals("25", bd().ExecuteEscalar("select count(*) from t"));
		// Deleting the only column left is refused with the zero_tabla message.
		fila(grid, 0).findViewById(R.id.btn_campo_tabla_editar_borrar).performClick();
		assertEquals(e.getString(R.string.zero_tabla), mensaje()[1]);
		// Position 0 puts the new column first, and position n puts it after the n-th column.
		agregarCampo(e, "edad", 3, 0);
		assertEquals(Arrays.asList("edad", "nombre"), campos("t"));
		// The rows survive the table being rebuilt.
		assertEquals("n25", bd().ExecuteEscalar("select nombre from t where nombre = 'n25'"));
		// Two columns plus the "new field" row.
		assertEquals(3, grid.getAdapter().getCount());
	}

	/** Job 11: a column goes in after one whose definition holds a comma, and the rows stay; a
	 * column after it can be deleted. */
	@Test
	public void campoNuevoTrasUnaDefinicionConComa() {
		a = abrir(db);
		// The comma inside the default value must not be taken as a separator between column
		// definitions.
		bd().ExecuteNonQuery("create table d (a text default 'x,y', b text)");
		bd().ExecuteNonQuery("insert into d (b) values ('uno')");
		nuevoCampo(new Intent(a, iuMenuNuevoCampo.class).putExtra("TABLA", "d"), "c", 3, 1);
		assertEquals(Arrays.asList("a", "c", "b"), campos("d"));
		assertEquals("x,y", bd().ExecuteEscalar("select a from d where b = 'uno'"));
		iuMenuEditarTabla e = iniciar(iuMenuEditarTabla.class, new Intent(a, iuMenuEditarTabla.class).putExtra("TABLA", "d"));
		// Row 1 here is column c.
		fila((ListView) e.findViewById(R.id.grid), 1).findViewById(R.id.btn_campo_tabla_editar_borrar).performClick();
		assertEquals(Arrays.asList("a", "b"), campos("d"));
	}

	/** Fault 4: a Text column with no size can go before another column. */
	@Test
	public void campoTextoSinTamanoAntesDeOtro() {
		a = abrir(db);
		// Type 0 is Text, given here with no size.
		accionTabla(1, 0);
		nuevoCampo(new Intent(a, iuMenuNuevoCampo.class).putExtra("TABLA", "u"), "c", 0, 1);
		assertEquals(Arrays.asList("a", "c", "b"), campos("u"));
		assertEquals("uno", bd().ExecuteEscalar("select b from u where a = '1'"));
	}

	/** Job 14, Nueva tabla, and fault 3: the tapped column of a new table is the one deleted. */
	@Test
	public void creaUnaTablaNueva() {
		a = abrir(db);
		Intent pedido = accionBD(3);
		ActivityController<iuMenuEditarTabla> c = Robolectric.buildActivity(iuMenuEditarTabla.class, pedido).setup();
		iuMenuEditarTabla e = c.get();
		ListView grid = (ListView) e.findViewById(R.id.grid);
		agregarCampo(e, "c1", 3, 1);
		agregarCampo(e, "c2", 3, 2);
		// A new table is built as "temp" and starts with an _id column.
		assertEquals(Arrays.asList("_id", "c1", "c2"), campos("temp"));
		// Row 0 holds the table name, so row 2 is c1.
		fila(grid, 2).findViewById(R.id.btn_campo_tabla_editar_borrar).performClick();
		assertEquals(Arrays.asList("_id", "c2"), campos("temp"));
		View nombre = fila(grid, 0);
		nombre.findViewById(R.id.btn_row_campo_tabla_edicion_grabar).performClick();
		// An empty name is refused.
		assertEquals(e.getString(R.string.nombre_tabla_error), mensaje()[1]);
		((EditText) nombre.findViewById(R.id.txt_row_campo_tabla_edicion_nombre)).setText("u");
		nombre.findViewById(R.id.btn_row_campo_tabla_edicion_grabar).performClick();
		// A name that is already taken is refused, and the screen stays open.
		assertEquals(e.getString(R.string.no_pudo_editar_tabla), mensaje()[1]);
		assertFalse(e.isFinishing());
		((EditText) nombre.findViewById(R.id.txt_row_campo_tabla_edicion_nombre)).setText("nueva");
		nombre.findViewById(R.id.btn_row_campo_tabla_edicion_grabar).performClick();
		// The table is renamed from temp on save, so no temp is left once the screen is destroyed.
		c.destroy();
		assertEquals(Arrays.asList("_id", "c2"), campos("nueva"));
		assertFalse(bd().tableExist("temp"));
		shadowOf(a).receiveResult(pedido, Activity.RESULT_CANCELED, null);
		assertTrue(textos(lista()).contains("nueva"));
	}

	/** Job 14: leaving a new table unsaved drops "temp", a rotation keeps it; a "temp" of the
	 * user's own stays when a table's columns are edited or a new table can't start. */
	@Test
	public void tablaNuevaSinGrabarSeBorra() {
		a = abrir(db);
		ActivityController<iuMenuEditarTabla> c = Robolectric.buildActivity(iuMenuEditarTabla.class, accionBD(3)).setup();
		bd().ExecuteNonQuery("alter table temp add column c1 text");
		// A recreation, as on a rotation, must not drop temp or close the screen.
		c.recreate();
		assertEquals(Arrays.asList("_id", "c1"), campos("temp"));
		assertFalse(c.get().isFinishing());
		c.get().finish();
		// Finishing and then destroying drops the unsaved temp.
		c.pause().stop().destroy();
		assertFalse(bd().tableExist("temp"));
		// A temp of the user's own, made while no new table is being edited.
		bd().ExecuteNonQuery("create table temp (x text)");
		c = Robolectric.buildActivity(iuMenuEditarTabla.class, accionTabla(0, 0)).setup();
		c.get().finish();
		c.pause().stop().destroy();
		c = Robolectric.buildActivity(iuMenuEditarTabla.class, accionBD(3)).setup();
		// A new table cannot start while temp exists, so the screen closes at once and temp is
		// kept.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertTrue(bd().tableExist("temp"));
	}

	/** Job 12 (and fault 5: the CSV file is .csv): the ticked columns, one line per row, NULL as
	 * null in SQL. */
	@Test
	public void exportaTabla() throws Exception {
		a = abrir(db);
		iuMenuExportarTabla sql = iniciar(iuMenuExportarTabla.class, accionTabla(1, 3));
		sql.findViewById(R.id.btnGenerar).performClick();
		// The export runs in the background, so the test waits for its message.
		assertEquals("Complete", esperarMensaje()[0]);
		// Values are quoted; NULL goes out as an unquoted null.
		assertEquals(Arrays.asList("insert into u ( a,b ) values ( '1','uno');", "insert into u ( a,b ) values ( '2',null);"), lineas("x.db.u.sql"));
		iuMenuExportarTabla csv = iniciar(iuMenuExportarTabla.class, accionTabla(1, 4));
		csv.findViewById(R.id.btnGenerar).performClick();
		assertEquals(Sistema.BD_PATH + "x.db.u.csv", esperarMensaje()[1]);
		// A header line of column names comes first, and NULL is written as the text null.
		assertEquals(Arrays.asList("a,b", "1,uno", "2,null"), lineas("x.db.u.csv"));
	}

	private iuMenuImportar importador;

	/** Starts the importer from the table's menu and answers its picker with a file holding the lines. */
	private Intent importar(int accion, String... lineas) throws Exception {
		File f = new File(db.getParent(), "importar.txt");
		FileWriter w = new FileWriter(f);
		for (String l : lineas)
			w.write(l + "\n");
		w.close();
		Intent pedido = accionTabla(1, accion);
		iuMenuImportar i = importador = iniciar(iuMenuImportar.class, pedido);
		Intent selector = shadowOf(i).getNextStartedActivityForResult().intent;
		// The picker answers with the path in FOLDER_RESULT.
		shadowOf(i).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("FOLDER_RESULT", f.getPath()));
		idle();
		// A CSV import waits for Generar, while an SQL import starts as soon as the file is
		// picked.
		if (accion == 6) {
			i.findViewById(R.id.btnGenerar).performClick();
			idle();
		}
		return pedido;
	}

	/** Job 13 (and fault 7: the list reloads after an import): each SQL line runs; a failing one
	 * shows its error and ends the import; with no file picked the wait closes. */
	@Test
	public void importaSQL() throws Exception {
		a = abrir(db);
		Intent pedido = importar(5, "insert into u values ('3', 'tres')", "create table w (c text)");
		assertEquals("Complete", esperarMensaje()[0]);
		assertEquals("tres", bd().ExecuteEscalar("select b from u where a = '3'"));
		shadowOf(a).receiveResult(pedido, Activity.RESULT_CANCELED, null);
		// The table created by the import shows in the reloaded list.
		assertEquals(Arrays.asList("t", "u", "w"), textos(lista()));
		importar(5, "insert into nada values (1)", "insert into u values ('8', 'ocho')");
		String[] error = esperarMensaje();
		assertEquals("Error", error[0]);
		assertTrue(error[1].contains("no such table"));
		assertTrue(importador.isFinishing());
		// Gives the import's closing work time to run before the test checks that nothing more is
		// shown.
		Thread.sleep(300);
		idle();
		assertNull(mensaje());
		// The statement after the failing one never runs.
		assertEquals("0", bd().ExecuteEscalar("select count(*) from u where a = '8'"));
		iuMenuImportar i = iniciar(iuMenuImportar.class, accionTabla(1, 5));
		// Cancelling the picker leaves no file chosen.
		shadowOf(i).receiveResult(shadowOf(i).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		i.findViewById(R.id.btnGenerar).performClick();
		idle();
		Dialog espera = ShadowDialog.getLatestDialog();
		// Waits up to 100 × 50 ms = 5 s for the wait dialog to close.
		for (int n = 0; n < 100 && espera.isShowing(); n++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(espera.isShowing());
	}

	/** Job 13 and fault 1: one INSERT per CSV line, none for the header; a short line is an
	 * error. */
	@Test
	public void importaCSV() throws Exception {
		a = abrir(db);
		// The header line is skipped, so 3 rows are added to the 2 already there, making 5.
		importar(6, "a,b", "3,tres", "4,cuatro", "5,cinco");
		assertEquals("Complete", esperarMensaje()[0]);
		assertEquals("5", bd().ExecuteEscalar("select count(*) from u"));
		assertEquals("cinco", bd().ExecuteEscalar("select b from u where a = '5'"));
		importar(6, "a,b");
		assertEquals("Complete", esperarMensaje()[0]);
		assertEquals("5", bd().ExecuteEscalar("select count(*) from u"));
		// A line with fewer values than columns is an error and adds nothing.
		importar(6, "a,b", "6");
		assertEquals("Error", esperarMensaje()[0]);
		assertEquals("5", bd().ExecuteEscalar("select count(*) from u"));
	}

	/** Job 14 (and fault 8: Detalle shows the path): details, whole export with NULL as null or
	 * the error that stopped it, delete. */
	@Test
	public void accionesDeLaBase() throws Exception {
		a = abrir(db);
		assertEquals(db.getPath(), accionBD(0).getStringExtra(iuDialogAlert.MENSAJE));
		accionBD(2);
		assertEquals("Complete", esperarMensaje()[0]);
		List<String> sql = lineas("x.db.sql");
		// 25 rows of t and 2 of u, with t written first.
		assertEquals(27, sql.size());
		assertEquals("insert into t ( _id,nombre ) values ( '1','n1');", sql.get(0));
		assertEquals("insert into u ( a,b ) values ( '2',null);", sql.get(26));
		new File(Sistema.BD_PATH + "x.db.sql").delete();
		// A folder at the output path makes the write fail.
		new File(Sistema.BD_PATH + "x.db.sql").mkdir();
		accionBD(2);
		assertEquals(a.getString(R.string.error), esperarMensaje()[0]);
		new File(Sistema.BD_PATH + "x.db.sql").delete();
		accionBD(1);
		confirmar();
		assertFalse(db.exists());
		assertTrue(a.isFinishing());
		// Deleting removes the file, closes the screen and reports success.
		assertEquals(a.getString(R.string.bd_eliminada_correcto), mensaje()[1]);
	}
}
