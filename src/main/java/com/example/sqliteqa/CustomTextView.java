package com.example.sqliteqa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws a one-pixel grey line at its right edge, acting as a column separator in the
 * table.
 */
@SuppressWarnings("deprecation")
public class CustomTextView  extends TextView {

	static public final int Pading	=  3;
	Paint			p2 ;

	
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
		p2 = new Paint();
		p2.setColor(0xff555555);
		p2.setStrokeWidth(1);
		setPadding(Pading, 0, Pading, 0);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Drawn before the text, so the text paints over the line where they overlap.
		canvas.drawLine(getMeasuredWidth()-1,	0,	getMeasuredWidth()-1,	getMeasuredHeight(),	p2);
		super.onDraw(canvas);
	}

}
