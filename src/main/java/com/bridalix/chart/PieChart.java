package com.bridalix.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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

    // each pie drawn: center x, y, radius x, y, thickness, y of its label
    protected Vector pies;
    // each slice drawn, see paintSlice
    protected Vector slices;
    /**
     * -1 while no pie is being turned.
     */
    private int dragPie;
    private double dragAngle;

    public PieChart(){
        super();
    }

    public void reset(){
        // The tables are made on the first call only and cleared on later ones.
        if (insideLabelColors == null){
            insideLabelColors=new Hashtable();
            outsideLabelColors=new Hashtable();
            pointingLabelColors=new Hashtable();
            detachedSlices=new Hashtable();
            pies=new Vector();
            slices=new Vector();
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
        dragPie=-1;
        // Runs before the two label styles below, so those values are the ones left after reset.
        super.reset();
        // pies show sample labels inside the slices and series labels floating
        sampleLabelStyle=0;
        seriesLabelStyle=3;
    }

    protected boolean hasAxes(){
        return false;
    }

    protected boolean isMultiColor(){
        return true;
    }

    /**
     * @param angle the tilt of the pie away from facing the viewer in degrees, 10 to 80
     */
    public void setAngle(int angle){
        this.angle=angle;
        changed();
    }

    /**
     * @param depth the thickness of the tilted pie as a part of its radius, 0 to 1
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
     * @param index the pie (the sample with several series), -1 for all pies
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
        // slices detached by the distance before take the new one
        for (Enumeration e=detachedSlices.keys(); e.hasMoreElements();){
            Object key=e.nextElement();
            // The compare is exact, so slices set to any other distance keep it.
            if (((Double)detachedSlices.get(key)).doubleValue() == detachedDistance)
                detachedSlices.put(key, new Double(distance));
        }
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
        // 0 or less removes the slice's entry, so it falls back to no distance.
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

    /**
     * @return the part of its pie's total a sample takes, in percent.
     */
    protected double getPercent(int series, int sample){
        // With several series, the total is of one sample across the series; with one, of all
        // samples of series 0.
        boolean several=getSeriesCount() > 1;
        int count=several ? getSeriesCount() : getSampleCount();
        double total=0;
        for (int k=0; k < count; k++){
            Double value=several ? getValue(k, sample) : getValue(0, k);
            // Empty and non-positive values add nothing: for 30, 10, -5 and empty the total is 40,
            // so 30 is 75%.
            if (value != null && value.doubleValue() > 0)
                total+=value.doubleValue();
        }
        Double value=getValue(series, sample);
        // A zero total gives 0 rather than dividing by zero.
        if (value == null || value.doubleValue() <= 0 || total <= 0)
            return 0;
        return value.doubleValue()*100/total;
    }

    /**
     * @return the part of the radius a slice is moved out, detached or selected.
     */
    protected double getDetached(int series, int sample){
        Double distance=(Double)detachedSlices.get(series+"_"+sample);
        double detached=(distance != null) ? distance.doubleValue() : 0;
        // Style 2 moves a selected slice out by at least the detached distance.
        if (selectionStyle == 2 && isSelected(series, sample))
            detached=Math.max(detached, detachedDistance);
        return detached;
    }

    /**
     * @return the labels of a slice drawn in the style, one a line, or null.
     */
    protected String getLabelText(int series, int sample, int style){
        // Each part ends in a newline and the last one is cut off; no parts gives null.
        String text="";
        if (sampleLabelsOn && sampleLabelStyle == style && getSampleLabel(sample) != null)
            text+=getSampleLabel(sample)+"\n";
        if (seriesLabelsOn && seriesLabelStyle == style && getSeriesLabel(series) != null)
            text+=getSeriesLabel(series)+"\n";
        Double value=getValue(series, sample);
        if (isValueLabelsOn(series) && valueLabelStyle == style && value != null)
            text+=getValueLabel(series, value.doubleValue())+"\n";
        if (percentLabelsOn && percentLabelStyle == style)
            text+=getPercentLabel(series, sample)+"\n";
        return (text.length() > 0) ? text.substring(0, text.length()-1) : null;
    }

    protected String getPercentLabel(int series, int sample){
        return formatNumber(getPercent(series, sample), percentDecimalCount)+"%";
    }

    private static String labelFontName(int style){
        // Every style but 0 and 1 uses the pointing font.
        return (style == 0) ? "insidelabelfont" : (style == 1) ? "outsidelabelfont" : "pointinglabelfont";
    }

    private Color labelColor(int style, int pie){
        Hashtable colors=(style == 0) ? insideLabelColors : (style == 1) ? outsideLabelColors : pointingLabelColors;
        Color color=(Color)getIndexed(colors, pie);
        // With no color set, the label uses the chart foreground.
        return (color != null) ? color : chartForeground;
    }

    /**
     * Draws the pies, tilted by the angle and as thick as the depth, each slice with
     * what lies further back drawn first.
     */
    protected void paintData(Graphics g){
        Graphics2D g2=(Graphics2D)g;
        // Rebuilt on every paint; the labels and pie turning read what was drawn last.
        pies.removeAllElements();
        slices.removeAllElements();
        boolean several=getSeriesCount() > 1;
        int pieCount=several ? getSampleCount() : 1;
        int sliceCount=several ? getSeriesCount() : getSampleCount();
        if (pieCount == 0 || sliceCount == 0)
            return;
        // room around each pie for the labels outside it
        int roomX=0;
        int roomY=0;
        for (int p=0; p < pieCount; p++){
            for (int k=0; k < sliceCount; k++){
                // Takes style 1, then 5.
                for (int style=1; style <= 5; style+=4){ // outside and pointing
                    String text=getLabelText(several ? k : 0, several ? p : k, style);
                    if (text == null)
                        continue;
                    int[] size=textExtent(text, getFont(labelFontName(style)), 0);
                    // Pointing labels sit 15 pixels out and outside labels 4, as in
                    // paintItemLabels.
                    int gap=(style == 5) ? 15 : 4;
                    roomX=Math.max(roomX, size[0]+gap);
                    roomY=Math.max(roomY, size[1]+gap);
                }
            }
        }
        int pieLabelHeight=(several && pieLabelsOn) ? metrics(getFont("pielabelfont")).getHeight()+4 : 0;
        Rectangle a=graphArea;
        // tilted by the angle, the pie's height shrinks by its cosine and its side shows by its sine
        double squash=Math.cos(Math.toRadians(angle));
        double side=Math.sin(Math.toRadians(angle));
        // the columns that give the largest pies
        int columns=1;
        double best=0;
        // Tries each column count with ceil(pieCount / c) rows and keeps the one whose size
        // estimate is largest; the real radius is worked out per pie below.
        for (int c=1; c <= pieCount; c++){
            double size=Math.min(a.width/c-2*roomX,
                                 (a.height/((pieCount+c-1)/c)-2*roomY-pieLabelHeight)/(squash+depth*side/2));
            if (size > best){
                best=size;
                columns=c;
            }
        }
        int rows=(pieCount+columns-1)/columns;
        int cellWidth=a.width/columns;
        int cellHeight=a.height/rows;
        for (int p=0; p < pieCount; p++){
            double[] detached=new double[sliceCount];
            // The most any slice moves out, and .08 for the selection circle, is kept free so
            // nothing leaves the cell.
            double most=(selectionStyle == 1) ? .08 : (selectionStyle == 2) ? detachedDistance : 0;
            for (int k=0; k < sliceCount; k++){
                detached[k]=getDetached(several ? k : 0, several ? p : k);
                most=Math.max(most, detached[k]);
            }
            double width=cellWidth-2*roomX-10;
            double height=cellHeight-2*roomY-pieLabelHeight-10;
            // The radius fits 2r(1+most) in the width and 2ry(1+most) plus thickness in the
            // height, and is at least 1. A width of 200 with most .1 gives at most 90.9.
            double r=Math.max(1, Math.min(width/2/(1+most), height/(2*squash*(1+most)+depth*side)));
            double ry=r*squash;
            double thickness=r*depth*side;
            // The pie is centered vertically in its cell; cells fill left to right, then down.
            double top=a.y+(p/columns)*cellHeight
                +(cellHeight-(2*ry*(1+most)+thickness+2*roomY+pieLabelHeight))/2;
            double cx=a.x+(p%columns)*cellWidth+cellWidth/2d;
            double cy=top+roomY+ry*(1+most);
            // The last entry is the y of the label under the pie.
            pies.addElement(new double[]{cx, cy, r, ry, thickness, cy+ry*(1+most)+thickness+roomY+2});
            // the slices of the pie, further back first
            Vector order=new Vector();
            // Arc2D angles run counter-clockwise from 3 o'clock, so 90 starts the first slice at
            // the top.
            double start=90+rotation;
            for (int k=0; k < sliceCount; k++){
                int series=several ? k : 0;
                int sample=several ? p : k;
                // 1% is 3.6 degrees; slices of 0 take no angle and are not drawn.
                double extent=getPercent(series, sample)*3.6;
                if (extent <= 0)
                    continue;
                double mid=Math.toRadians(start+extent/2);
                // Neighbours wrap round. A side face shows when this slice or the neighbour there
                // is detached, as the gap opens it.
                int prev=(k+sliceCount-1)%sliceCount;
                int next=(k+1)%sliceCount;
                // The center moves out along the middle angle; y is subtracted because screen y
                // grows down.
                double[] slice={cx+detached[k]*r*Math.cos(mid), cy-detached[k]*ry*Math.sin(mid), r, ry,
                                start, extent, thickness, series, sample,
                                (detached[k] > 0 || detached[prev] > 0) ? 1 : 0,
                                (detached[k] > 0 || detached[next] > 0) ? 1 : 0};
                int at=0;
                // Keeps the list ordered from back to front; a slice as far back as an earlier one
                // goes after it.
                while (at < order.size() && back(slice) <= back((double[])order.elementAt(at)))
                    at++;
                order.insertElementAt(slice, at);
                start+=extent;
            }
            for (int i=0; i < order.size(); i++){
                double[] slice=(double[])order.elementAt(i);
                paintSlice(g2, slice);
                slices.addElement(slice);
            }
            // With one series, the ring goes round the only pie.
            if (selectionStyle == 1 && selectedSample != null
                && (several ? selectedSample.getIndex() : 0) == p){
                g2.setColor(chartForeground);
                g2.setStroke(new BasicStroke(2));
                g2.draw(new Ellipse2D.Double(cx-r*(1+most)-4, cy-ry*(1+most)-4,
                                             2*r*(1+most)+8, 2*ry*(1+most)+thickness+8));
                g2.setStroke(new BasicStroke(1));
            }
        }
    }

    /**
     * Draws a slice: the side that shows below its top, then the top.
     * @param s center x, y, radius x, y, start, extent, thickness, series, sample,
     * start face shown, end face shown
     */
    protected void paintSlice(Graphics2D g, double[] s){
        int series=(int)s[7];
        int sample=(int)s[8];
        Color color=getSampleColor(series, sample);
        Shape topShape=new Arc2D.Double(s[0]-s[2], s[1]-s[3], 2*s[2], 2*s[3], s[4], s[5], Arc2D.PIE);
        Area shape=new Area(topShape);
        Vector sides=new Vector();
        if (s[6] > 0){
            double end=s[4]+s[5];
            // The start face shows when its edge is on the right (cos above 0), and the end face
            // when on the left; a full circle has neither.
            if (s[9] > 0 && s[5] < 360 && Math.cos(Math.toRadians(s[4])) > 0)
                sides.addElement(face(s, s[4]));
            if (s[10] > 0 && s[5] < 360 && Math.cos(Math.toRadians(end)) < 0)
                sides.addElement(face(s, end));
            // the outer side shows where the slice lies in the front half
            double from=((s[4]%360)+360)%360;
            // The front half is 180 to 360, and checking 540 to 720 catches a slice that wraps
            // round into it again: start 200, extent 350 gives walls 200 to 360 and 540 to 550.
            for (int half=180; half < 720; half+=360){
                double a=Math.max(from, half);
                double b=Math.min(from+s[5], half+180);
                if (b <= a)
                    continue;
                Path2D.Double wall=new Path2D.Double();
                // The curve is drawn in steps of at most 5 degrees.
                int steps=(int)Math.ceil((b-a)/5);
                // Along the top edge and back along the bottom edge, which closes the wall.
                for (int i=0; i <= steps; i++)
                    edgeTo(wall, s, a+(b-a)*i/steps, 0, i == 0);
                for (int i=steps; i >= 0; i--)
                    edgeTo(wall, s, a+(b-a)*i/steps, s[6], false);
                wall.closePath();
                sides.addElement(wall);
            }
        }
        g.setColor(color.darker());
        for (int i=0; i < sides.size(); i++){
            g.fill((Shape)sides.elementAt(i));
            // The top and sides together make the shape for the selection outline and the hit
            // area.
            shape.add(new Area((Shape)sides.elementAt(i)));
        }
        g.setColor(color);
        g.fill(topShape);
        if (sliceSeperatorOn){
            // With no separator color set, the panel background is used.
            g.setColor((sliceSeperatorColor != null) ? sliceSeperatorColor : getBackground());
            for (int i=0; i < sides.size(); i++)
                g.draw((Shape)sides.elementAt(i));
            g.draw(topShape);
        }
        if (selectionStyle == 0 && isSelected(series, sample)){
            g.setColor(chartForeground);
            g.setStroke(new BasicStroke(2));
            g.draw(shape);
            g.setStroke(new BasicStroke(1));
        }
        addItem(shape, getSample(series, sample));
    }

    /**
     * @return how far back the middle of a slice lies, 1 at the back, -1 at the front.
     */
    private static double back(double[] s){
        // Sine of the middle angle: 90 degrees is the top of the tilted pie, which lies furthest
        // back.
        return Math.sin(Math.toRadians(s[4]+s[5]/2));
    }

    private static Shape face(double[] s, double angle){
        Path2D.Double face=new Path2D.Double();
        face.moveTo(s[0], s[1]);
        edgeTo(face, s, angle, 0, false);
        edgeTo(face, s, angle, s[6], false);
        // Center top, edge top, edge bottom, center bottom.
        face.lineTo(s[0], s[1]+s[6]);
        face.closePath();
        return face;
    }

    private static void edgeTo(Path2D.Double path, double[] s, double t, double down, boolean move){
        double x=s[0]+s[2]*Math.cos(Math.toRadians(t));
        // down shifts the point to the bottom face by the thickness.
        double y=s[1]-s[3]*Math.sin(Math.toRadians(t))+down;
        if (move)
            path.moveTo(x, y);
        else
            path.lineTo(x, y);
    }

    /**
     * Draws the labels of the slices inside, outside or pointing at them, and the sample
     * label under each pie when there are several series.
     */
    protected void paintItemLabels(Graphics g){
        for (int i=0; i < slices.size(); i++){
            double[] s=(double[])slices.elementAt(i);
            int series=(int)s[7];
            int sample=(int)s[8];
            double mid=Math.toRadians(s[4]+s[5]/2);
            double cos=Math.cos(mid);
            double sin=Math.sin(mid);
            for (int n=0; n < 3; n++){
                int style=(n == 0) ? 0 : (n == 1) ? 1 : 5; // inside, outside, pointing
                String text=getLabelText(series, sample, style);
                if (text == null)
                    continue;
                Font font=getFont(labelFontName(style));
                // The selection color is used only with a single series.
                Color color=(getSeriesCount() == 1 && sampleLabelSelectionColor != null && isSelected(series, sample)) ?
                    sampleLabelSelectionColor : labelColor(style, (getSeriesCount() > 1) ? sample : 0);
                int[] size=textExtent(text, font, 0);
                double x;
                double y;
                if (style == 0){
                    // Inside labels are centered at 60% of the radius.
                    x=s[0]+.6*s[2]*cos-size[0]/2d;
                    y=s[1]-.6*s[3]*sin-size[1]/2d;
                } else {
                    int gap=(style == 5) ? 15 : 4;
                    double px=s[0]+(s[2]+gap)*cos;
                    // Labels on the front half (sin below 0) drop by the thickness to clear the
                    // side.
                    double py=s[1]-(s[3]+gap)*sin+((sin < 0) ? s[6] : 0);
                    if (style == 5){
                        g.setColor(color);
                        g.drawLine((int)(s[0]+s[2]*cos), (int)(s[1]-s[3]*sin), (int)px, (int)py);
                    }
                    // Anchors the text toward its point: at cos 1 it starts at the point, at cos
                    // -1 it ends there; at sin 1 it sits above, at sin -1 below.
                    x=px-size[0]*(1-cos)/2;
                    y=py-size[1]*(1+sin)/2;
                }
                paintText(g, text, font, color, 0, (int)Math.round(x), (int)Math.round(y));
            }
        }
        for (int p=0; getSeriesCount() > 1 && pieLabelsOn && p < pies.size(); p++){
            String label=getSampleLabel(p);
            if (label == null)
                continue;
            double[] pie=(double[])pies.elementAt(p);
            Font font=getFont("pielabelfont");
            int[] size=textExtent(label, font, 0);
            paintText(g, label, font, getSampleLabelColor(p), 0, (int)(pie[0]-size[0]/2d), (int)pie[5]);
        }
    }

    /**
     * Adds the percent to the floating label when percent labels float.
     */
    protected String getFloatingText(ChartSample sample){
        String text=super.getFloatingText(sample);
        if (sample == null || !percentLabelsOn || percentLabelStyle != 3)
            return text;
        String percent=getPercentLabel(sample.getSeries(), sample.getIndex());
        return (text != null) ? text+"\n"+percent : percent;
    }

    /**
     * With pie rotation on, a press on a pie starts turning it.
     */
    public void mousePressed(MouseEvent evt){
        super.mousePressed(evt);
        // Any press ends a turn in progress.
        dragPie=-1;
        ChartSample sample=pieRotationOn ? checkSelection(evt.getPoint()) : null;
        if (sample != null){
            // With several series a pie is a sample, so the sample index picks it.
            dragPie=(getSeriesCount() > 1) ? sample.getIndex() : 0;
            dragAngle=pointAngle(dragPie, evt.getPoint());
        }
    }

    /**
     * Turns the pies by the angle the pointer moved round the pie it was pressed on.
     */
    public void mouseDragged(MouseEvent evt){
        // The check guards against pies rebuilt with fewer entries since the press.
        if (dragPie >= 0 && dragPie < pies.size()){
            double now=pointAngle(dragPie, evt.getPoint());
            // Turns by the change since the last event; % keeps the rotation between -360 and 360.
            rotation=(rotation+now-dragAngle)%360;
            dragAngle=now;
        }
        super.mouseDragged(evt);
    }

    /**
     * @return the angle of the point round the pie's center, on the untilted pie.
     */
    private double pointAngle(int pie, Point point){
        double[] p=(double[])pies.elementAt(pie);
        // Scaling y by radius x over radius y undoes the tilt, and y is flipped, so the angle
        // matches the slice angles.
        return Math.toDegrees(Math.atan2((p[1]-point.y)*p[2]/p[3], point.x-p[0]));
    }
} // end class PieChart
