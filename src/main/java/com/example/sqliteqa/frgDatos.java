/*
 * Shows the rows of a SQLite table, or the result of an SQL statement typed by the user, in a grid
 * with fixed headers, and lets the user page, sort by tapping a header, edit a cell in place and
 * act on a row. setTabla resets the state for a table and fills the page spinner; inicializar
 * loads one page of that table, while ejecutarSQL runs typed statements and keeps a successful one
 * in GlobalSQL. Whether GlobalSQL is empty decides if page changes, sorts and the paging toggle
 * reload through inicializar or through ejecutarSQL. Table loads and selects prepend a helper
 * column that is overwritten with row numbers, and each load builds a new MatrixTableAdapter whose
 * handlers call back into these methods. The grid and the vertical seek bar mirror each other's
 * scroll, and each detaches the other's listener while it sets a value.
 */
package com.example.sqliteqa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.core.database.c_ConexionesBD;
import com.core.database.c_ConexionesBD.OnErrorListener;
import com.core.database.c_CreaQuerys;
import com.core.database.c_CreaQuerys.TipoSentencia;
import com.core.database.c_CreaQuerys.TiposDatos;
import com.core.database.c_Cursor;
import com.example.sqliteqa.MatrixTableAdapter.OnItemClick;
import com.example.sqliteqa.MatrixTableAdapter.OnItemLongClick;
import com.example.sqliteqa.iuMenuNuevoRegistro.OnCloseListener;
import com.henry.sqliteqa_litte.R;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class frgDatos extends Fragment {

	private TableFixHeaders table;
	/**
	 * Its progress is the grid's vertical scroll in pixels; onScroll and onSeekBarChange keep the
	 * two in step.
	 */
	private VerticalSeekBar_Reverse scrollbar;
	private ToggleButton btnPaginar;
	private LinearLayout lyOpcionesTabla;
	private LinearLayout lyPaginacion;
	private Spinner cbPaginas;
	private Button btnPaginaPrev;
	private Button btnPaginaNext;
	private Button btnGrabarEdicion;
	private Button btnCancelarEdicion;
	private Button btnEjecutarSQL;
	private Button btnTablas;
	private Button btnNuevoRegistro;
	/**
	 * Rows per page, from the heights measured at the last layout: (root - paging bar - options
	 * bar) / row height in px, minus one. With 1000, 100 and 100 px and a 50 px row that is 800 /
	 * 50 - 1 = 15.
	 */
	private int limitePorPagina;
	private RelativeLayout lyEdicion;
	private TextView lbResultadoSQL;
	private TextView txtTitulo;
	private TextView lblMostrando;
	private MultiAutoCompleteTextView txtSQL;
	private View lySQL;
	/**
	 * Completion list for the SQL box; the adapter made in onCreateView wraps this same list, so
	 * it is filled before that adapter is built.
	 */
	private List<String> palabrasClaves = new ArrayList<String>();
	/**
	 * Puts the tapped label's text into the SQL box in place of the selection, or at the cursor
	 * when nothing is selected. The ends are ordered with min and max because a selection made
	 * backwards has its start after its end, and clamped to 0 because the text view reports -1
	 * when it has no cursor.
	 */
	private android.view.View.OnClickListener onSpecialLabelClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String  palabra=((TextView) v).getText().toString();
			int start = Math.max(txtSQL.getSelectionStart(), 0);
	        int end = Math.max(txtSQL.getSelectionEnd(), 0);
	        txtSQL.getText().replace(Math.min(start, end), Math.max(start, end), palabra, 0, palabra.length());
		}
	};

	/**
	 * Fills the completion list with fixed SQL words and then the table names held by the host
	 * activity. If the activity is not an iuMenuTablas or its list cannot be read, the exception
	 * is swallowed and only the fixed words remain.
	 */
	private void llenarPalabrasClaves(){
		this.palabrasClaves.clear();
		this.palabrasClaves.add("SELECT");
		this.palabrasClaves.add("SELECT *");
		this.palabrasClaves.add("FROM");
		this.palabrasClaves.add("INNER");
		this.palabrasClaves.add("JOIN");
		this.palabrasClaves.add("NATURAL");
		this.palabrasClaves.add("OUTER");
		this.palabrasClaves.add("WHERE");
		this.palabrasClaves.add("IN (");
		this.palabrasClaves.add("ORDER BY");
		this.palabrasClaves.add("GROUP BY");
		this.palabrasClaves.add("IS");
		this.palabrasClaves.add("ASC");
		this.palabrasClaves.add("DESC");
		this.palabrasClaves.add("AND");
		this.palabrasClaves.add("OR");
		this.palabrasClaves.add("ALTER");
		this.palabrasClaves.add("INTEGER");
		this.palabrasClaves.add("TEXT");
		this.palabrasClaves.add("NVARCHAR");
		this.palabrasClaves.add("HAVING");
		this.palabrasClaves.add("CAST ( column AS type )");
		this.palabrasClaves.add("BLOB");
		this.palabrasClaves.add("HAVING");
		this.palabrasClaves.add("DISTINCT");
		this.palabrasClaves.add("COUNT");
		this.palabrasClaves.add("SUM");
		this.palabrasClaves.add("COLLATE");
		this.palabrasClaves.add("NOCASE");
		this.palabrasClaves.add("LIKE");
		this.palabrasClaves.add("DELETE FROM");
		//Agrego las tablas
		try{
			ArrayList<Object> aux= ((iuMenuTablas)getActivity()).tablas.getArrayBindable();
			for (Object object : aux) {
				this.palabrasClaves.add(((c_Tabla)object).nombre);
			}
		}catch (Exception e) {
		}
		
	}
	private RelativeLayout root;
	
	/**
	 * Inflates the layout, looks up each view and wires its listeners; the grid stays empty until
	 * setTabla or a statement run loads it. Paging starts on, and the scroll bar, edit bar and
	 * new-record button start hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		root=(RelativeLayout)inflater.inflate(R.layout.iumenudatos, container, false);
		this.table = (TableFixHeaders) root.findViewById(R.id.table);
		this.scrollbar = (VerticalSeekBar_Reverse) root.findViewById(R.id.verticalSeekBarReverse1);
		this.scrollbar.setVisibility(View.GONE);
		llenarPalabrasClaves();
		this.lyOpcionesTabla=(LinearLayout) root.findViewById(R.id.lyOpcionesTable);
		this.lyPaginacion=(LinearLayout) root.findViewById(R.id.lyPaginacionTable);
		this.btnPaginar=(ToggleButton)root.findViewById(R.id.btnPaginar);
		this.btnPaginar.setChecked(true);
		this.btnPaginar.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// In demo mode the toggle is forced back on. Its listener is removed while
				// setChecked(true) runs, so that call does not re-enter this method, and is put
				// back afterwards.
				if(Sistema.demo)
				{
					frgDatos.this.btnPaginar.setOnCheckedChangeListener(null);
					frgDatos.this.btnPaginar.setChecked(true);
					Sistema.showMessage(frgDatos.this.getString(R.string.version_demo), frgDatos.this.getString(R.string.version_demo_no));
					frgDatos.this.btnPaginar.setOnCheckedChangeListener(this);
				}
				else
					paginar(isChecked);
			}
		});
		this.cbPaginas=(Spinner) root.findViewById(R.id.cbPaginas);
		this.lblMostrando=(TextView) root.findViewById(R.id.lblMostrando);
		this.btnPaginaNext=(Button) root.findViewById(R.id.btnPaginaNext);
		this.btnPaginaNext.setOnClickListener(onClick);
		this.btnPaginaPrev=(Button) root.findViewById(R.id.btnPaginaPrev);
		this.btnPaginaPrev.setOnClickListener(onClick);
		// One editor is made here and reused for every cell edit; it sits in root only while a
		// cell is being edited.
		this.txtEdit=new EditText(getActivity());
		this.txtEdit.setTextSize(12);
		this.txtEdit.setBackgroundColor(0xffffDDDD);
		this.lyEdicion=(RelativeLayout)root.findViewById(R.id.lyEdicion);
		this.lyEdicion.setVisibility(View.GONE);
		this.btnGrabarEdicion=(Button)root.findViewById(R.id.btnGrabarEdicion);
		this.btnGrabarEdicion.setOnClickListener(this.OnClickEdicion);
		this.btnCancelarEdicion=(Button)root.findViewById(R.id.btnCancelarEdicion);
		this.btnCancelarEdicion.setOnClickListener(this.OnClickEdicion);
		this.btnEjecutarSQL=(Button)root.findViewById(R.id.btnEjecutarSQL);
		this.btnEjecutarSQL.setOnClickListener(this.onClick);
		this.btnTablas=(Button)root.findViewById(R.id.btnTablas);
		this.btnTablas.setOnClickListener(this.onClick);
		this.txtTitulo=(TextView) root.findViewById(R.id.txtTitulo);
		this.txtSQL=(MultiAutoCompleteTextView)root.findViewById(R.id.txtSQL);
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, this.palabrasClaves);
		this.txtSQL.setAdapter(adapter);
		// Completion works on the space-separated word at the cursor, not on the whole text.
		this.txtSQL.setTokenizer(new SpaceTokenizer());
		this.lySQL=root.findViewById(R.id.lySQL);
		Button btnSQL=(Button) root.findViewById(R.id.btnSQL);
		btnSQL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// ExpandSQL opens the panel when it is closed and closes it when it is open.
				ExpandSQL(frgDatos.this.lySQL,null);
				
			}
		});
		this.lbResultadoSQL=(TextView)root.findViewById(R.id.lbResultadoSQL);
		this.btnNuevoRegistro=(Button)root.findViewById(R.id.btnNuevoRegistro);
		this.btnNuevoRegistro.setOnClickListener(this.onClick);
		// setTabla shows it, because a new record needs a table.
		this.btnNuevoRegistro.setVisibility(View.GONE);
		
		//Special Labels
		((TextView) root.findViewById(R.id.lblSpecial_asterisco)).setOnClickListener(this.onSpecialLabelClick);
		((TextView) root.findViewById(R.id.lblSpecial_comilla)).setOnClickListener(this.onSpecialLabelClick);
		((TextView) root.findViewById(R.id.lblSpecial_igual)).setOnClickListener(this.onSpecialLabelClick);
		((TextView) root.findViewById(R.id.lblSpecial_llaveIN)).setOnClickListener(this.onSpecialLabelClick);
		((TextView) root.findViewById(R.id.lblSpecial_llaveOUT)).setOnClickListener(this.onSpecialLabelClick);
		((TextView) root.findViewById(R.id.lblSpecial_parentesisIN)).setOnClickListener(this.onSpecialLabelClick);
		((TextView) root.findViewById(R.id.lblSpecial_parentesisOUT)).setOnClickListener(this.onSpecialLabelClick);
		((TextView) root.findViewById(R.id.lblSpecial_porcentaje)).setOnClickListener(this.onSpecialLabelClick);
		
		
		return this.root;
		
	}
	/**
	 * Height in pixels that the SQL panel opens to.
	 */
	static final int MaxHeight =200; 
	/**
	 * Opens or closes v, depending on whether the SQL box has a measured height of 0. Each frame
	 * sets the height from the interpolated time: opening at 0.5 gives 200 * 0.5 = 100 px, and
	 * closing at 0.25 gives 200 * 0.75 = 150 px. The last frame sets exactly 200 or 0, so the cast
	 * to int cannot leave the panel a pixel short. When al is given, it is attached to the
	 * animation.
	 */
	private void ExpandSQL(final View v, AnimationListener al)
	{
		final Animation anim;
		if(txtSQL.getMeasuredHeight()==0){
		anim=new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				 if (interpolatedTime == 1){
           v.getLayoutParams().height = MaxHeight;
           v.requestLayout();
       }else{
           v.getLayoutParams().height = (int) (MaxHeight * interpolatedTime);
           v.requestLayout();
       }
			}
			
			/**  @return True if this animation will change the size of its view, false otherwise
			 * Default implementation return true;
			 */
			public boolean willChangeBounds() {
				return true;
			}
			
		};
		}else{
			anim = new Animation()
	        {
	            @Override
	            protected void applyTransformation(float interpolatedTime, Transformation t) {
	                if(interpolatedTime == 1){
	                    v.getLayoutParams().height = 0;
	                    v.requestLayout();
	                }else{
	                    v.getLayoutParams().height = (int) (MaxHeight * ( 1 - interpolatedTime));
	                    v.requestLayout();
	                }
	            }

	            @Override
	            public boolean willChangeBounds() {
	                return true;
	            }
	        };
	        
		}
		if(al!=null)
		anim.setAnimationListener(al);
		anim.setDuration(ANIMATION_DURATION);
        v.startAnimation(anim);
	}
	/**
	 * Reloads what is shown so that a change of the paging toggle takes effect; both paths read
	 * btnPaginar themselves. In table mode the sort is cleared and setTabla rebuilds the page
	 * list.
	 */
	private void paginar(boolean sino)
	{
		if(this.GlobalSQL.equals(""))
			{
				this.orderBy="";
				setTabla(tabla);
			}
		else
			{
			// The statement is run as a new one, so its page list is rebuilt for the new state.
			String sqlActual=this.GlobalSQL;
			this.GlobalSQL="";
			ejecutarSQL(sqlActual, this.orderBy);
			}
	}
	/**
	 * Milliseconds for ExpandSQL; ANIMATION_DURATION2, ten times as long, is used by collapse.
	 */
	static final int ANIMATION_DURATION=1000;
	static final int ANIMATION_DURATION2=ANIMATION_DURATION*10;
	/**Por default es false, se usa para saltear el "OnItemSelectedListener" y así no relamar dos veces
	 * al metodo ejecutarSQL
	 */
	private boolean noRellamar=false;
	/**
	 * Save turns the edited cell into an UPDATE; cancel only hides the editor. The tag holds [row,
	 * column] in adapter terms, where -1 is the header row or the number column. Both are shifted
	 * by one to index datos, whose row 0 holds the column names and whose column 0 holds row
	 * numbers.
	 */
	private OnClickListener OnClickEdicion=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v==btnGrabarEdicion){
				int[] posicion = (int[]) txtEdit.getTag();
				@SuppressWarnings("unchecked")
				MatrixTableAdapter<String> adapter=(MatrixTableAdapter<String>)frgDatos.this.table.getAdapter();
				datos=adapter.getData();
				// Cloned because the WHERE loop below overwrites the array's entries with SQL
				// fragments, and the grid's own row must keep its values.
				String[] row_modificado = datos.get(posicion[0]+1).clone();
				c_CreaQuerys qry=new c_CreaQuerys();
				// The rows of a typed statement are updated in the table it reads, the first name
				// after FROM; otherwise in the table shown.
				qry.setTabla(GlobalSQL.equals("") ? tabla : GlobalSQL.replaceAll("(?is)^.*?\\sfrom\\s+([^\\s,;()]+).*$", "$1"));
				int i;
				// Every column gets a SET pair with its current value, except the edited one,
				// which gets the editor text. Cells shown as {null} are left out of SET unless
				// they are the edited one.
				for (i = 0; i < row_modificado.length-1; i++) {
					String valor = row_modificado[i+1];
					if(i==posicion[1]){
						qry.Inserta(datos.get(0)[i+1], txtEdit.getText().toString(),TiposDatos.STR);
					}else{
						if(!valor.equals("{null}"))
					         qry.Inserta(datos.get(0)[i+1],valor ,TiposDatos.STR);
					}
				}
				i=0;
				String where="";
				// WHERE matches the row's old values: each column is compared with its quoted
				// value, quotes doubled, or with "is null" for {null}. The loop stops one short so
				// the last term, added after it, has no trailing "and". For names x, y and old
				// values a, {null} the result reads x='a' and y is null, with extra spaces.
				for (; i < row_modificado.length-2; i++) {
					if(row_modificado[i+1].equals("{null}"))
						row_modificado[i+1]=" is null ";
					else
						row_modificado[i+1]="="+"'"+row_modificado[i+1].replace("'", "''")+"' ";
					where+=datos.get(0)[i+1]+row_modificado[i+1]+" and ";
				}
				if(row_modificado[i+1].equals("{null}"))
					row_modificado[i+1]=" is null ";
				else
					row_modificado[i+1]="="+"'"+row_modificado[i+1].replace("'", "''")+"' ";
				where+=datos.get(0)[i+1]+row_modificado[i+1];
				qry.setWhere(where);
				String sql = qry.Genera(TipoSentencia.UPDATE);
				int result = (int) c_ConexionesBD.getInstance().ExecuteNonQuery(sql);
				// The grid cell takes the new text only when the database reports at least one
				// changed row; otherwise the old value stays on screen.
				if(result>0){
					datos.get(posicion[0]+1)[posicion[1]+1]=txtEdit.getText().toString();
					adapter.notifyDataSetChanged();
				}
				// Clearing the tag and removing the editor from root ends the edit; the next cell
				// tap adds it back.
				txtEdit.setText("");
				txtEdit.setTag(null);
				lyEdicion.setVisibility(View.INVISIBLE);
				root.removeView(txtEdit);
			}
			else if(v==btnCancelarEdicion){
				// Cancel leaves the text and tag in the editor; the next cell tap overwrites both.
				lyEdicion.setVisibility(View.INVISIBLE);
				root.removeView(txtEdit);
			}
		}
	};
	/**
	 * Current sort clause with a leading space, such as " ORDER BY x DESC", or empty for none.
	 */
	private String orderBy="";
	/*Guarda la posición de la columna por la cual se ordena, se usa para poner el dibujo de orden al principio del campo*/
	int [] orderByColumnDrawable=null;
	/**
	 * Loads the page picked in the spinner. In table mode inicializar reads paginaActual. In
	 * statement mode ejecutarSQL reruns GlobalSQL, and because the text equals GlobalSQL the page
	 * list is kept and only the LIMIT offset changes.
	 */
	AdapterView.OnItemSelectedListener onSelection =new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			frgDatos.this.paginaActual=position;
			 
			if(frgDatos.this.GlobalSQL.equals("")){
				inicializar(orderBy);
			}
			else
				{
			
				// This skips exactly one run after a new statement's page list is installed and
				// then clears the flag, so later page changes query normally.
				if(!noRellamar)	
					ejecutarSQL(frgDatos.this.GlobalSQL, frgDatos.this.orderBy);
				noRellamar=false;
				}
		}
		

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
			
		}
	};
	/**
	 * Next and previous wrap around: with 5 pages, next from page 4 gives 0 and previous from 0
	 * gives 4. Setting the spinner's selection is what loads the page, through onSelection.
	 */
	OnClickListener onClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v==frgDatos.this.btnPaginaNext)
			{
				frgDatos.this.paginaActual++;
				if(frgDatos.this.paginaActual>frgDatos.this.paginas.length-1)
					frgDatos.this.paginaActual=0;
				frgDatos.this.cbPaginas.setSelection(frgDatos.this.paginaActual);
			}
			else if(v==frgDatos.this.btnPaginaPrev)
			{
				frgDatos.this.paginaActual--;
				if(frgDatos.this.paginaActual<0)
					frgDatos.this.paginaActual=paginas.length-1;
				frgDatos.this.cbPaginas.setSelection(frgDatos.this.paginaActual);
			}
			else if(v==btnTablas){
				iuMenuTablas iuMenuTablas=(iuMenuTablas)getActivity();
				iuMenuTablas.menu.showMenu(true);
			}
			else if(v==btnEjecutarSQL){
				// Runs the typed text with no sort clause.
				frgDatos.this.ejecutarSQL(txtSQL.getText().toString(), "");
				
			}
			else if(v==btnNuevoRegistro){
				// Opens the new-record dialog for the current table and, when the dialog closes,
				// reloads the current page of the table with no sort.
				iuMenuNuevoRegistro nuevo=new iuMenuNuevoRegistro();
				Bundle b=new Bundle();
				b.putString("TABLA", tabla);
				nuevo.setArguments(b);
				nuevo.show(getFragmentManager(), iuMenuNuevoRegistro.class.getName());
				nuevo.setOnCloseListener(new OnCloseListener() {
					
					@Override
					public void OnClose() {
						inicializar("");
						
					}
				});
			}
		}
	};
	/**
	 * Last statement that ran successfully, as typed and trimmed; empty means the grid shows a
	 * table through inicializar.
	 */
	private String GlobalSQL="";
	/**
	 * Zero-based page index; the LIMIT offset is paginaActual * limitePorPagina.
	 */
	private Integer paginaActual=0;
	public String tabla = "";

	/**
	 * For each column, first the longest text in characters, then, after the width pass, a width
	 * in pixels.
	 */
	private Integer [] maxLengthColumns=null;
 
	/**
	 * Spinner labels "0", "1", and so on, one per page.
	 */
	private String [] paginas;
	/**
	 * Grid contents: row 0 holds the column names and each later row holds one record, with its
	 * row number in column 0.
	 */
	private ArrayList<String[]> datos;
	private EditText txtEdit;
	/** Columna auxiliar que se agrega al select para numerar las filas */
	private static final String COLUMNA = "1 dasdTRSADAasr, ";
	/**
	 * Estilo para la column
	 */
	private static final int sizeFirstColumn = 40;
	
	int maxRecorrido = 0;
	 
	int x = 0;
	int y = 0;

	/**
	 * Column last sorted ascending, or -1. Tapping the same header again sorts descending and
	 * resets this to -1, so a third tap sorts ascending again.
	 */
	private int lastColumnOrder=-1;
	
	private String SQL="";
	
	/**
	 * Ejecuta un Select sql, crea una paginacion dependiendo de la cantidad de registros
	 * que tenga ese sql. No lo pagina realmente, sino que agrega un LIMIT inicio, fin
	 * @param sql
	 * @param orderby
	 */
	private void ejecutarSQL(String sql, String orderby)
	{
		// Rows per page is recomputed on each run, so a layout change since the last run is picked
		// up.
		if(this.btnPaginar.isChecked()){
			this.lyPaginacion.setVisibility(View.VISIBLE);
			this.limitePorPagina = (root.getMeasuredHeight() -  this.lyPaginacion.getMeasuredHeight()-this.lyOpcionesTabla.getMeasuredHeight()) /
							Math.round(TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, MatrixTableAdapter.HEIGHT_DIP, getResources().getDisplayMetrics()))-1;
		}
		else{
			
			this.lyPaginacion.setVisibility(View.GONE);
		}
		this.lbResultadoSQL.setText("");
		lbResultadoSQL.setTextColor(Color.BLACK);
		// Trimmed so that the prefix checks below see the first word even after leading spaces,
		// and so that the text compared with GlobalSQL matches.
		sql=sql.trim();
		// Only the prefix checks below look at a lower-cased copy; the statement runs as typed.
		String minusculas=sql.toLowerCase(Locale.getDefault());
		if(!sql.equals(""))
		{
			// Shows a database error in red, with COLUMNA stripped so the message reads like the
			// statement the user typed.
			OnErrorListener onError=new OnErrorListener() {

				@Override
				public boolean onError(final Exception e) {
					lbResultadoSQL.setTextColor(Color.RED);
					lbResultadoSQL.setText(e.getMessage().replace(COLUMNA, ""));
					return false;
				}
			};
			try {
			
			datos=new ArrayList<String[]>();
			
			// Paired with the removal in finally, which also runs on each early return below.
			c_ConexionesBD.getInstance().addOnErrorListener(onError);
			// Statements that change data or schema go through ExecuteNonQuery and return without
			// touching the grid. A result below zero shows nothing here, though onError may
			// already have shown the message.
			if(minusculas.startsWith("insert")){
				
				Long result = c_ConexionesBD.getInstance().ExecuteNonQuery(sql);
				if(result.longValue()>-1)
				    lbResultadoSQL.setText(result.toString()+" "+getString(R.string.afectados));
				return;
			}
			if(minusculas.startsWith("delete")){
				
				Long result = c_ConexionesBD.getInstance().ExecuteNonQuery(sql);
				if(result.longValue()>-1)
				    lbResultadoSQL.setText(result.toString()+" "+getString(R.string.afectados));
				return;
			}
			if(minusculas.startsWith("update")){
				Long result = c_ConexionesBD.getInstance().ExecuteNonQuery(sql);
				if(result.longValue()>-1)
				    lbResultadoSQL.setText(result.toString()+" "+getString(R.string.afectados));
				return;
			}
			if(minusculas.startsWith("create")){
				Long result = c_ConexionesBD.getInstance().ExecuteNonQuery(sql);
				if(result.longValue()>-1){
				    lbResultadoSQL.setText(getString(R.string.create_correct));
				}
				return;
			}
			if(minusculas.startsWith("alter")){
				Long result = c_ConexionesBD.getInstance().ExecuteNonQuery(sql);
				if(result.longValue()>-1){
				    lbResultadoSQL.setText(getString(R.string.alter_correct));
				}
				return;
			}
			// After a drop, the host activity's table list is rebuilt; if the host is not an
			// iuMenuTablas, the exception is swallowed.
			if(minusculas.startsWith("drop")){
				Long result = c_ConexionesBD.getInstance().ExecuteNonQuery(sql);
				if(result.longValue()>-1){
				    lbResultadoSQL.setText(getString(R.string.drop_correct));
				    try {
						((iuMenuTablas)getActivity()).inicializar();
						return;
					} catch (Exception e) {
					}
				}
				return;
			}
			// Kept from before the LIMIT and the helper column are added, so it can be stored in
			// GlobalSQL.
			final String sqlAux=sql;
			// Only select gets paging and the helper column. For "SELECT DISTINCT a FROM t" the
			// rewrite gives "select distinct ", then COLUMNA, then " a FROM t". For "SELECT a FROM
			// t" it gives "select ", then COLUMNA, then " a FROM t".
			if(minusculas.startsWith("select")){
				
				if(this.btnPaginar.isChecked())
				{
					
					if(sql.equals(this.GlobalSQL)==false)
					{
						// Rows are counted first, so a statement that fails leaves the listener
						// attached. The listener is detached while the adapter is replaced, so
						// that installing the new page list does not fire onSelection and run the
						// query again. A new statement starts on its first page.
						c_Cursor cuenta = c_ConexionesBD.getInstance().ExecuteCursor(sql);
						int registros = cuenta.getCount();
						cuenta.close();
						this.cbPaginas.setOnItemSelectedListener(null);
						this.paginaActual=0;
						// The page count is the row count divided by the page size, rounded up: 95
						// rows at 15 per page give 6.33, so 7 pages, and 0 rows give none.
						this.paginas=new String[(int)Math.ceil((float)registros/this.limitePorPagina)];
						for(Integer i = 0;i<this.paginas.length;i++)
							this.paginas[i]=i.toString();
						this.cbPaginas.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, this.paginas));
						this.cbPaginas.setOnItemSelectedListener(onSelection);
						// The selection callback that follows the new page list skips one run
						// instead of running the query twice.
						noRellamar=true;
					}
					// ORDER BY tiene que ir antes del LIMIT
					sql+=orderby+" LIMIT "+this.limitePorPagina*this.paginaActual+", "+this.limitePorPagina;
					orderby="";
				}
				// The helper column is prepended so that column 0 of every result is a
				// placeholder. The loop below overwrites it with a running row number, and the
				// error handler strips COLUMNA back out of database messages. After DISTINCT, so
				// that keyword still opens the column list.
				if(minusculas.substring("select".length()).trim().startsWith("distinct"))
					sql="select distinct "+COLUMNA+sql.substring("select".length()).trim().substring("distinct".length());
				else
					sql="select "+COLUMNA+sql.substring("select".length());
			}
				// Non-paged selects, and statements that match none of the prefixes above, get the
				// sort clause here; the latter have no helper column and no LIMIT.
				sql+=orderby;
				c_Cursor c = c_ConexionesBD.getInstance().ExecuteCursor(sql);
				try {
				
				if(c_Cursor.tryMoveToFirst(c))
					{
					 // The count is the number of rows returned for this page, not the total.
					 lbResultadoSQL.setText("Result : "+c.getCount());
					 lbResultadoSQL.setTextColor(Color.BLACK);
					 // The range label's upper end is the offset plus the page size, even when the
					 // page has fewer rows.
					 this.lblMostrando.setText("de "+this.paginaActual*this.limitePorPagina+" a "+(this.paginaActual*this.limitePorPagina+this.limitePorPagina));
					 String[] data = new String[c.getColumnCount()];
					 Integer[] auxLength=new Integer[data.length];
					 for (int i = 0; i < data.length; i++) {
						data[i] = c.getColumnName(i);
						// Each slot of auxLength starts null, so the comparison throws while
						// unboxing it and the catch seeds the slot with the header's length.
						try {
							if(data[i].length()>auxLength[i])
								 auxLength[i]=data[i].length();
							if(i==0)
								auxLength[i]=frgDatos.sizeFirstColumn;
						} catch (Exception e) {
							 auxLength[i]=data[i].length();
						}
					}
					 datos.add(data);
					 // Row numbers continue across pages: page 2 at 15 per page starts at 31.
					 Integer contador=this.limitePorPagina*this.paginaActual+1;
					 do{
					      data = new String[c.getColumnCount()];
					      // Starts at 1 because column 0 is the helper column, whose cell is
					      // replaced by the row number below.
					      for (int i = 1; i < data.length; i++) {
							data[i] = c.getString(i);
							try {
								
							
							if(data[i].length()>auxLength[i])
								 auxLength[i]=data[i].length();
							 } catch (Exception e) {
							 auxLength[i]=data[i].length();
						}
					      }
					      //Agrego manualmente
					      data[0]=contador.toString();
					      // Column 0's width follows the row number's length, so row 31 counts as
					      // two characters.
					      auxLength[0]=data[0].length();
					      contador++;
					      datos.add(data);
					  } while (c.moveToNext());
					 c.close();
					 maxLengthColumns=auxLength;
					}else{ //Significa que no hay datos, y le mando solo el encabezado
						if(c!=null){
							lbResultadoSQL.setText("Result : 0");
							lbResultadoSQL.setTextColor(Color.BLACK);
							String[] data = new String[c.getColumnCount()];
							if(data.length==0)
								return;
							Integer[] auxLength=new Integer[data.length];
							 for (int i = 0; i < data.length; i++) {
								data[i] = c.getColumnName(i);
								try {
									if(data[i].length()>auxLength[i])
										 auxLength[i]=data[i].length();
									if(i==0)
										auxLength[i]=frgDatos.sizeFirstColumn;
								} catch (Exception e) {
									 auxLength[i]=data[i].length();
								}
							}
							 datos.add(data);
							 maxLengthColumns=auxLength;
							 c.close();
						}
						else
							return;
					}
				// GlobalSQL keeps the statement as typed, from before the LIMIT and helper
				// column were added. Later page changes and re-sorts rebuild their query from this
				// text.
				GlobalSQL=sqlAux;
				} catch (Exception e) {
					// An error while reading the cursor closes it and shows the message in red;
					// the grid is left as it was.
					if(c!=null)
						c.close();
					lbResultadoSQL.setTextColor(Color.RED);
					lbResultadoSQL.setText(e.getMessage());
					return;
				}
			
			// A column's width in pixels is its character count times the width of "X" in the
			// grid's text style, plus 33 px: 10 characters at 9.5 px give 95 + 33 = 128.
			CustomTextView muestra=new CustomTextView(getActivity());
			muestra.setText("X");
			Paint mPaint  = new Paint(); 
	        mPaint.setAntiAlias(true); //use to reduce the jaggies of the text
	        mPaint.setTextSize(muestra.getTextSize());
	        mPaint.setTypeface(muestra.getTypeface());
	        float w=mPaint.measureText(muestra.getText() , 0, muestra.getText().length());
	        
			for (int i = 0; i < maxLengthColumns.length; i++) {
				
				maxLengthColumns[i]=(int)(maxLengthColumns[i]*w)+3+20+10;
			}

			// Each run builds a new adapter, so the sort mark kept in orderByColumnDrawable is put
			// back on it.
			final MatrixTableAdapter<String> matrixTableAdapter = new MatrixTableAdapter<String>(getActivity(), datos);
			matrixTableAdapter.setWidthColumns(maxLengthColumns);
		
			
			this.table.setAdapter(matrixTableAdapter);
			//Agrego el dibujo de orden por donde se esta ordenando
			
			if(orderByColumnDrawable!=null)
				matrixTableAdapter.specialColumnAtStart=orderByColumnDrawable;
			
			
			
			// In this grid, a tap on the row-number column does nothing, a tap on a header sorts
			// by that column, and a tap on a cell opens the editor over it.
			matrixTableAdapter.setOnItemClick(new OnItemClick() {
				
				
			

				@Override
				public void onClick( final int row,  final int column,  View v) {
					if(column==-1)
						return;
					if(row==-1)
						{
							if(column!=lastColumnOrder)
							{
								// The horizontal scroll is saved here and restored after the
								// reload, with the grid scrolled back to the top.
								int currentX=table.getActualScrollX();
								// The header's text is used as the column name in the clause.
								orderBy=" ORDER BY "+((TextView)v).getText().toString();
								
								if(GlobalSQL.equals("")){
									inicializar(orderBy);
									
									
								}
								else 
								{
									// The text is the same as GlobalSQL, so the page list and the
									// current page are kept and only the order changes.
									ejecutarSQL(GlobalSQL, orderBy);
								}
								
								// After the reload the grid holds a new adapter, which is why the
								// sort mark is set on getAdapter() and not on matrixTableAdapter.
								lastColumnOrder=column;
								@SuppressWarnings("unchecked")
								MatrixTableAdapter<String> a = (MatrixTableAdapter<String>)frgDatos.this.table.getAdapter();
								orderByColumnDrawable=new int[]{column,R.drawable.asc};
								a.specialColumnAtStart=orderByColumnDrawable;
								
								table.scrollTo(currentX, 0);
							}
							else
							{
								int currentX=table.getActualScrollX();
								orderBy=" ORDER BY "+((TextView)v).getText().toString()+" DESC";
								
								if(GlobalSQL.equals("")){
									inicializar(orderBy);
									
									
								}
								else 
								{
									ejecutarSQL(GlobalSQL, orderBy);
								}
								
								lastColumnOrder=-1;
								@SuppressWarnings("unchecked")
								MatrixTableAdapter<String> a = (MatrixTableAdapter<String>)frgDatos.this.table.getAdapter();
								orderByColumnDrawable=new int[]{column,R.drawable.desc};
								a.specialColumnAtStart=orderByColumnDrawable;
								
								table.scrollTo(currentX, 0);	
							}
						}
					else
						{
						
						
						if(txtEdit.getParent()!=null)
						{
							root.removeView(txtEdit);
						}
						// The editor is laid over the cell at the same size, one pixel narrower,
						// and placed at the cell's position in the window through margins in root.
						// The tag keeps [row, column] for the save handler.
						int[] posicion = new int[2];
						v.getLocationInWindow(posicion);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(v.getWidth()-1,v.getHeight());
						lp.setMargins(posicion[0], posicion[1], 0, 0);
						txtEdit.setText(((CustomTextView)v).getText());
						txtEdit.setTag(new int[]{row,column});
						root.addView(txtEdit);
						
						lyEdicion.setVisibility(View.VISIBLE);
						txtEdit.setLayoutParams(lp);
						}
				}
				
			});
			
	         // The scroll range is (row count - 1) times the height reported for row -1: 16 rows
	         // of 50 px give 750.
	         int max = (matrixTableAdapter.getRowCount() - 1) * matrixTableAdapter.getHeight(-1);
			
	        this.scrollbar.setMax(max);
			this.scrollbar.setProgress(0);
			
			this.scrollbar.setOnSeekBarChangeListener(this.onSeekBarChange);
			this.table.setOnScrollListener(this.onScroll);
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)scrollbar.getLayoutParams();
			// The bar starts below the header row.
			lp.setMargins(0,table.getAdapter().getHeight(-1), 0, 0);
			
			// The bar is hidden when every row fits in the grid's measured height.
			if((matrixTableAdapter.getRowCount()*matrixTableAdapter.getHeight(-1))<table.getMeasuredHeight())
					scrollbar.setVisibility(View.GONE);
			else
				scrollbar.setVisibility(View.VISIBLE);
			
	} catch (Exception e) {
	} finally{
	// Runs on every exit, the early returns included, so onError is detached before this call
	// ends.
	c_ConexionesBD.getInstance().removeOnErrorListener(onError);
	}
}
}
	/**
	 * Moving the bar scrolls the grid to that y, and to x = 0. onScroll is detached during the
	 * call so that the grid's callback does not set the bar back while it is being dragged.
	 */
	private OnSeekBarChangeListener onSeekBarChange=new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			table.setOnScrollListener(null);
			
			table.scrollTo(0, progress);
			
			table.setOnScrollListener(onScroll);
			
		}
	};
	private void inicializar(String orderby)
	{
		// Cleared first so that later page changes and sorts come back here and do not rerun a
		// statement.
		this.GlobalSQL="";
		try {
			datos=new ArrayList<String[]>();
			
			
			
			// The table query is the helper column followed by every column, then the sort clause
			// and, when paging is on, a LIMIT. For table t on page 1 at 15 per page with no sort,
			// the query ends in "* from t LIMIT 15, 15".
			String sql= "select "+COLUMNA+" "; 
			sql+= "* "+
				" from "+this.tabla;

			if(!orderby.equals(""))
				sql+=orderby;
			
			if(this.btnPaginar.isChecked())
				sql+=" LIMIT "+this.limitePorPagina*this.paginaActual+", "+this.limitePorPagina;

			c_Cursor c = c_ConexionesBD.getInstance().ExecuteCursor(sql);
			if(c_Cursor.moveToFirst(c))
			{
			  this.lblMostrando.setText(String.format(
						getString(R.string.mostrando_de), this.paginaActual*this.limitePorPagina, (this.paginaActual*this.limitePorPagina+this.limitePorPagina)));
			 String[] data = new String[c.getColumnCount()];
			 Integer[] auxLength=new Integer[data.length];
			 for (int i = 0; i < data.length; i++) {
				data[i] = c.getColumnName(i);
				try {
					if(data[i].length()>auxLength[i])
						 auxLength[i]=data[i].length();
				} catch (Exception e) {
					 auxLength[i]=data[i].length();
				}
			}
			 datos.add(data);
			 Integer contador=this.limitePorPagina*this.paginaActual+1;
			 do{
			      data = new String[c.getColumnCount()];
			      for (int i = 1; i < data.length; i++) {
					data[i] = c.getString(i);
					try {
					if(data[i].length()>auxLength[i])
						 auxLength[i]=data[i].length();
					} catch (Exception e) {
					 auxLength[i]=data[i].length();
				}
			      }
			      //Agrego manualmente
			      data[0]=contador.toString();
			      auxLength[0]=data[0].length();
			      contador++;
			      datos.add(data);
			  } while (c.moveToNext());
			 c.close();
			 maxLengthColumns=auxLength;
			}else{
				if(c!=null){
					String[] data = new String[c.getColumnCount()];
					Integer[] auxLength=new Integer[data.length];
					 for (int i = 0; i < data.length; i++) {
						data[i] = c.getColumnName(i);
						try {
							if(data[i].length()>auxLength[i])
								 auxLength[i]=data[i].length();
							if(i==0)
								auxLength[i]=frgDatos.sizeFirstColumn;
						} catch (Exception e) {
							 auxLength[i]=data[i].length();
						}
					}
					 datos.add(data);
					 maxLengthColumns=auxLength;
					 c.close();
				}
			}
			
			
			
			CustomTextView muestra=new CustomTextView(getActivity());
			muestra.setText("X");
			Paint mPaint  = new Paint(); 
	        mPaint.setAntiAlias(true); //use to reduce the jaggies of the text
	        mPaint.setTextSize(muestra.getTextSize());
	        mPaint.setTypeface(muestra.getTypeface());
	        float w=mPaint.measureText(muestra.getText() , 0, muestra.getText().length());
	        
			for (int i = 0; i < maxLengthColumns.length; i++) {
				
				// The same width rule as in ejecutarSQL, but with 23 px of padding: 10 characters
				// at 9.5 px give 95 + 23 = 118.
				maxLengthColumns[i]=(int)(maxLengthColumns[i]*w)+3+20;
			}

			final MatrixTableAdapter<String> matrixTableAdapter = new MatrixTableAdapter<String>(getActivity(), datos);
			matrixTableAdapter.setWidthColumns(maxLengthColumns);
		
			
			this.table.setAdapter(matrixTableAdapter);
			//Agrego el dibujo de orden por donde se esta ordenando
			
			if(orderByColumnDrawable!=null)
				matrixTableAdapter.specialColumnAtStart=orderByColumnDrawable;
			
			
			
			// Table mode adds a row menu on the number column and a search on long press, which
			// the statement grid lacks.
			matrixTableAdapter.setOnItemClick(new OnItemClick() {
				
				
			

				@Override
				public void onClick( final int row,  final int column,  View v) {
					// A tap on the row-number column closes any open edit and offers three
					// actions: delete the row, or show an INSERT or a DELETE statement built from
					// the row without running it.
					if(column==-1)
						{
						if(txtEdit.getParent()!=null)
							root.removeView(txtEdit);
						lyEdicion.setVisibility(View.GONE);
						CharSequence[] items = {getString(R.string.borrar),getString(R.string.sql_insert),getString(R.string.sql_delete)};
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						
						// The title names the row by the number in its column 0.
						builder.setTitle(getString(R.string.accion_sobre)+" "+getString(R.string.linea)+" "+datos.get(row+1)[0]);
						builder.setItems(items, new DialogInterface.OnClickListener() {

						    public void onClick(DialogInterface dialog, int item) {
						   
						    switch (item) {
							case 0:
								//ELIMINAR
								StringBuilder sb=new StringBuilder("delete from "+tabla+" where ");
								// The row is matched on every column that is not {null}, with
								// values quoted, quotes doubled and terms joined by " and ", and
								// the last " and " is cut off. A row with x = O'Neil and y =
								// {null} gives: delete from t where x='O''Neil'.
								String[] columns = datos.get(row+1);
								//Campos
								String []campos=datos.get(0);
								for (int i = 1; i < columns.length; i++) {
									if(columns[i].equals("{null}")==false){
										sb.append(campos[i]);
										sb.append("=");
										sb.append("'");
										sb.append(columns[i].replace("'", "''"));
										sb.append("'");
										sb.append(" and ");
									}
								}
								String sql=sb.toString();
								sql=sql.substring(0,sb.length()-" and ".length());
								
									Long r = c_ConexionesBD.getInstance().ExecuteNonQuery(sql);
									// With paging on, the current page is reloaded by calling
									// onSelection directly, as if the spinner had picked it; with
									// paging off, the row is only removed from the grid.
									if(r>0)
									{
										if(frgDatos.this.btnPaginar.isChecked())
											frgDatos.this.onSelection.onItemSelected(null,null, frgDatos.this.cbPaginas.getSelectedItemPosition(), -1);
										else
										{
											datos.remove(row+1);
											matrixTableAdapter.notifyDataSetChanged();
										}
									}
									else
										Sistema.showMessage("Error", getString(R.string.error_borrando_fila));
	 
								break;

							case 1:
								//INSERTAR
								columns = datos.get(row+1);
								//Campos
								campos=datos.get(0);
								// Builds the column list and the value list from the non-null
								// cells, then trims the trailing comma from each. For x = 1 and y
								// = 2 this shows: insert into t (x,y) VALUES ('1' ,'2' );
								StringBuilder campo_nombres=new StringBuilder();
								StringBuilder campo_valores=new StringBuilder();
								for (int i = 1; i < columns.length ; i++) {
									if(columns[i].equals("{null}")==false){
										campo_nombres.append(campos[i]);
										campo_nombres.append(",");
										campo_valores.append("'");
										campo_valores.append(columns[i].replace("'", "''"));
										campo_valores.append("' ,");
									}
									
								}
								sql="insert into "+tabla+" ("+campo_nombres.toString().substring(0,campo_nombres.length()-",".length())+") VALUES ("+campo_valores.toString().substring(0,campo_valores.length()-",".length())+");";
								Sistema.showMessage(getString(R.string.sql_insert), sql);
								
								break;
								
							case 2:
								//DELETE
								sb=new StringBuilder("delete from "+tabla+" where ");
								// Builds the same WHERE as case 0, but the statement is only
								// shown, not run.
								columns = datos.get(row+1);
								//Campos
								campos=datos.get(0);
								for (int i = 1; i < columns.length; i++) {
									if(columns[i].equals("{null}")==false){
										sb.append(campos[i]);
										sb.append("=");
										sb.append("'");
										sb.append(columns[i].replace("'", "''"));
										sb.append("'");
										sb.append(" and ");
									}
								}
								sql=sb.toString();
								sql=sql.substring(0,sb.length()-" and ".length());
								Sistema.showMessage(getString(R.string.sql_delete), sql);
	 
								break;
								
							}
						   
						    }
						});
						AlertDialog alert = builder.create();
						alert.show();
						
						
						}
					else if(row==-1)
					{
						// Sorting here always reloads through inicializar, because this grid shows
						// a table.
						if(column!=lastColumnOrder)
						{
							int currentX=table.getActualScrollX();
							orderBy=" ORDER BY "+((TextView)v).getText().toString();
							
							inicializar(orderBy);
							
							lastColumnOrder=column;
							@SuppressWarnings("unchecked")
							MatrixTableAdapter<String> a = (MatrixTableAdapter<String>)frgDatos.this.table.getAdapter();
							orderByColumnDrawable=new int[]{column,R.drawable.asc};
							a.specialColumnAtStart=orderByColumnDrawable;
							
							table.scrollTo(currentX, 0);
						}
						else
						{
							int currentX=table.getActualScrollX();
							orderBy=" ORDER BY "+((TextView)v).getText().toString()+" DESC";
							
							inicializar(orderBy);
							
							lastColumnOrder=-1;
							@SuppressWarnings("unchecked")
							MatrixTableAdapter<String> a = (MatrixTableAdapter<String>)frgDatos.this.table.getAdapter();
							orderByColumnDrawable=new int[]{column,R.drawable.desc};
							a.specialColumnAtStart=orderByColumnDrawable;
							
							table.scrollTo(currentX, 0);	
						}
					}
					else
						{
						
						
						if(txtEdit.getParent()!=null)
						{
							root.removeView(txtEdit);
						}
						int[] posicion = new int[2];
						v.getLocationInWindow(posicion);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(v.getWidth()-1,v.getHeight());
						lp.setMargins(posicion[0], posicion[1], 0, 0);
						txtEdit.setText(((CustomTextView)v).getText());
						txtEdit.setTag(new int[]{row,column});
						root.addView(txtEdit);
						
						lyEdicion.setVisibility(View.VISIBLE);
						txtEdit.setLayoutParams(lp);
						}
				}
				
			});
			// A long press on a cell opens a search for that column. column + 1 skips the number
			// column in datos, so adapter column 0 names the first table column.
			matrixTableAdapter.setOnItemLongClick(new OnItemLongClick() {
				
				@Override
				public void onLongClick(int row, final int column, View v) {
					frgBuscarCampo buscar=new frgBuscarCampo();
					buscar.setCampo(matrixTableAdapter.getData().get(0)[column+1]);
					buscar.setCancelable(false);
					buscar.show(getChildFragmentManager(), null);
					buscar.setOnCloseListener(new frgBuscarCampo.OnCloseListener() {
						
						@Override
						public void onClose(String busqueda) {
							// A non-empty search runs a LIKE select through ejecutarSQL, which
							// switches the grid to statement mode, with quotes in the text
							// doubled. Searching for ab in column x of table t runs: select * from
							// t where x like '%ab%', sorted by x.
							if(busqueda.equals("")==false)
								ejecutarSQL("select * from "+tabla+" where "+matrixTableAdapter.getData().get(0)[column+1]+" like '%"+busqueda.replace("'", "''")+"%'", " order by "+matrixTableAdapter.getData().get(0)[column+1]);
							
						}
					});
						
					
				}
			});
	         // Same scroll-bar setup as in ejecutarSQL, applied to the table grid.
	         int max = (matrixTableAdapter.getRowCount() - 1) * matrixTableAdapter.getHeight(-1);
			
	        this.scrollbar.setMax(max);
			this.scrollbar.setProgress(0);
			
			this.scrollbar.setOnSeekBarChangeListener(this.onSeekBarChange);
			this.table.setOnScrollListener(this.onScroll);
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)scrollbar.getLayoutParams();
			lp.setMargins(0,table.getAdapter().getHeight(-1), 0, 0);
			
			if((matrixTableAdapter.getRowCount()*matrixTableAdapter.getHeight(-1))<table.getMeasuredHeight())
					scrollbar.setVisibility(View.GONE);
			else
				scrollbar.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
		}
		
	
	}
	
	
	/**Animacion por default para las transiciones */
	private Animation inFromLeftAnimation() {
		// Slides a view in from one parent width to the left until it reaches its place, over 500
		// ms, speeding up as it goes.
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,    
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f    
		);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**Animacion por default para las transiciones */
	private Animation outToLeftAnimation() {
		// The reverse of inFromLeftAnimation: slides a view from its place to one parent width to
		// the left.
		Animation outtoLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,  
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f   
		);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	/**
	 * Built once, when the fragment object is constructed.
	 */
	Animation inAnimation=inFromLeftAnimation();
	
	TableFixHeaders.OnScrollListener onScroll= new TableFixHeaders.OnScrollListener() {

		@Override
		public void onScroll(TableFixHeaders view, int x, int y) {
			
			// The bar's listener is detached while its progress is set, so onSeekBarChange does
			// not scroll the grid again in response.
			scrollbar.setOnSeekBarChangeListener(null);
			scrollbar.setProgress(y);
			scrollbar.setOnSeekBarChangeListener(onSeekBarChange);
			
			// Any scroll closes an open edit, because the editor is placed by fixed margins and
			// would no longer sit over its cell.
			if(lyEdicion.getParent()!=null)
			{
				lyEdicion.setVisibility(View.INVISIBLE);
				root.removeView(txtEdit);
			}
			
		}
	};
	
	/** Reemplaza la vista presionada por un EditText con su texto */
	View.OnLongClickListener onLongClickEditar = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Swaps the long-pressed view for an EditText with the same text, width and left
			// margin in the same RelativeLayout, and hides the view. v's layout params and parent
			// must be RelativeLayout types or the casts throw. Returning false leaves the long
			// press unconsumed.
			EditText txt = new EditText(getActivity());
			int left = ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(left, 0, 0, 0);
			txt.setLayoutParams(lp);
			txt.setWidth(v.getWidth());
			txt.setText(((TextView) v).getText().toString());
			txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			RelativeLayout parent = (RelativeLayout) v.getParent();
			parent.addView(txt);
			v.setVisibility(View.GONE);
			return false;
		}
	};
	
	/**
	 * @param tabla the tabla to set
	 */
	public void setTabla(String tabla) {
		// Starts table mode for tabla: the sort, its mark and any statement are cleared, and page
		// 0 is selected.
		this.orderBy="";
		this.GlobalSQL="";
		orderByColumnDrawable=null;
		
		this.tabla = tabla;
		if(this.btnPaginar.isChecked()){
			this.lyPaginacion.setVisibility(View.VISIBLE);
			this.limitePorPagina = (root.getMeasuredHeight()- this.lyPaginacion.getMeasuredHeight()-this.lyOpcionesTabla.getMeasuredHeight()) /
					Math.round(TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, MatrixTableAdapter.HEIGHT_DIP, getResources().getDisplayMetrics()))-1;
		}
		else{
			this.lyPaginacion.setVisibility(View.GONE);
		}
		this.btnNuevoRegistro.setVisibility(View.VISIBLE);
		paginaActual=0;
		// The total row count drives both the page list and the title.
		int registros = Sistema.parseInt(c_ConexionesBD.getInstance().ExecuteEscalar("select count (*) from " + this.tabla));
		// Rounds up as ejecutarSQL does: 95 rows at 15 per page give 7 pages.
		this.paginas=new String[(int)Math.ceil((float)registros/this.limitePorPagina)];
		for(Integer i = 0;i<this.paginas.length;i++)
			this.paginas[i]=i.toString();
		this.cbPaginas.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, this.paginas));
		this.cbPaginas.setOnItemSelectedListener(onSelection);
		
		// With no pages, or with paging off, the table is loaded here; otherwise loading is left
		// to onSelection, which the spinner calls for its selected page.
		if(this.paginas.length==0 || this.btnPaginar.isChecked()==false)
		inicializar("");
		
		// The title shows the table name in upper case and its total row count.
		this.txtTitulo.setText(String.format(
				getString(R.string.dato_simlpe_tabla), tabla.toUpperCase(Locale.getDefault()), registros));
	}

	public void onPostResume() {
	}

	/**
	 * Shrinks v from its measured height over ANIMATION_DURATION2, which is 10 s: a 400 px view at
	 * 0.25 is 400 - 100 = 300 px. When al is given, it is attached to the animation.
	 */
	private void collapse(final View v, AnimationListener al)
	  {
	   final int initialHeight = v.getMeasuredHeight();
	  
	   Animation anim=new Animation() {
	                
	                  @Override
	                  protected void applyTransformation(float interpolatedTime, Transformation t) {
	         
	                   if(interpolatedTime == 1)
	                   {
	                         v.getLayoutParams().height = initialHeight;
	                   }
	                   else
	                   {
	                         v.getLayoutParams().height = initialHeight
	                                       - (int)(initialHeight * interpolatedTime);
	                         v.requestLayout();
	                   }
	                  }
	         
	                  @Override
	                  public boolean willChangeBounds() {
	                         return true;
	                  }
	         
		   };
		   if(al!=null)
		   anim.setAnimationListener(al);
		   anim.setDuration(ANIMATION_DURATION2);
		   v.startAnimation(anim);
		}
	public boolean callOnBackButton()
	{
		// When the SQL panel is open, it is closed and true tells the caller the back press was
		// handled; otherwise the method returns false.
		if(lySQL.getHeight()>0){
			ExpandSQL(lySQL, null);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Splits the SQL box into words at spaces for completion.
	 */
	public class SpaceTokenizer implements
			MultiAutoCompleteTextView.Tokenizer {
		/**
		 * Walks back from the cursor to just after the previous space, then forward past any
		 * spaces. In "SELECT FR" with the cursor at the end, the word starts at "FR".
		 */
		public int findTokenStart(CharSequence text, int cursor) {
			int i = cursor;

			while (i > 0 && text.charAt(i - 1) != ' ') {
				i--;
			}
			while (i < cursor && text.charAt(i) == ' ') {
				i++;
			}

			return i;
		}

		/**
		 * Returns the index of the first space at or after the cursor, or the text length when
		 * there is none.
		 */
		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			int len = text.length();

			while (i < len) {
				if (text.charAt(i) == ' ') {
					return i;
				} else {
					i++;
				}
			}

			return len;
		}

		/**
		 * Returns the chosen suggestion followed by one space, with any spans copied, so typing
		 * goes on with a new word.
		 */
		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();

			while (i > 0 && text.charAt(i - 1) == ' ') {
				i--;
			}

			if (i > 0 && text.charAt(i - 1) == ' ') {
				return text;
			} else {
				if (text instanceof Spanned) {
					SpannableString sp = new SpannableString(text + " ");
					TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
							Object.class, sp, 0);
					return sp;
				} else {
					return text + " ";
				}
			}
		}
	}
	
}
