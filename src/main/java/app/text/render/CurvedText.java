/*
 * Draws measured text elements and drawables along a circular arc around centerX, centerY.
 * setAngles shifts the given angles by -90 and normalizes them. reset then derives the signed
 * sweep, middle angle, oval bounds, arc length and circumference that layoutText and draw read.
 * draw returns early until startAngle, endAngle and radius are all set. layoutText turns the
 * alignment and the measured text width into a start angle, an end angle, a leading length to skip
 * and a clip flag. draw then walks the elements, drawing text runs with drawOnArc and drawables
 * turned to the arc's tangent, and ellipsizes where the arc runs out.
 */
package app.text.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.resource.ResourceManager;
import app.template.property.DrawableTextRun;
import app.template.property.EffectTextRun;
import app.template.property.StyledPaint;
import app.template.property.TextElement;
import app.text.TextLayer;
import com.example.app.scene.Layer;

import support.util.CalendarUtil;

import java.util.List;

/**
 *  曲线文字
 * @hidden
 */
public class CurvedText extends TextRenderer {
	
	@Override
	public void reset() {
		// Without all three of startAngle, endAngle and radius nothing can be derived, so the old
		// derived values stay.
		if (!isValid()) {
			return;
		}
		// Equal start and end angles mean text centered on midAngle with no fixed sweep. A
		// midAngle in [0, 180) switches the direction to CCW, and sweep is left unchanged.
		if (Float.compare(endAngle, startAngle) == 0) {
			if (midAngle >= 0f && midAngle < 180f)
				direction = Path.Direction.CCW;
		}else {
			// The raw difference is wrapped so that its sign matches the direction. CW from 300 to
			// 30 gives -270 + 360 = 90, and CCW from 30 to 300 gives 270 - 360 = -90. midAngle
			// lies halfway along that signed sweep, 345 in the CW case, and is not normalized.
			sweep = (endAngle - startAngle);
			if (direction == Path.Direction.CW && endAngle < startAngle) {
				sweep += 360f;
			}else if(direction == Path.Direction.CCW && endAngle > startAngle){
				sweep -= 360f;
			}
			midAngle = startAngle + (sweep * 0.5f);
		}
		bounds = computeBounds();
		textWidth = measureArc(bounds, startAngle, sweep);
		// startOffset is the arc length from endAngle back round to startAngle in the set
		// direction. drawOnArc compares leftover skip lengths against it.
		startOffset = angleToLength(endAngle,startAngle,direction);
		totalSweep = getCircumference();
		
		// The listener is cast to TextLayer, so any listener set here must be one.
		if (this.arcListener != null) {
			((TextLayer) arcListener).onLayoutChanged(this);
		}
		
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint, Rect outerBounds, Rect textBounds, List<TextElement> strings) {
		if(!isValid()){
			return;
		}
		// layout.offset is a length of text still to skip before anything is drawn. acceptedSweep
		// counts it down across the elements.
		ArcLayout layout = layoutText(align, textBounds);
		
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		float ltr_start = layout.startAngle;
		float ltr_end = layout.endAngle;
		float acceptedSweep = layout.offset;
		
		// With no fixed sweep, the span is centered on midAngle and its angle matches the text
		// bounds' width. For example, 100 units on radius 50 with CW covers about 114.6 degrees,
		// from midAngle - 57.3 to midAngle + 57.3.
		if(Float.compare(this.startAngle,endAngle) == 0){
			float sweep = lengthToAngle(textBounds.width(),layout.startAngle, radius, direction);
			ltr_end = midAngle + (sweep * 0.5f);
			ltr_start = midAngle - (sweep * 0.5f);
		}
		// The clip is a wedge from the center out to the radius plus half the tallest element's
		// height, so text running past the span is cut off.
		if (layout.clipped) {
			float stroke = 0f;
			for(TextElement string : strings){
				stroke = stroke < string.bounds.height()?string.bounds.height() : stroke;
			}
			
			Path clip = buildPath(stroke);
			canvas.save();
			canvas.clipPath(clip);
		}
		
		for (TextElement item : strings) {
			/* 如果超出则不再绘制 */
			if (ltr_start != Float.MAX_VALUE) {
				// An element that lies wholly inside the remaining skip is consumed by the else
				// branch. Otherwise it is drawn with the rest of the skip as a negative x offset.
				if (acceptedSweep < item.bounds.width()) {
					/* stays Float.MAX_VALUE when this item overflows */
					float nextStart = Float.MAX_VALUE;
					StyledPaint itemPaint;
					if(item.paint != null) {
						itemPaint = new StyledPaint(item.paint);
					}else{
						itemPaint = new StyledPaint(paint);
					}
					
					Paint.FontMetrics metrics = itemPaint.getFontMetrics();
					
					float xOffset = - acceptedSweep;
					/** make text vertical center **/
					float yOffset = (item.bounds.height() * 0.5f) - metrics.descent;
					
					if (item instanceof DrawableTextRun) {
						DrawableTextRun drawableRun = (DrawableTextRun) item;
						boolean largestThanScreen = false;
						
						// Drawables wholly inside the skip are passed over by shrinking the
						// negative offset by their width.
						for (Drawable eachDrawable : drawableRun.drawables) {
							Rect touchedBounds = ResourceManager.getDrawableBounds(eachDrawable);
							if (-xOffset > touchedBounds.width()) {
								xOffset += touchedBounds.width();
								continue;
							}
							float drawableEnd = lengthToAngle(touchedBounds.width() + xOffset, ltr_start, radius, direction) + ltr_start;
							// When ellipsize is on and the drawable would pass the end, an
							// ellipsis is drawn in its place. The remaining drawables stop, and
							// nextStart stays Float.MAX_VALUE, so later elements stop too.
							if (isOverflow(drawableEnd)) {
								TextElement span = new TextElement("...");
								span.measure(itemPaint);
								float spanSweep = lengthToAngle(span.bounds.width(),ltr_start,radius,direction);
								drawOnArc(canvas,itemPaint,ltr_start,spanSweep,ltr_end,xOffset,yOffset,span.text);
								largestThanScreen = true;
								break;
							}
							
							float halfAngle = lengthToAngle(touchedBounds.width() * 0.5f, ltr_start,radius,direction);
							float centerAngle = halfAngle + ltr_start;
							// Each drawable is centered on the arc point halfway along its width
							// and turned to the tangent there. It is turned an extra 180 degrees
							// in (0, 180) for CW or in (180, 360) for CCW.
							PointF drawPont = pointOnArc(centerAngle, 0f,false);
							Matrix matrix = new Matrix(); 
							matrix.setTranslate(-0.5f * touchedBounds.width(), -0.5f * touchedBounds.height());
							
							boolean flip = false;
							if (direction == Path.Direction.CW) {
								flip =  normalizeAngle(centerAngle) > 0 && normalizeAngle(centerAngle) < 180f;
							} else if (direction == Path.Direction.CCW) {
								
								flip = normalizeAngle(centerAngle) > 180f && normalizeAngle(centerAngle) < 360f;
							}
							//turn draw direction
							if (flip) {
								
								matrix.postRotate(180);
							}
							matrix.postRotate(pointToAngle(centerAngle, 0f));
							matrix.postTranslate(drawPont.x, drawPont.y);
							canvas.save();
							// setMatrix replaces the canvas matrix instead of adding to it, and
							// the save/restore pair brings the previous matrix back for the next
							// element.
							canvas.setMatrix(matrix);
							eachDrawable.draw(canvas);
							canvas.restore();
							ltr_start = drawableEnd;
							// Only the first drawn drawable is partly skipped.
							xOffset = 0f;
						}
						if (!largestThanScreen) {
							nextStart = ltr_start;
						}
					} else {
						if(item.text != null && !item.text.isEmpty()){
							// The sweep covers the element's width less the part still skipped,
							// since xOffset is zero or negative here.
							float itemSweep = lengthToAngle(item.bounds.width() + xOffset,ltr_start,radius, direction);
							/** angle for draw text with ellipsize, also use for decoration **/
							float sureSweepAngle = ltr_start + (itemSweep);

							// On overflow the text is cut to fit the arc length from ltr_start to
							// ltr_end minus the width of "...", and the ellipsis is appended.
							// nextStart stays Float.MAX_VALUE, so later elements are not drawn.
							if (isOverflow(sureSweepAngle)) {
								float measuredLength = angleToLength(ltr_start,ltr_end,direction);
								float remindSweep = measuredLength - itemPaint.measureText("...");
								int breakIndex = itemPaint.breakText(item.text, 0, item.text.length(), true, remindSweep, null);
								
								drawOnArc(canvas,itemPaint,ltr_start,itemSweep,ltr_end,xOffset,yOffset,item.text.substring(0, breakIndex) + "...");
								
							} else {
								/** 
								 * draw with text, each out style will return one string.
								 */
								if(item instanceof EffectTextRun){
									EffectTextRun run = (EffectTextRun) item;
									List<StyledPaint> result =  run.applyEffects(itemPaint);
									
									if(run.isAllShadow()){
										itemPaint = result.get(0);
									}else{
										for (StyledPaint out : result) {
											drawOnArc(canvas,out,ltr_start,itemSweep,ltr_end,xOffset,yOffset,item.text);
										}
									}
									
								}
								
								// drawOnArc returns the sweep it actually used, so adding it to
								// ltr_start gives the angle where the next element begins.
								nextStart = drawOnArc(canvas,itemPaint,ltr_start,itemSweep,ltr_end,xOffset,yOffset,item.text) + ltr_start;
							}
						} else {
							// Null or empty text draws nothing, and the next element starts at the
							// same angle.
							nextStart = ltr_start;
						}
					}
					ltr_start = nextStart;
					// The first element drawn uses up the whole skip, so later elements start with
					// no offset.
					acceptedSweep = 0f;
				} else {
					acceptedSweep -= item.bounds.width();
				}
			}
			
			// The dirty flag is cleared for every element, drawn or not.
			item.dirty = false;
		}
		if (layout.clipped) {
			canvas.restore();
		}
	}

	
	public final Layer layer;
	
