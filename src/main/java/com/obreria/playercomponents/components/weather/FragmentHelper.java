/*
 * Renders a layout into a bitmap. toBitmap asks the IFragmentLayout for its draw list at the given
 * size, then paints each item in list order onto a transparent ARGB canvas, so later items cover
 * earlier ones. Item types other than the four known constants are skipped.
 */
package com.obreria.playercomponents.components.weather;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/*package*/ final class FragmentHelper {

	private FragmentHelper(){}
	
	public static Bitmap toBitmap(int boxwidth, int boxheight, IFragmentLayout layout){
		List<DrawItem> drawList = layout.doLayout(boxwidth, boxheight);
		
		Bitmap bitmap = Bitmap.createBitmap(boxwidth, boxheight, Config.ARGB_8888);
		// Every pixel starts fully transparent, so areas that no item covers stay see-through.
		bitmap.eraseColor(Color.argb(0, 0, 0, 0));
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		
		for(DrawItem item : drawList){
			switch(item.type){
			case DrawItem.DRAWTYPE_BITMAP:
				if(item.bitmap!=null){
					paint.setFilterBitmap(true);
					paint.setAntiAlias(true);
					// The whole source bitmap is scaled into item.rect, with filtering for
					// smoother scaling.
					canvas.drawBitmap(item.bitmap,
									  new Rect(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight()),
									  item.rect, paint);
				}
				break;
			case DrawItem.DRAWTYPE_TEXT:
				Paint frontpaint = new Paint();
				frontpaint.setStyle(Style.FILL_AND_STROKE);
				frontpaint.setStrokeWidth(2);
				frontpaint.setTextSize(item.size);
				frontpaint.setColor(Color.BLACK);
				
				Paint backpaint = new Paint();
				backpaint.setColor(item.color);
				backpaint.setTextSize(item.size);
				
				frontpaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				backpaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				
				// The black fill-and-stroke pass with width 2 draws first as an outline, and the
				// colored pass must follow it or the black would hide the text. rect.top is the
				// baseline, not the top edge.
				canvas.drawText(item.text, item.rect.left, item.rect.top, frontpaint);
				canvas.drawText(item.text, item.rect.left, item.rect.top, backpaint);
				break;
			case DrawItem.DRAWTYPE_LINE:
				Paint linepaint = new Paint();
				linepaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				linepaint.setColor(item.color);
				linepaint.setStrokeWidth(item.size);
				canvas.drawLine(item.rect.left, item.rect.top, item.rect.right, item.rect.bottom, linepaint);
				break;
			case DrawItem.DRAWTYPE_POINT:
				Paint pointpaint = new Paint();
				pointpaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				pointpaint.setColor(item.color);
				// A point is an oval filling item.rect, so its size comes from the rect, not from
				// item.size.
				canvas.drawOval(new RectF(item.rect), pointpaint);
				break;
			}
		}
		return bitmap;
	}
}
