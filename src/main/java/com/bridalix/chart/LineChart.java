package com.bridalix.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.Hashtable;

/**
 * A chart with a line per series through its samples.
 */
public class LineChart extends Chart {

    protected Hashtable lineWidths;
    protected Hashtable lineStrokes;
    protected Hashtable seriesLinesOn;
    protected Hashtable connectedLinesOn;
    protected boolean stackedOn;
    protected Hashtable sampleHighlightsOn;
    protected Hashtable sampleHighlightStyles;
    protected Hashtable sampleHighlightSizes;
    protected Hashtable sampleHighlightImages;

    public LineChart(){
        super();
    }

    public void reset(){
        // The tables are made on the first call only; later calls reuse them and overwrite the
        // defaults.
        if (lineWidths == null){
            lineWidths=new Hashtable();
            lineStrokes=new Hashtable();
            seriesLinesOn=new Hashtable();
            connectedLinesOn=new Hashtable();
            sampleHighlightsOn=new Hashtable();
            sampleHighlightStyles=new Hashtable();
            sampleHighlightSizes=new Hashtable();
            sampleHighlightImages=new Hashtable();
        }
        // Index -1 holds the default for all series; strokes and images get no default, so after a
        // reset lines are solid and no image is drawn.
        putIndexed(lineWidths, -1, new Integer(2));
        lineStrokes.clear();
        putIndexed(seriesLinesOn, -1, Boolean.TRUE);
        putIndexed(connectedLinesOn, -1, Boolean.FALSE);
        stackedOn=false;
        putIndexed(sampleHighlightsOn, -1, Boolean.FALSE);
        putIndexed(sampleHighlightStyles, -1, new Integer(0));
        putIndexed(sampleHighlightSizes, -1, new Integer(6));
        sampleHighlightImages.clear();
        super.reset();
    }

    /**
     * @param series the series, -1 for all series
     */
    public void setLineWidth(int series, int width){
        putIndexed(lineWidths, series, new Integer(width));
        changed();
    }

    /**
     * @param pattern the lengths of the dashes and the gaps, null for a solid line
     */
    public void setLineStroke(int series, int[] pattern){
        putIndexed(lineStrokes, series, pattern);
        changed();
    }

    public void setSeriesLineOn(boolean on){
        putIndexed(seriesLinesOn, -1, new Boolean(on));
        changed();
    }

    /**
     * Off, the series is drawn with its points only.
     */
    public void setSeriesLineOn(int series, boolean on){
        putIndexed(seriesLinesOn, series, new Boolean(on));
        changed();
    }

    /**
     * On, the line bridges empty samples; off, it breaks there.
     * @param series the series, -1 for all series
     */
    public void setConnectedLinesOn(int series, boolean on){
        putIndexed(connectedLinesOn, series, new Boolean(on));
        changed();
    }

    /**
     * Draws each series on top of the ones before it.
     */
    public void setStackedOn(boolean on){
        stackedOn=on;
        changed();
    }

    public void setSampleHighlightOn(int series, boolean on){
        putIndexed(sampleHighlightsOn, series, new Boolean(on));
        changed();
    }

    /**
     * @param style 0 circle, 1 circle_opaque, 2 circle_filled, 3 square, 4 square_opaque,
     * 5 square_filled, 6 diamond, 7 diamond_opaque, 8 diamond_filled
     * @param size the size of the marker in pixels
     */
    public void setSampleHighlightStyle(int series, int style, int size){
        putIndexed(sampleHighlightStyles, series, new Integer(style));
        putIndexed(sampleHighlightSizes, series, new Integer(size));
        changed();
    }

    public int getSampleHighlightStyle(int series){
        return ((Integer)getIndexed(sampleHighlightStyles, series)).intValue();
    }

    public int getSampleHighlightSize(int series){
        return ((Integer)getIndexed(sampleHighlightSizes, series)).intValue();
    }

    /**
     * Draws the named image as the marker of the sample.
     * @param series the series, -1 for all series
     * @param sample the sample, -1 for all samples
     */
    public void setSampleHighlightImage(int series, int sample, String name){
        String key=series+"_"+sample;
        if (name == null)
            sampleHighlightImages.remove(key);
        else
            sampleHighlightImages.put(key, name);
        changed();
    }