	/**
	 * Returns false whenever ellipsize is off. Otherwise the signed angle from startAngle is
	 * compared with sweep: CW overflows above a positive sweep, and CCW overflows below a negative
	 * one. With start 0, sweep 90 and CW, angle 100 overflows and 80 does not.
	 */
	public boolean isOverflow(float sure){
		float swept = sure - startAngle ;
		return ellipsize &&(direction == Path.Direction.CCW && swept<sweep || direction == Path.Direction.CW && swept>sweep) ;

	}
	
	/**
	 * Draws string along the arc from northAngle and returns the sweep it actually used, clamped
	 * to just under a full turn either way.
	 */
	public float drawOnArc(Canvas canvas,Paint paint,float northAngle,
						   float decorationSweep,float lastAngleControl,
						   float xStart,float yOffset,String string) {
		/* a negative offset skips the leading part of the text */
		if(xStart < 0){
			
			// The skip becomes whole characters to drop. breakText counts the characters that fit
			// the skip, and one more is dropped when a positive leftover exceeds startOffset.
			// xStart becomes the dropped width minus the skip. With a skip of 25 over characters
			// 10 wide, 2 are dropped and drawing starts at -5. With 3 dropped it starts at +5.
			float skipLength = - xStart;
			int breakIndex = paint.breakText(string, 0, string.length(), true, skipLength, null);
			if(breakIndex < string.length()){
				float remindSweep = skipLength - paint.measureText(string.substring(0, breakIndex));
				if((remindSweep > 0) && (startOffset < remindSweep)){
					breakIndex++;
				}
			}
			xStart = paint.measureText(string.substring(0, breakIndex));
			xStart = xStart - skipLength;
			string = string.substring(breakIndex);
		}
		
		boolean pastEnd = false;
		// Except with right alignment, text whose sweep passes sweep in the set direction is cut
		// to the arc length between northAngle and lastAngleControl.
		if(align != Paint.Align.RIGHT){
			float acceptedSweepAngle = northAngle + decorationSweep - startAngle;
			pastEnd = (direction == Path.Direction.CCW && acceptedSweepAngle < sweep
					|| direction == Path.Direction.CW && acceptedSweepAngle > sweep);
		}
		if(pastEnd){
			// Characters that fit the remaining length after xStart are kept. One more is kept
			// when a positive xStart exceeds that character's overflow. The sweep is then
			// recomputed from the kept text.
			float measureLength = angleToLength(northAngle, lastAngleControl, direction);
			float remindSweep = measureLength - xStart;
			int endText = paint.breakText(string, 0, string.length(), true, remindSweep, null);
			
			if(endText < string.length()){
				 float overflow = paint.measureText(string.substring(0, endText + 1)) - remindSweep;
				 if(xStart > 0 && overflow < xStart){
					 endText++;
				 }
			}
			string = string.substring(0, endText);
			decorationSweep = paint.measureText(string);
			decorationSweep = lengthToAngle(decorationSweep+xStart, northAngle, radius, direction);
		}
		decorationSweep = CalendarUtil.clamp(decorationSweep,-359.9999f,359.9999f);
		Path path = new Path();
		path.addArc(bounds, northAngle, decorationSweep);
		// xStart shifts the text along the path and yOffset moves it across the path.
		canvas.drawTextOnPath(string, path, xStart, yOffset, paint);
		return decorationSweep;
	}
	
