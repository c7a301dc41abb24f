/*
 * Draws the shared bubble grid and turns taps into moves. The first tap on a bubble selects its
 * same-colored group and shows that group's score; a second tap on the group removes it. The grid
 * is the static Bubbles list of 11 columns by 12 rows, indexed y*11+x, with state 0 empty, 1
 * normal and 2 selected. Removal runs RemoveBubbles to close gaps, may feed in new bubbles, and
 * then calls CheckEndGame. SetBubbleConnect fills selectBubbles and txt_pos, which onDraw reads to
 * paint the score label.
 */
package com.talvavik.bubblebreaker;

import static com.talvavik.bubblebreaker.BubbleBreakerActivity.*;
import static com.talvavik.bubblebreaker.util.convertDpToPixel;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

class MainView extends View {
	int BMP_WIDTH = 480;
	int BMP_HEIGHT = 640;
	float dta = (float)BMP_WIDTH/BMP_HEIGHT;
	int ScaleX, ScaleY;
	public int[] color_set = new int[5]; // bubbles color set
	public Bitmap mPaintBmp = null;
	public Bitmap mPictBmp = null;
	public Bitmap mBmp = null;
	Canvas mCanvas = new Canvas();
	Paint mPaint = new Paint();
    int deltaX;
    int deltaY;
	int start_degree, end_degree;
	int Xposbmp, Yposbmp;
	/**
	 * Set false while a tap is handled, and set true again afterwards and on resize.
	 */
	boolean paint_fg = true; //флаг для перерисовки изображения 
	int mPaintColor = Color.GREEN;
	public int mWidth, mHeight;
	int max = 0;
	
	/**
	 * Grid indexes of the selected group, in the order the fill visits them; its size n gives the
	 * score n*(n-1).
	 */
	ArrayList<Integer> selectBubbles = new ArrayList<Integer>();
	
	/**
	 * Where the selection score is drawn: in grid cell units inside SetBubbleConnect, and in
	 * pixels once it returns.
	 */
	Point txt_pos = new Point();
	
