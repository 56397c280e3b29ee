/*
 * Builds up the parts of one SQL statement: the table, the selected fields, a ContentValues of
 * field values, and the where, group-by and order-by text. c_ConexionesBD reads these parts
 * through the getters for its Android API calls, while Genera renders them into SQL text. Inserta
 * fills the values and CampoSelect fills the field list. On a new object, Inicializa has to run
 * before Genera, because where, groupBy, orderBy and tabla start out null and the generators call
 * trim on them. Genera dispatches on TipoSentencia to GeneraInsert, GeneraUpdate or GeneraSelect,
 * and DELETE gives "".
 */
package com.core.database;

import android.content.ContentValues;

import com.example.sqliteqa.Sistema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collects table, fields, values and clauses for one statement; reuse it by calling Inicializa,
 * which clears previous values and clauses.
 */
public class c_CreaQuerys{
	/**
	 * Inserta takes one of these but chooses how to store a value by the value's runtime class.
	 */
	public enum TiposDatos
	{
	 NULL, STR, NUM, DAT
	}

	
	private String tabla;
	private String groupBy;
	private String where;
	private String orderBy;
	private TipoSentencia tipoSentencia;
	private ArrayList<String> ListaCamposSelect;
	/**
	 * The map of field to value that Insert and Update pass to Android, and that the generators
	 * read.
	 */
	private ContentValues CampoValor;
	
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
		
	}
	
	public String getOrderBy() {
		return orderBy;
	
	}
	
	public String[] getListaCamposSelect(){
		return ListaCamposSelect.toArray(new String[]{});
	}
	
	public void setWhere(String where){
		this.where=where;
	}
	
	public ContentValues getCampoValor(){
		return CampoValor;
	}
	
	public String getWhere(){
		return where;
	}
	
	public void setTipoSentencia(TipoSentencia tipoSentencia)
	{
		this.tipoSentencia=tipoSentencia;
	}
	public TipoSentencia getTipoSentencia()
	{
		return tipoSentencia;
	}
	
	public void setTabla(String tabla){
		this.tabla=tabla;
	}
	
	public String getTabla(){
		return tabla;
	}
	
	public void setGroupBy(String groupBy){
		this.groupBy=groupBy;
	}
	
	public String getGroupBy(){
		return groupBy;
	}
	

	public c_CreaQuerys()
	{
		CampoValor=new ContentValues();
		ListaCamposSelect=new ArrayList<String >();	
	}

	public void Inicializa(String Tabla)
	{
		CampoValor.clear();
		ListaCamposSelect.clear();
		
		tabla=Tabla;

		where="";
		groupBy="";
		orderBy="";
		
	}
	
	
	/**
	 * Strings and chars are stored as given, and "{null}" or a null Valor as SQL NULL; other values
	 * are parsed to double. Genera doubles the ' of the text it quotes.
	 */
	public void Inserta(String Campo, Object Valor, TiposDatos Tipo)
	{
		// Any exception is swallowed, so that field is left unset; for example, Integer 5 goes
		// through parseDouble and is stored as 5.0.
		try

    	{
    		if(Valor != null && (Valor.getClass() == String.class || Valor.getClass() == Character.class))
    			    	{
    					
							if(String.valueOf(Valor).equals("{null}"))
							   CampoValor.putNull(Campo);
							else
							   CampoValor.put(Campo, Valor.toString());
						}
					
    				else
    		   

    			    	{   				
    		        if(Valor == null)
    		        {
    		        	CampoValor.putNull(Campo);
    		        }
    		        else
    		        {
    		        	double valor =Sistema.parseDouble(Valor.toString());
    		        	CampoValor.put(Campo, valor);
    		        }
    			    	}
    	}
    	catch ( Exception ex )
    	{
    		
    	}
	}
	
	public void CampoSelect(String Nombre)
	{	

		// A duplicate name is ignored, so each field appears once, in the order it was first
		// added.
		if(ListaCamposSelect.indexOf(Nombre)<0)
			ListaCamposSelect.add(Nombre);		
	}
	
	public String getValorCampo(String Campo)
	{
		String retorno="";
		try
		{
			// A field that was never set, or one set to NULL, makes get return null, so the caught
			// exception leaves "".
			retorno=CampoValor.get(Campo).toString();
		}
		catch ( Exception ex )
		{
		
		}
		return retorno;
	}
	
	
	public String Genera(TipoSentencia tipoSentencia)
	{
		// The type is recorded even for DELETE, which produces no text.
		this.tipoSentencia=tipoSentencia;
		String Codigo="";
		
		switch (tipoSentencia)
		{
		case INSERT:
			Codigo = GeneraInsert();
			break;
		case UPDATE:
			Codigo = GeneraUpdate();
			break;
		case DELETE:

			break;
		case SELECT:
			Codigo = GeneraSelect();
			break;
		default:
			Sistema.c_ControlErrores.Error( new Exception( 
            		"Se tratÃ³ de generar una sentencia SQL no definida" ), Sistema.c_ControlErrores.ErrorLevel.Critico );
		}
		return Codigo;
	}
	
	/**
	 * This and getCampoContenido iterate the same valueSet, so values line up with their keys by
	 * position. A NULL value comes back as the marker "{null}".
	 */
	private ArrayList<String> getDatoContenido(ContentValues cv)
	{
		ArrayList<String> ar= new ArrayList<String> ();
		
		// A NULL value is stored as null in the map, which is why the marker replaces it here.
		Set<Map.Entry<String, Object>> s=cv.valueSet();
		Iterator<Map.Entry<String, Object>> itr = s.iterator();
    	while(itr.hasNext())
    	{
    	    Map.Entry<String, Object> me = itr.next();
    	   ar.add(me.getValue() == null ? "{null}" : me.getValue().toString());
    	}
       
       return ar;
	}
	
	
	private ArrayList<String> getCampoContenido(ContentValues cv)
	{
		ArrayList<String> ar= new ArrayList<String> ();
		
		Set<Map.Entry<String, Object>> s=cv.valueSet();
		Iterator<Map.Entry<String, Object>> itr = s.iterator();
    	while(itr.hasNext())
    	{
    	    Map.Entry<String, Object> me = itr.next();
    	    ar.add(me.getKey());
    	}
       
       return ar;
	}
	
	private String GeneraSelect()
	{
		int i;
    	        
    	// The missing-table error is only reported; generation goes on with the empty name.
    	if ( tabla.trim().compareTo("") == 0  )
    	{
    		Sistema.c_ControlErrores.Error( new Exception( 
            		"Se tratï¿½ de generar una sentencia SQL sin establecer una tabla" ), Sistema.c_ControlErrores.ErrorLevel.Critico );
    	}
      

    	StringBuffer sql = new StringBuffer("SELECT ");
    	
		// Joins all but the last field with ", " and then adds the last one: [a, b, c] gives "a,
		// b, c". With no selected field, get(-1) throws.
		for(i=0;i<ListaCamposSelect.size()-1;i++){ 
			sql.append(ListaCamposSelect.get(i));			
			sql.append(", ");
		}

		
		sql.append(ListaCamposSelect.get(ListaCamposSelect.size()-1));		
    	
    	sql.append(" FROM "+ tabla +" ");
    
    	if(!where.trim().equals("")) {
    		sql.append(" where " + where);
		}

    	if ( groupBy.trim().compareTo("") != 0 )
    	{
    		// "auto" groups by every selected field, e.g. a,b gives " GROUP BY a, b"; other values
    		// are appended exactly as given, so they must carry their own GROUP BY.
    		if(groupBy.compareTo("auto")==0)
    		{
    			StringBuffer groupBytemporal = new StringBuffer (" GROUP BY ");
    			
    			for(i=0;i<ListaCamposSelect.size()-1;i++){ 
    				groupBytemporal.append(ListaCamposSelect.get(i));			
    			
    				groupBytemporal.append(", ");      		
    			}

    			
    			groupBytemporal.append(ListaCamposSelect.get(ListaCamposSelect.size()-1));
    			
    			
    			// groupBy is overwritten with the expanded text, so a second Genera call appends
    			// the same clause again without re-expanding it.
    			groupBy=groupBytemporal.toString();
    		}
    		sql.append(groupBy);
    	}

    	if ( orderBy.trim().compareTo("") != 0 )
    	{
    		sql.append(" ORDER BY ");
    		sql.append(orderBy);
    	}

    	
    	return sql.toString();
	}
	

	
	private String GeneraUpdate() 
	{
		int i;
		
		// When the table is missing, the error is reported and "" is returned.
		if ( tabla.trim().compareTo("") == 0  )
    	{
    		Sistema.c_ControlErrores.Error( new Exception( 
            		"Se tratï¿½ de generar una sentencia SQL sin establecer una tabla" ), Sistema.c_ControlErrores.ErrorLevel.Critico );
    	}
		else
		{
			ArrayList<String> ListaCampos= getCampoContenido ( CampoValor);
			ArrayList<String> ListaValores= getDatoContenido ( CampoValor);
	        
	    	StringBuffer sql = new StringBuffer("UPDATE " + tabla.trim()+ " SET ");
	    	Object dato;
	    	// Every value from getDatoContenido is already a String, so each is quoted, with its '
	    	// doubled, unless it is "{null}"; numbers therefore also appear quoted.
	    	for(i=0;i<CampoValor.size()-1;i++){
	    		// All pairs but the last are followed by ", "; the last one is added after the
	    		// loop: {a:"x", b:NULL} gives "UPDATE t SET a='x', b=null".
	    		sql.append(ListaCampos.get(i));
	    		sql.append("=");
	    		dato= ListaValores.get(i);
	    		
	    		if ( dato.getClass() == String.class ){
						if(String.valueOf(dato).equals("{null}")){
							sql.append("null");
						}else{	
							sql.append("'");
							sql.append(String.valueOf(dato).replace("'", "''"));
							sql.append("'");
						}
	        	}
	        	else if ( dato == null)
	        		sql.append(" null ");
	    		else	        			    	         	
	        		sql.append(dato);
	    		
	    		sql.append(", ");      		
	    	}
	    	
	    	// With an empty map, this get(-1) throws.
	    	sql.append(ListaCampos.get(ListaCampos.size()-1));
	    	sql.append("=");
	    	dato= ListaValores.get(ListaCampos.size()-1);
			
			if ( dato.getClass() == String.class )
			{
				if(String.valueOf(dato).equals("{null}")){
					sql.append("null");
					}
				else{	
				sql.append("'");
				sql.append(String.valueOf(dato).replace("'", "''"));
				sql.append("'");
				}
			}
	    	else if ( dato == null)
	    		sql.append(" null ");
			else	        			    	         	
	    		sql.append(dato);
	    	
			// where is added with its own " where " keyword, so it must hold only the condition.
			if(!where.trim().equals(""))
				sql.append(" where " + where);

			return sql.toString();
		}

		return "";
		
	}

	private String GeneraInsert() 
	{
		
    	// The missing-table error is only reported; the statement is still built.
    	if ( tabla.trim().compareTo("") == 0  )
    	{
    		Sistema.c_ControlErrores.Error( new Exception( 
            		"Se tratï¿½ de generar una sentencia SQL sin establecer una tabla" ), Sistema.c_ControlErrores.ErrorLevel.Critico );
    	}

		ArrayList<String> ListaCampos= getCampoContenido( CampoValor);
		ArrayList<String> ListaValores= getDatoContenido( CampoValor);


    	String sql = "INSERT INTO " + tabla.trim()+ " ";
    	
    	char coma=',';
    	StringBuffer campos = new StringBuffer("(");
    	int i=0;
    	// The separator turns into ')' for the last field, so fields a and b give "(a,b)".
    	for(i=0; i<ListaCampos.size(); i++)
    	{ 
    		if(i==ListaCampos.size()-1)
    			coma=')';
    		 		campos.append(ListaCampos.get(i));
    		campos.append(coma);
    	}

		// The separator is reset because the field loop left it as ')'.
		coma=',';
		StringBuffer valores = new StringBuffer("(");
    	Object valor; 
    	
		for(i=0; i<ListaCampos.size(); i++)
    	{ 
    		if(i==ListaCampos.size()-1)
    			coma=')';
    		valor=ListaValores.get(i);
    		// Values are always strings here, so every value is quoted with its ' doubled, except
    		// the NULL marker "{null}", which is written as null.
    		if ( String.valueOf(valor).equals("{null}") )
    			valores.append("null");
    		else if ( valor.getClass() == String.class )
    		{
    			valores.append("'");
    			valores.append(String.valueOf(valor).replace("'", "''"));
    			valores.append("'");
	            
    		}
    		else
    		{	        			    	         	
    			// Numbers also arrive as strings, so 5.0 is written as '5.0': fields a, b with
    			// values 5.0 and NULL give "INSERT INTO t (a,b) VALUES ('5.0',null)".
    			valores.append(valor);
    		}
    		valores.append(coma);

    	}

    	return sql + campos + " VALUES " +valores;
	}
	
	/**
	 * DELETE is rendered by no generator; c_ConexionesBD.Delete uses only the table and where.
	 */
	public enum TipoSentencia
	{
		INSERT, UPDATE, DELETE, SELECT
	}

}
