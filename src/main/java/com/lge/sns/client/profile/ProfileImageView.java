/*
 * Image view with a 2-pixel padding that, after drawing its image, paints a white rounded frame
 * over its edges unless InfoUtil reports the Optimus GUI as enabled.
 */
package com.lge.sns.client.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lge.sns.util.InfoUtil;

public class ProfileImageView extends ImageView{

	public ProfileImageView(Context context) {
		super(context);
			setPadding(2, 2, 2, 2);
	}

	public ProfileImageView(Context context, AttributeSet attr) {
		super(context, attr);
			setPadding(2, 2, 2, 2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (InfoUtil.isOptimusGuiEnabled() != true) {
			// The ring lies between an outer rectangle with corner radius 8 and an inner one inset
			// by 1 with radius 10. The white band therefore widens at the corners and rounds off
			// the image's corners.
			float [] outerR = new float[] {8, 8, 8, 8, 8, 8, 8, 8};

			RectF inset = new RectF(1,1,1,1);
			float [] innerR = new float [] { 10,10,10,10,10,10,10,10};

			ShapeDrawable mDrawables = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));

			mDrawables.getPaint().setColor(0xFFFFFFFF);
			mDrawables.getPaint().setAntiAlias(true);
			mDrawables.setBounds(0,0,getWidth(),getHeight());                                        

			mDrawables.draw(canvas);
		}
	}

}