	/* -1 means not set */
	public float startAngle = -1f, endAngle = -1f, radius = -1f;
	
	/**
	 * Arc length between startAngle and endAngle, set by reset. layoutText compares text widths
	 * with it.
	 */
	public float textWidth = 1f;
	
	public float startOffset = 1f;
	
	/**
	 * Length of the whole curve, set by reset from getCircumference.
	 */
	public float totalSweep = 1f;
	
	/**
	 * Returns the degrees of atan(x / y) for the arc point taken relative to the center. draw uses
	 * it to turn drawables to the tangent, and the 180-degree flip in draw covers the half-turn
	 * that atan cannot express.
	 */
	public float pointToAngle(float angle, float length) {
		PointF pointAtArc = pointOnArc(angle,length,true);
		return (float) -Math.toDegrees( Math.atan( -(pointAtArc.x/pointAtArc.y) ));
	}

	/**
	 * Converts a length to degrees on a circle of the given radius, negative for CCW. For example,
	 * length 157.08 on radius 50 gives 180 for CW and -180 for CCW.
	 */
	public float lengthToAngle(float length, float startAtAngle, float radius, Path.Direction direction) {
		float decorationSweep = (float) (length * 360f / (radius * (2 * Math.PI)));
		/*
		 * CCW case sweep is -  
		 */
		if (direction == Path.Direction.CCW) {
			decorationSweep *= -1f;
		}
		return decorationSweep;
	}
	
