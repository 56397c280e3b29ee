/*
 * Wraps one SQLite file, opened by path, behind a process-wide shared instance. getInstance
 * creates that instance lazily with the context from CContext and reopens the path kept in lastDB,
 * and getInstance(String) switches the shared instance to another file. Queries run either as raw
 * SQL strings (ExecuteCursor, ExecuteNonQuery, ExecuteEscalar) or from a c_CreaQuerys builder
 * (Select, Insert, Update, Delete), and all of them go through myDataBase, so openDataBase must
 * have succeeded first. Most failures are caught and passed to the registered OnErrorListeners
 * through raiseOnError, and the caller gets null, -1, 0 or false instead of an exception.
 */
package com.core.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.sqliteqa.CContext;
import com.example.sqliteqa.Sistema;

import java.io.IOException;
import java.util.ArrayList;

public class c_ConexionesBD extends SQLiteOpenHelper {
	private Context myContext = null;
	private SQLiteDatabase myDataBase;
	/**
	 * The single shared instance; it stays null until the first getInstance call.
	 */
	private static c_ConexionesBD currentConnection=null;
	
	public String BD="";
	public String BDName="";
	
	/**
	 * Path from the last successful openDataBase on any instance; getInstance reopens it when it
	 * creates the shared instance.
	 */
	public static String lastDB="";
	public SQLiteDatabase getDB(){
		return myDataBase;
	}
	public c_ConexionesBD(Context context ){
		// The helper is given an empty name, and queries never use its own database, only
		// myDataBase opened by path in openDataBase.
		super(context, "", null, 1);
		myContext = context;
	}
	
	public static c_ConexionesBD getInstance(){
		try
		{
			// If openDataBase fails here, for example while lastDB is still empty, the instance is
			// kept anyway with myDataBase null, and later queries fail into raiseOnError.
			if(currentConnection==null)
			{
				try
				{
					currentConnection= new c_ConexionesBD(CContext.getInstance());
					currentConnection.openDataBase(lastDB);
				}catch(Exception e){}
					
			}
			if(currentConnection!=null){
				currentConnection.isConnectionOpen();
			}
		}catch(Exception e){}
		
		return currentConnection;
	}
	
	public static c_ConexionesBD getInstance(String DB){
		// The boolean from openDataBase is dropped; a failed switch leaves the shared instance
		// with no open database, because openDataBase clears the old one before it opens the new
		// one.
		getInstance();getInstance().openDataBase(DB);
		return currentConnection;
	}
	/**
	 * Gives false when no database has been opened, because the null dereference is caught.
	 */
	public boolean isConnectionOpen(){boolean v=false;try{v=myDataBase.isOpen();}catch(Exception e){}return v;}
	public Context getContext(){
		return myContext;
	}
	
	public void createDataBase() throws IOException{
		getReadableDatabase();
  	}
	
	public Boolean tableExist(String name) { 
		Boolean tableExiste = false;
		try
		{ 
			// Doubling quotes keeps the name a literal: O'Brien is sent as 'O''Brien'.
			c_Cursor tablas = ExecuteCursor("SELECT name FROM sqlite_master WHERE " +
					"name='" + String.valueOf(name).replace("'", "''") + "'  AND type = 'table'");	
			
			// moveToFirst is the static helper, called on a cursor that may be null if the query
			// failed. It closes the cursor itself when there is no row, so only a row is closed here.
			if(c_Cursor.moveToFirst(tablas) && tablas.getCount() != 0) {
				tableExiste = true;
				tablas.close();
			}
		}  catch (Exception ex) {
			        raiseOnError(ex);
			        tableExiste = false;
		} 
		return tableExiste;
	} 
	
	public String[] getTablas() {
		ArrayList<String> retorno= new ArrayList<String>();
		c_Cursor tablas=ExecuteCursor("SELECT name FROM sqlite_master where type ='table' order by name");
		// With no tables, or when the query fails, the result is an empty array.
		if(c_Cursor.moveToFirst(tablas))
		{
			do
			{
				retorno.add(tablas.getString(0));				
			} while(tablas.moveToNext());
			
			tablas.close();
		}
		
		return retorno.toArray(new String[]{});
	}
	
