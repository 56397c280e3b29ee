/*
 * Adapts a list of DataRows to views built from a row layout. Columns map field names, or names
 * prefixed with "bind_" that read the bound object by reflection, to view ids; getView caches the
 * found views in a ViewHolder in the map's iteration order, then fills each one by its exact
 * class. Rows are added and cleared on the main thread, posted through CContext.mHandler from
 * other threads. After dispose or finalization the columns, rows and view tags are released,
 * newRow returns null and getView returns null.
 */
package com.core.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.sqliteqa.CContext;
import com.example.sqliteqa.Sistema;
import com.henry.sqliteqa_litte.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataTable extends BaseAdapter implements Serializable {
	private static final long serialVersionUID = 425473329328809077L;
	/**
	 * Incremented before assignment, so the first table gets id 1.
	 */
	private static int AutoID = 0;
	private int id = -1;
	public int rowLayout = 0;
	/**
	 * Keys are column names or "bind_" plus a name; values are view ids. Its iteration order fixes
	 * each column's slot in ViewHolder.
	 */
	private Map<String, Object> mapa = new HashMap<String, Object>();
	private RowArray rows = new RowArray();
	private boolean disposed = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int idEfectoPostImagen = R.anim.fade_in;
	/**
	 * Highest position rendered since the last clear.
	 */
	private int lastVisible = 0;
	private ViewHolder holder = null;
	private ArrayList<View> views = new ArrayList<View>();
	private int i = 0;
	public boolean reuse = true;
	/**
	 * Opaque ARGB colours: A for even positions, B for odd, when intercalarColor is set.
	 */
	private int colorA = 0xFF333333, colorB = 0xFF888888;
	public boolean intercalarColor = false;
	private int Visibilidad;
	private OnTextChangedListener _OnTextChangedListener;
	private ArrayList<Object> rowDataAux;
	private DisplayImageOptions options;
	private OnRowChange _OnRowChangeAux;

	protected DataTable(int idLayout, ImageScaleType type) {
		rowLayout = idLayout;
		// Images are cached in memory and on disk, and the target view is reset before each load.
		options =new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheInMemory().cacheOnDisc().imageScaleType(type).build();
		AutoID++;
		id = AutoID;
		
	}
	public RowArray getRows(){
		return rows;
	}

	public static DataTable createDataTable(int idLayout) {
		return new DataTable(idLayout, ImageScaleType.EXACTLY_STRETCHED);
	}

	public static DataTable createDataTable(int idLayout,
			ImageScaleType type) {
		return new DataTable(idLayout, type);
	}

	public void addColumn(String nombre, Integer id) {
		mapa.put(nombre, id);
	}

	public void bind(String nombre, Integer id) {
		// getView strips the prefix and resolves the rest as a field path on the row's bound
		// object; such columns always show as visible.
		mapa.put("bind_"+nombre, id);
	}

	/**
	 * Does not call notifyDataSetChanged; after dispose the row is silently dropped.
	 */
	public void add(final DataRow row) {
		if (rows == null) {
		} else if (Looper.getMainLooper().getThread() == Thread
				.currentThread()) {
			rows.add(row);
		} else {
			CContext.mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because dispose may run before the posted task does.
					if (rows != null) {
						rows.add(row);
					}
				}
			});
		}
	}

	public class RowArray extends ArrayList<DataRow> {
		private static final long serialVersionUID = 1126506887856051039L;

		public DataRow remove(int index) {
			return get(index).Dispose() ? super.remove(index) : null;
		}

		public boolean remove(Object object) {
			boolean result = false;
			try {
				DataRow aux = (DataRow) object;
				// A row not yet disposed is disposed first; Dispose calls back into this method
				// with the flag set, and that inner call does the removal.
				if (aux.isDisposed || aux.Dispose())
					result = super.remove(indexOf(object)) != null;
			} catch (Exception e) {
			}
			return result;
		}

		public void clear() {
			// Each Dispose takes the row out of this list through remove(Object), so the size
			// shrinks until the loop ends; every row also notifies the table.
			while (size() > 0)
				get(0).Dispose();
			super.clear();
		}
	}

	public DataRow newRow() {
		return disposed ? null : new DataRow(this);
	}

	public DataRow newRow(iBindable bind) {
		DataRow result;
		if (disposed)
			result = null;
		else {
			result = new DataRow(this);
			result.bind(bind);
		}
		return result;
	}
	
	public ArrayList<Object> getArrayBindable(){
		ArrayList<Object> result = new ArrayList<Object>();
		try {
			for (DataRow row : rows) {
				// Unbound rows contribute null entries.
				result.add(row.getBind());
			}
			return result;
		} catch (Exception e) {
			return result;
		}
	}
	

	/**
	 * Resolves a public field path on an object. For "cliente.nombre" it reads field cliente, then
	 * recurses with "nombre" on its value; a double or int field is returned at once, ignoring the
	 * rest of the path.
	 */
	public static Object getValueOf(Object objeto, String lookingForValue) throws Exception {
		try {
			String[] campos = lookingForValue.split("\\.");
			if (campos.length > 1)
				try {
					try {
						Field campo = objeto.getClass().getField(campos[0]);
						Class<?> clazzType = campo.getType();
						if (clazzType.toString().equals("double"))
							return campo.getDouble(objeto);
						else if (clazzType.toString().equals("int"))
							return campo.getInt(objeto);
						else {
							Object obj = campo.get(objeto);
							String replace = lookingForValue.replace(campos[0]
									+ ".", "");
							return getValueOf(obj, replace);
						}
					} catch (NoSuchFieldException e) {
						// Path of the form "package.Class.method(field)": call a static method with the field's value
						String clase = "";
						// For "pkg.Util.format(precio)", campos is ["pkg", "Util",
						// "format(precio)"]; the loop runs once giving "pkg.", then "pkg.Util" is
						// appended, the method is format and the argument field is precio.
						int i;
						for (i = 0; i < campos.length - 2; i++)
							clase = clase + campos[i] + ".";
						clase = clase + campos[i];
						String funcion = campos[campos.length - 1];
						String parametro = funcion
								.substring(funcion.indexOf("(") + 1);
						parametro = parametro.substring(0,
								parametro.indexOf(")"));
						funcion = funcion.substring(0, funcion.indexOf("("));

						Field campo = objeto.getClass().getField(parametro);
						Class<?> clazzType = campo.getType();
						Object arg;
						if (clazzType.toString().equals("double"))
							arg = campo.getDouble(objeto);
						else if (clazzType.toString().equals("int"))
							arg = campo.getInt(objeto);
						else
							arg = campo.get(objeto);

						Method m = Class.forName(clase)
								.getMethod(funcion, clazzType);
						// For a static method, Method.invoke ignores the receiver argument.
						return m.invoke(clazzType, arg);
					}
				} catch (Exception e) {
				}
		} catch (Exception e) {
			// Reached when the path itself is null.
			return "";
		}
		try {
			// getField sees only public fields, including inherited ones; a missing field or null
			// object gives "".
			Field campo = objeto.getClass().getField(lookingForValue);
			Class<?> clazzType = campo.getType();
			if (clazzType.toString().equals("double"))
				return campo.getDouble(objeto);
			else if (clazzType.toString().equals("int"))
				return campo.getInt(objeto);
			return campo.get(objeto);
		} catch (Exception ex) {
			return "";
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// A disposed table or a missing parent yields no view.
		if (disposed)
			v = null;
		else if (parent == null)
			v = null;
		else {
			v = convertView;
			try {
				// The holder is rebuilt when reuse is off, the view has none or it was inflated
				// from another row layout, so a view is never bound with stale ids.
				int layout = rows.get(position).Resource > 0 ? rows.get(position).Resource : rowLayout;
				holder = null;
				if (reuse && v != null)
					holder = (ViewHolder) v.getTag();
				if (holder != null && holder.layout != layout)
					holder = null;
				if (holder == null) {
					LayoutInflater vi = (LayoutInflater) parent.getContext()
							.getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);

					// Inflated with no root, so the layout's own root view is returned.
					v = vi.inflate(layout, null);
					i = 0;
					// One slot per column: slot i belongs to the i-th map entry, and a column
					// whose id is null, or whose view is absent from the layout, keeps a null
					// slot.
					holder = new ViewHolder(mapa.size());
					holder.layout = layout;
					Map.Entry<String, Object> e;
					Iterator<Map.Entry<String, Object>> it = mapa.entrySet()
							.iterator();
					while (it.hasNext()) {
						e = it.next();
						if (e.getValue() != null)
							holder.views[i] = v.findViewById((Integer) e
									.getValue());
						i++;
					}
					// Without reuse no tag is set, so a recycled view never supplies a holder.
					if (reuse)
						v.setTag(holder);
				}
				// The second pass walks the same unchanged map, so i matches the slots filled
				// above.
				i=0;
				for(Map.Entry<String, Object> e : mapa.entrySet()) { 
					Visibilidad = View.VISIBLE;
					String key = e.getKey();
					Object result;
					if(key.startsWith("bind_"))
						result = getValueOf(rows.get(position).getBind(), key.replace("bind_", ""));
					else{
						rowDataAux = rows.get(position).getValue(key);
						result = rowDataAux.get(DataRow.VALOR);
						// Visibility is stored boxed and read back through its string form.
						Visibilidad = Integer.parseInt(rowDataAux.get(
								DataRow.VISIBILIDAD).toString());
					}
					// i must still advance so later columns stay aligned with their slots.
					if (holder.views[i]==null) {
						i++;
						continue;
					} else if (holder.views[i].getClass() == TextView.class) {
						if (result != null)
							((TextView) holder.views[i]).setText(String.valueOf(result));
						holder.views[i].setVisibility(Visibilidad);
						ArrayList<Object> datosAdicionales = rows.get(position).getValue(key);
						String comparador = (String) datosAdicionales.get(DataRow.COMPARADOR);
						// String.equals means only a String value can match: a comparison value of
						// "0" hides the listed views for the value "0" but not for the Integer 0.
						if(comparador != null && comparador.equals(result)){
							for(int view : (int[])datosAdicionales.get(DataRow.OCULTADOS)){
								v.findViewById(view).setVisibility(View.GONE);
							}
						}
						// Positions 0, 2, 4 get colorA; 1, 3, 5 get colorB.
						if (intercalarColor)
							if (position % 2 == 0)
								((TextView) holder.views[i])
										.setTextColor(colorA);
							else
								((TextView) holder.views[i])
										.setTextColor(colorB);
					} else if (holder.views[i].getClass() == EditText.class) {
						final EditText txt = (EditText) holder.views[i];
						// Removed before setText so filling the view with this row's value does
						// not fire the previous row's watcher.
						txt.removeTextChangedListener(holder.watchers[i]);
						if (result != null)
							txt.setText(String.valueOf(result));
						txt.setVisibility(Visibilidad);
						ArrayList<Object> datosAdicionales = rows.get(position).getValue(key);
						String comparador = (String) datosAdicionales.get(DataRow.COMPARADOR);
						if(comparador != null && comparador.equals(result)){
							for(int view : (int[])datosAdicionales.get(DataRow.OCULTADOS)){
								v.findViewById(view).setVisibility(View.GONE);
							}
						}
						// The watcher of the row this view showed before is replaced, so an edit
						// reaches the callback once, with this row's position.
						txt.addTextChangedListener(holder.watchers[i] = new TextWatcher() {
							public void onTextChanged(CharSequence arg0,
									int arg1, int arg2, int arg3) {
								if (_OnTextChangedListener != null)
									_OnTextChangedListener.OnTextChanged(txt,
											position);
							}

							public void beforeTextChanged(CharSequence arg0,
									int arg1, int arg2, int arg3) {
							}

							public void afterTextChanged(Editable arg0) {
							}
						});
					} else if (holder.views[i].getClass() == ImageView.class) {
						holder.views[i].setVisibility(Visibilidad);
						String imagen = String.valueOf(result);
						// A numeric string is used as a drawable resource id; anything else goes
						// to ImageLoader as an image URI.
						if (Sistema.isNumeric(imagen))
							((ImageView) holder.views[i]).setImageResource(Sistema.parseInt(imagen));
						else {
							final ImageView img = (ImageView) holder.views[i];
							imageLoader.displayImage(imagen,img,options,new ImageLoadingListener() {
								ProgressBar pb;
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									if (pb != null)
										pb.setVisibility(View.VISIBLE);
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									if (pb != null)
										pb.setVisibility(View.GONE);
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									try {
										if (pb != null)
											pb.setVisibility(View.GONE);
										// The fade plays only after a successful load; errors here
										// are ignored.
										Animation anim = AnimationUtils.loadAnimation(parent.getContext(), idEfectoPostImagen);
										img.setAnimation(anim);
										anim.start();
									} catch (Exception e) {
									}
								}
								@Override
								public void onLoadingCancelled(String imageUri,View view) {
									if (pb != null)
										pb.setVisibility(View.GONE);
								}
							});
						}
					} else if (holder.views[i].getClass() == Button.class) {
						try {
							holder.views[i].setVisibility(Visibilidad);
							// The button's tag is the row view, so a handler can reach the row's
							// other views through getTag.
							holder.views[i].setTag(v);
							// The value must be an OnButtonClickListener; any other type throws,
							// is ignored, and leaves the old listener in place.
							final OnButtonClickListener onButtonClickListener = (OnButtonClickListener) result;
							((Button) holder.views[i])
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											try {
												if (onButtonClickListener != null)
													onButtonClickListener
															.onclick(view,
																	position);
											} catch (Exception e) {
											}
										}
									});
							// A row with no listener hides its button.
							if (onButtonClickListener == null)
								holder.views[i].setVisibility(View.GONE);
						} catch (Exception ex) {
						}
					} else if (holder.views[i].getClass() == CheckBox.class) {
						holder.views[i].setVisibility(Visibilidad);
						final CheckBox chk = (CheckBox) holder.views[i];
						// Detached before setChecked so a recycled checkbox does not report the
						// previous row's change; a null value throws and ends binding for this
						// row.
						chk.setOnCheckedChangeListener(null);
						chk.setChecked(Boolean.valueOf(result.toString()));
						chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							// The row is captured now; toggling writes the boolean into that row's
							// value slot, then calls its extra-object slot as an
							// OnCheckBoxStatusListener.
							private DataRow row = rows.get(position);
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								row.setValor(key, isChecked);
								Object evento = row.getValue(key).get(DataRow.OBJETO);
								if (evento!=null)
									((OnCheckBoxStatusListener) evento).onStatusChanged(buttonView,position);
							}
						});
					} else if (holder.views[i].getClass() == ProgressBar.class) {
						// The value is an OnProgress callback given the row view and position.
						if (result!=null)
							((OnProgress) result).OnProgressInit(v,position);
					}else if (holder.views[i].getClass() == WebView.class) {
						WebView web = (WebView) holder.views[i];
						web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						// The previous page is cleared before the row's URL loads.
						web.loadUrl(null);
						web.clearView();						
						web.loadUrl(String.valueOf(result));
					} else if (holder.views[i].getClass() == VideoView.class) {
						VideoView video = (VideoView) holder.views[i];
						video.setVideoPath(String.valueOf(result));
					}
					i++;
				}
			} catch (Exception e) {
			}
			// Views are tracked so that dispose can clear their tags; only reused views carry one.
			if (reuse && views.indexOf(v) < 0)
				views.add(v);
			if (position > lastVisible)
				lastVisible = position;
			// Raised for every rendered row, even when binding stopped partway through.
			raiseOnRowChangeEvent(position, v);
		}
		return v;
	}

	public interface OnProgress {
		void OnProgressInit(View convertView, int position);
	}

	public interface OnTextChangedListener {
		public void OnTextChanged(EditText editText, int position);
	}

	public interface OnButtonClickListener {
		public void onclick(View view, int position);
	}

	public interface OnCheckBoxStatusListener {
		public void onStatusChanged(CompoundButton buttonView, int position);
	}

	public interface OnRowChange {
		public void onChange(int position, View v);
	}

	public void setOnTextChangedListener(OnTextChangedListener eventListener) {
		_OnTextChangedListener = eventListener;
	}

	class ViewHolder {
		View[] views;
		TextWatcher[] watchers;
		/**
		 * Layout id the views were found in, checked against the row's layout before reuse.
		 */
		int layout;

		public ViewHolder(int size) {
			views = new View[size];
			watchers = new TextWatcher[size];
		}
	}

	public void dispose() {
		if (!disposed) {
			disposed = true;
			mapa.clear();
			mapa = null;
			// Clearing disposes each row, and each one notifies the table before rows becomes
			// null; getCount then reports 0.
			rows.clear();
			rows = null;
			for (int i = 0; i < views.size(); i++)
				views.get(i).setTag(null);
			views.clear();
			views = null;
			holder = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// A table already disposed has nothing left to release.
		if (disposed) {
			super.finalize();
			return;
		}
		disposed = true;
		mapa.clear();
		mapa = null;
		rows.clear();
		rows = null;
		for (int i = 0; i < views.size(); i++)
			views.get(i).setTag(null);
		views.clear();
		views = null;
		holder = null;
		super.finalize();
	}

	public int getCount() {
		return rows==null ? 0 : rows.size();
	}

	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are removed.
		return position;
	}

	/**
	 * Off the main thread the clear is posted; like add, the posted task does nothing once the
	 * table is disposed.
	 */
	public void clear() {
		if (rows == null) {
		} else if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			rows.clear();
			// Reset so lastVisible tracks only rows rendered after the clear.
			lastVisible = 0;
			notifyDataSetChanged();
		} else {
			CContext.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (rows == null)
						return;
					rows.clear();
					lastVisible = 0;
					notifyDataSetChanged();
				}
			});
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	public DataRow getItem(int position) {
		// Must not be called after dispose, when rows is null.
		return rows.get(position);
	}

	public void setOnChange(OnRowChange event) {
		_OnRowChangeAux = event;
	}

	private void raiseOnRowChangeEvent(int position, View v) {
		if (_OnRowChangeAux != null)
			_OnRowChangeAux.onChange(position, v);
	}

}
