/*
 * Lays text along an elliptical arc by reusing the circular flow and swapping the geometry.
 * Bounds, points, tangent angles and clip paths come from the two half-axes. Arc lengths are
 * measured on the path itself, and the length-to-angle conversion is refined by a stepwise search.
 * radius is set to the larger half-axis, and the inherited circular formula uses it for the
 * search's first guess.
 */
package app.text.render;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.example.app.scene.Layer;

/**
 * 
 * @hidden
 */
public class EllipseTextNode extends CurvedText {

    /**
     * The constructor halves the values it receives, so these are half-axes.
     */
    public final float radiusX, radiusY;

    /**
     * startOfAngle and degree reach setAngles as start and end angles. The half-axes and radius
     * are assigned first because the reset that setAngles triggers reads them.
     */
    public EllipseTextNode(Layer layer, Paint.Align align, boolean ellipsize, Path.Direction direction, int centerX, int centerY, float startOfAngle, float degree, float radiusX, float radiusY) {
        super(layer, align, ellipsize, direction);

        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusX = radiusX / 2;
        this.radiusY = radiusY / 2;
        this.radius = Math.max(this.radiusX, this.radiusY);
        setAngles(startOfAngle,degree);
    }

    /**
     * For x²/a² + y²/b² = 1 the tangent slope is -b²x/(a²y), and its atan gives the tangent angle.
     * A zero denominator maps to plus or minus infinity, so atan yields plus or minus 90 degrees.
     */
    @Override
    public float pointToAngle(float angle, float length) {
        PointF pointAtArc = pointOnArc(angle, length, true);

        // slope of the ellipse tangent at the point
        double numerator = Math.pow(radiusY, 2) * pointAtArc.x;
        double denominator = Math.pow(radiusX, 2) * pointAtArc.y;
        double radians = Math.atan(denominator != 0.0 ? -numerator / denominator
                : numerator > 0.0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
        return (float) -Math.toDegrees(radians);

    }
    
    @Override
    public float lengthToAngle(float length, float startAtAngle, float radius, Path.Direction direction) {
    		// Lengths beyond the full curve add whole turns. Each pass removes one circumference
    		// and adds 360 or -360, so 1.5 circumferences CW gives 360 plus the angle for the
    		// remaining half.
    		if(length > totalSweep){
    			float 	sweep = direction == Path.Direction.CW? 360 : -360;
    			
    			length -= totalSweep;
    			return lengthToAngle(length, startAtAngle, radius, direction) + sweep;
    		}
    		
    		// The circular formula with the larger half-axis gives the first guess.
    		float sweepGuess = super.lengthToAngle(length, startAtAngle,radius,direction);
    		/*
    		 * refine the circular estimate until the measured arc matches the length
    		 */
    		int maxTry = 100;
    		int tryCount = 0;
    		float pre = 0;
    		
    		// The guess moves in steps of 10 degrees. Whenever the error changes sign or grows,
    		// the step reverses and shrinks to 80 percent, giving 10, -8, 6.4 and so on. The loop
    		// stops when the measured arc is within 1 unit or after 100 steps, and returns the
    		// last guess either way.
    		float inc = direction == Path.Direction.CW ? 10f : -10f;

    		while(tryCount < maxTry){
    			// The third argument is a sweep, so sweepGuess goes there.
    			float measureArc = measureArc(bounds, startAtAngle, sweepGuess);
    			float delta = length - measureArc;
    			
    			if(Math.abs(delta) < 1f){
    				break;
    			}
    			
    			if(tryCount != 0){
    				if(pre*delta < 0 || Math.abs(delta) > Math.abs(pre)){
    					inc *= -0.8f;
    				}
    				
    			}
    			sweepGuess = sweepGuess + inc;
    			tryCount++;
    			pre = delta;
    		}
    		
    		return sweepGuess;
    }
    
    @Override
    public float measureArc(RectF oval, float startAngle, float sweepAngle){
    		Path path = new Path();
    		path.addArc(oval, startAngle, sweepAngle);
    		PathMeasure measure = new PathMeasure(path,false);
    		return measure.getLength();
    }
    
    /**
     * The same pie-slice clip as the circle, with each half-axis padded by half the stroke.
     */
    @Override
	public Path buildPath(float stroke) {
	    float padding = stroke * 0.5f;
    	
		float x = radiusX + padding;
		float y = radiusY + padding;
		RectF oval = new RectF(centerX - x, centerY - y, centerX + x, centerY + y);
		
		Path path = new Path();
		path.moveTo(centerX,centerY);
		path.arcTo(oval, startAngle, sweep);
		return path;
	}

	/**
	 * offset shrinks both half-axes by the same amount.
	 */
	@Override
    public PointF pointOnArc(float angle, float offset, boolean clockWise) {
        float s = (float) Math.toRadians(angle);
        float x = (float) ((radiusX - offset) * Math.cos(-s));
        float y = (float) ((radiusY - offset) * Math.sin(-s));
        PointF p = new PointF(x, y);

        if (!clockWise) {
            p.x += centerX;
            p.y = centerY - p.y;
        }
        return p;
    }


    @Override
    public ArcLayout layoutText(Paint.Align gravity, Rect bounds) {
        if (bounds == null || (Float.compare(startAngle, endAngle) == 0)) {
            return new ArcLayout(startAngle, endAngle, 0f, false);
        }
        float acceptedSweep = 0f;
        float ltr_start = startAngle, ltr_end = endAngle;

        boolean clipped = true;
        switch (gravity) {
            case LEFT:
                if (ellipsize || bounds.width() <= textWidth) {
                    clipped = false;
                    break;
                }
            /** degree means real reset length use degree unit */
                if (bounds.width() > totalSweep) {
                    acceptedSweep = 0;
                    float degree = direction == Path.Direction.CW ? 359.9999f : -359.9999f;
                    ltr_end = normalizeAngle(ltr_start + degree);

                } else {
                    float dec = bounds.width();
                    dec = lengthToAngle(dec, ltr_start, radius, direction);
                    ltr_end = normalizeAngle(ltr_start + dec);
                }
                break;
            case RIGHT:
                if (bounds.width() < textWidth) {
                    // A narrow right-aligned text starts its own width back from endAngle,
                    // measured in the reverse direction.
                    ltr_start = normalizeAngle(lengthToAngle(bounds.width(), ltr_end, radius, direction == Path.Direction.CCW ? Path.Direction.CW : Path.Direction.CCW) + ltr_end);
                    clipped = false;
                    break;
                }
                if (ellipsize) {
                    clipped = false;
                    break;
                }
                if (bounds.width() > totalSweep) {
                    acceptedSweep = bounds.width() - totalSweep;
                    float degree = direction == Path.Direction.CW ? 359.9999f : -359.9999f;
                    ltr_start = normalizeAngle(ltr_end - degree);
                } else {
                    float dec = lengthToAngle(bounds.width(), ltr_end, radius, direction == Path.Direction.CCW ? Path.Direction.CW : Path.Direction.CCW);
                    ltr_start = normalizeAngle(ltr_end + dec);
                }
                break;
            default:
                if (bounds.width() < textWidth) {

                    // Half the difference between the arc length and the text width is trimmed
                    // from each end, working inward from both ends.
                    float loss = (textWidth - bounds.width()) * 0.5f;
                    float startLoss = lengthToAngle(loss, startAngle, radius, direction);
                    float endLoss = lengthToAngle(loss, endAngle, radius, direction == Path.Direction.CCW ? Path.Direction.CW : Path.Direction.CCW);
                    ltr_start = normalizeAngle(startAngle + startLoss);
                    ltr_end = normalizeAngle(endAngle + endLoss);
                    clipped = false;
                    break;
                }
                if (ellipsize) {
                    clipped = false;
                    break;
                }

                if (bounds.width() > totalSweep) {
                    float degree = direction == Path.Direction.CW ? 359.9999f : -359.9999f;
                    ltr_end = normalizeAngle(ltr_start + degree);
                    acceptedSweep = (bounds.width() - textWidth) * 0.5f;
                } else {
                    // Half the excess is added beyond each end, turning the start backward and the
                    // end forward.
                    float loss = (bounds.width() - textWidth) * 0.5f;
                    float startLoss = lengthToAngle(loss, startAngle, radius, direction == Path.Direction.CCW ? Path.Direction.CW : Path.Direction.CCW);
                    float endLoss = lengthToAngle(loss, endAngle, radius, direction);
                    ltr_start = normalizeAngle(startAngle + startLoss);
                    ltr_end = normalizeAngle(endAngle + endLoss);
                }
                break;
        }
        return new ArcLayout(ltr_start, ltr_end, acceptedSweep, clipped);
    }

    @Override
    public RectF computeBounds() {
        PointF viewScale = layer.getScale();
        return new RectF(
                (centerX - radiusX) * viewScale.x,
                (centerY - radiusY) * viewScale.y,
                (centerX + radiusX) * viewScale.x,
                (centerY + radiusY) * viewScale.y);
    }

    /**
     * Measures just under a full turn from startAngle, so bounds must already be set, as reset
     * ensures.
     */
    @Override
    public float getCircumference() {
        return measureArc(bounds, startAngle, 359.9999f);
    }
}
