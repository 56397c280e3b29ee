/*
 * Lists the tables of the open SQLite database in a sliding side panel and lets the user act on
 * single tables or on the whole database. onCreate sets up a full-screen window, attaches the
 * panel, then calls inicializar, which fills the list from the shared c_ConexionesBD instance and
 * wires every click and long-click handler. Tapping a table hands its name to the data fragment
 * beside the list. Table actions run SQL directly or open other screens, and returning from the
 * new-table (666) or import (667) screens rebuilds the list. A worker thread writes insert
 * statements for the rows of each table to a .sql file, posting progress to a dialog through a
 * main-thread Handler.
 */
package com.example.sqliteqa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.database.DataRow;
import com.core.database.DataTable;
import com.core.database.c_ConexionesBD;
import com.core.database.c_Cursor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.henry.sqliteqa_litte.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.PrintWriter;

public class iuMenuTablas extends FragmentActivity {
	
	/**
	 * Sliding panel holding the iumenutablas layout; inicializar finds the list title through it,
	 * so it must exist before inicializar runs.
	 */
	public SlidingMenu menu;
	/**
	 * Adapter for gridTablas with one row per table name, rebuilt on every inicializar call; the
	 * handlers read names back from it by list position.
	 */
	public DataTable tablas;
	/**
	 * Most recent action dialog, replaced on each long click of a row or of the list title.
	 */
	private AlertDialog alert = null;
	private ListView gridTablas;
	/**
	 * Data fragment placed in frg_lineas; it receives the tapped table and gets the first chance
	 * to handle the back key.
	 */
	private frgDatos FrgDatos;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The no-title feature has to be requested before setContentView, or Android throws when
        // the content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        setContentView(R.layout.iumenubase);
        