    protected Image getSampleHighlightImage(int series, int sample){
        // The lookup goes from exact to general: for series 2 sample 5 it tries "2_5", then
        // "2_-1", then "-1_-1".
        String name=(String)sampleHighlightImages.get(series+"_"+sample);
        if (name == null)
            name=(String)sampleHighlightImages.get(series+"_-1");
        if (name == null)
            name=(String)sampleHighlightImages.get("-1_-1");
        return getImage(name);
    }

    private boolean isOn(Hashtable table, int series){
        return ((Boolean)getIndexed(table, series)).booleanValue();
    }

    /**
     * @return the value drawn for the sample, the sum of the series up to it when stacked.
     */
    protected Double getDrawnValue(int series, int sample){
        Double value=getValue(series, sample);
        // An empty sample stays empty when stacked, so it is neither summed nor drawn.
        if (!stackedOn || value == null)
            return value;
        double sum=0;
        for (int s=0; s <= series; s++){
            Double v=getValue(s, sample);
            // Only series up to this one that share its value range are summed: 3 in series 0 and
            // 4 in series 1 put series 1 at 7.
            if (v != null && getSeriesRange(s) == getSeriesRange(series))
                sum+=v.doubleValue();
        }
        return new Double(sum);
    }

    protected double[] getValueBounds(int range){
        // When stacked, the bounds come from the sums so the top line fits; null when the range
        // has no values.
        if (!stackedOn)
            return super.getValueBounds(range);
        double[] bounds=null;
        for (int s=0; s < getSeriesCount(); s++){
            // The range test in the loop condition skips series of other ranges entirely.
            for (int i=0; getSeriesRange(s) == range && i < getSampleCount(); i++){
                Double value=getDrawnValue(s, i);
                if (value != null)
                    bounds=includeBounds(bounds, value.doubleValue(), value.doubleValue());
            }
        }
        return bounds;
    }

    protected void paintData(Graphics g){
        Graphics2D g2=(Graphics2D)g;
        Stroke oldStroke=g2.getStroke();
        int first=getFirstVisible();
        int count=getVisibleCount();
        int depth=getDepth3D();
        for (int s=0; s < getSeriesCount(); s++){
            int range=getSeriesRange(s);
            // The arrays hold the points of the current unbroken run, n of them.
            int[] xs=new int[count];
            int[] ys=new int[count];
            int n=0;
            boolean connected=isOn(connectedLinesOn, s);
            g2.setStroke(createStroke(s));
            for (int i=first; i < first+count; i++){
                Double value=getDrawnValue(s, i);
                if (value == null){
                    // Not connected, the run so far is drawn and a new one begins; connected, the
                    // empty sample is skipped and its neighbours are joined.
                    if (!connected){
                        paintSeriesLine(g2, s, xs, ys, n, depth);
                        n=0;
                    }
                    continue;
                }
                Point point=getPoint(range, i, value.doubleValue());
                xs[n]=point.x;
                ys[n]=point.y;
                n++;
            }
            // Draws the last run, then restores the stroke so the markers don't take the dash
            // pattern.
            paintSeriesLine(g2, s, xs, ys, n, depth);
            g2.setStroke(oldStroke);
            for (int i=first; i < first+count; i++){
                Double value=getDrawnValue(s, i);
                if (value == null)
                    continue;
                Point point=getPoint(range, i, value.doubleValue());
                // The hit area is at least 4 pixels plus a 2-pixel margin on each side: size 6
                // gives a 10 by 10 box.
                int size=Math.max(getSampleHighlightSize(s), 4);
                paintMarker(g, s, i, point.x, point.y);
                addItem(new Rectangle(point.x-size/2-2, point.y-size/2-2, size+4, size+4), getSample(s, i));
            }
        }
    }

    /**
     * @return the point of a sample's value, kept in the range; on horizontal charts
     * the samples run down and the values across.
     */
    protected Point getPoint(int range, int sample, double value){
        // Clamping keeps out-of-range values on the edge of the plot.
        int p=valuePosition(range, clamp(range, value));
        return isHorizontal() ? new Point(p, getSampleCenter(sample)) : new Point(getSampleCenter(sample), p);
    }

