/*
 * Stand-in written for this project (stubs/): the TableFixHeaders library is not served by any
 * reachable registry. A grid with a fixed header row and header column, built from the members
 * that frgDatos uses; it makes every cell at layout time and recycles none.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ViewGroup {

	public interface OnScrollListener {
		void onScroll(TableFixHeaders view, int x, int y);
	}

	private BaseTableAdapter adapter;
	private OnScrollListener onScrollListener;
	private int scrollX, scrollY;
	private boolean rehacerCeldas = true;
	private float ultimoX, ultimoY;
	private boolean arrastrando;
	private final int touchSlop;
	/** Row and column of each child, in child order. */
	private final ArrayList<int[]> posiciones = new ArrayList<int[]>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rehacerCeldas = true;
			requestLayout();
		}
	};

	public TableFixHeaders(Context context) {
		this(context, null);
	}

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaseTableAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseTableAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		scrollX = 0;
		scrollY = 0;
		rehacerCeldas = true;
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	public int getActualScrollX() {
		return scrollX;
	}

	/** Where each body column (or row) starts, after the header column (or row); the last is the end. */
	private int[] inicios(boolean anchos, int cantidad) {
		int[] r = new int[cantidad + 1];
		r[0] = anchos ? adapter.getWidth(-1) : adapter.getHeight(-1);
		for (int i = 0; i < cantidad; i++)
			r[i + 1] = r[i] + (anchos ? adapter.getWidth(i) : adapter.getHeight(i));
		return r;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (adapter == null)
			return;
		int maxX = inicios(true, adapter.getColumnCount())[adapter.getColumnCount()] - getWidth();
		int maxY = inicios(false, adapter.getRowCount())[adapter.getRowCount()] - getHeight();
		scrollX = Math.max(0, Math.min(x, maxX));
		scrollY = Math.max(0, Math.min(y, maxY));
		colocarCeldas();
		if (onScrollListener != null)
			onScrollListener.onScroll(this, scrollX, scrollY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ancho = MeasureSpec.getSize(widthMeasureSpec);
		int alto = MeasureSpec.getSize(heightMeasureSpec);
		if (adapter != null) {
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
				ancho = inicios(true, adapter.getColumnCount())[adapter.getColumnCount()];
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
				alto = inicios(false, adapter.getRowCount())[adapter.getRowCount()];
		}
		setMeasuredDimension(ancho, alto);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (rehacerCeldas) {
			rehacerCeldas = false;
			removeAllViewsInLayout();
			posiciones.clear();
			if (adapter != null) {
				// Body first, then the header row, the header column and the corner, so that the
				// fixed parts are drawn over the body that scrolls beneath them.
				for (int fila = 0; fila < adapter.getRowCount(); fila++)
					for (int columna = 0; columna < adapter.getColumnCount(); columna++)
						agregarCelda(fila, columna);
				for (int columna = 0; columna < adapter.getColumnCount(); columna++)
					agregarCelda(-1, columna);
				for (int fila = 0; fila < adapter.getRowCount(); fila++)
					agregarCelda(fila, -1);
				agregarCelda(-1, -1);
			}
		}
		colocarCeldas();
	}

	private void agregarCelda(int fila, int columna) {
		// The adapter is always given null as the view to reuse, so it has to build a new cell on
		// every call, whereas the public TableFixHeaders hands back recycled views.
		View celda = adapter.getView(fila, columna, null, this);
		posiciones.add(new int[] { fila, columna });
		addViewInLayout(celda, -1, new LayoutParams(adapter.getWidth(columna), adapter.getHeight(fila)), true);
		celda.measure(MeasureSpec.makeMeasureSpec(adapter.getWidth(columna), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(adapter.getHeight(fila), MeasureSpec.EXACTLY));
	}

	private void colocarCeldas() {
		if (adapter == null)
			return;
		int[] xs = inicios(true, adapter.getColumnCount()), ys = inicios(false, adapter.getRowCount());
		for (int i = 0; i < getChildCount(); i++) {
			View celda = getChildAt(i);
			int[] posicion = posiciones.get(i);
			int fila = posicion[0], columna = posicion[1];
			int x = columna == -1 ? 0 : xs[columna] - scrollX;
			int y = fila == -1 ? 0 : ys[fila] - scrollY;
			celda.layout(x, y, x + adapter.getWidth(columna), y + adapter.getHeight(fila));
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ultimoX = event.getX();
			ultimoY = event.getY();
			arrastrando = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			arrastrando = Math.abs(event.getX() - ultimoX) > touchSlop || Math.abs(event.getY() - ultimoY) > touchSlop;
		}
		return arrastrando;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ultimoX = event.getX();
			ultimoY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollTo(scrollX + (int) (ultimoX - event.getX()), scrollY + (int) (ultimoY - event.getY()));
			ultimoX = event.getX();
			ultimoY = event.getY();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