	/**
	 * Wraps end minus start to the direction's sign, as reset does, and then measures it. On a
	 * circle, CW from 350 to 10 is 20 degrees, which is one eighteenth of the circumference.
	 */
	public float angleToLength(float start, float end, Path.Direction direction){
		float sweep = end - start;
		if(direction == Path.Direction.CW && end < start){
			sweep += 360f;
		}else if(direction == Path.Direction.CCW && end > start){
			sweep -= 360f;
		}
		
		return measureArc(bounds, start, sweep);
	}
	
	/**
	 * Uses only radius and the absolute sweep, so the result is never negative. Radius 50 with
	 * sweep -90 gives about 78.54.
	 */
	public float measureArc(RectF oval, float startAngle , float sweepAngle){
		return (float) (radius * (2 * Math.PI) * (Math.abs(sweepAngle)/360));
	}
	
	/**
	 * The path starts at the center, so arcTo adds a straight edge to the arc start and the filled
	 * clip forms a pie slice.
	 */
	public Path buildPath(float stroke) {
		float padding = stroke * 0.5f;
		float miner = radius + padding;
		RectF oval = new RectF(centerX - miner, centerY - miner, centerX + miner, centerY + miner);
		
		Path path = new Path();
		path.moveTo(centerX,centerY);
		path.arcTo(oval, startAngle, sweep);
		return path;
	}
	
