package com.example.sqliteqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.core.database.c_ConexionesBD;

import com.henry.sqliteqa_litte.R;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

public class DatosTest extends PruebaBase {

	private iuMenuTablas a;

	/** Opens x.db, taps Tablas, the table at that position of the side menu, then the content. */
	private void mostrar(int tabla) {
		a = abrir(crearBD());
		a.findViewById(R.id.btnTablas).performClick();
		idle();
		((ListView) a.findViewById(R.id.gridTablas)).performItemClick(null, tabla, tabla);
		idle();
		// A press on menu near its right edge, outside the side list, closes the side menu so the
		// grid can be tapped.
		a.menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.menu.getWidth() - 5, 100, 0));
		idle();
	}

	/** The grid's cell at a row and column (-1 for the headers). */
	private TextView celda(int fila, int columna) {
		TableFixHeaders t = (TableFixHeaders) a.findViewById(R.id.table);
		for (int i = 0; i < t.getChildCount(); i++) {
			// Each cell carries {row, column} as its tag. The header row and the row-number column
			// use -1.
			int[] pos = (int[]) t.getChildAt(i).getTag();
			if (pos[0] == fila && pos[1] == columna)
				return (TextView) t.getChildAt(i);
		}
		// Returns null when no laid-out cell has that position.
		return null;
	}

	private int filas() {
		// This is the adapter's row count, which is one page while paging is on.
		return ((TableFixHeaders) a.findViewById(R.id.table)).getAdapter().getRowCount();
	}

	/** Job 3: the grid holds the table's values, a row-number column, and next page shows more;
	 * a failed statement leaves paging working, and a new one starts on its first page. */
	@Test
	public void muestraLaTablaPaginada() {
		mostrar(0);
		assertEquals("nombre", celda(-1, 1).getText().toString());
		assertEquals("1", celda(0, -1).getText().toString());
		assertEquals("n1", celda(0, 1).getText().toString());
		int porPagina = filas();
		TableFixHeaders t = (TableFixHeaders) a.findViewById(R.id.table);
		// The 25 rows of t must span more than one page.
		assertTrue(porPagina >= 5 && porPagina < 25);
		// The page's last row ends inside the grid, and no further row would fit.
		int fin = celda(porPagina - 1, 1).getBottom();
		// Rows per page come from the grid height: one more row would pass the bottom.
		assertTrue(fin <= t.getHeight() && fin + t.getAdapter().getHeight(0) > t.getHeight());
		assertTrue(texto(R.id.txtTitulo).contains("25"));
		// A failing statement must leave the current query's paging intact, so the next page
		// starts at row porPagina + 1.
		ejecutar("select * from nada");
		a.findViewById(R.id.btnPaginaNext).performClick();
		idle();
		assertEquals("n" + (porPagina + 1), celda(0, 1).getText().toString());
		ejecutar("select * from t");
		// Running a new statement returns to its first page.
		assertEquals("n1", celda(0, 1).getText().toString());
	}

	private static void tocar(View v, int accion, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
	}

	/** Job 3: the paging toggle loads every row; a drag and the scrollbar scroll the grid; paging
	 * a typed statement pages its rows. */
	@Test
	public void desplazaConArrastreYBarra() {
		mostrar(0);
		a.findViewById(R.id.btnPaginar).performClick();
		idle();
		// With paging off, all 25 rows of t load.
		assertEquals(25, filas());
		TableFixHeaders t = (TableFixHeaders) a.findViewById(R.id.table);
		VerticalSeekBar_Reverse barra = (VerticalSeekBar_Reverse) a.findViewById(R.id.verticalSeekBarReverse1);
		assertEquals(View.VISIBLE, barra.getVisibility());
		int arriba = celda(0, 0).getTop();
		tocar(t, MotionEvent.ACTION_DOWN, 100, 200);
		tocar(t, MotionEvent.ACTION_MOVE, 100, 150);
		tocar(t, MotionEvent.ACTION_MOVE, 100, 100);
		tocar(t, MotionEvent.ACTION_UP, 100, 100);
		// Dragging up 100 px scrolls the grid 100 px, and the scrollbar progress follows in
		// pixels.
		assertEquals(arriba - 100, celda(0, 0).getTop());
		assertEquals(100, barra.getProgress());
		// A press at the bar's full height gives getMax() * h / h, which is the max.
		tocar(barra, MotionEvent.ACTION_DOWN, 5, barra.getHeight());
		tocar(barra, MotionEvent.ACTION_UP, 5, barra.getHeight());
		assertEquals(barra.getMax(), barra.getProgress());
		// At max scroll, the last row ends at the grid's bottom.
		assertEquals(t.getHeight(), celda(24, 0).getBottom());
		ejecutar("select * from t where _id <= 3");
		a.findViewById(R.id.btnPaginar).performClick();
		idle();
		// Three rows fit one page, so the page spinner holds one entry.
		assertEquals(1, ((Spinner) a.findViewById(R.id.cbPaginas)).getCount());
	}

	private String texto(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String valor(String sql) {
		return c_ConexionesBD.getInstance().ExecuteEscalar(sql);
	}

	/** The inline editor that frgDatos lays over a cell. */
	private EditText editor() {
		// An exact class match skips subclasses such as the MultiAutoCompleteTextView txtSQL.
		for (View v : vistas(a.getWindow().getDecorView()))
			if (v.getClass() == EditText.class)
				return (EditText) v;
		return null;
	}

	/** Job 4: a header tap sorts ascending, a second one descending. */
	@Test
	public void ordenaPorColumna() {
		mostrar(0);
		celda(-1, 1).performClick();
		idle();
		assertEquals("n1", celda(0, 1).getText().toString());
		// The sort is by text, so "n10" comes between "n1" and "n2".
		assertEquals("n10", celda(1, 1).getText().toString());
		celda(-1, 1).performClick();
		idle();
		// In descending text order, "n9" is the highest.
		assertEquals("n9", celda(0, 1).getText().toString());
	}

	/** Job 5: Grabar updates the row and shows the value; Cancelar leaves it unchanged; a typed
	 * statement's row is updated in the table it reads. */
	@Test
	public void editaUnaCelda() {
		mostrar(0);
		celda(0, 1).performClick();
		editor().setText("nuevo");
		a.findViewById(R.id.btnGrabarEdicion).performClick();
		idle();
		assertEquals("nuevo", valor("select nombre from t where _id = 1"));
		assertEquals("nuevo", celda(0, 1).getText().toString());
		celda(1, 1).performClick();
		editor().setText("otro");
		a.findViewById(R.id.btnCancelarEdicion).performClick();
		assertEquals("n2", valor("select nombre from t where _id = 2"));
		ejecutar("select * from u");
		celda(0, 1).performClick();
		editor().setText("cambio");
		a.findViewById(R.id.btnGrabarEdicion).performClick();
		assertEquals("cambio", valor("select b from u where a = '1'"));
	}

	/** Job 6: a row number offers its INSERT, its DELETE and deleting it. */
	@Test
	public void accionesDeFila() {
		mostrar(1);
		// In the row-number column, the dialog items are 0 to delete the row, 1 for its INSERT and
		// 2 for its DELETE.
		celda(1, -1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The expected statement keeps its exact spacing and ending.
		assertEquals("insert into u (a) VALUES ('2' );", mensaje()[1]);
		celda(1, -1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("delete from u where a='2'", mensaje()[1]);
		celda(0, -1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("1", valor("select count(*) from u"));
		// After row '1' is deleted, the first row shows '2'.
		assertEquals("2", celda(0, 0).getText().toString());
	}

	/** Job 7: a long press searches the column with LIKE; an empty search changes nothing. */
	@Test
	public void buscaEnUnaColumna() {
		mostrar(0);
		celda(0, 1).performLongClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txt_frg_buscar_campo_buscar)).setText("n2");
		d.findViewById(R.id.btn_frg_buscar_campo_aceptar).performClick();
		idle();
		// The filter is LIKE on "n2": n2 and n20 to n25, which makes 7 rows.
		assertEquals(7, filas());
		assertEquals("n2", celda(0, 1).getText().toString());
		celda(0, 1).performLongClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_frg_buscar_campo_aceptar).performClick();
		idle();
		// An empty search keeps the previous filter, so there are still 7 rows.
		assertEquals(7, filas());
	}

	private void ejecutar(String sql) {
		((EditText) a.findViewById(R.id.txtSQL)).setText(sql);
		a.findViewById(R.id.btnEjecutarSQL).performClick();
		idle();
	}

	/** Job 8 (and fault 2: the statement runs as typed, literals keep their case). */
	@Test
	public void ejecutaSQLEscrito() {
		mostrar(1);
		ejecutar("INSERT into u values ('3', 'Bob')");
		assertEquals("1 afectados", texto(R.id.lbResultadoSQL));
		assertEquals("Bob", valor("select b from u where a = '3'"));
		ejecutar("SELECT * from u where b = 'Bob'");
		assertEquals("Result : 1", texto(R.id.lbResultadoSQL));
		assertEquals("Bob", celda(0, 1).getText().toString());
		ejecutar("update u set b = 'x'");
		// u holds 3 rows after the insert above, and the update changes all of them.
		assertEquals("3 afectados", texto(R.id.lbResultadoSQL));
		ejecutar("select distinct b from u");
		assertEquals("Result : 1", texto(R.id.lbResultadoSQL));
		ejecutar("create table v (c text)");
		assertEquals(a.getString(R.string.create_correct), texto(R.id.lbResultadoSQL));
		ejecutar("drop table v");
		assertEquals(a.getString(R.string.drop_correct), texto(R.id.lbResultadoSQL));
		// After the drop, the side list is back to t and u.
		assertEquals(2, ((ListView) a.findViewById(R.id.gridTablas)).getAdapter().getCount());
		ejecutar("selec x");
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.lbResultadoSQL)).getCurrentTextColor());
		assertTrue(texto(R.id.lbResultadoSQL).contains("syntax error"));
	}

	/** Job 8: symbol labels insert at the cursor, keywords and tables complete, the open panel
	 * leaves the result grid in view, Back closes. */
	@Test
	public void panelSQL() {
		mostrar(0);
		EditText sql = (EditText) a.findViewById(R.id.txtSQL);
		sql.setText("select  from t");
		// Puts the cursor at index 7, between the two spaces, where the label text is inserted.
		sql.setSelection(7);
		a.findViewById(R.id.lblSpecial_asterisco).performClick();
		assertEquals("select * from t", sql.getText().toString());
		ListAdapter palabras = ((MultiAutoCompleteTextView) sql).getAdapter();
		ArrayList<Object> lista = new ArrayList<Object>();
		for (int i = 0; i < palabras.getCount(); i++)
			lista.add(palabras.getItem(i));
		assertTrue(lista.contains("SELECT") && lista.contains("u"));
		View panel = a.findViewById(R.id.lySQL);
		a.findViewById(R.id.btnSQL).performClick();
		// The opening animation is given 2 seconds and ends with the panel at 200 px.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(200, panel.getHeight());
		a.findViewById(R.id.btnEjecutarSQL).performClick();
		idle();
		assertEquals("n1", celda(0, 1).getText().toString());
		assertTrue(celda(0, 1).getBottom() <= a.findViewById(R.id.table).getHeight());
		// onKeyDown must return true when Back is handled by closing the panel.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, panel.getHeight());
	}

	/** Job 9: the new record form inserts the filled fields, or the defaults with none filled; a
	 * failing insert says so. */
	@Test
	public void nuevoRegistro() {
		mostrar(1);
		a.findViewById(R.id.btnNuevoRegistro).performClick();
		idle();
		View form = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(iuMenuNuevoRegistro.class.getName())).getView();
		((EditText) form.findViewWithTag("a")).setText("9");
		((EditText) form.findViewWithTag("b")).setText("nueve");
		form.findViewById(R.id.btn_iumenunuevoregistro_aceptar).performClick();
		idle();
		assertEquals("nueve", valor("select b from u where a = '9'"));
		assertEquals(3, filas());
		a.findViewById(R.id.btnNuevoRegistro).performClick();
		idle();
		form = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(iuMenuNuevoRegistro.class.getName())).getView();
		form.findViewById(R.id.btn_iumenunuevoregistro_aceptar).performClick();
		idle();
		// A form with no field filled still inserts a row of defaults, making 4 rows.
		assertEquals("4", valor("select count(*) from u"));
		c_ConexionesBD.getInstance().ExecuteNonQuery("create unique index ua on u (a)");
		a.findViewById(R.id.btnNuevoRegistro).performClick();
		idle();
		form = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(iuMenuNuevoRegistro.class.getName())).getView();
		((EditText) form.findViewWithTag("a")).setText("9");
		form.findViewById(R.id.btn_iumenunuevoregistro_aceptar).performClick();
		// The unique index makes a second a = '9' fail, and the failure is shown as a message.
		assertEquals(a.getString(R.string.error_insertando), mensaje()[1]);
	}
}
