/*
 * Draws a list of TextElement runs onto a canvas with alignment, optional ellipsis and a line
 * limit. measureBounds runs each element through prepareSpan, collecting the prepared runs into
 * children and their combined bounds. prepareSpan turns image-sourced runs into DrawableTextRun,
 * drops those without images and clones the rest. draw clears the canvas and places content with
 * getDrawableBounds. When maxLines is 1, runs are drawn one after another along a translated
 * matrix. Otherwise the concatenated text goes through a StaticLayout.
 */
package app.text.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import app.template.property.DrawableTextRun;
import app.template.property.EffectTextRun;
import app.template.property.StyledPaint;
import app.template.property.TextElement;
import app.resource.ResourceManager;

import support.util.CalendarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TextRenderer {
    /**
     * Concatenated text of the runs from the last draw that had any runs. The multi-line path lays
     * out this string.
     */
    public String text;
    public Paint.Align align;
    public boolean ellipsize;
    /**
     * A value of 1 draws runs one by one. A negative value derives the limit from canvas height,
     * and any other value caps the StaticLayout lines.
     */
    public int maxLines = 1;
    public ArcListener arcListener;
    public TextRenderer(Paint.Align align, boolean ellipsize) {
        this.align = align;
        this.ellipsize = ellipsize;
    }

    public TextRenderer(Paint.Align align, boolean ellipsize, int maxLines) {
        this.align = align;
        this.ellipsize = ellipsize;
        this.maxLines = maxLines;
    }

    /**
     * Returns null when an image-sourced run has no sourced paint, no text or no loaded drawables.
     * measureBounds filters those nulls out.
     */
    public final TextElement prepareSpan(TextElement n) {
        TextElement result = null;
        if (DrawableTextRun.hasImageSource(n)) { //A run with a image source
            StyledPaint paint = n.paint;
            if (paint != null && paint.sourced) { // paint has a image source
                String text = n.text;
                if (text != null) {
                    List<Drawable> images = paint.loadDrawables(text);
                    if (images != null && images.size() > 0) {
                        //we have images to draw
                        DrawableTextRun run = new DrawableTextRun(paint.loadDrawables(text), text);
                        result = run;
                        run.setPaint(paint);
                    }

                }
            }
        } else {
            result = (TextElement)n.clone();
        }
        return result;
    }

    // baseline that centers the text vertically in the canvas
    public final float getBaseline(Canvas canvas, StyledPaint paint) {
        float halfHeight = canvas.getHeight() * 0.5f;
        float ascent = paint.ascent();
        float descent = paint.descent();
        float textCenter = (ascent + descent) * 0.5f;
        return halfHeight - textCenter;
    }

    //gets the bounds of the text to render, relative to the target
    public RectF getDrawableBounds(Rect sourceBounds, Rect target) {
        RectF d = new RectF(target);
        if (ellipsize) {
            //updated right bounds to ensure ellipsis is drawn at the right location
            d.right = d.left + sourceBounds.width();
        }
        float offsetX = 0f;
        switch (align) {
            case LEFT:
                offsetX = d.left;
                break;
            case RIGHT:
                float availableSpaceRight = d.right < target.right ? sourceBounds.width() - d.right : sourceBounds.width() - target.right;
                offsetX = availableSpaceRight;
                break;
            default:
                float availableSpaceLeft = d.right < target.right ? sourceBounds.width() - d.right : sourceBounds.width() - target.right;
                offsetX = (float)Math.floor(availableSpaceLeft * 0.5f);
        }
        d.offsetTo(offsetX, 0);
        return d;
    }

    /**
     * Width grows by each run's right edge. The first run with height sets top and bottom, and a
     * taller run widens the band evenly. For example, with bounds 0..20 and a run of height 30,
     * the difference is 10, giving -5..25. Runs with null bounds are still added to children.
     */
    public Rect measureBounds(List<TextElement> nodes, List<TextElement> children) {
        Rect bounds = new Rect();
        nodes.stream().map(tr -> prepareSpan(tr)).filter(i -> Objects.nonNull(i)).forEach(tr-> {

                    children.add(tr);

                    Rect npb = tr.bounds;
                    Rect pb = new Rect(bounds);
                    if (npb != null) {
                        pb.right += npb.right; //increase the width by the computed width
                        //tweak x, y as rect, by the max size specified by the node
                        int h = npb.height();
                        if (pb.height() < 1) {
                            pb.top = npb.top;
                            pb.bottom = npb.bottom;
                        } else if (h > pb.height()) {
                            int diff = npb.height() - pb.height();
                            pb.top = pb.top - (diff/2);
                            pb.bottom = pb.bottom + (diff/2);
                        }
                    }
                    bounds.set(pb);
                }
        );
        return bounds;
    }

    public void draw(Canvas canvas, Paint gPaint, Rect sourceBounds, Rect target, List<TextElement> nodes) {
        //clear everything first
        RectF d = getDrawableBounds(sourceBounds, target);
        Matrix matrix  = new Matrix();
        matrix.postTranslate(d.left, d.top);
        // The canvas is cleared before the empty check, so with no runs it ends up blank and text
        // keeps its previous value.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (nodes.size() < 1) return;
        StringBuilder sB = new StringBuilder();
        nodes.forEach(n -> {
            if (n.text != null) {
                sB.append(n.text);
            }
        });
        text = sB.toString();
        boolean skipText = false;
        // Each run starts where the previous one ended, because matrix advances by the run's
        // bounds.right after drawing.
        if (maxLines == 1) {
            //single line: draw each node in turn
            for (TextElement n : nodes) {
                Matrix nodeMatrix = new Matrix(matrix);
                StyledPaint paint = null;
                if (n.paint != null) {
                    paint = new StyledPaint(n.paint);
                } else {
                    paint = new StyledPaint(gPaint);
                }
                Rect b = n.bounds;

                if (n instanceof DrawableTextRun) {
                    ArrayList<Drawable> ic = ((DrawableTextRun) n).drawables;
                    //just draw the image.
                    nodeMatrix.postTranslate(b.left, 0);
                    for (Drawable i : ic) {
                        Rect ibounds = ResourceManager.getDrawableBounds(i);
                        float curW = CalendarUtil.getTranslation(nodeMatrix).x;
                        boolean truncate = false;

                        if (ellipsize) {
                            float posRight = curW + ibounds.width();
                            // An image that would cross d.right is replaced by "...", and no later
                            // image or run is drawn.
                            truncate = d.right < posRight;
                        }
                        if (truncate) {
                            canvas.drawText("...", curW, getBaseline(canvas, paint), paint);
                            skipText = true;
                            break;
                        }
                        float yDiff = (canvas.getHeight() - ibounds.height()) * 0.5f;
                        nodeMatrix.postTranslate(0, yDiff);
                        canvas.save();
                        canvas.setMatrix(nodeMatrix);
                        i.draw(canvas);
                        canvas.restore();
                        //adjust y pos
                        nodeMatrix.postTranslate(ibounds.width(), -yDiff);
                    }
                } else if (n.text != null && !n.text.isEmpty()){
                    String text = n.text;
                    float x = CalendarUtil.getTranslation(nodeMatrix).x;
                    float baseline = getBaseline(canvas, paint);
                    boolean truncate = false;
                    if (ellipsize) {
                        // On truncation the text keeps as many characters as fit in the space left
                        // after the ellipsis. For example, d.right 100, x 60 and a "..." width of
                        // 12 leave 28 pixels.
                        float posRight = x + b.right;
                        truncate = d.right < posRight;
                    }
                    if (truncate) {
                        float availableWidth = d.right - x - paint.measureText("...");
                        int chars = paint.breakText(text, 0, text.length(), true, availableWidth, null);
                        canvas.drawText(text.substring(0, chars) + "...", x, baseline, paint);
                        skipText = true;
                        break;
                    } else {
                        if (n instanceof EffectTextRun) {
                            //render paints for all effects
                            List<StyledPaint> stylePaints = ((EffectTextRun) n).applyEffects(paint);
                            // When every effect is a shadow, the first effect paint replaces the
                            // run paint. Otherwise each effect paint is drawn first and the run
                            // paint draws on top.
                            if (((EffectTextRun) n).isAllShadow()) {
                                paint = stylePaints.get(0);
                            } else {
                                for (StyledPaint sP : stylePaints) {
                                    canvas.drawText(text, x, baseline, sP);
                                }
                            }
                        }
                        canvas.drawText(text, x, baseline, paint);
                    }
                }
                // An image truncation's break only leaves the drawable loop, so this check ends
                // the run loop as well. dirty is cleared only for runs drawn in full.
                if (skipText) break;
                matrix.postTranslate(n.bounds.right, 0);
                n.dirty = false;
            }
        } else {
            CharSequence text = this.text;
            TextPaint tp = null;
            // The whole text uses the first run's paint, or the first effect paint of the first
            // EffectTextRun. Without a first-run paint it falls back to gPaint with antialiasing.
            if (nodes.get(0).paint != null) {
                StyledPaint paint = nodes.get(0).paint;
                for (TextElement n : nodes) {
                    if (n instanceof EffectTextRun) {
                        //render paints for all effectF
                        paint = ((EffectTextRun) n).applyEffects(paint).get(0);
                        break;
                    }
                }
                tp = new TextPaint(paint);
            } else {
                Log.w("Watch:TextRenderer", "Couldn't find proper paint for multiple text");
                tp = new TextPaint(gPaint);
                tp.setAntiAlias(true);
            }

            int maxLines = this.maxLines;
            if (maxLines < 0) {
                //get max lines based on the height of the text being rendered
                maxLines = (int) (canvas.getHeight() / tp.getFontSpacing());
            }

            // Any alignment other than LEFT, RIGHT or CENTER keeps ALIGN_NORMAL.
            Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
            switch (this.align) {
                case LEFT:
                    align = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case RIGHT:
                    align = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                case CENTER:
                    align = Layout.Alignment.ALIGN_CENTER;
                    break;
            }

            // Lines wrap at the full canvas width and are drawn offset to d's top-left. Ellipsis
            // is applied at the end only when enabled.
            StaticLayout.Builder slB = StaticLayout.Builder.obtain(text, 0, text.length(), tp, canvas.getWidth())
                    .setAlignment(align)
                    .setMaxLines(maxLines)
                    .setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
            StaticLayout staticLayout = slB.build();
            canvas.save();
            canvas.translate(d.left, d.top);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Has an empty body, so calling it changes no state.
     */
    public void reset() {

    }
}
