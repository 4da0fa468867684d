/*
 * Draws a Drawable from up to three bitmaps: a top and a bottom piece, each stretched to the full
 * width of the bounds at its own height, with a middle piece filling the space between. In tile
 * mode the middle piece repeats across and down at its natural size; otherwise it is stretched to
 * full width and repeated down. A resource id of 0 leaves that piece out.
 */
package com.selrabex.dialog;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ComposeDrawable extends Drawable {

	private Bitmap mBmpTop = null;
	private Bitmap mBmpMiddle = null;
	private Bitmap mBmpBottom = null;
	private boolean mIsTile = false;

	/**
	 * Each nonzero id must resolve to a BitmapDrawable, or the cast throws.
	 */
	public ComposeDrawable(Resources res, int topResId, int middleResId, int bottomResId)
	{
		if(topResId != 0)
			mBmpTop = ((BitmapDrawable) res.getDrawable(topResId )).getBitmap();
		if(middleResId != 0)
			mBmpMiddle = ((BitmapDrawable) res.getDrawable(middleResId )).getBitmap();
		if(bottomResId != 0)
			mBmpBottom = ((BitmapDrawable) res.getDrawable(bottomResId )).getBitmap();
	}

	public static Drawable getDrawable(Resources res, int topResId, int middleResId, int bottomResId)
	{
		return new ComposeDrawable(res, topResId, middleResId, bottomResId);
	}

	public static Drawable getTileDrawable(Resources res, int topResId, int middleResId, int bottomResId)
	{
		return new ComposeDrawable(res, topResId, middleResId, bottomResId, true);
	}

	public ComposeDrawable(Resources res, int topResId, int middleResId, int bottomResId, boolean isTile)
	{
		this(res, topResId, middleResId, bottomResId);
		mIsTile = isTile;
	}


	@Override
	public void draw(Canvas canvas) {
		Rect rBound = getBounds();
		int posX = rBound.left;
		int posY = rBound.top;
		int right = rBound.right;
		int bottom = rBound.bottom;

		Rect rSrc = new Rect();
		Rect rDes = new Rect();
		int wImg = 0;
		int hImg = 0;

		// top
		if(mBmpTop != null)
		{
			wImg = mBmpTop.getWidth();
			hImg = mBmpTop.getHeight();
			rSrc.set(0, 0, wImg, hImg);
			rDes.set(posX, posY, right, posY + hImg);
			canvas.drawBitmap(mBmpTop, rSrc, rDes, null);

			// Moves the start of the middle area below the top piece.
			posY += hImg;
		}

		// bottom
		if(mBmpBottom != null)
		{
			wImg = mBmpBottom.getWidth();
			hImg = mBmpBottom.getHeight();
			rSrc.set(0, 0, wImg, hImg);
			rDes.set(posX, bottom - hImg, right, bottom);
			canvas.drawBitmap(mBmpBottom, rSrc, rDes, null);

			// Shrinks the middle area so it stops above the bottom piece.
			bottom -= hImg;
		}

		// draw center
		if(mBmpMiddle == null)
			return;

		wImg = mBmpMiddle.getWidth();
		hImg = mBmpMiddle.getHeight();
		rSrc.set(0, 0, wImg, hImg);
		// The first destination cell is one tile wide in tile mode and full width otherwise.
		rDes.set(posX, posY, mIsTile ? posX + wImg : right, posY + hImg);
		canvas.save();
		// The clip cuts off the last partial row and column. With a 10 px middle piece and 25 px
		// of space, rows start at 0, 10 and 20, and the clip trims the third row to 5 px.
		canvas.clipRect(posX, posY, right, bottom);
		if(mIsTile) {
			for(;posY <= bottom; posY += hImg) {
				for(int x = posX; x <= right; x += wImg) {
					rDes.left = x;
					rDes.right = x + wImg;

					canvas.drawBitmap(mBmpMiddle, rSrc, rDes, null);
				}

				// Moves the destination down one row; its left and right edges are reset for each
				// column.
				rDes.offset(0, hImg);
			}
		}
		else{
			for(;posY <= bottom; posY += hImg) {
				canvas.drawBitmap(mBmpMiddle, rSrc, rDes, null);

				rDes.offset(0, hImg);
			}
		}
		canvas.restore();
	}

	/**
	 * Alpha and color filter are ignored, and getOpacity reports UNKNOWN.
	 */
	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

}