	@SuppressLint("NewApi")
	public boolean openDataBase(String DB) {
		boolean salida=false;
		
		try{
	        	
	        	// The previous file is closed and cleared before the new open is tried, so a
	        	// failed open leaves myDataBase null.
	        	if(myDataBase!=null)
	        		myDataBase.close();
	        	
	        	myDataBase=null;
	            
	            // Without localized collators Android adds no android_metadata table to the file opened
	            myDataBase = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	            
	        	lastDB=DB;
	        	BD=DB;
	        	// Keeps the text after the last '/': "/data/app.db" gives "app.db", and a path
	        	// with no '/' gives lastIndexOf -1 + 1 = 0, the whole string.
	        	BDName= BD.substring(BD.lastIndexOf("/")+1);
	        	salida=true;
	           
	    }catch(Exception ex){
	        
	    }
		return salida;
	}

	
	public synchronized void close() {
	    if(myDataBase != null)
		    myDataBase.close();
	    super.close();
	}
 
	public void onCreate(SQLiteDatabase db) {
	}
		 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	
	public c_Cursor ExecuteCursor(String qry) {		
		c_Cursor cu = null;
		try{
			Cursor cur=myDataBase.rawQuery(qry,null);
			cu= new c_Cursor(cur);
		} catch (Exception ex) {
		        raiseOnError(ex);
		} 
		return cu;		
	}
		
	/**
	 * Runs the statement, then reads SQLite's changes() as the count of rows touched by the most
	 * recent INSERT, UPDATE or DELETE; it gives -1 on SQLException.
	 */
	public synchronized long ExecuteNonQuery(String qry){
		return ExecuteNonQuery(qry,true);
	}

	public synchronized long ExecuteNonQuery(String qry,boolean throwError){
		long numero=-1;
		try {
			myDataBase.execSQL(qry);
			qry="SELECT changes() AS affected_row_count";
			numero=Sistema.parseLong(ExecuteEscalar(qry));	
		} catch (SQLException ex) {
			raiseOnError(ex);
		}
		return numero;				
	}

	public int Delete(c_CreaQuerys qry){
		int salida=0;
		try{
			// A null or empty where deletes every row of the table; the result is 0 when the call
			// fails.
			salida=myDataBase.delete(qry.getTabla(), qry.getWhere(),null);  
		} catch (Exception ex) {
	        raiseOnError(ex);
		} 
		return salida;
	}
 
	
	/**
	 * Genera is run only for its side effect of setting the type; insert itself binds the
	 * ContentValues, so values from Inserta are stored as given.
	 */
	public long Insert(c_CreaQuerys qry){
		long salida=-1;
		try{
			qry.Genera(c_CreaQuerys.TipoSentencia.INSERT);
			// Android's insert returns the new rowid, or -1 when the row is not stored.
			salida=myDataBase.insert(qry.getTabla(), null,qry.getCampoValor());			
		} catch (Exception ex) {
	        raiseOnError(ex);
		}
		return salida;
	}

	public c_Cursor Select(c_CreaQuerys qry){
		c_Cursor salida=null;
		try{
			// The builder's fields go straight into Android's query, which leaves out clauses that
			// are empty strings; Genera is not involved.
			Cursor tmp=myDataBase.query(qry.getTabla(),qry.getListaCamposSelect(), qry.getWhere(), null, qry.getGroupBy(), null, qry.getOrderBy(),null);
			salida=new c_Cursor(tmp);
		} catch (Exception ex) {
	        raiseOnError(ex);
		} 
		return salida;
	}
	
	public int Update(c_CreaQuerys qry){
		int salida=0;
		try{
			// Gives the number of rows changed, and 0 on failure.
			salida=myDataBase.update(qry.getTabla(), qry.getCampoValor(), qry.getWhere(), null);	
		} catch (Exception ex) {
			raiseOnError(ex);
			salida=0; 
		} 
		return salida;
	}
	
	/**
	 * Gives the first column of the first row, or null when there is no row or the query fails.
	 */
	public String ExecuteEscalar(String qry) {
		String salida=null;
		try {
			c_Cursor cur= new c_Cursor( myDataBase.rawQuery(qry,null));
			// The static moveToFirst closes the cursor when there is no row; a row is closed here.
			if(c_Cursor.moveToFirst(cur)){
				salida=cur.getString(0);
				cur.close();
			}
		} catch (Exception ex) {
			       raiseOnError(ex);
		} 
		return salida; 
	}

