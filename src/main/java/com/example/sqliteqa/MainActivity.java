/*
 * Runs a loop between two screens. It opens the folder picker in SQLite-only mode (request 666).
 * On a chosen file it opens the database and, if the connection is open, saves the file's folder
 * and shows iuMenuTablas (request 777). If opening fails it reopens the picker with an error
 * message. Returning from iuMenuTablas reopens the picker, and any other result, such as a
 * cancelled picker, finishes the activity.
 */
package com.example.sqliteqa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;

import com.core.database.c_ConexionesBD;
import com.henry.sqliteqa_litte.R;

import folder.SampleFolderActivity;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		Intent i = new Intent(this, SampleFolderActivity.class);
		i.putExtra("SOLOSQLITE", true);
		// Launched from onCreate, so each new instance goes straight to the picker.
		startActivityForResult(i, 666);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 666 && resultCode == RESULT_OK){
			String file = data.getStringExtra("FOLDER_RESULT");
			try{
				if(c_ConexionesBD.getInstance(file).isConnectionOpen()){
					SharedPreferences settings = this.getSharedPreferences("sqliteQA_find", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Keeps only the folder part, e.g. "/sdcard/db/app.db" gives "/sdcard/db". A
					// path without "/" makes substring throw, which lands in the error path below.
					editor.putString("last", file.substring(0, file.lastIndexOf("/")));
					editor.commit();
					Intent i = new Intent(this, iuMenuTablas.class);
					startActivityForResult(i, 777);
					return;
				}
			}catch (Exception e) {}
			Intent i = new Intent(this, SampleFolderActivity.class);
			i.putExtra("SOLOSQLITE", true);
			startActivityForResult(i, 666);
			Sistema.showMessage("Error", "No se pudo abrir la base de datos");

		}else if(requestCode == 777){
			Intent i = new Intent(this, SampleFolderActivity.class);
			i.putExtra("SOLOSQLITE", true);
			startActivityForResult(i, 666);
		}else{
			finish();
		}
	}
}
