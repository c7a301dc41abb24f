/*
 * Represents one board cell: grid position, color index, draw state and a four-bit mask of
 * neighbour links, drawn scaled to the activity's shared cell size. setsize must run before Draw
 * so rc holds the cell's pixel bounds.
 */
package com.talvavik.bubblebreaker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class bubble {
	   int x;
	   int y;
	   int col;
	   int state = 1;
	   Rect rc;
	   Paint blPaint;	  
	   byte connect = 0;	 
		   
	   public  bubble(int nx, int ny, int ncol){
		   rc = new Rect();
		   x = nx; y = ny; col = ncol;
		   blPaint = new Paint();
		   blPaint.setColor(col);
	 	   blPaint.setAntiAlias(true);
	 	   blPaint.setStrokeJoin(Paint.Join.ROUND); 	       
		   blPaint.setStrokeCap(Paint.Cap.ROUND);
	   }
	   
	   /**
	    * With bubble_size 40, cell (2,1) gives left 81, top 41, right 121, bottom 81.
	    */
	   public void setsize() {
		   rc.left = BubbleBreakerActivity.bubble_size*x + 1;
		   rc.top = BubbleBreakerActivity.bubble_size*y + 1;
		   rc.right = rc.left + BubbleBreakerActivity.bubble_size;
		   rc.bottom = rc.top + BubbleBreakerActivity.bubble_size;
	   }

	  public void Draw(Canvas canvas){
		  // Color indices of 5 or more draw nothing; a state other than 1 or 2 skips the bitmap
		  // but still draws link edges.
		  if (col < 5) {
			  switch (state) {
	    		case 1:  
	    			blPaint.setAlpha(255);
	    			canvas.drawBitmap(BubbleBreakerActivity.bubbles_bmp.get(col), null, rc, blPaint); break;
	    		case 2:
	    			blPaint.setAlpha(120);
	    			canvas.drawBitmap(BubbleBreakerActivity.bubbles_bmp.get(col), null, rc, blPaint); break;
			  }	
			  
			  blPaint.setColor(Color.GRAY);
			  blPaint.setStyle(Paint.Style.STROKE);
			  blPaint.setStrokeWidth(util.convertDpToPixel(1)); 
				 if ((connect & 1) != 0) canvas.drawLine(rc.left, rc.top, rc.left, rc.bottom, blPaint);//left
				 if ((connect & 2) != 0) canvas.drawLine(rc.left, rc.top, rc.right, rc.top, blPaint);//top
				 if ((connect & 4) != 0) canvas.drawLine(rc.right, rc.top, rc.right, rc.bottom, blPaint);//right
				 if ((connect & 8) != 0) canvas.drawLine(rc.left, rc.bottom, rc.right, rc.bottom, blPaint);//bottom
		  }
	  }
}