    protected Stroke createStroke(int series){
        float width=((Integer)getIndexed(lineWidths, series)).intValue();
        int[] pattern=(int[])getIndexed(lineStrokes, series);
        float[] dash=null;
        // A dash is made only if some entry is above 0, so a pattern of zeros draws solid.
        for (int i=0; pattern != null && i < pattern.length; i++){
            if (pattern[i] > 0){
                dash=new float[pattern.length];
                for (int j=0; j < pattern.length; j++)
                    dash[j]=Math.max(1, pattern[j]*Math.max(1, width));
                break;
            }
        }
        // BasicStroke rejects a negative width, so it is raised to 0.
        return new BasicStroke(Math.max(0, width), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f);
    }

    /**
     * Draws one unbroken part of a series' line, as a ribbon in 3D mode.
     */
    private void paintSeriesLine(Graphics2D g, int series, int[] xs, int[] ys, int n, int depth){
        // A run of fewer than two points draws no line.
        if (n < 2 || !isOn(seriesLinesOn, series))
            return;
        // The whole line takes the color of the series' first sample.
        Color color=getSampleColor(series, 0);
        Shape line=createLine(xs, ys, n);
        // in 3D the line is swept back through the depth as a ribbon
        g.setColor(color.darker());
        // The back-most copy is drawn first, each step one pixel up and right, so the front line
        // ends on top.
        for (int d=depth; d > 0; d--){
            g.translate(d, -d);
            g.draw(line);
            g.translate(-d, d);
        }
        g.setColor(color);
        g.draw(line);
    }

    /**
     * @return the line that joins the points of a series.
     */
    protected Shape createLine(int[] xs, int[] ys, int n){
        GeneralPath path=new GeneralPath();
        // Needs n of at least 1; the only caller passes 2 or more.
        path.moveTo(xs[0], ys[0]);
        for (int i=1; i < n; i++)
            path.lineTo(xs[i], ys[i]);
        return path;
    }

    /**
     * Draws the marker of a sample: its image, its highlight, or a ring when selected.
     */
    protected void paintMarker(Graphics g, int series, int sample, int x, int y){
        Image image=getSampleHighlightImage(series, sample);
        int size=getSampleHighlightSize(series);
        // An image stands in for the highlight shape; one whose size isn't known yet (0 or less)
        // is not drawn.
        if (image != null){
            int w=image.getWidth(this);
            int h=image.getHeight(this);
            if (w > 0 && h > 0)
                g.drawImage(image, x-w/2, y-h/2, this);
        } else
        if (isOn(sampleHighlightsOn, series))
            paintShape(g, getSampleHighlightStyle(series), x, y, size, getSampleColor(series, sample),
                       chartBackground);
        // The selection ring is drawn whatever the marker is.
        if (isSelected(series, sample)){
            g.setColor(chartForeground);
            g.drawOval(x-size/2-3, y-size/2-3, size+6, size+6);
        }
    }

    /**
     * Draws a marker shape: circle, square or diamond; outlined, opaque or filled.
     */
    public static void paintShape(Graphics g, int style, int x, int y, int size, Color color, Color background){
        int half=size/2;
        // style/3 picks the shape (0 circle, 1 square, otherwise diamond); style%3 picks the fill
        // (0 none, 1 background, 2 the color). Style 7 is a diamond filled with the background.
        Shape shape=(style/3 == 0) ? new Ellipse2D.Double(x-half, y-half, size, size)
            : (style/3 == 1) ? new Rectangle(x-half, y-half, size, size)
            : new Polygon(new int[]{x, x+half, x, x-half}, new int[]{y-half, y, y+half, y}, 4);
        Graphics2D g2=(Graphics2D)g;
        if (style%3 > 0){
            g2.setColor((style%3 == 1) ? background : color);
            g2.fill(shape);
        }
        // The outline is drawn after the fill so it stays visible.
        g2.setColor(color);
        g2.draw(shape);
    }
} // end class LineChart
