package com.bridalix.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * A chart of bars: the bars of every series side by side within each
 * sample, or stacked on each other.
 */
public class BarChart extends Chart {

    protected int barType;
    protected int barAlignment;
    protected double barWidth;
    protected boolean barOutlineOn;
    protected Color barOutlineColor;
    protected boolean multiColorOn;
    protected boolean multiSeriesOn;

    public BarChart(){
        super();
    }

    public void reset(){
        barType=0;
        barAlignment=1;
        barWidth=0.4;
        barOutlineOn=true;
        barOutlineColor=null;
        multiColorOn=false;
        multiSeriesOn=false;
        super.reset();
    }

    /**
     * @param type 0 side by side, 1 stacked
     */
    public void setBarType(int type){
        barType=type;
        changed();
    }

    /**
     * @param alignment 0 horizontal, 1 vertical
     */
    public void setBarAlignment(int alignment){
        barAlignment=alignment;
        changed();
    }

    /**
     * @param width the part of each sample's slot the bars take
     */
    public void setBarWidth(double width){
        barWidth=width;
        changed();
    }

    public void setBarOutlineOn(boolean on){
        barOutlineOn=on;
        changed();
    }

    /**
     * @param color the outline colour, null for a darker fill
     */
    public void setBarOutlineColor(Color color){
        barOutlineColor=color;
        changed();
    }

    public void setMultiColorOn(boolean on){
        multiColorOn=on;
        changed();
    }

    public void setMultiSeriesOn(boolean on){
        multiSeriesOn=on;
        changed();
    }

    /** The older name of setSampleLabels. */
    public void setBarLabels(String[] labels){
        setSampleLabels(labels);
    }

    /** The older name of setSampleLabelsOn. */
    public void setBarLabelsOn(boolean on){
        setSampleLabelsOn(on);
    }

    /** The older name of setSampleLabelColor. */
    public void setBarLabelColor(int index, Color color){
        setSampleLabelColor(index, color);
    }

    /** barlabelfont is the older name of samplelabelfont. */
    public void setFont(String name, Font font){
        super.setFont("barlabelfont".equalsIgnoreCase(name) ? "samplelabelfont" : name, font);
    }

    /** barlabelangle is the older name of samplelabelangle. */
    public void setLabelAngle(String name, int degrees){
        super.setLabelAngle("barlabelangle".equalsIgnoreCase(name) ? "samplelabelangle" : name, degrees);
    }

    protected boolean isMultiColor(){
        return multiColorOn;
    }

    protected boolean isHorizontal(){
        // An overlay takes its orientation from its host, so barAlignment only counts for a chart
        // drawn on its own.
        return (host != null) ? host.isHorizontal() : barAlignment == 0;
    }

    /**
     * Stacked bars reach the sums of their samples.
     */
    protected double[] getValueBounds(int range){
        // Side-by-side bars use the plain extremes; only stacked bars need the sums below.
        if (barType != 1)
            return super.getValueBounds(range);
        double[] bounds=null;
        for (int i=0; i < getSampleCount(); i++){
            double positive=0;
            double negative=0;
            for (int s=0; s < getSeriesCount(); s++){
                Double value=getValue(s, i);
                if (value == null || getSeriesRange(s) != range)
                    continue;
                // Positive and negative values stack away from zero separately, so they are summed
                // apart. With values 3, -2 and 5 in one sample the bounds become -2 to 8.
                if (value.doubleValue() >= 0)
                    positive+=value.doubleValue();
                else
                    negative+=value.doubleValue();
            }
            // A sample without values in this range still adds 0 to 0, so with any sample the
            // bounds hold zero and are never null.
            bounds=includeBounds(bounds, negative, positive);
        }
        return bounds;
    }

    /**
     * With multiSeriesOn in 3D mode the graph area holds a row of depth per series.
     */
    protected int getDepth3D(){
        // The whole depth grows with the rows: a 10-pixel depth and 3 series in rows make 30.
        return super.getDepth3D()*getRowCount();
    }

    /**
     * @return the rows of depth: one per series with multiSeriesOn in 3D mode
     * (stacked bars stay in one row), else one.
     */
    protected int getRowCount(){
        // Stacked bars share one column, so they never get a row per series.
        return (multiSeriesOn && barType != 1 && super.getDepth3D() > 0) ? getSeriesCount() : 1;
    }

    /**
     * Draws the bars; in 3D mode as boxes that show their top and right side, so what lies
     * further back, below or to the left is drawn first.
     */
    protected void paintData(Graphics g){
        int seriesCount=getSeriesCount();
        int rows=getRowCount();
        int depth=super.getDepth3D();
        int first=getFirstVisible();
        int count=getVisibleCount();
        // Rows further back are drawn first so the rows in front cover them.
        for (int row=rows-1; row >= 0; row--){
            for (int n=0; n < count; n++){
                // Horizontal charts put later samples lower down, so samples are taken from the
                // last up; every bar is then drawn before the bars above it.
                int i=isHorizontal() ? first+count-1-n : first+n;
                Rectangle[] bars=getBars(i, rows);
                // the series in falling order, then in rising order: each bar in the pass that
                // draws the bars above it and to its right after it
                for (int k=0; k < 2*seriesCount; k++){
                    boolean down=k < seriesCount;
                    int s=down ? seriesCount-1-k : k-seriesCount;
                    // With one row per series, each row pass draws only its own series. bars[s] is
                    // null for an empty value.
                    if (bars[s] == null || (rows > 1 && s != row))
                        continue;
                    // bars[s] is only set for a non-null value, so getValue can be unboxed here.
                    boolean negative=getValue(s, i).doubleValue() < 0;
                    // Stacked positives grow upward with the series, so they take the rising pass;
                    // negatives grow downward and take the falling one. Side by side, horizontal
                    // bars run down the slot as the series rise and take the falling pass;
                    // vertical ones run right and take the rising pass.
                    if (((barType == 1) ? negative : isHorizontal()) != down)
                        continue;
                    paintBar(g, bars[s], getSampleColor(s, i), isSelected(s, i), depth);
                    addItem(bars[s], getSample(s, i));
                }
            }
        }
    }

