/*
 * TextView that keeps a 3-pixel horizontal padding and draws a 1-pixel grey line down its right
 * edge, giving table cells a column separator.
 */
package com.example.sqliteqa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class CustomTextView  extends TextView {

	/**
	 * Applied as raw pixels, not dp, so the gap looks narrower on denser screens.
	 */
	static public final int Padding	=  3;
	Paint			pinturaLinea ;

	
	public CustomTextView(Context context, AttributeSet attr) {
		super(context, attr);
		inicializar() ;
	}



	public CustomTextView(Context context) {
		super(context);
		inicializar() ;
	}
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inicializar() ;
	}


	private void inicializar() {
		pinturaLinea = new Paint();
		pinturaLinea.setColor(0xff555555);
		pinturaLinea.setStrokeWidth(1);
		setPadding(Padding, 0, Padding, 0);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The line is drawn at x = width - 1 so it stays inside the view's bounds. It is drawn
		// before super.onDraw, so the text paints over it.
		canvas.drawLine(getMeasuredWidth()-1,	0,	getMeasuredWidth()-1,	getMeasuredHeight(),	pinturaLinea);
		super.onDraw(canvas);
	}

}