	public MainView(Context context) {
		super(context);
	}
	class Pt {
		int x, y;
		public Pt(int x,int y) {
			this.x = x;
			this.y = y;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		
		// Each bubble recomputes its size for the new view size before the redraw is forced.
		for(int i=0;i<Bubbles.size();i++) {
			bubble b = Bubbles.get(i);
			b.setsize();
		}
		paint_fg = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int startX, lineY, lineXwidth;
		int img_size;
		Rect rect;
		int idx;
		
		//draw bubbles
		for(int i=0;i<Bubbles.size();i++) {
			bubble b = Bubbles.get(i);
			b.Draw(canvas);
		}
		
		// Draw bubbles of the next line
		if (GameType  == 1 || GameType == 3) {
			// The preview strip sits just under the 12 grid rows, 2dp below a separator line as
			// wide as the 11 columns.
			lineY = (int) (bubble_size * 12 + convertDpToPixel(2));
			lineXwidth =  11 * bubble_size;
			mPaint.setStrokeWidth(convertDpToPixel(1));
			canvas.drawLine(0, lineY, lineXwidth, lineY, mPaint);
			img_size = (int)(bubble_size * 0.75);
			// Previews are three quarters of a bubble wide and centred on the grid width, e.g.
			// bubble_size 40 with 5 previews gives img_size 30 and startX 220 - 75 = 145.
			startX = 11 * bubble_size / 2 - new_Bubbles.size() * img_size / 2;
			lineY = (int)(lineY + convertDpToPixel(2));
			rect = new Rect(0, lineY, 0, lineY + img_size);
			for(int i=0; i<new_Bubbles.size(); i++) {
				rect.left = startX + i * img_size;
				rect.right = rect.left + img_size;
				idx = new_Bubbles.get(i).intValue();
				canvas.drawBitmap(bubbles_bmp.get(idx),null,rect,mPaint);
			}
		}
		
		//draw score on selected
		if(selectBubbles.size() > 0) {
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// A group of n bubbles scores n*(n-1), so 4 selected bubbles show 12.
			String str = Integer.toString(selectBubbles.size()*(selectBubbles.size()-1));
			
			float txt_size = convertDpToPixel(20);
			
			// Paint score
		    mPaint.setTextSize(txt_size);
			mPaint.setColor(0xffcfcfcf);
        	mPaint.setStyle(Style.FILL);
			Rect mBounds=new Rect();
			// The label box is the text bounds, which are relative to the baseline, moved to
			// txt_pos and padded by 10 px on each side; it is filled light gray, then outlined in
			// black.
			mPaint.getTextBounds(str, 0, str.length(), mBounds);
			mBounds.left += txt_pos.x - 10;
			mBounds.top += txt_pos.y - 10;
			mBounds.right += txt_pos.x + 10;
			mBounds.bottom += txt_pos.y + 10;
        	canvas.drawRect(mBounds, mPaint);
        	mPaint.setColor(0xff000000);
        	mPaint.setStrokeWidth(2);
        	mPaint.setStyle(Style.STROKE);
        	canvas.drawRect(mBounds, mPaint);
        	
        	mPaint.setStyle(Style.FILL);
        	mPaint.setColor(Color.BLACK);
        	mPaint.setTextAlign(Align.LEFT);
			canvas.drawText(str, txt_pos.x, txt_pos.y, mPaint);

		}
	
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			paint_fg = false;
			
			int col, x, y, idx;
			// Maps the touch to a grid cell after a 5 px offset.
			x = (int) ((event.getX() - 5) / bubble_size);
			y = (int) ((event.getY() - 5) / bubble_size);

			try {
				// Clamps to the last column and row, so taps right of or below the grid hit an
				// edge cell.
				if(x > 10) x = 10;
				if(y > 11) y = 11;
				idx = y*11 + x;
				// Tapping a selected bubble removes its group, tapping a normal bubble selects a
				// new group, and a tap on an empty cell does nothing.
				if (Bubbles.get(idx).state == 2) {
					// Save bubbles array for "undo" function
					for(int i=0;i<Bubbles.size();i++) {
						bubble b = Bubbles.get(i);
						// Each cell is packed as color shifted left by four bits plus state, e.g.
						// col 3 with state 2 gives 50.
						Bubbles_state[i] = (b.col<<4) + b.state;
					}
					GameState = 1;
					btn_undo.setVisibility(View.VISIBLE);
					int score = selectBubbles.size() * (selectBubbles.size()-1);
					// Play sound
					if(mPreferences.getBoolean("sound_key", true)) {
						// Sound 1 plays for scores below 90 and sound 2 otherwise, so 9 bubbles
						// (72) get the first and 10 bubbles (90) the second.
						if(score < 90)
							soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
						else
							soundPool.play(2, 1.0f, 1.0f, 0, 0, 1.0f);
					}
					// Vibrate
					if(mPreferences.getBoolean("vibrate_key", true))
						vibe.vibrate(10);	// To turn the vibrator on with a duration of 10 milliseconds
					
					// Show score
					last_score = BubbleBreakerActivity.score;
					BubbleBreakerActivity.score += score;
					txt_score.setText(mainContext.getString(R.string.str_score) + BubbleBreakerActivity.score);
					
					for(int i=0;i<selectBubbles.size();i++) {
						// Col 5 with state 0 is the empty-cell marker used throughout this file;
						// RemoveBubbles treats state 0 cells as gaps.
						Bubbles.get(selectBubbles.get(i)).col = 5;
						Bubbles.get(selectBubbles.get(i)).state = 0;
						Bubbles.get(selectBubbles.get(i)).connect = 0;
					}
					invalidate();
					
					RemoveBubbles();
					selectBubbles.clear();

					if (GameType  == 1 || GameType == 3) {
						// Add new line of bubbles on bottom if it need
						while(Bubbles.get(121).state == 0) {
							if(Bubbles.get(121).state == 0) {
								idx = 11 - new_Bubbles.size();
								for(int y1 = 11; y1>idx; y1--) {
									// Fills the bottom new_Bubbles.size() cells of column 0,
									// putting the first preview at row 11; e.g. 4 previews fill
									// rows 11 down to 8.
									Bubbles.get(y1*11).state = 1;
									Bubbles.get(y1*11).connect = 0;
									Bubbles.get(y1*11).col = new_Bubbles.get(11-y1).intValue();
								}
								AddNewBubble();
								RemoveBubbles();
																
							}
						}
					}
					invalidate();
					if (CheckEndGame()) { // check and end game, if need
						// Statistics keys use GameType+1, so GameType 0 writes g_cnt1, sum1 and
						// max1, the keys StatsActivity shows; game_type is then reused to hold the
						// new game count.
						int game_type = GameType + 1;
						String cnt_key = "g_cnt" + game_type;
						String sum_key = "sum" + game_type;
						String max_key = "max" + game_type;
						game_type = mPreferences.getInt(cnt_key, 0) + 1;
						int sum = mPreferences.getInt(sum_key, 0) + BubbleBreakerActivity.score;
						int max_score = mPreferences.getInt(max_key, 0);
						if(BubbleBreakerActivity.score > max_score) max_score = BubbleBreakerActivity.score;
						Editor editor = mPreferences.edit();
						editor.putInt(cnt_key, game_type);
						editor.putInt(sum_key, sum);
						editor.putInt(max_key, max_score);
						editor.commit();
						if(mPreferences.getBoolean("end_key", true)) {
							// Ask to make new game
							BubbleBreakerActivity.ShowAskDialog(1);
						}
					}
						
				} 
				else if (Bubbles.get(idx).state == 1) 
				{
					// The previous group is deselected before the new one is tested.
					for(int i=0;i<selectBubbles.size();i++) {
						Bubbles.get(selectBubbles.get(i)).state = 1;
						Bubbles.get(selectBubbles.get(i)).connect = 0;
					}
					selectBubbles.clear();
					// A bubble with no same-colored neighbour is not selected, so single bubbles
					// can never be removed.
					col = Bubbles.get(idx).col;
					// select the group if a left, top, right or bottom neighbour has the same color
					if ((x > 0 && Bubbles.get(idx - 1).col == col)
							|| (y > 0 && Bubbles.get(idx - 11).col == col)
							|| (x < 10 && Bubbles.get(idx + 1).col == col)
							|| (y < 11 && Bubbles.get(idx + 11).col == col)) {
						SetBubbleConnect(x, y, col);
					}
					invalidate();
				}

			} catch (Exception ex) {
			}
			
			paint_fg = true;
		}
		return true;
	}

