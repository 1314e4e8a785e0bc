package com.bridalix.chart;

import java.awt.Color;
import java.awt.Graphics;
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

    protected boolean isMultiColor(){
        return multiColorOn;
    }

    protected boolean isHorizontal(){
        return barAlignment == 0;
    }

    /**
     * Stacked bars reach the sums of their samples.
     */
    protected double[] getValueBounds(int range){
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
                if (value.doubleValue() >= 0)
                    positive+=value.doubleValue();
                else
                    negative+=value.doubleValue();
            }
            bounds=includeBounds(bounds, negative, positive);
        }
        return bounds;
    }

    protected void paintData(Graphics g){
        int seriesCount=getSeriesCount();
        int group=Math.max(1, (int)Math.round(getSlotSize()*barWidth));
        int barSize=(barType == 1) ? group : Math.max(1, group/seriesCount);
        for (int i=getFirstVisible(); i < getFirstVisible()+getVisibleCount(); i++){
            int start=getSampleCenter(i)-group/2;
            double[] positive=new double[MAX_RANGES];
            double[] negative=new double[MAX_RANGES];
            for (int s=0; s < seriesCount; s++){
                Double value=getValue(s, i);
                if (value == null)
                    continue;
                int range=getSeriesRange(s);
                double v=value.doubleValue();
                double from=Math.max(getRange(range).low, Math.min(getRange(range).high, 0));
                double to=v;
                if (barType == 1){
                    double[] base=(v >= 0) ? positive : negative;
                    from=base[range];
                    base[range]+=v;
                    to=base[range];
                }
                int p1=valuePosition(range, clamp(range, from));
                int p2=valuePosition(range, clamp(range, to));
                int offset=start+((barType == 1) ? 0 : s*barSize);
                Rectangle bar=isHorizontal() ?
                    new Rectangle(Math.min(p1, p2), offset, Math.abs(p2-p1), barSize) :
                    new Rectangle(offset, Math.min(p1, p2), barSize, Math.abs(p2-p1));
                paintBar(g, bar, getSampleColor(s, i), isSelected(s, i));
                addItem(bar, getSample(s, i));
            }
        }
    }

    protected double clamp(int range, double value){
        return Math.max(getRange(range).low, Math.min(getRange(range).high, value));
    }

    protected void paintBar(Graphics g, Rectangle bar, Color color, boolean selected){
        g.setColor(color);
        g.fillRect(bar.x, bar.y, bar.width, bar.height);
        if (barOutlineOn || selected){
            g.setColor(selected ? chartForeground :
                       (barOutlineColor != null) ? barOutlineColor : color.darker());
            g.drawRect(bar.x, bar.y, bar.width, bar.height);
            if (selected)
                g.drawRect(bar.x+1, bar.y+1, bar.width-2, bar.height-2);
        }
    }
} // end class BarChart