	public RectF bounds;
	
	public float midAngle, sweep;
	
	public Path.Direction direction;

	public int centerX, centerY;

	/**
	 * Maps any angle into [0, 360), so -30 becomes 330 and 370 becomes 10.
	 */
	public float normalizeAngle(float angle) {
		angle %= 360f;
		if(angle < 0f){
			angle += 360f;
		}
		return angle;
	}
	
	/**
	 * Only this oval is scaled by the layer's scale. pointOnArc and buildPath use the unscaled
	 * center and radius.
	 */
	public RectF computeBounds(){
		PointF viewScale = layer.getScale();
		float sacledRedius = radius;
		return new RectF(
						(centerX - sacledRedius) * viewScale.x,
						(centerY - sacledRedius) * viewScale.y,
						(centerX + sacledRedius) * viewScale.x,
						(centerY + sacledRedius) * viewScale.y);
	}
	
	public float getCircumference(){
		return  (float) (radius * (2 * Math.PI));
	}
	
	public boolean isValid(){
		return startAngle != -1f && endAngle != -1f && radius != -1f;
	}
	
	/* angles are given with 0 at the top and shifted by -90 to the arc origin */
	public void setAngles(float start, float end){
		
		// Start 0 and end 90 become startAngle 270 and endAngle 0 after the shift and normalizing.
		// reset runs only when a stored angle changes.
		int diff = Float.compare(start, end);
		float hackStart = start + -90f;
		if(diff == 0){
			start = normalizeAngle(hackStart);
			// reset only runs when the angles actually change.
			if(Float.compare(startAngle,start) != 0 || Float.compare(endAngle,start) != 0){
				midAngle = start;
				endAngle = start;
				startAngle = start;
				reset();
			}
		}else{
			start = normalizeAngle(hackStart);
			end = normalizeAngle(end + -90f);
		
			if(Float.compare(startAngle , start) != 0
					|| Float.compare(endAngle , end) != 0){
				startAngle = start;
				endAngle = end;
				reset();
			}
		}
		
	}
	