        // configure the SlidingMenu
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setFadeDegree(0.35f);
        // attachToActivity wraps the content set just above, so it must come after setContentView,
        // and the menu layout set next provides lblTablasLista for inicializar.
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.iumenutablas);
        menu.setBehindWidth(300);

        
        // Runs before the fragment exists; that is fine because FrgDatos is only used when a row
        // is tapped, by which point it has been assigned below.
        inicializar();
                
        FrgDatos = new frgDatos();
	    getSupportFragmentManager().beginTransaction().add(R.id.frg_lineas, FrgDatos).commit();
        
	    
	    // A banner ad built in code and appended to the ads container, using the ad unit id from
	    // string resources.
	    AdView  adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.add_id));
        AdRequest adRequest = new AdRequest.Builder().build();
         
        
        adView.loadAd(adRequest);
        LinearLayout linear = (LinearLayout)this.findViewById(R.id.ads);
        linear.addView(adView);
	    
	    
	}
	
	
	@Override
	protected void onPostResume() {
		super.onPostResume(); 

		// Passes the resume on to the fragment's own onPostResume.
		if(FrgDatos!=null)
			FrgDatos.onPostResume();
	}
	
	
	/**
	 * Builds the table list and attaches all list and title handlers; it is called again after a
	 * drop, a new table or an import, so each call replaces the adapter and listeners.
	 */
	public void inicializar(){
		
		// Cargo las tablas del sqlite
		tablas = DataTable.createDataTable(R.layout.row_tabla);
		// Binds the "nombre" value of each row to the title label in row_tabla.
		tablas.bind("nombre", R.id.lbl_rowtabla_titulo);

		
		
		// One list row per table name; with no tables the list is empty and the title ends in
		// "(0)".
		String[] aux = c_ConexionesBD.getInstance().getTablas();
		for (String nombre : aux) {
			// c_Tabla carries the name so the item click can read it back through getBind.
			c_Tabla tabla = new c_Tabla();
			tabla.nombre = nombre;
			DataRow row = tablas.newRow(tabla);
			tablas.add(row);
		}
		gridTablas = (ListView)findViewById(R.id.gridTablas);
		gridTablas.setAdapter(tablas);
		gridTablas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        public boolean onItemLongClick(AdapterView<?> a, final View v, final int position, long id) {
	            
	        	// The order of these entries fixes the index the switch below receives: 0 edit, 1
	        	// drop, 2 empty, 3 and 4 export, 5 and 6 import; add entries in step with the
	        	// cases.
	        	CharSequence[] items = {
	        			getString(R.string.editar_tabla),
	        			getString(R.string.borrar_tabla),
	        			getString(R.string.vaciar_tabla),
	        			getString(R.string.exportar_tabla_sql),
	        			getString(R.string.exportar_tabla_csv),
	        			getString(R.string.importar_tabla_sql),
	        			getString(R.string.importar_tabla_csv)			
	        			};
		     	   
		     	   AlertDialog.Builder builder = new AlertDialog.Builder(iuMenuTablas.this);
		     	   builder.setTitle(getString(R.string.accion_sobre) + " " + tablas.getItem(position).getValue("nombre").get(DataRow.VALOR));
		     	   builder.setItems(items, new DialogInterface.OnClickListener() {
		     	      public void onClick(DialogInterface dialog, int item) {
		     	    	  
		     	    	  // Read again at click time and kept final so the nested confirmation
		     	    	  // listener can use it.
		     	    	  final String tabla = tablas.getItem(position).getValue("nombre").get(DataRow.VALOR).toString();
		     	    	  
		     	    	  switch (item) {
		     	    	  	case 0: 
		     	    	  		Intent i = new Intent(iuMenuTablas.this, iuMenuEditarTabla.class);
		     	    	  		// Takes the name from the row's label, which the binding filled
		     	    	  		// with the same name.
		     	    	  		i.putExtra("TABLA", ((TextView)v.findViewById(R.id.lbl_rowtabla_titulo)).getText().toString());
		     	    	  		startActivity(i);
		     	    	  		break;
		     	    	  		
		     	    	  	case 1:
		     	    	  		 
		     	    	  		
		     	    	  		  AlertDialog.Builder alerta = new AlertDialog.Builder(iuMenuTablas.this);
		     	    	  		  alerta.setMessage(getString(R.string.borrar_tabla) + "  " + tabla);
		     	    	  		  alerta.setCancelable(true);
		     	    	  		 
		     	    	  		  alerta.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
		     	    	  		  public void onClick(DialogInterface dialog, int id) {
		     	    	  		   
		     	    	  			  // Doubling embedded double quotes keeps the identifier
		     	    	  			  // quoted: a table named my"t gives drop table "my""t".
		     	    	  			  c_ConexionesBD.getInstance().ExecuteNonQuery("drop table \"" + tabla.replace("\"", "\"\"") + "\"");
		     	    	  			  // Reloads the list after the drop so the deleted table
		     	    	  			  // disappears. inicializar rebuilds the adapter and re-registers
		     	    	  			  // every listener.
		     	    	  			  inicializar();
		     	    	  		  }
		     	    	  		  });
		     	    	  		 
		     	    	  		  alerta.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		     	    	  		  public void onClick(DialogInterface dialog, int id) {
		     	    	  		 
		     	    	  		  }
		     	    	  		  });
		     	    	  		 
		     	    	  		  AlertDialog Alert = alerta.create();
		     	    	  		  Alert.setTitle(getString(R.string.borrar_tabla)); //Setting the title
		     	    	  		  Alert.show();
		     	    	  		  
		     	    	  		break;
		     	    	  		
		     	    	  	
		     	    	  	case 2: 
		     	    	  		// Empties the table at once with no confirmation; the list is not
		     	    	  		// reloaded because it shows only names, which do not change.
		     	    	  		c_ConexionesBD.getInstance().ExecuteNonQuery("delete from \"" + tabla.replace("\"", "\"\"") + "\"");
		     	    	  		break;
		     	    	  		
		     	    	  	case 3: 
		     	    	  		// The export screen gets the table name and MODO "SQL"; case 4
		     	    	  		// differs only in MODO "CSV".
		     	    	  		Intent iExpoSQL = new Intent(iuMenuTablas.this, iuMenuExportarTabla.class);
		     	    	  			iExpoSQL.putExtra("TABLA", tabla);
		     	    	  			iExpoSQL.putExtra("MODO", "SQL");
		     	    	  		startActivity(iExpoSQL);
		     	    	  		break;
		     	    	  		
		     	    	  	case 4: 
		     	    	  		Intent iExpoCSV = new Intent(iuMenuTablas.this, iuMenuExportarTabla.class);
		     	    	  			iExpoCSV.putExtra("TABLA", tabla);
		     	    	  			iExpoCSV.putExtra("MODO", "CSV");
		     	    	  		startActivity(iExpoCSV);
		     	    	  		break;	
		     	    	  		
		     	    	  	case 5: 
		     	    	  		 
		     	    	  		
		     	    	  		if (Sistema.demo && Sistema.demo)
		     	    	  			Sistema.showMessage(getString(R.string.version_demo), getString(R.string.version_demo_no));
		     	    	  		else {
		     	    	  			// The import screen gets the table name and MODO "SQL"; case 6
		     	    	  			// sends "CSV" with the same request code.
		     	    	  			Intent iImpoSQL = new Intent(iuMenuTablas.this, iuMenuImportar.class);
		     	    	  				iImpoSQL.putExtra("TABLA", tabla);
		     	    	  				iImpoSQL.putExtra("MODO", "SQL");
		     	    	  			// Request code 667 reloads the list after the import.
		     	    	  			startActivityForResult(iImpoSQL, 667);
		     	    	  		}
		     	    	  		break;
		     	    	  		
		     	    	  	case 6: 
		     	    	  		 
		     	    	  		
		     	    	  		if (Sistema.demo && Sistema.demo)
		     	    	  			Sistema.showMessage(getString(R.string.version_demo), getString(R.string.version_demo_no));
		     	    	  		else {
		     	    	  			Intent iImpoCSV = new Intent(iuMenuTablas.this, iuMenuImportar.class);
		     	    	  				iImpoCSV.putExtra("TABLA", tabla);
		     	    	  				iImpoCSV.putExtra("MODO", "CSV");
		     	    	  			startActivityForResult(iImpoCSV, 667);
		     	    	  		}
		     	    	  		break;
		     	    	  }
		     	      }
		     	   });
		     	   alert = builder.create();
		     	   alert.show();
	     	   
	            // The long click is consumed, so the normal item click does not also fire.
	            return true;
	        }
	    });
		
		// Asigno eventos al menu	
		TextView tablasListaTitulo = (TextView)menu.findViewById(R.id.lblTablasLista);	
		// Shows the file name after the last "/" and the table count, so "/sdcard/db/test.db" with
		// 3 tables reads "test.db (3)"; with no "/" lastIndexOf gives -1 and the whole path is
		// shown.
		tablasListaTitulo.setText(c_ConexionesBD.getInstance().BD.substring(c_ConexionesBD.getInstance().BD.lastIndexOf("/")+1) + " (" + tablas.getCount() + ")");
		
		tablasListaTitulo.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// A plain tap shows the full database path.
	        	Sistema.showMessage("", c_ConexionesBD.getInstance().BD);
	        }
	    });
		
		tablasListaTitulo.setOnLongClickListener( 
	    		   new View.OnLongClickListener() {
	    		      @Override
	    		      public boolean onLongClick(View v) {
	    		    	  // Entry order fixes the switch below: 0 details, 1 delete database, 2
	    		    	  // export all as SQL, 3 new table.
	    		    	  CharSequence[] items = {getString(R.string.detalle), getString(R.string.borrar), getString(R.string.exportar_tabla_sql), getString(R.string.nueva_tabla) };
	    			     	   
	    			     	   AlertDialog.Builder builder = new AlertDialog.Builder(iuMenuTablas.this);
	    			     	   builder.setTitle(getString(R.string.accion_sobre) + " " + c_ConexionesBD.getInstance().BD.substring(c_ConexionesBD.getInstance().BD.lastIndexOf("/")+1));
	    			     	   builder.setItems(items, new DialogInterface.OnClickListener() {
	    			     	      public void onClick(DialogInterface dialog, int item) {
	    			     	    	  switch (item) {
	    			     	    	  
	    			     	    	  		case 0:
	    			     	    	  			Sistema.showMessage(getString(R.string.detalle), c_ConexionesBD.getInstance().BD);
	    			     	    	  			break;
	    			     	    	  		case 1: 
			     	    	  		
	    			     	    	  				AlertDialog.Builder alerta = new AlertDialog.Builder(iuMenuTablas.this);
	    			     	    	  				alerta.setMessage(getString(R.string.borrar_bd));
	    			     	    	  				alerta.setCancelable(true);
	    			     	    	  		 
	    			     	    	  				alerta.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
	    			     	    	  					public void onClick(DialogInterface dialog, int id) {
	    			     	    	  						
				                           					// The path is saved before close() so the same file
				                           					// can be reopened if the delete fails; closing first
				                           					// means no connection is open while the file is
				                           					// removed.
				                           					String bd = c_ConexionesBD.getInstance().BD;
				                           					c_ConexionesBD.getInstance().close();
				                           					File file = new File(bd);
				                       					
				                           					// Si se ha borrado...
				                           			        if (file.delete()) {
				                           			            // The activity only finishes once the file is
				                           			            // actually deleted. On failure it stays open and
				                           			            // the database is opened again.
				                           			            finish();
				                           			        	Sistema.showMessage(getString(R.string.correcto), getString(R.string.bd_eliminada_correcto));
				                           			        }
				                           			        else {
				                           			        	c_ConexionesBD.getInstance().openDataBase(bd);
				                           			        	Sistema.showMessage(getString(R.string.error), getString(R.string.bd_eliminada_error));
				                           			        }
	    			     	    	  							    
	    			     	    	  					}
	    			     	    	  				});
	    			     	    	  		 
	    			     	    	  				alerta.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	    			     	    	  					public void onClick(DialogInterface dialog, int id) {
	    			     	    	  						
	    			     	    	  					}
	    			     	    	  				});
	    			     	    	  		 
	    			     	    	  				AlertDialog Alert = alerta.create();
	    			     	    	  				Alert.setTitle(getString(R.string.borrar_tabla)); //Setting the title
	    			     	    	  				Alert.show(); 
	    			     	    	  		break;
	    			     	    	  	case 2:
	    				
	    			     	    	  		// Muestro Mensaje de carga
	    			     	    	  		actualizacion.setCancelable(false);
	    			     	    	  		actualizacion.show(getSupportFragmentManager(), null);
	    			                      
	    			     	    	  		// A new thread each time, since a Java Thread can be
	    			     	    	  		// started only once.
	    			     	    	  		new GeneradorGlobalSQL().start(c_ConexionesBD.getInstance().BD);
	    			     	    	  		break;
	    			     	    	  	case 3: 
	    			     	    	  		Intent i = new Intent(iuMenuTablas.this, iuMenuEditarTabla.class);
	    			     	    	  		// Request 666 makes onActivityResult rebuild the list
	    			     	    	  		// after the new table is made.
	    			     	    	  		startActivityForResult(i, 666);
	    			     	    	  		break;
	    			     	    	  		
	    			     	    	  }
	    			     	      }
	    			     	   });
	    			     	   alert = builder.create();
	    			     	   alert.show();
    		    	  // Consumed, so the title's click does not open a second message.
    		    	  return true;
    		    	  
	    		    	   
	    		      }
	    	});
		
		gridTablas.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Only when the current layout contains frg_lineas is the name passed on.
            	if(findViewById(R.id.frg_lineas)!=null){
            		// The name comes from the c_Tabla bound to the row, not from the row view.
            		FrgDatos.setTabla(((c_Tabla)tablas.getItem(position).getBind()).nombre);
            	}
            }
        });
		
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is first offered to the fragment; only if it returns false does the activity handle
	    // it normally.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        if(FrgDatos.callOnBackButton())
	        	return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // 666, the new-table screen, and 667, an import, reload the table list.
	    if(requestCode==666 || requestCode==667)
	    	inicializar();
	    
	    
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * worker run on the UI thread, where the dialog and messages are touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One dialog instance shared by the menu, which shows it, and the worker, which updates and
	 * dismisses it.
	 */
	private frgDialogActualiza actualizacion = new frgDialogActualiza();
	
	
	class GeneradorGlobalSQL extends Thread { 

		/**
		 * Database path used only as the dialog title while exporting.
		 */
		private String BD;
		
		@Override
		public synchronized void start() {
			super.start();
		}
		
		/**
		 * Stores the path before starting so run() can read it.
		 */
		public synchronized void start(String BD) {
			this.BD = BD;
			start();
		}
		
		public void run() { 
			super.run();
			PrintWriter pw = null;
			try {
				// The table list is read once when the thread starts.
				final String[] tablas = c_ConexionesBD.getInstance().getTablas();
				
				// Creates the output folder if it is missing.
				File filePath = new File(Sistema.BD_PATH);
				if (!filePath.exists())
					filePath.mkdirs();
				
				// Output is BD_PATH plus the database name and ".sql"; PrintWriter truncates any
				// earlier file there.
				final File f = new File(Sistema.BD_PATH + c_ConexionesBD.getInstance().BDName + ".sql");
				
				pw = new PrintWriter(f);
				
				
				for (int i = 0; i < tablas.length; i++){			
					final int actual = i;
					final String  tabla 		   = tablas[i];
					final c_ConexionesBD.Campo[] columns = c_ConexionesBD.getInstance().getCampos(tabla);
					// The table name is quoted in the query, as in the drop and delete statements
					// above, but goes into the insert statements unquoted.
					final c_Cursor cursor = c_ConexionesBD.getInstance().ExecuteCursor("select * from \"" + tabla.replace("\"", "\"\"") + "\"");
					
					// A table with no rows writes nothing and posts no progress.
					if(c_Cursor.moveToFirst(cursor)){
						mHandler.post(
								new Runnable() {
									@Override
									public void run() {
										// Reports table index, table count, row 0 of the row
										// count, and names the database and table in the dialog.
										actualizacion.update(actual, tablas.length, 0, cursor.getCount());
										actualizacion.setTitulos(BD, tabla);			
									}
								}
						);
							StringBuilder sb = new StringBuilder();
							
							do 
							{
								sb.append("insert into ");
								sb.append(tabla);
								sb.append(" ( ");
								
								
								// Stops one short so the last name is added without a trailing
								// comma; columns id,name on table t give "insert into t ( id,name
								// ) values ( ".
								for (int j = 0; j < columns.length - 1; j++){
									
									sb.append(columns[j].nombre);
									sb.append(",");
									
								}
								
								sb.append(columns[columns.length - 1].nombre);
								
								// Values are written as quoted strings separated by ",", and a NULL,
								// which the cursor reads as "{null}", as null. For values x, it's and
								// NULL this gives ('x','it''s',null).
								sb.append(" ) values ( ");
								
								for (int j = 0; j < columns.length - 1; j++){
									
									// Values are read by index, pairing the j-th cursor column
									// with columns[j].
									String valor = cursor.getString(j);
									// Escapo las comillas simples del valor
									sb.append(valor.equals(c_Cursor.DBNULL) ? "null" : "'" + valor.replace("'", "''") + "'");
									sb.append(",");
									
								}
								
								String ultimo = cursor.getString(columns.length - 1);
								sb.append(ultimo.equals(c_Cursor.DBNULL) ? "null" : "'" + ultimo.replace("'", "''") + "'");
								sb.append(");");
								
								pw.println(sb.toString());
								// Clears the builder so each row starts a fresh statement.
								sb.setLength(0);
								mHandler.post(
										new Runnable() {
											@Override
											public void run() {
												// Updates the row progress within the current table
												// after each line is written.
												actualizacion.update(actual, tablas.length, cursor.getPosition(), cursor.getCount());
											}
										}
										);
								
						} while (cursor.moveToNext());
							cursor.close();
					}
				}	
				
				mHandler.post(
						new Runnable() {
							@Override
							public void run() {
								Sistema.showMessage("Complete", f.getAbsolutePath());	
							}
						}
				);
				// If an exception is thrown, the catch below closes pw, removes the partial file
				// and shows the error instead of the completion message.
				pw.close();
			}catch (final Exception Ex) {
				// pw is still null if the failure came before the file was opened, and then no
				// file is deleted.
				if (pw != null) {
					pw.close();
					new File(Sistema.BD_PATH + c_ConexionesBD.getInstance().BDName + ".sql").delete();
				}
				mHandler.post(
						new Runnable() {
							@Override
							public void run() {
								Sistema.showMessage(getString(R.string.error), Ex.getMessage());
							}
						}
				);
			}
			
			// Posted on both the success and the error path, so the dialog always closes when the
			// thread ends.
			mHandler.post(
					new Runnable() {
						@Override
						public void run() {
							actualizacion.dismiss();
						}
					}
			);
			
		} 
	}
	

}