    /**
     * @return the front faces of a sample's bars by series, null for empty values.
     */
    protected Rectangle[] getBars(int sample, int rows){
        int seriesCount=getSeriesCount();
        // Stacked bars, and bars that each have their own row, all span the whole group instead of
        // a share of it.
        boolean whole=(barType == 1 || rows > 1);
        // With a 50-pixel slot and barWidth 0.4 the group is 20 pixels; it is never under 1.
        int group=Math.max(1, (int)Math.round(getSlotSize()*barWidth));
        // Integer division can leave part of the group unused: 20 pixels over 3 series give bars
        // of 6.
        int barSize=whole ? group : Math.max(1, group/seriesCount);
        // The group is centred on the sample.
        int start=getSampleCenter(sample)-group/2;
        // The stack tops are kept per range, since each range has its own scale.
        double[] positive=new double[MAX_RANGES];
        double[] negative=new double[MAX_RANGES];
        int depth=super.getDepth3D();
        Rectangle[] bars=new Rectangle[seriesCount];
        for (int s=0; s < seriesCount; s++){
            Double value=getValue(s, sample);
            if (value == null)
                continue;
            int range=getSeriesRange(s);
            double v=value.doubleValue();
            // Bars start at zero, moved into the visible part when zero is out of view.
            double from=clamp(range, 0);
            double to=v;
            if (barType == 1){
                // Each bar starts where the earlier bars of the same sign ended: 3, -2 and 5 give
                // 0 to 3, 0 to -2 and 3 to 8.
                double[] base=(v >= 0) ? positive : negative;
                from=base[range];
                base[range]+=v;
                to=base[range];
            }
            int p1=valuePosition(range, clamp(range, from));
            int p2=valuePosition(range, clamp(range, to));
            int offset=start+(whole ? 0 : s*barSize);
            bars[s]=isHorizontal() ?
                new Rectangle(Math.min(p1, p2), offset, Math.abs(p2-p1), barSize) :
                new Rectangle(offset, Math.min(p1, p2), barSize, Math.abs(p2-p1));
            // Each series row moves back by one depth step, right and up, to match the rows of
            // getDepth3D.
            if (rows > 1)
                bars[s].translate(s*depth, -s*depth);
        }
        return bars;
    }

    /**
     * Labels outside a 3D bar keep clear of its top and side.
     */
    protected int paintItemLabel(Graphics g, String text, String fontName, Color color, int style,
                                 Rectangle bounds, double value, int stacked){
        int depth=super.getDepth3D();
        // Labels drawn outside use the whole box, top and right side included, so they keep clear
        // of the 3D faces.
        if (style != 0 && depth > 0)
            bounds=isHorizontal() ? new Rectangle(bounds.x, bounds.y, bounds.width+depth, bounds.height) :
                new Rectangle(bounds.x, bounds.y-depth, bounds.width+depth, bounds.height+depth);
        return super.paintItemLabel(g, text, fontName, color, style, bounds, value, stacked);
    }

    /**
     * Draws a bar's front face and, with a depth, its top in a brighter and its
     * right side in a darker shade.
     */
    protected void paintBar(Graphics g, Rectangle bar, Color color, boolean selected, int depth){
        // Without an outline colour, each bar is outlined in a darker shade of its own fill.
        Color outline=(barOutlineColor != null) ? barOutlineColor : color.darker();
        if (depth > 0){
            int right=bar.x+bar.width;
            // The top face runs from the front top edge back to the same edge moved up and right
            // by the depth.
            paintFace(g, new Polygon(new int[]{bar.x, bar.x+depth, right+depth, right},
                                     new int[]{bar.y, bar.y-depth, bar.y-depth, bar.y}, 4),
                      color.brighter(), outline);
            // The right face joins the front right edge to the same edge moved back by the depth.
            paintFace(g, new Polygon(new int[]{right, right+depth, right+depth, right},
                                     new int[]{bar.y, bar.y-depth, bar.y+bar.height-depth, bar.y+bar.height}, 4),
                      color.darker(), outline);
        }
        // The front face is drawn last, so it covers the front edges of the top and side faces.
        g.setColor(color);
        g.fillRect(bar.x, bar.y, bar.width, bar.height);
        if (barOutlineOn || selected){
            g.setColor(selected ? chartForeground : outline);
            g.drawRect(bar.x, bar.y, bar.width, bar.height);
            // A selected bar gets a second outline one pixel inside the first.
            if (selected)
                g.drawRect(bar.x+1, bar.y+1, bar.width-2, bar.height-2);
        }
    }

    private void paintFace(Graphics g, Polygon face, Color color, Color outline){
        g.setColor(color);
        g.fillPolygon(face);
        if (barOutlineOn){
            g.setColor(outline);
            g.drawPolygon(face);
        }
    }
} // end class BarChart