	/**
	 * Picks the span to draw in from the alignment. Text narrower than the arc, or any text when
	 * ellipsizing, gets an unclipped span that is kept or narrowed. Wider text gets a span widened
	 * past the arc and clipped in draw, and offset is set when the text is longer than the whole
	 * circle. Equal angles or null bounds return the raw angles.
	 */
	public ArcLayout layoutText(Paint.Align gravity, Rect bounds) {
		if (bounds == null ||(Float.compare(startAngle, endAngle) == 0)) {
			return new ArcLayout(startAngle, endAngle, 0f, false);
		}

		float ltr_start = startAngle, ltr_end = endAngle;
		float acceptedSweep = 0f;
		/** ratio of text width to arc length */
		float ratio = (float) bounds.width() / (float) textWidth;
		/**
		 * 如果文字没有超过画圆的弧度,则直接用文字实际的宽度对应的角度 设置为控制值
		 */
		ratio = ratio > 1f ? 1f : ratio;
		// sure is the signed angle the text takes, capped at the whole sweep. Text 50 long on an
		// arc 100 long with sweep 90 gives 45.
		float sure = ratio * sweep;
		boolean clipped = true;
		switch (gravity) {
		// A wide left-aligned text keeps its start and extends the end by the text's own angle, or
		// to just under a full turn when it is longer than the circle.
		case LEFT:
			if (ellipsize || bounds.width() <= textWidth) {
				clipped = false;
				break;
			}
			/** degree means real reset length use degree unit */
			if (bounds.width() > totalSweep) {
				float degree = direction == Path.Direction.CW ? 359.9999f: -359.9999f;
				ltr_end = normalizeAngle(ltr_start + degree);
			}else{
				float dec = bounds.width();
				dec = lengthToAngle(dec,ltr_start,radius,direction);
				ltr_end = normalizeAngle(ltr_start + dec);
			}
			break;
		// Narrow text is pushed to end at endAngle. With a 90-degree sweep and text half the arc,
		// the start becomes end - 45. Wider text moves the start back by its excess, and text
		// longer than the circle skips the excess over the circumference.
		case RIGHT:
			if (bounds.width() < textWidth) {
				clipped = false;
				ltr_start = normalizeAngle(ltr_end - sure);
				break;
			}
			if (ellipsize) {
				clipped = false;
				break;
			}
			
			if (bounds.width() > totalSweep) {
				float degree = direction == Path.Direction.CW ? 359.9999f: -359.9999f;
				ltr_start = normalizeAngle(ltr_end - degree);
				acceptedSweep = bounds.width() - totalSweep;
			}else{
				float dec = bounds.width();
				dec = lengthToAngle(dec,ltr_start,radius,direction);
				float sACC = dec - sure;
				ltr_start = normalizeAngle(ltr_start - sACC);
	
			}
			break;
		// Narrow text is centered on midAngle. Wider text grows by half its excess at each end,
		// and text longer than the circle skips half its excess over the arc length.
		default:
			if (bounds.width() < textWidth) {
				clipped = false;
				ltr_start = normalizeAngle(midAngle - 0.5f * sure);
				ltr_end = normalizeAngle(sure + ltr_start);
				break;
			}
			if (ellipsize) {
				clipped = false;
				break;
			}
			
			if (bounds.width() > totalSweep) {
				float degree = direction == Path.Direction.CW ? 359.9999f: -359.9999f;
				ltr_end = normalizeAngle(ltr_start + degree);
				acceptedSweep = (bounds.width() - textWidth) * 0.5f;
			}else{
				float dec = bounds.width();
				dec = lengthToAngle(dec,ltr_start,radius,direction);
				float sACC = 0.5f * (dec - sure);
				ltr_start = normalizeAngle(ltr_start - sACC);
				ltr_end = normalizeAngle(ltr_end +  sACC);
			} 
			break;
		}
		return new ArcLayout(ltr_start, ltr_end, acceptedSweep, clipped);
	}
	
	/**
	 * Result of layoutText: the angle span to draw in, the leading text length to skip, and
	 * whether draw clips to the arc.
	 */
	public static class ArcLayout {
		public final float startAngle, endAngle;
		public final boolean clipped;
		/** length of text skipped before drawing starts */
		public final float offset;

		public ArcLayout(float startAngle, float endAngle, float offset, boolean clipped) {
			super();
			this.startAngle = startAngle;
			this.endAngle = endAngle;
			this.offset = offset;
			this.clipped = clipped;
		}
	}

	/**
	 * With clockWise false the result is the screen point (centerX + r·cos, centerY + r·sin),
	 * matching the angles of Path.addArc, so angle 90 is (cx, cy + r). With true it stays relative
	 * to the center with y negated. r is radius minus yOffset.
	 */
	public PointF pointOnArc(float angle, float yOffset, boolean clockWise) {
		float s = (float) Math.toRadians(angle);
		float x = (float) ((radius - yOffset) * Math.cos(-s));
		float y = (float) ((radius - yOffset) * Math.sin(-s));
		PointF p = new PointF(x, y);
		
		if(!clockWise){
			p.x += centerX;
			p.y = centerY - p.y;
		}
		return p;
	}
	
	/**
	 * Angles and radius stay at -1 here, so isValid is false until they are set.
	 */
	public CurvedText(Layer layer,Paint.Align align, boolean ellipsize,Path.Direction direction) {
		super(align, ellipsize);
		this.layer = layer;
		this.direction = direction;
	}
	
	/**
	 * center and radius must be set before setAngles, because the reset it triggers reads them
	 * along with layer.
	 */
	public CurvedText(Layer layer,Paint.Align align, boolean ellipsize,Path.Direction direction,
					  int centerX , int centerY , float zeroAlign, float stretchLength, float radius) {
		super(align, ellipsize);
		this.layer = layer;
		this.direction = direction;
		
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		setAngles(zeroAlign,stretchLength);
	}

}