	// Remove selected bubbles
	private void RemoveBubbles() {
    	// Gravity first pulls each column down. Then whole columns (GameType 0, 1) or each row's
    	// bubbles (GameType 2, 3) are pushed right, so gaps end up at the top and left.
    	boolean flag;
    	int idx, col, col1, row, row1, y, x;
    	bubble b, db;

    	// Move bubbles down
		for(x=0; x < 11; x++)
	    	for(y=11; y > 0; y--)
	    		if(Bubbles.get(y * 11 + x).state == 0) {
	    			// Search first not empty bubble above
	    			flag = false;
	    			// The nearest filled cell above, at y1, drops the whole segment from y1 up by
	    			// y - y1 rows and clears the cells it leaves; e.g. empty rows 9 to 11 with a
	    			// bubble at row 8 move rows 8..0 into rows 11..3.
	    			for(int y1=y-1; y1>=0; y1--) {
	    				if(Bubbles.get(y1 * 11 + x).state != 0) {
	    					row = y;
	    					row1 = y1;
	    					while(row1 >= 0) {
	    						idx = row * 11 + x;
	    						b = Bubbles.get(row1 * 11 + x);
	    						db = Bubbles.get(idx);
	    						db.state = b.state;
	    						db.col = b.col;
	    						db.connect = 0;
	    						b.col = 5;
	    						b.state = 0; //zero state
	    						b.connect = 0;
	    						row--;
	    						row1--;
	    					}
	    					flag = true;
	    					break;
	    				}
	    			}
	    			// if moved we must scan from scratch
	    			if(flag == true) y = 11;
	    			else break;
	    		}

		// Move columns to right
		if (GameType  == 0 || GameType == 1) {
			// This runs after gravity, so an empty bottom cell (121 + column) means the whole
			// column is empty. The nearest non-empty column to the left is moved into it in one piece.
			for(x=10; x > 0; x--) {
				// Search empty column
				if(Bubbles.get(x + 121).state == 0) {
	    			// Search first column with bubbles on the left
					for(int x1=x-1; x1>=0; x1--) {
	    				if(Bubbles.get(x1 + 121).state != 0) {
	    					// All 12 rows are copied into column x and column x1 is cleared, so at
	    					// a later, smaller x the emptied x1 is refilled from further left.
	    					for(y=0; y < 12; y++) {
		    					b = Bubbles.get(y * 11 + x1);
		    					idx = y * 11 + x;
	    						Bubbles.get(idx).col = b.col;
								Bubbles.get(idx).state = b.state;
		    					Bubbles.get(idx).connect = 0;
	    						b.col = 5;
	    						b.state = 0; //zero state
	    						b.connect = 0;
	    					}
	    					break;
	    				}
	    			}
				}
			}
		}
		// Move bubbles to right
		if (GameType  == 2 || GameType == 3) {
		for(y=0; y < 12; y++)
	    	for(x=10; x > 0; x--)
	    		if(Bubbles.get(y*11 + x).state == 0) {
	    			// Search bubble on the left
	    			flag = false;
		    		// Same shift as gravity, but along the row: the bubbles left of the gap slide
		    		// right by x - x1 cells.
		    		for(int x1=x-1; x1>=0; x1--) {
	    				if(Bubbles.get(y*11 + x1).state != 0) {
							col = x;
							col1 = x1;
	    					while(col1 >= 0) {
	    						idx = y * 11 + col;
	    						b = Bubbles.get(y * 11 + col1);
	    						db = Bubbles.get(idx);
	    						db.state = b.state;
	    						db.col = b.col;
	    						db.connect = 0;
	    						b.col = 5;
	    						b.state = 0; //zero state
	    						b.connect = 0;
	    						col--;
	    						col1--;
	    					}
	    					flag = true;
	    					break;
	    				}
					}
					// if moved we must scan from scratch
	    			if(flag == true) x = 10;
	    			else break;
	    		}
		}
	}
	
