/*
 * Draws x/y points for one or more series in an AWT component and reports point clicks to
 * ItemListeners. All settings live in one Hashtable keyed by lowercase parameter name: set stores
 * or removes an entry and repaints, and small typed readers fetch entries with defaults while
 * painting. Each paint lays out the title, legend and margins, computes the axis ranges, then
 * draws the grid, range labels, axes, data, adjusters and tooltip. It also records the drawn
 * points, legend entries and label bounds. The mouse handlers hit-test against that record, so
 * selection, tooltips and adjuster dragging follow the last paint.
 */
package com.bridalix.chart.ext;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import com.bridalix.chart.Chart;
import com.bridalix.chart.LineChart;

/**
 * A chart of x/y points per series drawn against an X and a Y range. Every
 * setting is kept under its lowercase parameter name, as ChartDataLoaderExt
 * parsed it, and read while the chart paints.
 */
public class PlotterChart extends Component implements ItemSelectable {

    // the name prefixes of the axes (0 X, 1 Y), of the sides and of the point labels
    private static final String[] AXES={"x", "y"};
    private static final String[] SIDES={"left", "right", "top", "bottom"};
    /**
     * Indexes 0, 1 and 2 match the kind argument of labelText.
     */
    private static final String[] LABELS={"value", "series", "plot"};

    /**
     * Multicaster chain built by addItemListener; null while no listener is registered.
     */
    private ItemListener itemListener;
    /**
     * Each name holds the type listed at set; a value of another type under a name fails with
     * ClassCastException in the reader that casts it.
     */
    private Hashtable settings=new Hashtable();

    /** The graph area, where the points are drawn. */
    public Rectangle graphArea=new Rectangle();

    // per axis: the whole range, the part in view and the step of the range labels
    private double[] min=new double[2];
    private double[] max=new double[2];
    private double[] low=new double[2];
    private double[] high=new double[2];
    private double[] step=new double[2];
    // the upper end in view that an adjuster was dragged to, NaN for all of the range
    private double[] adjusted={Double.NaN, Double.NaN};
    /**
     * Hit areas of the X (bottom) and Y (right) adjuster triangles; an entry is null while that
     * adjuster is off.
     */
    private Rectangle[] handles=new Rectangle[2];
    /**
     * Axis of the adjuster the last press landed on, or -1, in which case drags do nothing.
     */
    private int dragAxis=-1;

    // what the last paint drew: the points {Rectangle, int[]{series, point}}, the legend entries
    // {Rectangle, String} and the label bounds
    private Vector items=new Vector();
    private Vector legendEntries=new Vector();
    private Vector labelBounds=new Vector();
    /**
     * {series, point} of the clicked point, or null; the array is the one held in items when it
     * was clicked.
     */
    private int[] selected;
    /**
     * Last pointer position and the tooltip text for it; the tooltip is painted only while both
     * are set.
     */
    private Point pointer;
    private String floating;