	public String ExecuteEscalar(c_CreaQuerys qry) {
		String salida=null;
		try{
			c_Cursor cur=Select(qry);
			// The static moveToFirst closes the cursor when there is no row; a row is closed here.
			if(c_Cursor.moveToFirst(cur)){
				salida=cur.getString(0);
				cur.close();
			}
		} catch (Exception ex) {
			     raiseOnError(ex);
		} 
		return salida;
	}
	
	public int numeroRegistros(String tabla, String where){
        int salida=0;
        try {
            // where is appended as written, so it must carry its own keyword: table t and "WHERE
            // a=1" give "SELECT count(*) as total from t WHERE a=1".
            String SQL="SELECT count(*) as total from "+tabla+" "+ ( (where==null)?"":where) ;
           
           Cursor c = myDataBase.rawQuery(SQL, null);
         
           try { 

               if (c.moveToFirst()) {
                   // Returning from inside the try still runs the finally, so the cursor is
                   // closed.
                   return c.getInt(0);
               }
           } finally {
               if (c != null) c.close();
           }
           
        } catch (Exception e){
        	raiseOnError(e);
        }
     return salida;
    }	

	public Campo[] getCampos(String Tabla) {
		ArrayList<Campo> retorno= new ArrayList<Campo>();
		// table_info returns cid, name, type, notnull, dflt_value and pk, which is why columns 1,
		// 2 and 5 are read below.
		String qry="PRAGMA table_info("+ Tabla+")";
		c_Cursor cur=ExecuteCursor(qry);
		
		if(c_Cursor.moveToFirst(cur))
		{
			do
			{
				Campo dato= new Campo();
				dato.nombre=cur.getString(1);
				dato.tipo=cur.getString(2);
				if(dato.tipo.startsWith("nvarchar"))
				{	
					// Only a type starting with lowercase "nvarchar" gets a size: "nvarchar(50)"
					// becomes "50", which is parsed to 50.
					dato.tamano=Sistema.parseInt(dato.tipo.replace("nvarchar","").replace("(","").replace(")", "").trim());
				}
				// PK is true only where pk reads "1"; SQLite numbers the columns of a composite
				// key 1, 2 and so on, so only the first of them matches.
				dato.PK=cur.getString(5).equals("1");
				retorno.add(dato);
				
			}while(cur.moveToNext());
			cur.close();
		}
		return retorno.toArray(new Campo[]{});
		
	}
	
	/**
	 * One column read from table_info; its Update, Delete and Insert do no work and return true,
	 * which is enough for iBindable.
	 */
	public class Campo implements iBindable
	{
		public String nombre;
		public String tipo;
		public int tamano;
		public boolean PK;
		public int sizePixel=0;
		public boolean Update()
		{return true;}
		public boolean Delete()
		{return true;}
		public boolean Insert()
		{return true;}
	}
	/**
	 * Created on the first addOnErrorListener, so it stays null while no listener has been added.
	 */
	private ArrayList<OnErrorListener> _OnErrorListener;
	public void addOnErrorListener(OnErrorListener handler)
	{
		if (_OnErrorListener==null)
		{
			_OnErrorListener=new ArrayList<OnErrorListener>();
		}
		_OnErrorListener.add(handler);
		
	}
	public void removeOnErrorListener(OnErrorListener handler)
	{
		if (_OnErrorListener!=null)
		{
			_OnErrorListener.remove(handler);
		}
	}

	
	// Notifica a los listeners hasta que uno de ellos marque el error como atendido
	private void raiseOnError(Exception ex) {
		// With no listener registered, the error is dropped silently.
		if (this._OnErrorListener==null)
		{
			return;
		}
		
		for (OnErrorListener handler :  this._OnErrorListener)
		{
			if (handler.onError(ex))
			{
				break;
			}
		}
	}

	/**
	 * Returning true marks the error as handled and keeps later listeners from being called.
	 */
	public interface OnErrorListener
	{
		boolean onError(Exception ex);
	}

}
