package com.example.sqliteqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.henry.sqliteqa_litte.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

import folder.SampleFolderActivity;

public class InicioTest extends PruebaBase {

	/** Job 1: the launcher, the picker's answer, then the table menu; "last" keeps the folder. */
	@Test
	public void abreLaBaseElegidaEnElSelector() {
		File db = crearBD();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(pedido.getBooleanExtra("SOLOSQLITE", false));
		SampleFolderActivity selector = iniciar(SampleFolderActivity.class, pedido);
		ListView lista = selector.getListView();
		int pos = textos(lista).indexOf("x.db");
		lista.performItemClick(null, pos, pos);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		Intent menu = shadowOf(main).getNextStartedActivity();
		assertEquals(iuMenuTablas.class.getName(), menu.getComponent().getClassName());
		assertEquals(db.getParent(), main.getSharedPreferences("sqliteQA_find", 0).getString("last", null));
		iuMenuTablas tablas = iniciar(iuMenuTablas.class, menu);
		assertEquals(Arrays.asList("t", "u"), textos((ListView) tablas.findViewById(R.id.gridTablas)));
		assertEquals("x.db (2)", ((TextView) tablas.findViewById(R.id.lblTablasLista)).getText().toString());
	}
}