	// Set bubbles point in rect with similar color
	private void SetBubbleConnect(int x, int y, int paintColor) {
		
		// Breadth-first fill from (x, y) over orthogonal cells of paintColor. A cell may be queued
		// twice, but only state 1 cells are processed and each one is set to 2, so it joins
		// selectBubbles once.
		ArrayList<Point> pts = new ArrayList<Point>();
		Point pt, StartPt;
		byte connect;
		int idx;

		// Starting at (20,20), outside the grid, lets the first visited cell replace it.
		StartPt = new Point(20,20);
		txt_pos.x = StartPt.x;
		txt_pos.y = StartPt.y;
		pts.add(new Point(x, y));
		while(pts.size() != 0) {
			// Bits 1, 2, 4 and 8 mark the left, top, right and bottom sides where the group ends,
			// at the grid edge or at a different color; the result is stored in the bubble's
			// connect field.
			connect = 0;
			pt = pts.get(0);
			idx = pt.y * 11 + pt.x;
			if(Bubbles.get(idx).state == 1) {
				// check left
				if(pt.x > 0)
					if (Bubbles.get(idx - 1).col == paintColor) {
						pts.add(new Point(pt.x - 1, pt.y));
					} else
						connect |= 1;
				else 
					connect |= 1;
				// check top
				if (pt.y > 0)
					if (Bubbles.get(idx - 11).col == paintColor) {
						pts.add(new Point(pt.x, pt.y - 1));
					}
					else
						connect |= 2;
				else 
					connect |= 2;
				// check right
				if (pt.x < 10)
					if (Bubbles.get(idx + 1).col == paintColor) {
						pts.add(new Point(pt.x + 1, pt.y));
					} else
						connect |= 4;
				else 
					connect |= 4;
				// check bottom
				if (pt.y < 11)
					if (Bubbles.get(idx + 11).col == paintColor) {
						pts.add(new Point(pt.x, pt.y + 1));
					} else 
						connect |= 8;
				else
					connect |= 8;
				
				// Keeps the topmost cell, taking the leftmost one on ties.
				if(txt_pos.y > pt.y || (txt_pos.y == pt.y && txt_pos.x > pt.x)) 
					txt_pos = pt;
				selectBubbles.add(idx);
				Bubbles.get(idx).state = 2;
				Bubbles.get(idx).connect = connect;
			}
			pts.remove(0);
		}
		
		// shift score position next to the top left bubble of the group
		if(txt_pos.x > 5)
			txt_pos.x--;
		else
			txt_pos.x++;
		// The label moves one column beside the top-left cell, one row down if that cell is in row
		// 0, and is then converted to pixels. E.g. cell (7,3) with bubble_size 40 becomes (6,3), a
		// baseline at (240,120) on the top edge of row 3.
		if(txt_pos.y == 0) txt_pos.y++;
		txt_pos.x *= bubble_size;
		txt_pos.y *= bubble_size;
	}
	
	// Check end of game
	boolean CheckEndGame() {
		// Checking only the bottom and right neighbours covers each adjacent pair once, from its
		// upper or left cell; empty cells are skipped as sources.
		int col;
		bubble b;
		for(int y=0; y < 12; y++)
		for(int x=0; x < 11; x++) {
			b = Bubbles.get(y * 11 + x);
			if(b.state == 0) continue;
			col = b.col;
			// check bottom
			if(y < 11)
				if (col == Bubbles.get((y + 1) * 11 + x).col) 
					return false;
			
			// check right
			if (x < 10)
				if (col == Bubbles.get(y * 11 + x + 1).col) 
					return false;
		}
			// No matching pair is left: sound 4 plays if sound is enabled, the game is marked
			// ended, and the caller gets true.
			if(mPreferences.getBoolean("sound_key", true)) {
				soundPool.play(4, 1.0f, 1.0f, 0, 0, 1.0f);
			}
			GameState = 2; // set game states to "end of game"		
		
		return true;	
	}
	
}
