/*
 * A text field that can draw a progress effect over its own text. After the normal draw, if a
 * progress level is set, the text layout is drawn again in white, clipped to the left part of the
 * field. The width of that part is the level as a percent of a given width. On its first draw the
 * field also scrolls so offset 0 is in view.
 */
package com.lge.sns.client.cc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

public class Sns_Lime_Common_SearchTextView extends EditText  {
	
	private int mnProgressLevel = 0;
	private int mnProgressWidth = 0;
	private boolean mbIsInitialize = false;
	
	public Sns_Lime_Common_SearchTextView(Context arContext) {
		super(arContext);
	}

	public Sns_Lime_Common_SearchTextView(Context arContext, AttributeSet attrs) {
		super(arContext, attrs);
	}
	
	public Sns_Lime_Common_SearchTextView(Context arContext, AttributeSet attrs, int defStyle) {
		super(arContext, attrs, defStyle);
	}
	
	
	
	/**
	 * Stores the values only and does not invalidate the view, so the effect appears on the next
	 * draw. A level of 0 turns it off.
	 */
	public void setProgress(int anProgress, int anProgressWidth) {
		mnProgressLevel = anProgress;
		mnProgressWidth = anProgressWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Done only on the first draw, so later scrolling by the user is not undone.
		if (!mbIsInitialize) {
			mbIsInitialize = true;
			bringPointIntoView(0);
		}
		
		super.onDraw(canvas);
		
		if (mnProgressLevel != 0) {
			
			// Integer math: width 200 at level 45 gives 200*45/100 = 90 pixels of white text.
			int nTextWidth = mnProgressWidth * mnProgressLevel / 100;
			
			TextPaint rTextPaint = getPaint();
			Layout rLayout = getLayout();
			Paint rHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			int nCompoundPaddingLeft = getCompoundPaddingLeft();
			int nScrollX = computeHorizontalScrollOffset();
			int nScrollY = computeVerticalScrollOffset();
			int nLeft = getLeft();
			int nTop = getTop();
			int nBottom = getBottom();
			int nPaddingLeft = getPaddingLeft();
			int nPaddingTop = getExtendedPaddingTop();
			int nPaddingBottom = getExtendedPaddingBottom();
			
			canvas.save();
			rTextPaint.setColor(Color.WHITE);
			// The clip follows the scroll offsets so the white region stays fixed while the text
			// scrolls. Its right edge adds the view's left position, the white width and 1.
			canvas.clipRect(	nScrollX + nCompoundPaddingLeft, 
								nScrollY + nPaddingTop, 
								nScrollX + nLeft + nTextWidth + 1, 
								(nBottom - nTop) - nPaddingBottom +nScrollY  );
			// Moves to where the layout's text starts, so the second draw lines up with the first.
			canvas.translate(nPaddingLeft, getTotalPaddingTop());
			
			rLayout.draw(	canvas, 
							null, 
							rHighlightPaint, 
							0);
			
			// Restores the clip and translation, but the white color set on the shared text paint
			// is not restored.
			canvas.restore();
		}
	}

	
}
