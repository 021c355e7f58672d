/*
 * A menu grid, four columns by default, that paints thin white divider lines between rows and
 * columns before its cells are drawn. onMeasure records the width and height from the measure
 * specs. setNumColumns keeps columnCount in step with the grid's real column count. onDraw derives
 * the row and column spacing from those values.
 */
package com.cmcc.mv.ui.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.GridView;

import com.cmcc.mv.cs.controller.MyLogger;

public class MenuGrid extends GridView {
	
	private Paint paint;
	private int viewWidth,viewHeight;
	private int columnCount;
	private MyLogger controller=MyLogger.getLogger();
	
	public MenuGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		columnCount=4;
		initPaint();
	}
	public MenuGrid(Context context) {
		super(context);
		columnCount=4;
		initPaint();
	}

	private void initPaint(){
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(0.5f);
		setNumColumns(4);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Rows are rounded up, so 10 items in 4 columns give 3 rows. With a height of 300 each row
		// is 100, so horizontal lines fall at y 100 and 200. A width of 400 gives vertical lines
		// at x 100, 200 and 300.
		int rowCount=(int) Math.ceil((double) getCount()/columnCount);
		int rowHeight=rowCount>0?viewHeight/rowCount:0;
		int columnWidth=viewWidth/columnCount;
		// Horizontal dividers are drawn only when the items fill more than one row.
		if(getCount()>this.columnCount){
			for(int i=0;i<rowCount-1;i++){
				Point a=new Point(0, rowHeight*(i+1));
				Point b=new Point(viewWidth, rowHeight*(i+1));
				Point[] spPoint={a,b};
				canvas.drawLine(spPoint[0].x, spPoint[0].y, spPoint[1].x, spPoint[1].y, paint);
			}
		}
		if(columnCount>1)
		{
			Point[][] pk=new Point[columnCount-1][2];
			for(int i=0;i<pk.length;i++){
				Point a=new Point(columnWidth*(i+1), 0);
				Point b=new Point(columnWidth*(i+1), viewHeight);
				pk[i][0]=a;
				pk[i][1]=b;
				canvas.drawLine(pk[i][0].x, pk[i][0].y, pk[i][1].x, pk[i][1].y, paint);
			}
		}
		invalidate();//每次重绘背景
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth=MeasureSpec.getSize(widthMeasureSpec);
        this.setMeasuredDimension(viewWidth,viewHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		this.columnCount=numColumns;
	}
}