    public PlotterChart(){
        setFont(new Font("Arial", Font.PLAIN, 11));
        // Enabling the events directly makes processMouseEvent and processMouseMotionEvent run
        // without any listener attached.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * Sets a plotter parameter by its lowercase name, to the value the loader made of it:
     * boolean[] (on/off), Double[] (numbers), Color[], Font, String or String[] (labels),
     * int[] (plotStyle), Integer (label styles, legendPosition), boolean[] left, right, top,
     * bottom (gridAdjustmentOn), Locale, Image, or double[][]{xs, ys} (plots, plots_N).
     * @param value null for the default
     */
    public void set(String name, Object value){
        // Removing the entry lets the reader's default apply again.
        if (value == null)
            settings.remove(name);
        else
            settings.put(name, value);
        repaint();
    }

    // the value at the index of a list setting; booleans and numbers repeat their list
    private boolean isOn(String name, int index, boolean dflt){
        boolean[] values=(boolean[])settings.get(name);
        // Boolean lists repeat: with {true, false}, index 3 reads values[1], which is false.
        return (values != null && values.length > 0) ? values[index%values.length] : dflt;
    }

    private double number(String name, int index, double dflt){
        Double[] values=(Double[])settings.get(name);
        // A null element in the list falls back to dflt, like a missing list.
        Double value=(values != null && values.length > 0) ? values[index%values.length] : null;
        return (value != null) ? value.doubleValue() : dflt;
    }

    private Color color(String name, int index, Color dflt){
        Color[] values=(Color[])settings.get(name);
        // Colours do not repeat: an index past the end or a null entry gives dflt, such as the
        // series default colour.
        return (values != null && index < values.length && values[index] != null) ? values[index] : dflt;
    }

    private String text(String name, int index){
        Object value=settings.get(name);
        // A single String is returned for any index.
        if (value instanceof String[])
            return (index < ((String[])value).length) ? ((String[])value)[index] : null;
        return (String)value;
    }

    private int code(String name, int dflt){
        Integer value=(Integer)settings.get(name);
        return (value != null) ? value.intValue() : dflt;
    }

    private Font font(String name){
        Font font=(Font)settings.get(name);
        // Lookup order: the named font, then the "font" setting, then the component's own font.
        if (font == null)
            font=(Font)settings.get("font");
        return (font != null) ? font : getFont();
    }

    private int seriesCount(){
        // Never below 1, even for a zero or negative count; a fractional count is truncated, so
        // 2.7 gives 2.
        return Math.max(1, (int)number("seriescount", 0, 1));
    }

    /**
     * @return the xs and ys of a shown series ("plots" is series 0), or null.
     */
    private double[][] points(int series){
        double[][] points=(double[][])settings.get("plots_"+series);
        // plots_0 takes precedence over plots for series 0.
        if (points == null && series == 0)
            points=(double[][])settings.get("plots");
        // A series switched off by seriesOn counts as having no points, so it is left out of the
        // ranges, drawing and hit-testing alike.
        return isOn("serieson", series, true) ? points : null;
    }

    private Color seriesColor(int series){
        return color("seriescolors", series, Chart.getDefaultColor(series));
    }

    private String format(double value, int decimals){
        // Formatting uses the locale and thousands delimiter settings, both null when not set.
        return Chart.formatNumber(value, decimals, (Locale)settings.get("locale"), text("thousandsdelimiter", 0));
    }

    /**
     * Works out each axis's range: the given upper and lower range, or the data (with 0)
     * rounded out to a step; and the part in view, up to where the adjuster was dragged.
     */
    private void computeRanges(int width, int height){
        for (int a=0; a < 2; a++){
            // lo and hi start at 0, so the data span always includes 0 even when every value is
            // positive.
            double lo=0;
            double hi=0;
            for (int s=0; s < seriesCount(); s++){
                double[][] points=points(s);
                for (int i=0; points != null && i < points[a].length; i++){
                    if (!Double.isNaN(points[a][i])){
                        lo=Math.min(lo, points[a][i]);
                        hi=Math.max(hi, points[a][i]);
                    }
                }
            }
            // A positive xMaxValueLineCount or yMaxValueLineCount wins; otherwise there is one
            // line per 60 pixels of width or 40 of height, and at least 2.
            int count=(int)number(AXES[a]+"maxvaluelinecount", 0, -1);
            if (count <= 0)
                count=Math.max(2, (a == 0) ? width/60 : height/40);
            double dataStep=Chart.niceStep(hi-lo, count);
            // Example with a step of 5 and data from -7 to 23: min is (ceil(-1.4)-1)*5 = -10 and
            // max is (floor(4.6)+1)*5 = 25; an upper value of exactly 20 still gets a step of
            // room, giving 25.
            min[a]=number(AXES[a]+"lowerrange", 0, (lo < 0) ? (Math.ceil(lo/dataStep)-1)*dataStep : 0);
            max[a]=number(AXES[a]+"upperrange", 0, (hi > 0) ? (Math.floor(hi/dataStep)+1)*dataStep : 0);
            // An upper end not above the lower one, from the settings or from empty data, is
            // widened to one step.
            if (max[a] <= min[a])
                max[a]=min[a]+dataStep;
            low[a]=min[a];
            // A dragged end is clamped between max and 1% of the range above min, so the view
            // never collapses; with min 0 and max 25, high stays at least 0.25.
            high[a]=Double.isNaN(adjusted[a]) ? max[a]
                : Math.max(min[a]+(max[a]-min[a])/100, Math.min(max[a], adjusted[a]));
            // the whole of a range rounded out from the data is labelled at the step it was rounded to
            boolean rounded=settings.get(AXES[a]+"lowerrange") == null && settings.get(AXES[a]+"upperrange") == null;
            // When the view is narrowed or a range is given, the step is worked out again for the
            // part in view.
            step[a]=(rounded && high[a] == max[a]) ? dataStep : Chart.niceStep(high[a]-low[a], count);
        }
    }

    /**
     * @return the pixel of the value on the axis.
     */
    private int position(int a, double value){
        // part is 0 at low and 1 at high; values outside the view map outside the graph area,
        // which callers clip or filter.
        double part=(value-low[a])/(high[a]-low[a]);
        if (a == 0)
            return graphArea.x+(int)Math.round(part*graphArea.width);
        // Pixel y grows downward, so the Y offset is subtracted from the bottom edge.
        return graphArea.y+graphArea.height-(int)Math.round(part*graphArea.height);
    }

    /**
     * @return the range labels in view, each {Double value, String text}: numbers at each
     * step, or for X the XRangeLabels spread evenly over the range.
     */
    private Vector rangeLabels(int a){
        Vector labels=new Vector();
        String[] texts=(a == 0) ? (String[])settings.get("xrangelabels") : null;
        for (int i=0; texts != null && i < texts.length; i++){
            // Example: three labels over 0..100 sit at 0, 50 and 100; a single label sits at min.
            double v=min[0]+((texts.length > 1) ? i*(max[0]-min[0])/(texts.length-1) : 0);
            // Labels outside the view are dropped; the step/1000 tolerance keeps one that lands on
            // high despite rounding.
            if (texts[i] != null && v >= low[0] && v <= high[0]+step[0]/1000)
                labels.addElement(new Object[]{new Double(v), texts[i]});
        }
        // as many decimals as the step has
        int decimals=(int)number(AXES[a]+"rangedecimalcount", 0, -1);
        // A negative or missing decimal count falls back to the step's decimals. The loop below
        // runs only without XRangeLabels and starts at the first multiple of the step not below
        // low: the -1e-9 keeps an exact multiple in place, and +0.0 turns -0.0 into 0.0.
        if (decimals < 0)
            decimals=Chart.stepDecimals(step[a]);
        // at the multiples of the step, so that 0 is labelled when in view
        for (double v=Math.ceil(low[a]/step[a]-1e-9)*step[a]+0.0; texts == null && v <= high[a]+step[a]/1000; v+=step[a])
            labels.addElement(new Object[]{new Double(v), format(v, decimals)});
        return labels;
    }

    /**
     * Records a label's bounds; false when autoLabelSpacingOn and it overlaps one drawn before.
     */
    private boolean fits(Rectangle bounds){
        // With spacing off every label fits and is still recorded; rejected labels are not
        // recorded, so labels placed earlier take precedence.
        for (int i=0; isOn("autolabelspacingon", 0, false) && i < labelBounds.size(); i++){
            if (bounds.intersects((Rectangle)labelBounds.elementAt(i)))
                return false;
        }
        labelBounds.addElement(bounds);
        return true;
    }

// drawing
// ===========================================================================
    public void update(Graphics g){
        // The default clear is skipped, since paint fills the whole component itself.
        paint(g);
    }

    public void paint(Graphics g){
        Dimension size=getSize();
        // With no size nothing is drawn, and the items recorded by the last paint stay in place.
        if (size.width <= 0 || size.height <= 0)
            return;
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color foreground=color("foreground", 0, Color.black);
        Color chartForeground=color("chartforeground", 0, Color.black);
        g.setColor(color("background", 0, new Color(231, 221, 231)));
        g.fillRect(0, 0, size.width, size.height);
        // The hit-test lists are emptied before anything in this paint adds to them.
        items.removeAllElements();
        legendEntries.removeAllElements();
        labelBounds.removeAllElements();

        Rectangle area=new Rectangle(5, 5, size.width-10, size.height-10);
        String title=text("charttitle", 0);
        if (title != null){
            Font font=(settings.get("titlefont") != null) ? (Font)settings.get("titlefont")
                : new Font("Dialog", Font.BOLD, 14);
            FontMetrics fm=Chart.metrics(font);
            String[] lines=Chart.splitLines(title);
            for (int i=0; i < lines.length; i++)
                Chart.paintText(g, lines[i], font, foreground, 0,
                                area.x+(area.width-fm.stringWidth(lines[i]))/2, area.y+i*fm.getHeight());
            // The title's lines plus 5 pixels are taken off the top of the area.
            int height=lines.length*fm.getHeight()+5;
            area=new Rectangle(area.x, area.y+height, area.width, area.height-height);
        }
        // The legend, when on, takes its strip from the area next, so the graph is laid out in
        // what remains.
        if (isOn("legendon", 0, false))
            area=paintLegend(g, area, foreground);

        // the room around the graph area for the range labels, axis labels and adjusters
        Font rangeFont=font("rangelabelfont");
        FontMetrics fm=Chart.metrics(rangeFont);
        boolean rangeOn=isOn("rangeon", 0, true);
        int xAngle=(int)number("xrangelabelangle", 0, 0);
        boolean[] adjusters={isOn("rangeadjusteron_bottom", 0, false), isOn("rangeadjusteron_right", 0, false)};
        // A first pass, taking 60 pixels off each dimension, gives range labels close to their
        // final step so their sizes can set the margins; the ranges are worked out again once the
        // graph area is known.
        computeRanges(area.width-60, area.height-60);
        int yLabelWidth=0;
        int xLabelHeight=0;
        Vector labels=rangeLabels(1);
        for (int i=0; rangeOn && i < labels.size(); i++)
            yLabelWidth=Math.max(yLabelWidth, fm.stringWidth((String)((Object[])labels.elementAt(i))[1])+8);
        labels=rangeLabels(0);
        for (int i=0; rangeOn && i < labels.size(); i++)
            xLabelHeight=Math.max(xLabelHeight, Chart.textExtent((String)((Object[])labels.elementAt(i))[1], rangeFont, xAngle)[1]+6);
        Font axisFont=font("rangeaxislabelfont");
        int[][] axisLabelSizes=new int[4][];
        for (int i=0; i < 4; i++)
            axisLabelSizes[i]=Chart.textExtent(text("rangeaxislabel_"+SIDES[i], 0), axisFont,
                                               (int)number("rangeaxislabelangle_"+SIDES[i], 0, 0));
        // room is indexed left, right, top, bottom like SIDES; each side with an adjuster gains 12
        // pixels, and the top keeps half a label height for the top Y label, which is centred on
        // its value.
        int[] room={5+yLabelWidth+axisLabelSizes[0][0], 10+(adjusters[1] ? 12 : 0)+axisLabelSizes[1][0],
                    fm.getHeight()/2+5+axisLabelSizes[2][1], 5+xLabelHeight+(adjusters[0] ? 12 : 0)+axisLabelSizes[3][1]};
        // graphInsets are top, left, bottom, right; the sides given take the room as well with gridAdjustmentOn
        Double[] insets=(Double[])settings.get("graphinsets");
        boolean[] adjustment=(boolean[])settings.get("gridadjustmenton");
        // Maps SIDES order to graphInsets order. Example: insets 10,20,10,20 with left adjustment
        // on give a left room of insets[1] = 20 plus the computed left room; a missing or negative
        // inset keeps the computed room.
        int[] insetIndex={1, 3, 0, 2};
        for (int i=0; i < 4; i++){
            Double given=(insets != null && insetIndex[i] < insets.length) ? insets[insetIndex[i]] : null;
            if (given != null && given.doubleValue() >= 0)
                room[i]=given.intValue()+((adjustment != null && adjustment[i]) ? room[i] : 0);
        }
        // Width and height are at least 1, so position never divides by a zero extent.
        graphArea=new Rectangle(area.x+room[0], area.y+room[2], Math.max(1, area.width-room[0]-room[1]),
                                Math.max(1, area.height-room[2]-room[3]));
        computeRanges(graphArea.width, graphArea.height);
        Rectangle ga=graphArea;

        g.setColor(color("chartbackground", 0, Color.white));
        g.fillRect(ga.x, ga.y, ga.width, ga.height);
        Image gridImage=(Image)settings.get("gridimage");
        // The grid image is stretched over the whole graph area, under the lines and points.
        if (gridImage != null)
            g.drawImage(gridImage, ga.x, ga.y, ga.width, ga.height, this);

        // value lines, range labels and the axes
        Color rangeColor=color("rangecolor", 0, chartForeground);
        for (int a=0; a < 2; a++){
            labels=rangeLabels(a);
            for (int i=0; i < labels.size(); i++){
                Object[] label=(Object[])labels.elementAt(i);
                int p=position(a, ((Double)label[0]).doubleValue());
                String text=(String)label[1];
                if (isOn(AXES[a]+"valuelineson", 0, false)){
                    g.setColor(color(AXES[a]+"valuelinescolor", 0, Color.lightGray));
                    if (a == 0)
                        g.drawLine(p, ga.y, p, ga.y+ga.height);
                    else
                        g.drawLine(ga.x, p, ga.x+ga.width, p);
                }
                if (!rangeOn)
                    continue;
                g.setColor(rangeColor);
                if (a == 0){
                    g.drawLine(p, ga.y+ga.height, p, ga.y+ga.height+3);
                    int[] extent=Chart.textExtent(text, rangeFont, xAngle);
                    // X labels are centred on their tick, held inside the component's width and no
                    // further left than 0, and dropped by fits on overlap; Y labels are
                    // right-aligned beside their tick without that check.
                    Rectangle bounds=new Rectangle(Math.max(0, Math.min(size.width-extent[0], p-extent[0]/2)),
                                                   ga.y+ga.height+4+(adjusters[0] ? 12 : 0),
                                                   extent[0], extent[1]);
                    if (fits(bounds))
                        Chart.paintText(g, text, rangeFont, rangeColor, xAngle, bounds.x, bounds.y);
                } else {
                    g.drawLine(ga.x-3, p, ga.x, p);
                    Chart.paintText(g, text, rangeFont, rangeColor, 0, ga.x-6-fm.stringWidth(text), p-fm.getHeight()/2);
                }
            }
        }
        if (rangeOn){
            g.setColor(rangeColor);
            g.drawLine(ga.x, ga.y, ga.x, ga.y+ga.height);
            g.drawLine(ga.x, ga.y+ga.height, ga.x+ga.width, ga.y+ga.height);
        }
        // the X axis is where y is 0 and the Y axis where x is 0, at the edge when 0 is not in view
        for (int a=0; a < 2; a++){
            if (!isOn(AXES[a]+"axison", 0, true))
                continue;
            // Zero is clamped into the view of the other axis; with y in view from 5 to 20, the X
            // axis is drawn at y 5, the bottom edge.
            int p=position(1-a, Math.max(low[1-a], Math.min(high[1-a], 0)));
            g.setColor(color(AXES[a]+"axiscolor", 0, chartForeground));
            if (a == 0)
                g.drawLine(ga.x, p, ga.x+ga.width, p);
            else
                g.drawLine(p, ga.y, p, ga.y+ga.height);
        }
        // Each axis label sits beyond the range labels and any adjuster strip on its side, and the
        // top label sits above the graph.
        int[][] axisLabelPlaces={
            {ga.x-yLabelWidth-axisLabelSizes[0][0], ga.y+(ga.height-axisLabelSizes[0][1])/2},
            {ga.x+ga.width+(adjusters[1] ? 12 : 0)+4, ga.y+(ga.height-axisLabelSizes[1][1])/2},
            {ga.x+(ga.width-axisLabelSizes[2][0])/2, ga.y-axisLabelSizes[2][1]-4},
            {ga.x+(ga.width-axisLabelSizes[3][0])/2, ga.y+ga.height+xLabelHeight+(adjusters[0] ? 12 : 0)}};
        for (int i=0; i < 4; i++){
            String text=text("rangeaxislabel_"+SIDES[i], 0);
            if (text != null)
                Chart.paintText(g, text, axisFont, rangeColor, (int)number("rangeaxislabelangle_"+SIDES[i], 0, 0),
                                axisLabelPlaces[i][0], axisLabelPlaces[i][1]);
        }

        // Points go on top of the grid, labels and axes drawn so far.
        paintData(g, chartForeground);

        // the adjusters mark the upper end in view along the whole range
        for (int a=0; a < 2; a++){
            handles[a]=null;
            if (!adjusters[a])
                continue;
            // part places the handle where high lies within the whole range; with min 0, max 25
            // and high 10 it sits 40% along.
            double part=(high[a]-min[a])/(max[a]-min[a]);
            Polygon handle=new Polygon();
            if (a == 0){
                int x=ga.x+(int)Math.round(part*ga.width);
                handle.addPoint(x, ga.y+ga.height+2);
                handle.addPoint(x-5, ga.y+ga.height+10);
                handle.addPoint(x+5, ga.y+ga.height+10);
            } else {
                int y=ga.y+ga.height-(int)Math.round(part*ga.height);
                handle.addPoint(ga.x+ga.width+2, y);
                handle.addPoint(ga.x+ga.width+10, y-5);
                handle.addPoint(ga.x+ga.width+10, y+5);
            }
            g.setColor(rangeColor);
            g.fillPolygon(handle);
            // The hit area is the triangle's bounds grown by 3 pixels on every side.
            handles[a]=handle.getBounds();
            handles[a].grow(3, 3);
        }

        if (pointer != null && floating != null){
            Font font=font("floatinglabelfont");
            int[] extent=Chart.textExtent(floating, font, 0);
            // The tooltip sits 12 pixels right of the pointer, pulled left to stay within the
            // width, and above the pointer but no higher than y 2.
            int x=Math.min(pointer.x+12, size.width-extent[0]-8);
            int y=Math.max(2, pointer.y-extent[1]-8);
            g.setColor(new Color(255, 255, 225));
            g.fillRect(x, y, extent[0]+6, extent[1]+4);
            g.setColor(Color.black);
            g.drawRect(x, y, extent[0]+6, extent[1]+4);
            Chart.paintText(g, floating, font, Color.black, 0, x+3, y+2);
        }
    }

    /**
     * Draws the legend on its side of the area.
     * @return the area left
     */
    private Rectangle paintLegend(Graphics g, Rectangle area, Color foreground){
        String[] labels=(String[])settings.get("legendlabels");
        // legendLabels take precedence over seriesLabels; with neither there is no legend and the
        // area comes back unchanged.
        if (labels == null)
            labels=(String[])settings.get("serieslabels");
        if (labels == null)
            return area;
        Font font=font("legendfont");
        FontMetrics fm=Chart.metrics(font);
        int entryWidth=0;
        for (int i=0; i < labels.length; i++)
            entryWidth=Math.max(entryWidth, (labels[i] != null) ? fm.stringWidth(labels[i]) : 0);
        // Each entry is the widest label plus a colour box one line high and 15 pixels of gaps.
        entryWidth+=fm.getHeight()+15;
        int entryHeight=fm.getHeight()+4;
        // Position codes are those the loader parses: 0 left, 1 right (the default), 2 top, 3
        // bottom; any other code is drawn on the right.
        int position=code("legendposition", 1);
        // Top and bottom legends default to as many columns as fit the width, capped at the label
        // count; side legends default to one column.
        int columns=Math.max(1, (int)number("legendcolumns", 0,
            (position >= 2) ? Math.min(labels.length, area.width/entryWidth) : 1));
        int width=columns*entryWidth+6;
        // Rows round up: 5 labels in 2 columns take 3 rows.
        int height=(labels.length+columns-1)/columns*entryHeight+6;
        Rectangle legend;
        if (position == 0){
            legend=new Rectangle(area.x, area.y+(area.height-height)/2, width, height);
            area=new Rectangle(area.x+width+5, area.y, area.width-width-5, area.height);
        } else
        if (position == 2){
            legend=new Rectangle(area.x+(area.width-width)/2, area.y, width, height);
            area=new Rectangle(area.x, area.y+height+5, area.width, area.height-height-5);
        } else
        if (position == 3){
            legend=new Rectangle(area.x+(area.width-width)/2, area.y+area.height-height, width, height);
            area=new Rectangle(area.x, area.y, area.width, area.height-height-5);
        } else {
            legend=new Rectangle(area.x+area.width-width, area.y+(area.height-height)/2, width, height);
            area=new Rectangle(area.x, area.y, area.width-width-5, area.height);
        }
        int box=fm.getAscent();
        for (int i=0; i < labels.length; i++){
            int x=legend.x+3+(i%columns)*entryWidth;
            int y=legend.y+3+(i/columns)*entryHeight;
            Image image=(Image)settings.get("legendimage_"+i);
            if (image != null)
                g.drawImage(image, x, y+2, box, box, this);
            else {
                g.setColor(color("legendcolors", i, seriesColor(i)));
                g.fillRect(x, y+2, box, box);
                g.setColor(foreground);
                g.drawRect(x, y+2, box, box);
            }
            if (labels[i] != null)
                Chart.paintText(g, labels[i], font, foreground, 0, x+box+6, y+2);
            // Entry bounds are kept so a tooltip can show the label when the pointer is over the
            // legend.
            legendEntries.addElement(new Object[]{new Rectangle(x, y, entryWidth, entryHeight), labels[i]});
        }
        return area;
    }

    /**
     * Draws the connected lines, the points in view and their labels.
     */
    private void paintData(Graphics g, Color chartForeground){
        Graphics2D g2=(Graphics2D)g;
        Shape clip=g.getClip();
        Stroke stroke=g2.getStroke();
        // Only the lines are clipped, one pixel past the right and bottom edges; markers come
        // after the clip is restored, but only points in view get one.
        g.clipRect(graphArea.x, graphArea.y, graphArea.width+1, graphArea.height+1);
        for (int s=0; s < seriesCount(); s++){
            double[][] points=points(s);
            if (points == null || !isOn("connectedlineson", s, false))
                continue;
            int[] xs=new int[points[0].length];
            int[] ys=new int[xs.length];
            int n=0;
            // Points with a NaN coordinate are skipped, so the line joins their neighbours instead
            // of breaking.
            for (int i=0; i < xs.length; i++){
                if (!Double.isNaN(points[0][i]) && !Double.isNaN(points[1][i])){
                    xs[n]=position(0, points[0][i]);
                    ys[n++]=position(1, points[1][i]);
                }
            }
            g2.setStroke(new BasicStroke((float)number("linewidth", s, 2)));
            g.setColor(seriesColor(s));
            g.drawPolyline(xs, ys, n);
        }
        g2.setStroke(stroke);
        g.setClip(clip);

        for (int s=0; s < seriesCount(); s++){
            double[][] points=points(s);
            for (int i=0; points != null && i < points[0].length; i++){
                double x=points[0][i];
                double y=points[1][i];
                // Written negated so that NaN coordinates are dropped as well, since any
                // comparison with NaN is false.
                if (!(x >= low[0] && x <= high[0] && y >= low[1] && y <= high[1]))
                    continue;
                Rectangle bounds=paintMarker(g, s, position(0, x), position(1, y));
                if (selected != null && selected[0] == s && selected[1] == i){
                    g.setColor(chartForeground);
                    g.drawOval(bounds.x-3, bounds.y-3, bounds.width+6, bounds.height+6);
                }
                // Items are added series by series, in point order, and this order is what the
                // label pass and itemAt rely on.
                items.addElement(new Object[]{bounds, new int[]{s, i}});
            }
        }

        // value, series and plot labels above each other; a series label by its last point in view
        for (int k=0; k < items.size(); k++){
            Rectangle bounds=(Rectangle)((Object[])items.elementAt(k))[0];
            int[] item=(int[])((Object[])items.elementAt(k))[1];
            // A point is its series' last in view when the next item belongs to another series or
            // there is none.
            boolean last=(k+1 == items.size() || ((int[])((Object[])items.elementAt(k+1))[1])[0] != item[0]);
            int stacked=0;
            for (int j=0; j < 3; j++){
                String text=labelText(j, item[0], item[1]);
                String name=LABELS[j]+"label";
                int style=code(name+"style", 1);
                // Style 3 (floating) labels are not drawn here but shown in the tooltip; series
                // labels go only on the last point in view.
                if (text == null || style == 3 || (j == 1 && !last))
                    continue;
                Font font=font(name+"font");
                Color color=color(name+"colors", item[0], chartForeground);
                int angle=(int)number(name+"angle", 0, 0);
                int[] extent=Chart.textExtent(text, font, angle);
                int gap=(style == 5) ? 15 : 3;
                int x=bounds.x+(bounds.width-extent[0])/2;
                // Style 0 (inside) centres on the marker and does not stack; other styles go above
                // the marker and above the labels already placed for it, and style 5 (pointing)
                // leaves a 15-pixel gap bridged by a line.
                int y=(style == 0) ? bounds.y+(bounds.height-extent[1])/2 : bounds.y-gap-stacked-extent[1];
                if (!fits(new Rectangle(x, y, extent[0], extent[1])))
                    continue;
                if (style == 5){
                    g.setColor(color);
                    g.drawLine(bounds.x+bounds.width/2, bounds.y-stacked, x+extent[0]/2, y+extent[1]);
                }
                Chart.paintText(g, text, font, color, angle, x, y);
                if (style != 0)
                    stacked+=gap+extent[1];
            }
        }
    }

    /**
     * Draws the marker of a point: the plot image of its series, or its plot style.
     * @return the bounds of the marker
     */
    private Rectangle paintMarker(Graphics g, int series, int x, int y){
        Image image=(Image)settings.get("plotimage_"+series);
        if (image == null)
            image=(Image)settings.get("plotimage");
        // An image reports -1 until its size is known, and until then the plot style is drawn
        // instead.
        int w=(image != null) ? image.getWidth(this) : -1;
        int h=(image != null) ? image.getHeight(this) : -1;
        if (w > 0 && h > 0){
            g.drawImage(image, x-w/2, y-h/2, this);
            return new Rectangle(x-w/2, y-h/2, w, h);
        }
        // plotSize_N wins over the series' entry in the plotSize list, which defaults to 6.
        int size=(int)number("plotsize_"+series, 0, number("plotsize", series, 6));
        int[] styles=(int[])settings.get("plotstyle");
        // styles: 0 circle, 1 circle_opaque, 2 circle_filled, 3 square ... 8 diamond_filled
        int style=(styles != null && styles.length > 0) ? styles[series%styles.length] : 2;
        LineChart.paintShape(g, style, x, y, size, seriesColor(series), color("chartbackground", 0, Color.white));
        // The marker is padded by 2 pixels on each side; these bounds are the click area and the
        // anchor for labels.
        return new Rectangle(x-size/2-2, y-size/2-2, size+4, size+4);
    }

    /**
     * @param kind 0 the x/y value label, 1 the series label, 2 the plot label
     * @return the label's text when it is on, or null
     */
    private String labelText(int kind, int series, int point){
        if (kind == 1)
            return isOn("serieslabelson", 0, false) ? text("serieslabels", series) : null;
        if (kind == 2)
            return isOn("plotlabelson", 0, false) ? text("plotlabels", point) : null;
        String text=null;
        for (int a=0; a < 2; a++){
            String axis=AXES[a]+"value";
            // A per-series switch such as xValueLabelsOn_2 overrides that series' entry in the
            // xValueLabelsOn list.
            if (!isOn(axis+"labelson_"+series, 0, isOn(axis+"labelson", series, false)))
                continue;
            String prefix=text(axis+"labelprefix_"+series, 0);
            String postfix=text(axis+"labelpostfix_"+series, 0);
            // Per-series prefixes and postfixes win over the general ones, and the decimals follow
            // the same order; with both axes on, the x and y parts are joined by ", ".
            String part=((prefix != null) ? prefix : (text(axis+"labelprefix", 0) != null) ? text(axis+"labelprefix", 0) : "")
                +format(points(series)[a][point],
                        (int)number(axis+"decimalcount_"+series, 0, number(axis+"decimalcount", 0, -1)))
                +((postfix != null) ? postfix : (text(axis+"labelpostfix", 0) != null) ? text(axis+"labelpostfix", 0) : "");
            text=(text == null) ? part : text+", "+part;
        }
        return text;
    }

    /**
     * @return the floating labels of the point under the pointer, or the legend entry's label.
     */
    private String floatingText(Point point){
        int[] item=itemAt(point);
        String text="";
        for (int j=0; item != null && j < 3; j++){
            String label=labelText(j, item[0], item[1]);
            // Only labels with style 3 (floating) go into the tooltip, one per line.
            if (label != null && code(LABELS[j]+"labelstyle", 1) == 3)
                text+=label+"\n";
        }
        // Legend entries are checked only when no point is under the pointer and
        // floatingOnLegendOff is not on; a later matching entry replaces an earlier one.
        for (int i=0; item == null && !isOn("floatingonlegendoff", 0, false) && i < legendEntries.size(); i++){
            Object[] entry=(Object[])legendEntries.elementAt(i);
            if (((Rectangle)entry[0]).contains(point) && entry[1] != null)
                text=entry[1]+"\n";
        }
        // The trailing newline is cut off; empty text gives null, which hides the tooltip.
        return (text.length() > 0) ? text.substring(0, text.length()-1) : null;
    }

// selection
// ===========================================================================
    public synchronized void addItemListener(ItemListener listener){
        itemListener=AWTEventMulticaster.add(itemListener, listener);
    }

    public synchronized void removeItemListener(ItemListener listener){
        itemListener=AWTEventMulticaster.remove(itemListener, listener);
    }

    /**
     * @return the selected point as {int[]{series, point}}, or null.
     */
    public Object[] getSelectedObjects(){
        // The pair is wrapped in a one-element array, as ItemSelectable requires.
        return (selected != null) ? new Object[]{selected} : null;
    }

    /**
     * @return {series, point} of the point drawn under the pixel, or null.
     */
    private int[] itemAt(Point point){
        // The search runs from the last drawn item, so where markers overlap, the one drawn on top
        // wins.
        for (int i=items.size()-1; i >= 0; i--){
            Object[] item=(Object[])items.elementAt(i);
            if (((Rectangle)item[0]).contains(point))
                return (int[])item[1];
        }
        return null;
    }

    /**
     * A click selects the point under it and fires SELECTED with {series, point}, or
     * DESELECTED with null; a press on an adjuster starts dragging it.
     */
    protected void processMouseEvent(MouseEvent evt){
        if (evt.getID() == MouseEvent.MOUSE_PRESSED){
            // A press outside both handles resets dragAxis, which ends any earlier drag.
            dragAxis=-1;
            for (int a=0; a < 2; a++){
                if (handles[a] != null && handles[a].contains(evt.getPoint()))
                    dragAxis=a;
            }
        } else
        if (evt.getID() == MouseEvent.MOUSE_CLICKED){
            // A click on empty space clears the selection, and the event then carries null with
            // DESELECTED.
            selected=itemAt(evt.getPoint());
            repaint();
            // The chain is read once, so the null check and the call use the same listeners.
            ItemListener listener=itemListener;
            if (listener != null)
                listener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selected,
                                                        (selected != null) ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        } else
        if (evt.getID() == MouseEvent.MOUSE_EXITED){
            // Leaving the component hides the tooltip, though floating keeps its text until the
            // next move.
            pointer=null;
            repaint();
        }
        super.processMouseEvent(evt);
    }

    /**
     * Dragging an adjuster sets the upper end in view; moving shows the floating labels.
     */
    protected void processMouseMotionEvent(MouseEvent evt){
        Point point=evt.getPoint();
        Rectangle ga=graphArea;
        if (evt.getID() == MouseEvent.MOUSE_DRAGGED && dragAxis >= 0){
            // part is the pointer's fraction across the graph area from the left or bottom; it is
            // not clamped here, but computeRanges clamps the resulting end. With min 0 and max 25,
            // 40% across sets 10.
            double part=(dragAxis == 0) ? (point.x-ga.x)/(double)ga.width : (ga.y+ga.height-point.y)/(double)ga.height;
            adjusted[dragAxis]=min[dragAxis]+part*(max[dragAxis]-min[dragAxis]);
            repaint();
        } else
        if (evt.getID() == MouseEvent.MOUSE_MOVED){
            String text=floatingText(point);
            // A repaint happens when a tooltip appears, changes or disappears; moving with no
            // tooltip before or after draws nothing new.
            if (text != null || floating != null)
                repaint();
            floating=text;
            pointer=point;
            boolean onHandle=(handles[0] != null && handles[0].contains(point))
                || (handles[1] != null && handles[1].contains(point));
            setCursor(Cursor.getPredefinedCursor(onHandle ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
        }
        super.processMouseMotionEvent(evt);
    }
} // end class PlotterChart
