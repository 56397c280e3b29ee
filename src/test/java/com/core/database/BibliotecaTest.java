/*
 * Exercises the database layer against a freshly made x.db. c_ConexionesBD lists tables and
 * columns, counts rows and runs statements, and c_CreaQuerys builds INSERT, UPDATE, SELECT and
 * DELETE text. c_Cursor reads values by index or name. Failures are routed to an ordered chain of
 * error listeners. DataTable is the list adapter that binds rows, or fields of a bound object, to
 * views by id, including buttons, checkboxes, EditTexts and rows with their own layout.
 */
package com.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.database.c_CreaQuerys.TipoSentencia;
import com.core.database.c_CreaQuerys.TiposDatos;
import com.example.sqliteqa.PruebaBase;
import com.example.sqliteqa.c_Tabla;
import com.henry.sqliteqa_litte.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class BibliotecaTest extends PruebaBase {

	private c_ConexionesBD abrirBD() {
		// Rebuilds x.db on each call, so every test starts with 25 rows in t and 2 in u.
		return c_ConexionesBD.getInstance(crearBD().getPath());
	}

	/** Job 16: tables, columns, counts and statements on a database opened by path. */
	@Test
	public void conexion() {
		c_ConexionesBD bd = abrirBD();
		assertEquals(Arrays.asList("t", "u"), Arrays.asList(bd.getTablas()));
		// A declared nvarchar(50) lets getCampos report a size of 50.
		bd.ExecuteNonQuery("create table n (x nvarchar(50))");
		c_ConexionesBD.Campo[] t = bd.getCampos("t");
		assertEquals("_id", t[0].nombre);
		assertTrue(t[0].PK);
		assertFalse(t[1].PK);
		assertEquals("text", t[1].tipo.toLowerCase());
		assertEquals(50, bd.getCampos("n")[0].tamano);
		assertTrue(bd.tableExist("t"));
		assertFalse(bd.tableExist("zz"));
		assertEquals(25, bd.numeroRegistros("t", null));
		// The condition is passed with its own "where"; ids 21 to 25 give 5.
		assertEquals(5, bd.numeroRegistros("t", "where _id > 20"));
		// Rows with _id 1 and 2 match, so 2 rows are affected.
		assertEquals(2, bd.ExecuteNonQuery("update t set nombre = 'x' where _id < 3"));
		assertEquals("2", bd.ExecuteEscalar("select count(*) from t where nombre = 'x'"));
	}

	/** Job 16: a failure returns -1 or null and reaches the listeners until one takes it. */
	@Test
	public void erroresALosListeners() {
		c_ConexionesBD bd = abrirBD();
		final ArrayList<String> vistos = new ArrayList<String>();
		c_ConexionesBD.OnErrorListener primero = new c_ConexionesBD.OnErrorListener() {
			public boolean onError(Exception ex) {
				vistos.add("1:" + ex.getMessage());
				// Returns false on the first failure, so the second listener also sees it. On the
				// second failure the list already holds two entries, so it returns true and stops
				// the chain there. That leaves three entries in all.
				return vistos.size() > 1;
			}
		};
		c_ConexionesBD.OnErrorListener segundo = new c_ConexionesBD.OnErrorListener() {
			public boolean onError(Exception ex) {
				vistos.add("2");
				return true;
			}
		};
		bd.addOnErrorListener(primero);
		bd.addOnErrorListener(segundo);
		assertEquals(-1, bd.ExecuteNonQuery("delete from nada"));
		assertTrue(vistos.get(0).contains("no such table"));
		assertEquals("2", vistos.get(1));
		assertNull(bd.ExecuteEscalar("select x from nada"));
		assertEquals(3, vistos.size());
		bd.removeOnErrorListener(primero);
		bd.removeOnErrorListener(segundo);
		// With no listeners left, the failure still returns null and nothing is recorded.
		assertNull(bd.ExecuteCursor("select x from nada"));
		assertEquals(3, vistos.size());
	}

	/** Job 16: Insert, Select, Update and Delete from a c_CreaQuerys; a ' is stored as given. */
	@Test
	public void operacionesConConsultas() {
		c_ConexionesBD bd = abrirBD();
		c_CreaQuerys q = new c_CreaQuerys();
		q.Inicializa("u");
		q.Inserta("a", "9", TiposDatos.STR);
		q.Inserta("b", "it's", TiposDatos.STR);
		// u starts with two rows, so the new row is the third and Insert returns 3.
		assertEquals(3, bd.Insert(q));
		q.Inicializa("u");
		q.CampoSelect("b");
		q.setWhere("a = '9'");
		c_Cursor c = bd.Select(q);
		assertTrue(c_Cursor.moveToFirst(c));
		assertEquals("it's", c.getString(0));
		// Inicializa clears the earlier fields and condition, so the same builder serves the next
		// statement.
		q.Inicializa("u");
		q.Inserta("b", "otro", TiposDatos.STR);
		q.setWhere("a = '9'");
		assertEquals(1, bd.Update(q));
		assertEquals("otro", bd.ExecuteEscalar("select b from u where a = '9'"));
		// Delete uses only the table and the condition still set on the builder, removing the
		// single updated row.
		assertEquals(1, bd.Delete(q));
		assertEquals("2", bd.ExecuteEscalar("select count(*) from u"));
	}

	/** Job 17 (and fault 6: GROUP BY): the text Genera builds, with quotes doubled. */
	@Test
	public void generaSentencias() {
		c_CreaQuerys q = new c_CreaQuerys();
		q.Inicializa("u");
		q.Inserta("a", "1", TiposDatos.STR);
		q.Inserta("b", "it's", TiposDatos.STR);
		assertEquals("INSERT INTO u (a,b) VALUES ('1','it''s')", q.Genera(TipoSentencia.INSERT));
		q.setWhere("a = '0'");
		assertEquals("UPDATE u SET a='1', b='it''s' where a = '0'", q.Genera(TipoSentencia.UPDATE));
		// The marker "{null}" stands for SQL NULL.
		q.Inicializa("u");
		// The DBNULL marker turns into a bare null, not a quoted string.
		q.Inserta("b", c_Cursor.DBNULL, TiposDatos.STR);
		assertEquals("INSERT INTO u (b) VALUES (null)", q.Genera(TipoSentencia.INSERT));
		q.setWhere("a = '0'");
		assertEquals("UPDATE u SET b=null where a = '0'", q.Genera(TipoSentencia.UPDATE));
		q.Inicializa("u");
		q.CampoSelect("a");
		q.CampoSelect("b");
		q.CampoSelect("a");
		q.setWhere("a = '1'");
		// "auto" groups by the selected columns. The repeated "a" appears once, and the text keeps
		// two spaces before "where".
		q.setGroupBy("auto");
		q.setOrderBy("b");
		String sql = q.Genera(TipoSentencia.SELECT);
		assertEquals("SELECT a, b FROM u  where a = '1' GROUP BY a, b ORDER BY b", sql);
		// Runs the generated text to show it is valid SQL; only row a = '1' matches.
		c_Cursor c = abrirBD().ExecuteCursor(sql);
		assertTrue(c_Cursor.moveToFirst(c));
		assertEquals("uno", c.getString("b"));
	}

	/** Job 18: getters by index and name, "{null}" by index, a missing column, an empty result. */
	@Test
	public void cursor() throws Exception {
		c_ConexionesBD bd = abrirBD();
		c_Cursor c = bd.ExecuteCursor("select a, b, 7 n from u where a = '2'");
		assertTrue(c_Cursor.moveToFirst(c));
		assertEquals("2", c.getString(0));
		// Row a = '2' has b null: by index it reads as the DBNULL marker, by name as null.
		assertEquals(c_Cursor.DBNULL, c.getString(1));
		assertNull(c.getString("b"));
		// The literal 7 is read through its alias n.
		assertEquals(7, c.getInt("n"));
		assertEquals(7L, c.getLong("n"));
		try {
			c.getLong("nada");
			fail();
		} catch (c_CursorException e) {
		}
		c.close();
		c_Cursor vacio = bd.ExecuteCursor("select * from u where a = 'x'");
		// An empty result makes moveToFirst return false and close the cursor.
		assertFalse(c_Cursor.moveToFirst(vacio));
		assertTrue(vacio.isClosed());
	}

	/** Job 19: a ListView bound to a DataTable shows values and bound fields, buttons and checks. */
	@Test
	public void tablaDeDatos() throws InterruptedException {
		ListView lista = new ListView(RuntimeEnvironment.getApplication());
		DataTable tabla = DataTable.createDataTable(R.layout.row_campo_tabla_edicion);
		// bind reads field nombre from the object given to newRow, while addColumn takes values
		// set on the row.
		tabla.bind("nombre", R.id.lb_campo_tabla_editar_nombre);
		tabla.addColumn("tipo", R.id.lb_campo_tabla_editar_tipo);
		tabla.addColumn("borrar", R.id.btn_campo_tabla_editar_borrar);
		tabla.addColumn("editar", R.id.btn_campo_tabla_editar_editar);
		final int[] pulsada = { -1 };
		for (String nombre : new String[] { "uno", "dos" }) {
			c_Tabla t = new c_Tabla();
			t.nombre = nombre;
			// A null for a button column hides the button; a listener receives the row's position
			// on click.
			tabla.add(tabla.newRow(t).add("tipo", "T-" + nombre).add("editar", null).add("borrar", new DataTable.OnButtonClickListener() {
				public void onclick(View view, int position) {
					pulsada[0] = position;
				}
			}));
		}
		lista.setAdapter(tabla);
		View fila = tabla.getView(1, null, lista);
		assertEquals("dos", ((TextView) fila.findViewById(R.id.lb_campo_tabla_editar_nombre)).getText().toString());
		assertEquals("T-dos", ((TextView) fila.findViewById(R.id.lb_campo_tabla_editar_tipo)).getText().toString());
		assertEquals(View.GONE, fila.findViewById(R.id.btn_campo_tabla_editar_editar).getVisibility());
		((Button) fila.findViewById(R.id.btn_campo_tabla_editar_borrar)).performClick();
		assertEquals(1, pulsada[0]);
		assertEquals("uno", ((c_Tabla) tabla.getArrayBindable().get(0)).nombre);

		DataTable checks = DataTable.createDataTable(R.layout.row_tablas);
		checks.addColumn("sel", R.id.chkItem);
		DataRow row = checks.newRow().add("sel", false);
		checks.add(row);
		// The row layout's root is the CheckBox itself.
		CheckBox chk = (CheckBox) checks.getView(0, null, lista);
		assertFalse(chk.isChecked());
		chk.setChecked(true);
		// Checking the box writes the new state back into the row's value map.
		assertEquals(true, row.getValue("sel").get(DataRow.VALOR));
		// A clear posted from a worker finds the table disposed before it runs.
		Thread hilo = new Thread(() -> checks.clear());
		hilo.start();
		// join makes the worker's post happen before dispose; idle then runs it against the
		// disposed table.
		hilo.join();
		checks.dispose();
		idle();
		assertNull(checks.newRow());
		assertEquals(0, checks.getCount());
	}

	/** Job 19: a reused view of another row layout is not rebound, and an EditText that shows
	 * another row reports each edit once, with that row's position. */
	@Test
	public void tablaDeDatosReutilizaVistas() {
		ListView lista = new ListView(RuntimeEnvironment.getApplication());
		DataTable tabla = DataTable.createDataTable(R.layout.row_campo_tabla_edicion_nuevatabla);
		tabla.addColumn("titulo", R.id.txt_row_campo_tabla_edicion_nombre);
		final ArrayList<Integer> cambios = new ArrayList<Integer>();
		tabla.setOnTextChangedListener(new DataTable.OnTextChangedListener() {
			public void OnTextChanged(EditText editText, int position) {
				cambios.add(position);
			}
		});
		tabla.add(tabla.newRow().add("titulo", "a"));
		tabla.add(tabla.newRow().add("titulo", "b"));
		DataRow nuevo = tabla.newRow();
		nuevo.Resource = R.layout.row_campo_tabla_edicion_nuevo;
		// A row with its own Resource uses a different layout from the table's default.
		tabla.add(nuevo);
		View fila = tabla.getView(0, null, lista);
		// The same layout lets row 1 reuse row 0's view.
		assertEquals(fila, tabla.getView(1, fila, lista));
		// Rebinding may itself fire the listener, so only the typed edit is counted.
		cambios.clear();
		((EditText) fila.findViewById(R.id.txt_row_campo_tabla_edicion_nombre)).setText("c");
		assertEquals(Arrays.asList(1), cambios);
		// The view of the other layout is not reused, so row 2 gets a view holding btnNuevoCampo.
		assertNotNull(tabla.getView(2, fila, lista).findViewById(R.id.btnNuevoCampo));
	}
}
