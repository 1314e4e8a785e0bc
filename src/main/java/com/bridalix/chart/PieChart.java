package com.bridalix.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.util.Hashtable;

/**
 * A pie chart: with one series one pie whose slices are the samples,
 * with several series one pie per sample whose slices are the series.
 */
public class PieChart extends Chart {

    protected int angle;
    protected float depth;
    protected boolean percentLabelsOn;
    protected int percentLabelStyle;
    protected int percentDecimalCount;
    protected boolean pieLabelsOn;
    protected Hashtable insideLabelColors;
    protected Hashtable outsideLabelColors;
    protected Hashtable pointingLabelColors;
    protected boolean sliceSeperatorOn;
    protected Color sliceSeperatorColor;
    protected double detachedDistance;
    protected Hashtable detachedSlices;
    protected int selectionStyle;
    protected boolean pieRotationOn;
    protected double rotation;

    public PieChart(){
        super();
    }

    public void reset(){
        if (insideLabelColors == null){
            insideLabelColors=new Hashtable();
            outsideLabelColors=new Hashtable();
            pointingLabelColors=new Hashtable();
            detachedSlices=new Hashtable();
        }
        angle=20;
        depth=.4f;
        percentLabelsOn=false;
        percentLabelStyle=3;
        percentDecimalCount=0;
        pieLabelsOn=false;
        insideLabelColors.clear();
        outsideLabelColors.clear();
        pointingLabelColors.clear();
        sliceSeperatorOn=false;
        sliceSeperatorColor=null;
        detachedDistance=.1;
        detachedSlices.clear();
        selectionStyle=0;
        pieRotationOn=false;
        rotation=0;
        super.reset();
    }

    protected boolean hasAxes(){
        return false;
    }

    protected boolean isMultiColor(){
        return true;
    }

    /**
     * @param angle the tilt of the pie in degrees, 10 to 80
     */
    public void setAngle(int angle){
        this.angle=angle;
        changed();
    }

    /**
     * @param depth the thickness of the tilted pie, 0 to 1
     */
    public void setDepth(float depth){
        this.depth=depth;
        changed();
    }

    public void setPercentLabelsOn(boolean on){
        percentLabelsOn=on;
        changed();
    }

    /**
     * @param style 0 inside, 1 outside, 3 floating, 5 pointing
     */
    public void setPercentLabelStyle(int style){
        percentLabelStyle=style;
        changed();
    }

    public void setPercentDecimalCount(int count){
        percentDecimalCount=count;
        changed();
    }

    public void setPieLabelsOn(boolean on){
        pieLabelsOn=on;
        changed();
    }

    /**
     * @param index the slice, -1 for all slices
     */
    public void setInsideLabelColor(int index, Color color){
        putIndexed(insideLabelColors, index, color);
        changed();
    }

    public void setOutsideLabelColor(int index, Color color){
        putIndexed(outsideLabelColors, index, color);
        changed();
    }

    public void setPointingLabelColor(int index, Color color){
        putIndexed(pointingLabelColors, index, color);
        changed();
    }

    public void setSliceSeperatorOn(boolean on){
        sliceSeperatorOn=on;
        changed();
    }

    public void setSliceSeperatorColor(Color color){
        sliceSeperatorColor=color;
        changed();
    }

    /**
     * @param distance the part of the radius detached slices move out
     */
    public void setDetachedDistance(double distance){
        detachedDistance=distance;
        changed();
    }

    public double getDetachedDistance(){
        return detachedDistance;
    }

    /**
     * @param distance the part of the radius the slice moves out, 0 in place
     */
    public void setDetachedSlice(int series, int sample, double distance){
        if (distance <= 0)
            detachedSlices.remove(series+"_"+sample);
        else
            detachedSlices.put(series+"_"+sample, new Double(distance));
        changed();
    }

    /**
     * @param style 0 default, 1 circle, 2 detached
     */
    public void setSelectionStyle(int style){
        selectionStyle=style;
        changed();
    }

    public void setPieRotationOn(boolean on){
        pieRotationOn=on;
        changed();
    }

    protected void paintData(Graphics g){
        int seriesCount=getSeriesCount();
        int pies=(seriesCount == 1) ? 1 : getSampleCount();
        if (pies == 0)
            return;
        Rectangle a=graphArea;
        int columns=(int)Math.ceil(Math.sqrt(pies*a.width/(double)Math.max(1, a.height)));
        columns=Math.max(1, Math.min(pies, columns));
        int rows=(pies+columns-1)/columns;
        int cellWidth=a.width/columns;
        int cellHeight=a.height/rows;
        for (int p=0; p < pies; p++){
            int slices=(seriesCount == 1) ? getSampleCount() : seriesCount;
            double total=0;
            for (int k=0; k < slices; k++){
                Double value=(seriesCount == 1) ? getValue(0, k) : getValue(k, p);
                if (value != null && value.doubleValue() > 0)
                    total+=value.doubleValue();
            }
            int size=(int)(Math.min(cellWidth, cellHeight)*0.8);
            int cx=a.x+(p%columns)*cellWidth+cellWidth/2;
            int cy=a.y+(p/columns)*cellHeight+cellHeight/2;
            double start=90+rotation;
            for (int k=0; k < slices && total > 0; k++){
                int series=(seriesCount == 1) ? 0 : k;
                int sample=(seriesCount == 1) ? k : p;
                Double value=getValue(series, sample);
                if (value == null || value.doubleValue() <= 0)
                    continue;
                double extent=value.doubleValue()*360/total;
                Arc2D.Double slice=new Arc2D.Double(cx-size/2d, cy-size/2d, size, size,
                                                    start, extent, Arc2D.PIE);
                ((Graphics2D)g).setColor(getSampleColor(series, sample));
                ((Graphics2D)g).fill(slice);
                if (sliceSeperatorOn || isSelected(series, sample)){
                    g.setColor(isSelected(series, sample) ? chartForeground :
                               (sliceSeperatorColor != null) ? sliceSeperatorColor : getBackground());
                    ((Graphics2D)g).draw(slice);
                }
                addItem(slice, getSample(series, sample));
                start+=extent;
            }
        }
    }
} // end class PieChart
