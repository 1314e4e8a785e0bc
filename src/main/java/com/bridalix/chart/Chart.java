/*
 * Lays out and paints a chart as a lightweight AWT component, and turns mouse input into
 * selection, floating labels, zooming, scrolling and range adjusting. Most setters store a
 * property and call changed(), which repaints only while automaticRepaintOn is set. paint rebuilds
 * the whole picture in a fixed order: title, legend, graph area (ranges computed in two passes),
 * the data from paintData of this chart and of each overlay, then axes, labels, lines and controls
 * on top. Each paint refills items, legendEntries, freeLabelBounds, scrollerArea and
 * adjusterHandles, and the mouse handlers hit-test against those, so interaction reflects the last
 * painted frame.
 */
package com.bridalix.chart;

import java.awt.AWTEventMulticaster;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The base of the bar, line and pie charts: a lightweight component that
 * draws the title, legend, graph area, range axes, labels and lines of a
 * chart, and leaves the drawing of the data to its subclasses.
 */
public class Chart extends Component implements ItemSelectable,
                                                MouseListener,
                                                MouseMotionListener {

    /** The version text shown when versionDisplayed is on. */
    public static final String VERSION="com.bridalix.chart 1.0";

    /** The cursor the chart sets when the pointer is over nothing of its own. */
    public static final Cursor DEFAULT_CURSOR=new Cursor(Cursor.DEFAULT_CURSOR);
    /** The cursor for items that can be clicked. */
    public static final Cursor HAND_CURSOR=new Cursor(Cursor.HAND_CURSOR);

    /** The most ranges a chart has. */
    public static final int MAX_RANGES=25;

    /**
     * Ten fallback colours that getDefaultColor cycles through by the absolute index modulo the
     * array length, so index 12 gets the third colour and index -3 gets the fourth.
     */
    private static final Color[] DEFAULT_COLORS={
        new Color(0, 102, 204), new Color(204, 0, 0), new Color(0, 153, 51),
        new Color(255, 204, 0), new Color(153, 51, 204), new Color(0, 204, 204),
        new Color(255, 102, 0), new Color(102, 102, 102), new Color(255, 102, 204),
        new Color(102, 51, 0)
    };
    /**
     * Key under which putIndexed stores a value meant for every index; getIndexed falls back to it
     * when the table has no entry for the specific index asked for.
     */
    private static final Integer ALL=new Integer(-1);

    /** The graph area, where the data is drawn. */
    public Rectangle graphArea=new Rectangle();
    /** The cursor the chart last set on itself. */
    public Cursor currentCursor;
    /** The free label urls by label name. */
    public Hashtable labelUrls=new Hashtable();
    /** True when the last checkSelection found a sample under the point. */
    public boolean sampleHit;
    /** Draws the version text when on. */
    public boolean versionDisplayed;

    // rotated labels, shared by all charts
    private static Hashtable angleCache=new Hashtable();
    /**
     * Cap on the shared cache of rotated label images: once the cache holds this many,
     * getRotatedText clears it whole before adding, rather than dropping single entries; 0 turns
     * caching off.
     */
    private static int angleCacheSize=100;

    /**
     * The data model behind every series and sample accessor below; reset clears it in place, and
     * setChartData replaces it only with a non-null model.
     */
    private ChartData data=new ChartData();

    // look
    protected Color[] sampleColors;
    /**
     * Fill of the graph area; its darker() shade paints the 3D floor and left wall, the scroller
     * track and, when no colour is set, the default grid lines.
     */
    protected Color chartBackground;
    /**
     * Colour of the axes, range labels without a colour of their own, the scroller thumb, the zoom
     * rectangle and item labels without a set colour.
     */
    protected Color chartForeground;
    /**
     * Name of an image in images, looked up case-insensitively through getImage and stretched over
     * the graph area's back wall.
     */
    protected String gridImage;
    /**
     * Images registered by addImage under lower-cased names, shared by the grid image and the
     * legend images.
     */
    protected Hashtable images=new Hashtable();
    protected boolean threeDModeOn;
    /**
     * Depth of the 3D mode in pixels; a negative value, the reset default, makes getDepth3D use
     * 10.
     */
    protected int threeDDepth;
    /**
     * Fixed insets of the graph area in the order top, left, bottom, right; -1 on a side lets
     * applyInsets use the room the labels need instead.
     */
    protected int[] graphInsets=new int[4];
    /**
     * Per side, in the order left, right, top, bottom, whether the room the labels need is added
     * on top of a fixed graph inset.
     */
    protected boolean[] gridAdjustment=new boolean[4];
    protected String title;
    protected boolean titleOn;
    /**
     * Named fonts under lower-cased keys; getFont(String) falls back to the component font for
     * names not present, and reset puts only titlefont.
     */
    protected Hashtable fonts=new Hashtable();
    /**
     * When false, changed() skips repainting, so a batch of setters can be applied and the caller
     * repaints once afterwards.
     */
    protected boolean automaticRepaintOn=true;
    /**
     * Makes print render through an offscreen RGB image instead of drawing straight to the printer
     * graphics.
     */
    protected boolean printAsBitmap;

    // legend
    protected boolean legendOn;
    /**
     * 0 left, 1 right, 2 top, 3 bottom; layoutLegend treats any other value like 1 and puts the
     * legend at the right.
     */
    protected int legendPosition;
    /**
     * A positive value fixes the legend's column count; otherwise getLegendColumnCount works it
     * out from the position and the space.
     */
    protected int legendColumns;
    protected boolean legendReverseOn;
    /**
     * Texts that replace the automatic legend labels when set; their length also fixes the number
     * of legend entries.
     */
    protected String[] legendLabels;
    protected Color[] legendColors;
    /**
     * Image names keyed by Integer legend index; an entry with a registered image replaces that
     * entry's colour box.
     */
    protected Hashtable legendImages=new Hashtable();
    /**
     * When false, mouseMoved ignores legend entries, so hovering the legend shows no floating
     * label.
     */
    protected boolean floatingOnLegendOn;

    // labels
    protected Hashtable valueLabelsOn=new Hashtable();
    /**
     * Shared style of all value labels; 3 (floating) makes them appear only in the floating label,
     * and 1 or 5 reserves room outside the items during layout.
     */
    protected int valueLabelStyle;
    protected Hashtable valueLabelColors=new Hashtable();
    /**
     * Decimal counts by series through putIndexed/getIndexed; a missing entry yields -1, which
     * formatNumber reads as up to three decimals as needed.
     */
    protected Hashtable sampleDecimalCounts=new Hashtable();
    protected boolean sampleLabelsOn;
    /**
     * Styles 2 and 4 draw sample labels below the sample axis, 0, 1 and 5 draw them at each item,
     * 3 and 4 put them in the floating label.
     */
    protected int sampleLabelStyle;
    protected Hashtable sampleLabelColors=new Hashtable();
    /**
     * Colour for the sample label of the selected sample, overriding sampleLabelColors while a
     * selection exists.
     */
    protected Color sampleLabelSelectionColor;
    protected boolean seriesLabelsOn;
    protected int seriesLabelStyle;
    protected Hashtable seriesLabelColors=new Hashtable();
    /**
     * When on, paintSampleAxisLabels skips a label that would start before the previous drawn
     * label ends plus two pixels.
     */
    protected boolean autoLabelSpacingOn;
    /**
     * Named texts under lower-cased keys, read by getLabel with the exact key, so callers pass
     * lower-case names with numeric suffixes.
     */
    protected Hashtable labels=new Hashtable();
    /**
     * Label angles in degrees under lower-cased names; a missing name reads as 0, which draws text
     * unrotated.
     */
    protected Hashtable labelAngles=new Hashtable();
    protected Locale locale;
    /**
     * Only the first character is used as grouping separator; null or empty turns grouping off.
     */
    protected String thousandsDelimiter;

    // free labels by name, each {text, x, y, percent, width, fontSize}
    protected Hashtable freeLabels=new Hashtable();
    /**
     * Screen bounds of each free label from the last paint, used by getLabelAtPoint and cleared at
     * the start of each paint.
     */
    private Hashtable freeLabelBounds=new Hashtable();

    // ranges
    protected Range[] ranges=new Range[MAX_RANGES];
    /**
     * Range index per series, with -1 through putIndexed applying to all series; getSeriesRange
     * validates the stored value on each read.
     */
    protected Hashtable seriesRanges=new Hashtable();
    /**
     * Side for range 0's adjuster handle on vertical charts: 1 puts it on the right edge of the
     * graph area, anything else on the left.
     */
    protected int rangeAdjusterPosition;

    // lines
    protected boolean valueLinesOn;
    /**
     * Target count of value lines and range labels handed to niceStep; zero or less lets the axis
     * length decide, at one line per 40 pixels.
     */
    protected int maxValueLineCount;
    protected Color valueLinesColor;
    /**
     * Extra horizontal or vertical lines at these values of range 0, drawn only when they lie
     * within the part of the range in view.
     */
    protected double[] gridLines;
    protected Color gridLinesColor;
    /**
     * Per-line colours matched to gridLines by index; a missing or null entry uses gridLinesColor.
     */
    protected Color[] gridLineColors;
    protected boolean defaultGridLinesOn;
    /**
     * NaN on either bound leaves that side of the default grid lines unlimited.
     */
    protected double defaultGridLinesMin;
    protected double defaultGridLinesMax;
    protected Color defaultGridLinesColor;
    /**
     * Target lines by label, each {Double value, Color or null, Integer align}; the colour falls
     * back to valueLinesColor when drawn.
     */
    protected Hashtable targetLines=new Hashtable();
    /**
     * Drawing order of target lines; setTargetValueLine removes and re-adds a label, so updating a
     * line moves it to the end.
     */
    protected Vector targetLineOrder=new Vector();
    /**
     * 1 puts target labels at the top or right, 0 at the bottom or left, a negative value draws
     * the lines without labels.
     */
    protected int targetLabelsPosition;

    // samples in view
    protected int visibleFirst;
    /**
     * Number of samples in view, -1 for all samples from visibleFirst to the end; getVisibleCount
     * clamps it to what exists.
     */
    protected int visibleCount;
    /**
     * Reserves 14 pixels beyond the sample labels and makes paintScroller draw a draggable bar
     * showing which samples are in view.
     */
    protected boolean sampleScrollerOn;
    protected boolean zoomOn;
    /**
     * A non-NaN min switches the sample axis from sample labels to evenly stepped numbers from min
     * to max.
     */
    protected double sampleAxisMin;
    protected double sampleAxisMax;

    /**
     * Charts drawn into this chart's graph area after its own data; each gets this chart as host.
     */
    protected Vector overlays=new Vector();
    /**
     * The chart this one overlays, or null; isHorizontal, repaint and isSelected defer to it when
     * set.
     */
    protected Chart host;

    // selection and pointer state
    private ItemListener itemListener;
    /**
     * The sample chosen by the last click, compared by identity in isSelected; an overlay reads
     * its host's selection instead of its own.
     */
    protected ChartSample selectedSample;
    /** The chart, this one or an overlay, whose item the last checkSelection found. */
    protected Chart sampleChart;
    /**
     * The sample under the pointer whose floating label is shown, from the chart (this or an
     * overlay) in sampleChart.
     */
    protected ChartSample floatingSample;
    /**
     * Index of the legend entry under the pointer, -1 for none; used only when no sample gives a
     * floating text.
     */
    protected int floatingLegendEntry=-1;
    /**
     * Last pointer position inside the component, null after it leaves; paintFloatingLabel draws
     * nothing without it.
     */
    protected Point pointer;
    /**
     * Drawn items as {Shape, ChartSample, owning Chart} in paint order; paint refills it,
     * appending overlay items after this chart's own.
     */
    protected Vector items=new Vector();
    /**
     * Where layoutLegend placed the legend; paintLegend draws into it, so layout must run before
     * painting in each frame.
     */
    private Rectangle legendArea=new Rectangle();
    /**
     * {Rectangle, Integer index} per drawn legend entry, refilled by paintLegend and hit-tested by
     * mouseMoved.
     */
    private Vector legendEntries=new Vector();
    /**
     * Bounds of the scroller from the last paint, null when none was drawn, so mousePressed only
     * starts a scroller drag on a visible bar.
     */
    protected Rectangle scrollerArea;
    /** The handle of each range whose adjuster is on, by range. */
    protected Rectangle[] adjusterHandles=new Rectangle[MAX_RANGES];
    /**
     * Range whose adjuster handle the current press started on, -1 otherwise; mouseDragged reads
     * it for adjuster drags.
     */
    private int adjusterRange=-1;
    /**
     * Point the current drag is measured from; scroller drags move it forward after each step so
     * movement accumulates in increments.
     */
    private Point dragStart;
    /**
     * Latest drag point, null until the mouse is dragged; paintZoom and mouseReleased need it to
     * tell a drag from a plain click.
     */
    private Point dragNow;
    /**
     * What the current press drags: 0 for nothing, or one of the DRAG constants chosen in
     * mousePressed.
     */
    private int dragKind;
    private static final int DRAG_ZOOM=1;
    private static final int DRAG_SCROLLER=2;
    private static final int DRAG_ADJUSTER=3;

    /**
     * The settings and the computed bounds of one value axis.
     */
    protected static class Range {
        /**
         * Whether the range gets an axis and can take series; getSeriesRange sends series of an
         * off range to range 0, and range 0 is always computed.
         */
        boolean on;
        /**
         * Fixed top of the range, or NaN to follow the data: the largest value times factor,
         * rounded up to a step.
         */
        double upper=Double.NaN;
        /**
         * Fixed bottom of the range, or NaN to follow the data: the smallest value times
         * lowerFactor, never above 0, rounded down.
         */
        double lower=Double.NaN;
        double factor=1;
        /**
         * Step for rounding the upper bound and spacing labels; zero or less lets niceStep choose
         * one from the span.
         */
        double step=-1;
        double lowerFactor=1;
        double lowerStep=-1;
        /**
         * Top of the part in view after zooming the range; NaN shows up to max, and the adjuster
         * drag writes it.
         */
        double currentUpper=Double.NaN;
        double currentLower=Double.NaN;
        /**
         * 0 puts the axis left of the graph, or below it on horizontal charts; 1 right or above.
         * reset gives 0 only to range 0.
         */
        int position;
        Color color;
        /**
         * Fixed decimals for range labels, or -1 to take as many as the label step needs through
         * stepDecimals.
         */
        int decimals=-1;
        boolean labelsOn=true;
        boolean adjusterOn;
        /**
         * Percent of the full range shown from its bottom, or -1; computeRanges applies it before
         * currentUpper, so it wins when both are set.
         */
        int adjusted=-1;
        // computed
        double min;
        /**
         * min and max are the full computed bounds of the range, kept at least one step apart by
         * computeRanges.
         */
        double max;
        /**
         * low and high are the part of the range in view, which valuePosition maps onto the graph
         * area; they equal min and max unless zoomed.
         */
        double low;
        double high;
        /**
         * Distance between range labels and value lines, from niceStep on the span in view unless
         * the fixed step still spans it exactly.
         */
        double labelStep;
        /**
         * Pixel of the range's axis line from the last paintAxes, used by paintAdjuster to put the
         * handle on that line.
         */
        int axis;
    }

    /**
     * The chart listens to its own mouse events; reset then sets every property, so a new chart
     * starts exactly as a reset one.
     */
    public Chart(){
        for (int i=0; i < MAX_RANGES; i++)
            ranges[i]=new Range();
        addMouseListener(this);
        addMouseMotionListener(this);
        reset();
    }

    /**
     * Sets every property back to the default a new chart has.
     */
    public void reset(){
        // Repaints are held off while the fields are reset, and the caller's setting is restored
        // before the single changed() at the end.
        boolean repaintOn=automaticRepaintOn;
        automaticRepaintOn=false;
        data.reset();
        sampleColors=null;
        chartBackground=Color.white;
        chartForeground=Color.black;
        // Calls the superclass setters directly, so these steps do not go through this class's
        // overrides and trigger changed().
        super.setBackground(new Color(231, 221, 231));
        super.setForeground(Color.black);
        super.setFont(new Font("Arial", Font.PLAIN, 11));
        gridImage=null;
        images.clear();
        threeDModeOn=false;
        threeDDepth=-1;
        for (int i=0; i < 4; i++){
            graphInsets[i]=-1;
            gridAdjustment[i]=false;
        }
        title=null;
        titleOn=false;
        fonts.clear();
        fonts.put("titlefont", new Font("Dialog", Font.BOLD, 14));
        printAsBitmap=false;
        versionDisplayed=false;
        legendOn=false;
        legendPosition=1;
        legendColumns=-1;
        legendReverseOn=false;
        legendLabels=null;
        legendColors=null;
        legendImages.clear();
        floatingOnLegendOn=true;
        valueLabelsOn.clear();
        valueLabelStyle=0;
        valueLabelColors.clear();
        sampleDecimalCounts.clear();
        sampleLabelsOn=false;
        sampleLabelStyle=2;
        sampleLabelColors.clear();
        sampleLabelSelectionColor=null;
        seriesLabelsOn=false;
        seriesLabelStyle=1;
        seriesLabelColors.clear();
        autoLabelSpacingOn=false;
        labels.clear();
        labelAngles.clear();
        locale=null;
        thousandsDelimiter=null;
        freeLabels.clear();
        labelUrls.clear();
        // Fresh Range objects discard every range setting, including current and adjusted views;
        // only range 0 sits on the left or bottom.
        for (int i=0; i < MAX_RANGES; i++){
            ranges[i]=new Range();
            ranges[i].position=(i == 0) ? 0 : 1;
        }
        ranges[0].on=true;
        seriesRanges.clear();
        rangeAdjusterPosition=0;
        valueLinesOn=false;
        maxValueLineCount=-1;
        valueLinesColor=Color.lightGray;
        gridLines=null;
        gridLinesColor=Color.gray;
        gridLineColors=null;
        defaultGridLinesOn=false;
        defaultGridLinesMin=Double.NaN;
        defaultGridLinesMax=Double.NaN;
        defaultGridLinesColor=null;
        targetLines.clear();
        targetLineOrder.removeAllElements();
        targetLabelsPosition=1;
        visibleFirst=0;
        visibleCount=-1;
        sampleScrollerOn=false;
        zoomOn=false;
        sampleAxisMin=Double.NaN;
        sampleAxisMax=Double.NaN;
        // Detached overlays lose their host, so their repaints go to their own component again
        // instead of to this chart.
        for (int i=0; i < overlays.size(); i++)
            ((Chart)overlays.elementAt(i)).host=null;
        overlays.removeAllElements();
        selectedSample=null;
        floatingSample=null;
        automaticRepaintOn=repaintOn;
        changed();
    }

    /**
     * Repaints when automatic repaints are on.
     */
    protected void changed(){
        // Every setter funnels through here; with automatic repaints off, the caller must call
        // repaint itself to see changes.
        if (automaticRepaintOn)
            repaint();
    }

// data
// ===========================================================================
    public ChartData getChartData(){
        return data;
    }

    public void setChartData(ChartData chartData){
        // A null model is ignored and the current one kept, but the chart still repaints.
        if (chartData != null)
            data=chartData;
        changed();
    }

    public int getSeriesCount(){
        return data.getSeriesCount();
    }

    public void setSeriesCount(int count){
        data.setSeriesCount(count);
        changed();
    }

    public int getSampleCount(){
        return data.getSampleCount();
    }

    public void setSampleCount(int count){
        data.setSampleCount(count);
        changed();
    }

    public ChartSample getSample(int series, int sample){
        return data.getSample(series, sample);
    }

    /**
     * A sample index outside the data yields no ChartSample, so the value is dropped without
     * error.
     */
    public void setSampleValue(int series, int sample, double value){
        ChartSample chartSample=data.getSample(series, sample);
        if (chartSample != null)
            chartSample.setValue(new Double(value));
        changed();
    }

    /**
     * Sets the values of a series, a null array clears the series.
     */
    public void setSampleValues(int series, double[] values){
        // Samples past the end of the array are cleared, and extra array entries are ignored: with
        // 5 samples and 3 values, samples 3 and 4 become empty.
        for (int i=0; i < getSampleCount(); i++){
            ChartSample sample=data.getSample(series, i);
            if (sample != null){
                if (values != null && i < values.length)
                    sample.setValue(new Double(values[i]));
                else
                    sample.clearValue();
            }
        }
        changed();
    }

    /**
     * @return the value of a sample, or null when it is empty.
     */
    protected Double getValue(int series, int sample){
        // Out-of-range indices and empty samples both give null, which every drawing loop skips.
        ChartSample chartSample=data.getSample(series, sample);
        return (chartSample != null) ? chartSample.getValue() : null;
    }

    public String[] getSampleLabels(){
        return data.getSampleLabels();
    }

    public void setSampleLabels(String[] labels){
        data.setSampleLabels(labels);
        changed();
    }

    public String[] getSeriesLabels(){
        return data.getSeriesLabels();
    }

    public void setSeriesLabels(String[] labels){
        data.setSeriesLabels(labels);
        changed();
    }

    /**
     * Returns null for a missing array, a negative index or one past its end, so callers can draw
     * nothing instead of failing.
     */
    protected String getSampleLabel(int sample){
        String[] labels=getSampleLabels();
        if (labels != null && sample >= 0 && sample < labels.length)
            return labels[sample];
        return null;
    }

    protected String getSeriesLabel(int series){
        String[] labels=getSeriesLabels();
        if (labels != null && series >= 0 && series < labels.length)
            return labels[series];
        return null;
    }

// look
// ===========================================================================
    public void setSampleColors(Color[] colors){
        sampleColors=colors;
        changed();
    }

    /**
     * True when each sample of a one-series chart has its own colour.
     */
    protected boolean isMultiColor(){
        return false;
    }

    /**
     * @return the colour of the given entry of the sample colours.
     */
    protected Color getColor(int index){
        // A null array, an index past its end or a null entry all fall back to the default colour
        // for the same index.
        if (sampleColors != null && index >= 0 && index < sampleColors.length
            && sampleColors[index] != null)
            return sampleColors[index];
        return getDefaultColor(index);
    }

    /**
     * @return the colour of the given entry when no colours are set.
     */
    public static Color getDefaultColor(int index){
        return DEFAULT_COLORS[Math.abs(index) % DEFAULT_COLORS.length];
    }

    /**
     * @return the colour a sample is drawn with.
     */
    protected Color getSampleColor(int series, int sample){
        // With one series and per-sample colours, sample i gets colour i; otherwise the series
        // index picks the colour, so all samples of a series match.
        return getColor((getSeriesCount() == 1 && isMultiColor()) ? sample : series);
    }

    public void setBackground(Color color){
        super.setBackground(color);
        changed();
    }

    public void setForeground(Color color){
        super.setForeground(color);
        changed();
    }

    public void setChartBackground(Color color){
        chartBackground=color;
        changed();
    }

    public void setChartForeground(Color color){
        chartForeground=color;
        changed();
    }

    public void setGridImage(String name){
        gridImage=name;
        changed();
    }

    /**
     * Registers an image under a name that other properties refer to.
     */
    public void addImage(String name, Image image){
        // Names are lower-cased on storage and on lookup, so "Logo" and "logo" refer to the same
        // image; null names or images are ignored.
        if (name != null && image != null)
            images.put(name.toLowerCase(), image);
        changed();
    }

    protected Image getImage(String name){
        return (name != null) ? (Image)images.get(name.toLowerCase()) : null;
    }

    public void set3DModeOn(boolean on){
        threeDModeOn=on;
        changed();
    }

    public void set3DDepth(int depth){
        threeDDepth=depth;
        changed();
    }

    /**
     * @return the depth of the 3D mode in pixels, 0 when it is off.
     */
    protected int getDepth3D(){
        // Returns 0 whenever 3D mode is off, so every depth-based offset in layout and drawing
        // vanishes.
        if (!threeDModeOn)
            return 0;
        return (threeDDepth < 0) ? 10 : threeDDepth;
    }

    /**
     * The order here is top, left, bottom, right, which differs from the left, right, top, bottom
     * order of gridAdjustment and legend sides.
     */
    public void setGraphInsets(int top, int left, int bottom, int right){
        graphInsets[0]=top;
        graphInsets[1]=left;
        graphInsets[2]=bottom;
        graphInsets[3]=right;
        changed();
    }

    /**
     * @param side 0 left, 1 right, 2 top, 3 bottom
     */
    public void setGridAdjustmentOn(int side, boolean on){
        // Side indices outside 0..3 are ignored, but the chart still repaints.
        if (side >= 0 && side < 4)
            gridAdjustment[side]=on;
        changed();
    }

    public void setTitle(String text){
        title=text;
        changed();
    }

    public void setTitleOn(boolean on){
        titleOn=on;
        changed();
    }

    public void setFont(Font font){
        super.setFont(font);
        changed();
    }

    /**
     * Sets a named font, null falls back to the component font.
     */
    public void setFont(String name, Font font){
        // A null name does nothing; a null font removes the entry so the named text falls back to
        // the component font.
        if (name == null)
            return;
        if (font == null)
            fonts.remove(name.toLowerCase());
        else
            fonts.put(name.toLowerCase(), font);
        changed();
    }

    protected Font getFont(String name){
        // Looks up the exact key, then for serieslabelfont_N the shared serieslabelfont, then the
        // component font, then an 11-point Arial, so a Font is always returned.
        Font font=(Font)fonts.get(name);
        if (font == null && name.startsWith("serieslabelfont_"))
            font=(Font)fonts.get("serieslabelfont");
        if (font == null)
            font=getFont();
        if (font == null)
            font=new Font("Arial", Font.PLAIN, 11);
        return font;
    }

    /**
     * Only the flag changes; turning it back on does not repaint by itself.
     */
    public void setAutomaticRepaintOn(boolean on){
        automaticRepaintOn=on;
    }

    public void setPrintAsBitmap(boolean on){
        printAsBitmap=on;
    }

    /**
     * Prints directly, or through an offscreen image with printAsBitmap.
     */
    public void print(Graphics g){
        // Without printAsBitmap this is a plain paint onto the printer graphics; a zero-size
        // component prints nothing either way.
        if (!printAsBitmap){
            paint(g);
            return;
        }
        Dimension size=getSize();
        if (size.width <= 0 || size.height <= 0)
            return;
        // The offscreen image is opaque RGB and filled by paint's own background, then copied to
        // the printer graphics at the origin.
        BufferedImage image=new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics ig=image.getGraphics();
        paint(ig);
        ig.dispose();
        g.drawImage(image, 0, 0, null);
    }

// legend
// ===========================================================================
    public void setLegendOn(boolean on){
        legendOn=on;
        changed();
    }

    /**
     * @param position 0 left, 1 right, 2 top, 3 bottom
     */
    public void setLegendPosition(int position){
        legendPosition=position;
        changed();
    }

    public void setLegendColumns(int columns){
        legendColumns=columns;
        changed();
    }

    public void setLegendReverseOn(boolean on){
        legendReverseOn=on;
        changed();
    }

    public void setLegendLabels(String[] labels){
        legendLabels=labels;
        changed();
    }

    public void setLegendColors(Color[] colors){
        legendColors=colors;
        changed();
    }

    public void setLegendImage(int index, String name){
        if (name == null)
            legendImages.remove(new Integer(index));
        else
            legendImages.put(new Integer(index), name);
        changed();
    }

    public void setFloatingOnLegendOn(boolean on){
        floatingOnLegendOn=on;
        changed();
    }

    /**
     * @return the legend texts: the sample labels where one series is coloured by sample,
     * else the series labels.
     */
    protected String[] getLegendLabels(){
        // Explicit legend labels win; a single series coloured per sample lists its sample labels,
        // and every other case lists the series labels.
        if (legendLabels != null)
            return legendLabels;
        if (getSeriesCount() > 1 || !isMultiColor())
            return getSeriesLabels();
        return getSampleLabels();
    }

    protected Color getLegendColor(int index){
        // An explicit legend colour wins; otherwise the entry uses getColor, so entries match the
        // series or per-sample colours by index.
        if (legendColors != null && index < legendColors.length && legendColors[index] != null)
            return legendColors[index];
        return getColor(index);
    }

// labels
// ===========================================================================
    protected static void putIndexed(Hashtable table, int index, Object value){
        // A negative index clears every per-index entry and stores the value for all;
        // putIndexed(t, -1, c) followed by putIndexed(t, 2, d) gives series 2 d and the rest c.
        if (index < 0){
            table.clear();
            if (value != null)
                table.put(ALL, value);
        } else
        if (value == null)
            table.remove(new Integer(index));
        else
            table.put(new Integer(index), value);
    }

    /**
     * A specific entry overrides the all-indices entry; with neither, the result is null and
     * callers apply their own default.
     */
    protected static Object getIndexed(Hashtable table, int index){
        Object value=table.get(new Integer(index));
        return (value != null) ? value : table.get(ALL);
    }

    /**
     * @param series the series, -1 for all series
     */
    public void setValueLabelsOn(int series, boolean on){
        putIndexed(valueLabelsOn, series, new Boolean(on));
        changed();
    }

    protected boolean isValueLabelsOn(int series){
        // A series with no entry and no all-series entry has its value labels off.
        Boolean on=(Boolean)getIndexed(valueLabelsOn, series);
        return on != null && on.booleanValue();
    }

    /**
     * @param style 0 inside, 1 outside, 3 floating, 5 pointing
     */
    public void setValueLabelStyle(int style){
        valueLabelStyle=style;
        changed();
    }

    public void setValueLabelColor(int series, Color color){
        putIndexed(valueLabelColors, series, color);
        changed();
    }

    /**
     * @param series the series, -1 for all series
     */
    public void setSampleDecimalCount(int series, int count){
        putIndexed(sampleDecimalCounts, series, new Integer(count));
        changed();
    }

    protected int getSampleDecimalCount(int series){
        Integer count=(Integer)getIndexed(sampleDecimalCounts, series);
        return (count != null) ? count.intValue() : -1;
    }

    public void setSampleLabelsOn(boolean on){
        sampleLabelsOn=on;
        changed();
    }

    /**
     * @param style 0 inside, 1 outside, 2 below the sample axis, 3 floating,
     * 4 below and floating, 5 pointing
     */
    public void setSampleLabelStyle(int style){
        sampleLabelStyle=style;
        changed();
    }

    public void setSampleLabelColor(int index, Color color){
        putIndexed(sampleLabelColors, index, color);
        changed();
    }

    public void setSampleLabelSelectionColor(Color color){
        sampleLabelSelectionColor=color;
        changed();
    }

    public void setSeriesLabelsOn(boolean on){
        seriesLabelsOn=on;
        changed();
    }

    /**
     * @param style 0 inside, 1 outside, 3 floating, 5 pointing
     */
    public void setSeriesLabelStyle(int style){
        seriesLabelStyle=style;
        changed();
    }

    public void setSeriesLabelColor(int series, Color color){
        putIndexed(seriesLabelColors, series, color);
        changed();
    }

    public void setAutoLabelSpacingOn(boolean on){
        autoLabelSpacingOn=on;
        changed();
    }

    /**
     * Sets a named text: valuelabelprefix/postfix[_S], rangelabelprefix/postfix[_R],
     * sampleaxislabel and rangeaxislabel[_R].
     */
    public void setLabel(String name, String text){
        // Names are lower-cased on storage; a null text removes the named text so the default
        // (usually empty) applies again.
        if (name == null)
            return;
        if (text == null)
            labels.remove(name.toLowerCase());
        else
            labels.put(name.toLowerCase(), text);
        changed();
    }

    protected String getLabel(String name){
        return (String)labels.get(name);
    }

    public void setLabelAngle(String name, int degrees){
        if (name != null)
            labelAngles.put(name.toLowerCase(), new Integer(degrees));
        changed();
    }

    protected int getLabelAngle(String name){
        Integer angle=(Integer)labelAngles.get(name);
        return (angle != null) ? angle.intValue() : 0;
    }

    /**
     * Sets how many rotated labels are kept for drawing, shared by all charts.
     */
    public static void setLabelAngleCacheSize(int size){
        // The lock is the cache itself, shared with getRotatedText; a negative size counts as 0,
        // and shrinking below the current content empties the cache.
        synchronized (angleCache){
            angleCacheSize=Math.max(0, size);
            if (angleCache.size() > angleCacheSize)
                angleCache.clear();
        }
    }

    public void setLocale(Locale locale){
        this.locale=locale;
        changed();
    }

    public void setThousandsDelimiter(String delimiter){
        thousandsDelimiter=delimiter;
        changed();
    }

    /**
     * Formats a number with the locale and the thousands delimiter of the chart.
     * @param decimals the decimal count, -1 for as many as the value needs (at most 3)
     */
    protected String formatNumber(double value, int decimals){
        return formatNumber(value, decimals, locale, thousandsDelimiter);
    }

    /**
     * Formats a number with the locale (null for the default) and the thousands delimiter
     * (null for none).
     * @param decimals the decimal count, -1 for as many as the value needs (at most 3)
     */
    public static String formatNumber(double value, int decimals, Locale locale, String thousandsDelimiter){
        // With decimals -1 the fraction takes 0 to 3 digits: 1234.5678 with delimiter " " in an
        // English locale gives "1 234.568", and decimals 2 give "1 234.57".
        DecimalFormat format=(DecimalFormat)NumberFormat.getNumberInstance(
                                  (locale != null) ? locale : Locale.getDefault());
        format.setMinimumFractionDigits(Math.max(0, decimals));
        format.setMaximumFractionDigits((decimals < 0) ? 3 : decimals);
        DecimalFormatSymbols symbols=format.getDecimalFormatSymbols();
        if (thousandsDelimiter != null && thousandsDelimiter.length() > 0){
            format.setGroupingUsed(true);
            symbols.setGroupingSeparator(thousandsDelimiter.charAt(0));
            format.setDecimalFormatSymbols(symbols);
        } else
            format.setGroupingUsed(false);
        return format.format(value);
    }

    /**
     * @return the label of a sample's value, with the prefix and postfix of its series.
     */
    protected String getValueLabel(int series, double value){
        // The prefix and postfix come from getIndexedLabel, so a per-series text overrides the
        // shared one and missing texts add nothing.
        return getIndexedLabel("valuelabelprefix", series)
            +formatNumber(value, getSampleDecimalCount(series))
            +getIndexedLabel("valuelabelpostfix", series);
    }

    /**
     * Series s looks up name_s, then name, then uses "", so valuelabelprefix_2 applies to
     * zero-based series 2 only.
     */
    private String getIndexedLabel(String name, int index){
        String text=getLabel(name+"_"+index);
        if (text == null)
            text=getLabel(name);
        return (text != null) ? text : "";
    }

// free labels
// ===========================================================================
    public void setLabel(String name, String text, int x, int y){
        // The int overloads place the label in pixels; the double overloads take x and y as
        // percents of the component size, resolved at each paint.
        setFreeLabel(name, text, x, y, false, -1, -1);
    }

    public void setLabel(String name, String text, double x, double y){
        setFreeLabel(name, text, x, y, true, -1, -1);
    }

    public void setLabel(String name, String text, int x, int y, int width, int fontSize){
        setFreeLabel(name, text, x, y, false, width, fontSize);
    }

    public void setLabel(String name, String text, double x, double y, int width, int fontSize){
        setFreeLabel(name, text, x, y, true, width, fontSize);
    }

    /**
     * Stored as {text, x, y, percent flag, wrap width, font size}; a width or font size of -1
     * means no wrapping and the component font size.
     */
    private void setFreeLabel(String name, String text, double x, double y, boolean percent,
                              int width, int fontSize){
        if (name == null)
            return;
        // A null text removes the label and its last bounds, so getLabelAtPoint stops finding it
        // before the next paint.
        if (text == null){
            freeLabels.remove(name);
            freeLabelBounds.remove(name);
        } else
            freeLabels.put(name, new Object[]{text, new Double(x), new Double(y),
                                              new Boolean(percent), new Integer(width),
                                              new Integer(fontSize)});
        changed();
    }

    public void setLabelPosition(String name, int x, int y){
        moveFreeLabel(name, x, y, false);
    }

    public void setLabelPosition(String name, double x, double y){
        moveFreeLabel(name, x, y, true);
    }

    /**
     * An unknown name is ignored; a known label keeps its text, wrap width and font size and only
     * changes place and unit.
     */
    private void moveFreeLabel(String name, double x, double y, boolean percent){
        Object[] label=(name != null) ? (Object[])freeLabels.get(name) : null;
        if (label != null){
            label[1]=new Double(x);
            label[2]=new Double(y);
            label[3]=new Boolean(percent);
        }
        changed();
    }

    /**
     * Only stored for lookup; a label with a URL makes mouseMoved show the hand cursor, and no
     * repaint is needed.
     */
    public void setLabelURL(String name, String url){
        if (name == null)
            return;
        if (url == null)
            labelUrls.remove(name);
        else
            labelUrls.put(name, url);
    }

    /**
     * @return the name of the free label under the point, or null.
     */
    public String getLabelAtPoint(int x, int y){
        // Uses bounds from the last paint; for overlapping labels, which one is returned follows
        // the Hashtable's enumeration order.
        for (Enumeration e=freeLabelBounds.keys(); e.hasMoreElements();){
            String name=(String)e.nextElement();
            if (((Rectangle)freeLabelBounds.get(name)).contains(x, y))
                return name;
        }
        return null;
    }

// ranges
// ===========================================================================
    protected Range getRange(int index){
        // Indices are clamped to 0..MAX_RANGES-1, so -1 addresses range 0 and 30 addresses range
        // 24.
        return ranges[Math.max(0, Math.min(MAX_RANGES-1, index))];
    }

    public void setRangeOn(int index, boolean on){
        getRange(index).on=on;
        changed();
    }

    /**
     * @param index the range, -1 answers for the primary range
     */
    public boolean isRangeOn(int index){
        return getRange(index).on;
    }

    public void setRange(int index, double upper){
        getRange(index).upper=upper;
        changed();
    }

    public void setLowerRange(int index, double lower){
        getRange(index).lower=lower;
        changed();
    }

    /**
     * The upper range follows the data: the largest value times the factor.
     */
    public void setRelativeRange(int index, double factor){
        setRelativeRange(index, factor, -1);
    }

    /**
     * The upper range follows the data: the largest value times the factor,
     * rounded up to the step.
     */
    public void setRelativeRange(int index, double factor, double step){
        // Clearing the fixed upper bound is what makes the factor and step take effect in
        // computeRanges.
        Range range=getRange(index);
        range.upper=Double.NaN;
        range.factor=factor;
        range.step=step;
        changed();
    }

    public void setLowerRelativeRange(double factor){
        setLowerRelativeRange(0, factor, -1);
    }

    public void setLowerRelativeRange(int index, double factor){
        setLowerRelativeRange(index, factor, -1);
    }

    public void setLowerRelativeRange(int index, double factor, double step){
        Range range=getRange(index);
        range.lower=Double.NaN;
        range.lowerFactor=factor;
        range.lowerStep=step;
        changed();
    }

    /**
     * Draws a series against the given range.
     */
    public void setSeriesRange(int series, int index){
        // Series -1 sets the range for all series at once and drops earlier per-series choices.
        putIndexed(seriesRanges, series, new Integer(index));
        changed();
    }

    protected int getSeriesRange(int series){
        Integer index=(Integer)getIndexed(seriesRanges, series);
        int r=(index != null) ? index.intValue() : 0;
        // An unset series, an index outside 0..24 or a range that is off all map to range 0:
        // series on range 3 drop back to 0 while range 3 is off.
        return (r >= 0 && r < MAX_RANGES && ranges[r].on) ? r : 0;
    }

    /**
     * @param position 0 left or bottom, 1 right or top
     */
    public void setRangePosition(int index, int position){
        getRange(index).position=position;
        changed();
    }

    public void setRangeColor(int index, Color color){
        getRange(index).color=color;
        changed();
    }

    public void setRangeDecimalCount(int index, int count){
        getRange(index).decimals=count;
        changed();
    }

    public void setRangeLabelsOn(int index, boolean on){
        getRange(index).labelsOn=on;
        changed();
    }

    /**
     * Clears the adjusted percent because computeRanges applies it before currentUpper, which
     * would otherwise hide this value.
     */
    public void setCurrentRange(int index, double value){
        getRange(index).currentUpper=value;
        getRange(index).adjusted=-1;
        changed();
    }

    public void setCurrentLowerRange(int index, double value){
        getRange(index).currentLower=value;
        changed();
    }

    public void setRangeAdjusterOn(int index, boolean on){
        getRange(index).adjusterOn=on;
        changed();
    }

    /**
     * @param position 0 left, 1 right
     */
    public void setRangeAdjusterPosition(int position){
        rangeAdjusterPosition=position;
        changed();
    }

    /**
     * Shows the given percent of the range, -1 shows all of it.
     */
    public void setRangeAdjusted(int index, int percent){
        // Clears currentUpper so that a later setRangeAdjusted(index, -1) shows the whole range
        // again.
        getRange(index).adjusted=percent;
        getRange(index).currentUpper=Double.NaN;
        changed();
    }

    /**
     * @return the smallest and largest value drawn against the range, null without values.
     */
    protected double[] getValueBounds(int range){
        // Only series mapped to the range count; the result is null when they have no values at
        // all, which computeRanges treats as 0.
        double[] bounds=null;
        for (int s=0; s < getSeriesCount(); s++){
            if (getSeriesRange(s) != range)
                continue;
            for (int i=0; i < getSampleCount(); i++){
                Double value=getValue(s, i);
                if (value != null)
                    bounds=includeBounds(bounds, value.doubleValue(), value.doubleValue());
            }
        }
        return bounds;
    }

    /**
     * Grows and returns the same array when given one, so callers must keep the returned reference
     * for the first call.
     */
    protected static double[] includeBounds(double[] bounds, double min, double max){
        if (bounds == null)
            return new double[]{min, max};
        bounds[0]=Math.min(bounds[0], min);
        bounds[1]=Math.max(bounds[1], max);
        return bounds;
    }

    /**
     * @return a round step that divides the span in about count parts.
     */
    public static double niceStep(double span, int count){
        // Degenerate spans give a step of 1; otherwise the raw step is rounded up to 1, 2, 2.5, 5
        // or 10 times a power of ten: span 87 in 5 parts gives raw 17.4, n 1.74 and step 20.
        if (span <= 0 || Double.isNaN(span) || Double.isInfinite(span))
            return 1;
        double raw=span/Math.max(1, count);
        double magnitude=Math.pow(10, Math.floor(Math.log(raw)/Math.log(10)));
        double n=raw/magnitude;
        double nice=(n <= 1) ? 1 : (n <= 2) ? 2 : (n <= 2.5) ? 2.5 : (n <= 5) ? 5 : 10;
        return nice*magnitude;
    }

    /**
     * Works out the bounds of every range from its settings and the data.
     * @param length the length of the value axis in pixels
     */
    protected void computeRanges(int length){
        // Without a fixed count, one line per 40 pixels with at least 2: a 300-pixel axis aims for
        // 7 lines.
        int lineCount=(maxValueLineCount > 0) ? maxValueLineCount : Math.max(2, length/40);
        for (int r=0; r < MAX_RANGES; r++){
            Range range=ranges[r];
            // Range 0 is computed even when off, because lines, targets and fallback series use
            // it.
            if (!range.on && r > 0)
                continue;
            double[] bounds=getValueBounds(r);
            // Overlay data is drawn against these ranges, so its bounds widen them too.
            for (int i=0; i < overlays.size(); i++){
                double[] more=((Chart)overlays.elementAt(i)).getValueBounds(r);
                if (more != null)
                    bounds=includeBounds(bounds, more[0], more[1]);
            }
            double dataMax=(bounds != null) ? bounds[1] : 0;
            double dataMin=(bounds != null) ? bounds[0] : 0;
            // A following upper bound never drops below 0, and a following lower bound never rises
            // above 0, so bars always start from a visible zero line.
            double max=Double.isNaN(range.upper) ? Math.max(0, dataMax*range.factor) : range.upper;
            double min=Double.isNaN(range.lower) ? Math.min(0, dataMin*range.lowerFactor) : range.lower;
            double step=(range.step > 0) ? range.step : niceStep(max-min, lineCount);
            // The 1e-9 keeps exact multiples from rounding up a step: 87 with step 20 gives 100,
            // while 100 stays 100.
            if (Double.isNaN(range.upper))
                max=Math.ceil(max/step-1e-9)*step;
            double lowerStep=(range.lowerStep > 0) ? range.lowerStep : step;
            if (Double.isNaN(range.lower))
                min=Math.floor(min/lowerStep+1e-9)*lowerStep;
            // With no data or all values zero, min and max are both 0 and niceStep(0) is 1, so the
            // range becomes 0 to 1.
            if (max <= min)
                max=min+step;
            range.min=min;
            range.max=max;
            range.high=max;
            range.low=min;
            // An adjusted percent cuts the view from min: min 0, max 100 and 50 percent give high
            // 50; otherwise a current upper sets high directly.
            if (range.adjusted >= 0)
                range.high=min+(max-min)*Math.min(100, range.adjusted)/100d;
            else
            if (!Double.isNaN(range.currentUpper))
                range.high=range.currentUpper;
            if (!Double.isNaN(range.currentLower))
                range.low=range.currentLower;
            // Keeps the view at least one step tall, so valuePosition never divides by zero.
            if (range.high <= range.low)
                range.high=range.low+step;
            // The fixed step only spaces the labels while the whole range is shown; a zoomed view
            // gets a fresh niceStep for its smaller span.
            range.labelStep=(range.step > 0 && range.high-range.low == max-min) ?
                range.step : niceStep(range.high-range.low, lineCount);
        }
    }

    /**
     * @return the pixel on the value axis of a value of the given range.
     */
    protected int valuePosition(int range, double value){
        // Maps low..high linearly onto the graph area; vertical axes grow upwards: low 0, high
        // 100, top 20 and height 200 put 25 at pixel 170.
        Range r=getRange(range);
        double part=(value-r.low)/(r.high-r.low);
        if (isHorizontal())
            return graphArea.x+(int)Math.round(part*graphArea.width);
        return graphArea.y+graphArea.height-(int)Math.round(part*graphArea.height);
    }

    /**
     * @return the value kept within the part of the range in view.
     */
    protected double clamp(int range, double value){
        // Keeps bars and lines inside the view, so values beyond a zoomed range stop at its edge.
        return Math.max(getRange(range).low, Math.min(getRange(range).high, value));
    }

    /**
     * @return the value of a pixel on the value axis of the given range.
     */
    protected double positionValue(int range, int pixel){
        // The inverse of valuePosition, with the length held at 1 or more so an empty graph area
        // gives no division by zero.
        Range r=getRange(range);
        double part=isHorizontal() ?
            (pixel-graphArea.x)/(double)Math.max(1, graphArea.width) :
            (graphArea.y+graphArea.height-pixel)/(double)Math.max(1, graphArea.height);
        return r.low+part*(r.high-r.low);
    }

    /**
     * True when the samples run down the left side and the values to the right; an
     * overlay follows its host.
     */
    protected boolean isHorizontal(){
        // A standalone Chart is vertical; BarChart overrides this and consults its own alignment
        // when not hosted.
        return host != null && host.isHorizontal();
    }

    /**
     * False for charts without a graph area with axes, such as pies.
     */
    protected boolean hasAxes(){
        return true;
    }

// lines
// ===========================================================================
    public void setValueLinesOn(boolean on){
        valueLinesOn=on;
        changed();
    }

    /**
     * @param count the most value lines and range labels, -1 for automatic
     */
    public void setMaxValueLineCount(int count){
        maxValueLineCount=count;
        changed();
    }

    public Color getValueLinesColor(){
        return valueLinesColor;
    }

    public void setValueLinesColor(Color color){
        valueLinesColor=color;
        changed();
    }

    public void setGridLines(double[] values){
        gridLines=values;
        changed();
    }

    public void setGridLinesColor(Color color){
        gridLinesColor=color;
        changed();
    }

    public void setGridLineColors(Color[] colors){
        gridLineColors=colors;
        changed();
    }

    public void setDefaultGridLinesOn(boolean on){
        setDefaultGridLinesOn(on, Double.NaN, Double.NaN);
    }

    public void setDefaultGridLinesOn(boolean on, double min, double max){
        defaultGridLinesOn=on;
        defaultGridLinesMin=min;
        defaultGridLinesMax=max;
        changed();
    }

    public void setDefaultGridLinesColor(Color color){
        defaultGridLinesColor=color;
        changed();
    }

    /**
     * Sets the line kept under the label.
     * @param align 1 shows the label, 2 the value, 3 both, 0 removes the line
     */
    public void setTargetValueLine(String label, double value, Color color, int align){
        // A null label is ignored; align 0 removes the line, any other align stores or replaces it
        // and moves it to the end of the drawing order.
        if (label == null)
            return;
        targetLineOrder.removeElement(label);
        if (align == 0)
            targetLines.remove(label);
        else {
            targetLines.put(label, new Object[]{new Double(value), color, new Integer(align)});
            targetLineOrder.addElement(label);
        }
        changed();
    }

    /**
     * @param position 0 left or bottom, 1 right or top, -1 no labels
     */
    public void setTargetLabelsPosition(int position){
        targetLabelsPosition=position;
        changed();
    }

// samples in view
// ===========================================================================
    /**
     * @param count the number of samples shown, -1 to the end
     */
    public void setVisibleSamples(int first, int count){
        // A negative first is raised to 0; first and count are further clamped to the data on each
        // read.
        visibleFirst=Math.max(0, first);
        visibleCount=count;
        changed();
    }

    protected int getFirstVisible(){
        // A first sample past the data falls back to the last sample: 10 samples with visibleFirst
        // 15 give 9.
        return Math.min(visibleFirst, Math.max(0, getSampleCount()-1));
    }

    protected int getVisibleCount(){
        // The count never runs past the last sample and never goes negative: first 8, count 5 and
        // 10 samples give 2.
        int rest=getSampleCount()-getFirstVisible();
        return (visibleCount < 0) ? rest : Math.max(0, Math.min(visibleCount, rest));
    }

    protected boolean isVisible(int sample){
        return sample >= getFirstVisible() && sample < getFirstVisible()+getVisibleCount();
    }

    public void setSampleScrollerOn(boolean on){
        sampleScrollerOn=on;
        changed();
    }

    public void setZoomOn(boolean on){
        zoomOn=on;
        changed();
    }

    /**
     * Labels the sample axis with numbers from min to max instead of sample labels.
     */
    public void setSampleAxisRange(double min, double max){
        sampleAxisMin=min;
        sampleAxisMax=max;
        changed();
    }

    /**
     * @return the length on the sample axis of each visible sample.
     */
    protected double getSlotSize(){
        // The sample axis is the width on vertical charts and the height on horizontal ones, split
        // evenly among the samples in view.
        int length=isHorizontal() ? graphArea.height : graphArea.width;
        return length/(double)Math.max(1, getVisibleCount());
    }

    /**
     * @return the pixel on the sample axis where the sample's slot starts.
     */
    protected int getSlotStart(int sample){
        // Samples before the first visible one get positions before the graph area, which drawing
        // code avoids by iterating only visible samples.
        double offset=(sample-getFirstVisible())*getSlotSize();
        if (isHorizontal())
            return graphArea.y+(int)Math.round(offset);
        return graphArea.x+(int)Math.round(offset);
    }

    /**
     * @return the pixel on the sample axis at the middle of the sample.
     */
    protected int getSampleCenter(int sample){
        return getSlotStart(sample)+(int)Math.round(getSlotSize()/2);
    }

    /**
     * @return the visible sample at the pixel on the sample axis, or -1.
     */
    protected int getSampleAt(int pixel){
        // Floors the offset in slots: left edge 50, slot 40 and first 2 put pixel 135 at offset 85
        // and sample 4; positions before the edge or past the view give -1.
        int offset=pixel-(isHorizontal() ? graphArea.y : graphArea.x);
        int sample=getFirstVisible()+(int)Math.floor(offset/getSlotSize());
        return (offset >= 0 && isVisible(sample)) ? sample : -1;
    }

// overlays
// ===========================================================================
    /**
     * Draws the chart's data in this chart's graph area.
     */
    public void addOverlayChart(Chart chart){
        // Null, this chart and duplicates are ignored; the overlay's host is set, so its repaints
        // come back here.
        if (chart != null && chart != this && !overlays.contains(chart)){
            overlays.addElement(chart);
            chart.host=this;
        }
        changed();
    }

    /**
     * An overlay is never shown on its own, so its repaint is sent up to the host that draws it.
     */
    public void repaint(){
        if (host != null)
            host.repaint();
        else
            super.repaint();
    }

// selection
// ===========================================================================
    public synchronized void addItemListener(ItemListener listener){
        // Synchronized because listeners may be added from other threads while events fire; the
        // multicaster chains them into one listener.
        itemListener=AWTEventMulticaster.add(itemListener, listener);
    }

    public synchronized void removeItemListener(ItemListener listener){
        itemListener=AWTEventMulticaster.remove(itemListener, listener);
    }

    public Object[] getSelectedObjects(){
        return (selectedSample != null) ? new Object[]{selectedSample} : null;
    }

    /**
     * Records an item drawn in the shape, for selections and labels.
     */
    protected void addItem(Shape shape, ChartSample sample){
        // The owning chart is stored so labels and floating texts come from the chart, this or an
        // overlay, that drew the item.
        items.addElement(new Object[]{shape, sample, this});
    }

    /**
     * @return the sample under the point, or null; sets sampleHit.
     */
    public ChartSample checkSelection(Point point){
        ChartSample found=null;
        // Searches from the end, so the last drawn item, which lies on top, wins where shapes
        // overlap.
        for (int i=items.size()-1; found == null && i >= 0; i--){
            Object[] item=(Object[])items.elementAt(i);
            if (((Shape)item[0]).contains(point)){
                found=(ChartSample)item[1];
                sampleChart=(Chart)item[2];
            }
        }
        sampleHit=(found != null);
        return found;
    }

    protected boolean isSelected(int series, int sample){
        // Identity, not equality, of ChartSample objects decides the selection; an overlay reads
        // the host's selection because only the host handles clicks.
        ChartSample selected=(host != null) ? host.selectedSample : selectedSample;
        return selected != null && selected == getSample(series, sample);
    }

    /**
     * Tells the listeners of this chart; an overlay's sample comes from the overlay's chart.
     */
    protected void fireItemEvent(ChartSample sample, int state){
        // The listener is read once into a local, so a concurrent remove cannot turn it null
        // between the test and the call.
        ItemListener listener=itemListener;
        if (listener != null)
            listener.itemStateChanged(new ItemEvent((sample != null) ? sampleChart : this,
                                                    ItemEvent.ITEM_STATE_CHANGED, sample, state));
    }

    /**
     * Selects the sample under the point, or clears the selection.
     */
    protected void select(Point point){
        // A click on empty space clears the selection and still fires a DESELECTED event.
        ChartSample sample=checkSelection(point);
        selectedSample=sample;
        repaint();
        fireItemEvent(sample, (sample != null) ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
    }

    public void setCursor(Cursor cursor){
        currentCursor=cursor;
        super.setCursor(cursor);
    }

    public void mouseClicked(MouseEvent evt){
        // A click without a drag leaves dragKind at zoom because mouseReleased only resets it
        // after a drag, so a click in the graph area zooms back out to all samples.
        if (dragKind == DRAG_ZOOM && zoomOn && graphArea.contains(evt.getPoint()))
            setVisibleSamples(0, -1);
        select(evt.getPoint());
    }

    public void mousePressed(MouseEvent evt){
        Point point=evt.getPoint();
        // Press order decides the drag: an adjuster handle beats the scroller, which beats zooming
        // in the graph area.
        dragStart=point;
        dragNow=null;
        dragKind=0;
        adjusterRange=getAdjusterAt(point);
        if (adjusterRange >= 0)
            dragKind=DRAG_ADJUSTER;
        else
        if (scrollerArea != null && scrollerArea.contains(point))
            dragKind=DRAG_SCROLLER;
        else
        if (zoomOn && graphArea.contains(point))
            dragKind=DRAG_ZOOM;
    }

    public void mouseReleased(MouseEvent evt){
        // A zoom drag shows the samples between the start and end points, both inclusive: dragging
        // from sample 7 to 4 shows 4 to 7.
        if (dragKind == DRAG_ZOOM && dragNow != null){
            int a=getSampleAt(isHorizontal() ? dragStart.y : dragStart.x);
            int b=getSampleAt(isHorizontal() ? dragNow.y : dragNow.x);
            if (a >= 0 && b >= 0)
                setVisibleSamples(Math.min(a, b), Math.abs(b-a)+1);
            dragKind=0;
        }
        dragNow=null;
        repaint();
    }

    public void mouseEntered(MouseEvent evt){}

    /**
     * Repaints only when a floating label was shown, so leaving an idle chart costs nothing.
     */
    public void mouseExited(MouseEvent evt){
        pointer=null;
        if (floatingSample != null || floatingLegendEntry >= 0){
            floatingSample=null;
            floatingLegendEntry=-1;
            repaint();
        }
    }

    public void mouseDragged(MouseEvent evt){
        Point point=evt.getPoint();
        if (dragKind == DRAG_ADJUSTER){
            // the pointer's place on the axis stands for the same part of the whole range
            Range range=getRange(adjusterRange);
            // The pointer's share of the view becomes the same share of the whole range, kept
            // between one percent above low and max.
            double part=(positionValue(adjusterRange, isHorizontal() ? point.x : point.y)-range.low)/(range.high-range.low);
            double value=Math.max(range.low+(range.max-range.min)/100,
                                  Math.min(range.max, range.min+part*(range.max-range.min)));
            range.currentUpper=value;
            range.adjusted=-1;
        } else
        if (dragKind == DRAG_SCROLLER){
            // The movement is scaled from the scroller length to the sample count: a 400-pixel bar
            // and 100 samples make a 20-pixel drag move 5 samples.
            int count=getVisibleCount();
            int length=isHorizontal() ? scrollerArea.height : scrollerArea.width;
            int moved=(isHorizontal() ? point.y-dragStart.y : point.x-dragStart.x);
            int samples=(int)Math.round(moved*getSampleCount()/(double)Math.max(1, length));
            if (samples != 0){
                // The first sample stays within 0 and the last start that still fills the view;
                // resetting dragStart makes the next step count from here.
                visibleFirst=Math.max(0, Math.min(getSampleCount()-count, getFirstVisible()+samples));
                visibleCount=count;
                dragStart=point;
            }
        }
        dragNow=point;
        repaint();
    }

    public void mouseMoved(MouseEvent evt){
        // Hit-tests the items and legend entries of the last paint; a later legend entry under the
        // pointer overrides an earlier one.
        pointer=evt.getPoint();
        ChartSample sample=checkSelection(pointer);
        int entry=-1;
        for (int i=0; floatingOnLegendOn && i < legendEntries.size(); i++){
            Object[] legendEntry=(Object[])legendEntries.elementAt(i);
            if (((Rectangle)legendEntry[0]).contains(pointer))
                entry=((Integer)legendEntry[1]).intValue();
        }
        // A sample with a floating label repaints on every move, so the label follows the pointer;
        // otherwise repaints happen only when the hovered thing changes.
        if (sample != floatingSample || entry != floatingLegendEntry
            || (sample != null && sampleChart.hasFloatingLabel(sample))){
            floatingSample=sample;
            floatingLegendEntry=entry;
            repaint();
        }
        // The hand cursor marks adjuster handles, the scroller and free labels with a URL;
        // setCursor is only called when the cursor actually changes.
        String label=getLabelAtPoint(pointer.x, pointer.y);
        boolean own=getAdjusterAt(pointer) >= 0
            || (scrollerArea != null && scrollerArea.contains(pointer))
            || (label != null && labelUrls.get(label) != null);
        Cursor cursor=own ? HAND_CURSOR : DEFAULT_CURSOR;
        if (currentCursor != cursor)
            setCursor(cursor);
    }

// drawing
// ===========================================================================
    public void update(Graphics g){
        // Skips the default clear before painting, as paint fills the whole component itself.
        paint(g);
    }

    /**
     * A zero-size component paints nothing, which also keeps layout from working with negative
     * areas.
     */
    public void paint(Graphics g){
        Dimension size=getSize();
        if (size.width <= 0 || size.height <= 0)
            return;
        if (g instanceof Graphics2D)
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                             RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);
        // Hit-test state from the previous frame is cleared here and rebuilt by the drawing steps
        // below.
        items.removeAllElements();
        legendEntries.removeAllElements();
        freeLabelBounds.clear();
        scrollerArea=null;
        adjusterHandles=new Rectangle[MAX_RANGES];

        // A 5-pixel margin all round; the title and legend each take their share before the graph
        // area is placed in the rest.
        Rectangle area=new Rectangle(5, 5, size.width-10, size.height-10);
        if (titleOn && title != null)
            area=paintTitle(g, area);
        if (legendOn)
            area=layoutLegend(g, area);
        // Runs even without axes, since it also sets the graph area that paintData of pies and
        // other axis-less charts use.
        layoutGraph(g, area);

        if (hasAxes())
            paintGraphBackground(g);
        paintData(g);
        // Overlays take this chart's layout before drawing, and their items are appended after
        // this chart's own, so they win hit tests where they overlap.
        for (int i=0; i < overlays.size(); i++){
            Chart overlay=(Chart)overlays.elementAt(i);
            overlay.copyLayout(this);
            overlay.paintData(g);
            for (int j=0; j < overlay.items.size(); j++)
                items.addElement(overlay.items.elementAt(j));
        }
        // Axes and item labels come after all data so no bar or line covers them.
        if (hasAxes())
            paintAxes(g);
        paintItemLabels(g);
        for (int i=0; i < overlays.size(); i++)
            ((Chart)overlays.elementAt(i)).paintItemLabels(g);
        if (hasAxes()){
            paintTargetLines(g);
            paintScroller(g);
            paintAdjuster(g);
            paintZoom(g);
        }
        if (legendOn)
            paintLegend(g);
        paintFreeLabels(g);
        if (versionDisplayed){
            g.setFont(getFont());
            g.setColor(getForeground());
            g.drawString(VERSION, 5, size.height-5);
        }
        // Drawn last so it lies above everything, legend included.
        paintFloatingLabel(g);
    }

    /**
     * Takes the graph area, samples in view and ranges of the chart this one overlays.
     */
    protected void copyLayout(Chart chart){
        // The overlay draws with the host's area, view and range bounds; its own range settings
        // are ignored while it is hosted.
        graphArea=new Rectangle(chart.graphArea);
        visibleFirst=chart.getFirstVisible();
        visibleCount=chart.getVisibleCount();
        items.removeAllElements();
        for (int i=0; i < MAX_RANGES; i++){
            ranges[i].on=chart.ranges[i].on;
            ranges[i].low=chart.ranges[i].low;
            ranges[i].high=chart.ranges[i].high;
            ranges[i].min=chart.ranges[i].min;
            ranges[i].max=chart.ranges[i].max;
        }
    }

    /**
     * Draws the data of the chart in the graph area, subclasses override it.
     */
    protected void paintData(Graphics g){
    }

    /**
     * @return the area left under the title.
     */
    protected Rectangle paintTitle(Graphics g, Rectangle area){
        // Lines are centred horizontally in the area; the returned area starts 5 pixels below the
        // last line's descent.
        Font font=getFont("titlefont");
        FontMetrics fm=getFontMetrics(font);
        String[] lines=splitLines(title);
        g.setFont(font);
        g.setColor(getForeground());
        int y=area.y;
        for (int i=0; i < lines.length; i++){
            y+=fm.getAscent();
            g.drawString(lines[i], area.x+(area.width-fm.stringWidth(lines[i]))/2, y);
            y+=fm.getDescent();
        }
        return new Rectangle(area.x, y+5, area.width, area.height-(y+5-area.y));
    }

    /**
     * An empty line stays an empty string: "a\n\nb" gives three lines and a trailing newline gives
     * an empty last line; the text must not be null.
     */
    public static String[] splitLines(String text){
        Vector lines=new Vector();
        int start=0;
        int end;
        while ((end=text.indexOf('\n', start)) >= 0){
            lines.addElement(text.substring(start, end));
            start=end+1;
        }
        lines.addElement(text.substring(start));
        String[] result=new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * @return the legend entries in the order they are shown.
     */
    private int[] getLegendOrder(){
        // The count follows the legend labels, so a chart without labels shows no legend at all.
        String[] labels=getLegendLabels();
        int count=(labels != null) ? labels.length : 0;
        int[] order=new int[count];
        for (int i=0; i < count; i++)
            order[i]=legendReverseOn ? count-1-i : i;
        return order;
    }

    /**
     * Top and bottom legends fill the width: 500 pixels, entries 120 wide and 6 entries give 4
     * columns; side legends use a single column.
     */
    private int getLegendColumnCount(int count, int width, int entryWidth){
        if (legendColumns > 0)
            return legendColumns;
        if (legendPosition == 2 || legendPosition == 3)
            return Math.max(1, Math.min(count, width/Math.max(1, entryWidth)));
        return 1;
    }

    /**
     * The widest label plus room for the colour box (one line height) and gaps.
     */
    private int legendEntryWidth(FontMetrics fm){
        String[] labels=getLegendLabels();
        int width=0;
        for (int i=0; labels != null && i < labels.length; i++)
            width=Math.max(width, (labels[i] != null) ? fm.stringWidth(labels[i]) : 0);
        return width+fm.getHeight()+15;
    }

    /**
     * Reserves the legend's place and returns the area left.
     */
    protected Rectangle layoutLegend(Graphics g, Rectangle area){
        // The legend area's size comes from the column and row count; the chart area left over
        // shrinks by that size plus a 5-pixel gap on the legend's side.
        int[] order=getLegendOrder();
        if (order.length == 0){
            legendArea=new Rectangle();
            return area;
        }
        FontMetrics fm=getFontMetrics(getFont("legendfont"));
        int entryWidth=legendEntryWidth(fm);
        int entryHeight=fm.getHeight()+4;
        int columns=getLegendColumnCount(order.length, area.width, entryWidth);
        // Rounds up, so 6 entries in 4 columns need 2 rows.
        int rows=(order.length+columns-1)/columns;
        int width=columns*entryWidth+6;
        int height=rows*entryHeight+6;
        switch (legendPosition){
            case 0:
                legendArea=new Rectangle(area.x, area.y+(area.height-height)/2, width, height);
                return new Rectangle(area.x+width+5, area.y, area.width-width-5, area.height);
            case 2:
                legendArea=new Rectangle(area.x+(area.width-width)/2, area.y, width, height);
                return new Rectangle(area.x, area.y+height+5, area.width, area.height-height-5);
            case 3:
                legendArea=new Rectangle(area.x+(area.width-width)/2, area.y+area.height-height, width, height);
                return new Rectangle(area.x, area.y, area.width, area.height-height-5);
            default:
                legendArea=new Rectangle(area.x+area.width-width, area.y+(area.height-height)/2, width, height);
                return new Rectangle(area.x, area.y, area.width-width-5, area.height);
        }
    }

    /**
     * Recomputes the same sizes as layoutLegend; legendArea's width is columns times the entry
     * width plus 6, so the column count comes out the same.
     */
    protected void paintLegend(Graphics g){
        int[] order=getLegendOrder();
        if (order.length == 0)
            return;
        String[] labels=getLegendLabels();
        Font font=getFont("legendfont");
        FontMetrics fm=getFontMetrics(font);
        int entryWidth=legendEntryWidth(fm);
        int entryHeight=fm.getHeight()+4;
        int columns=getLegendColumnCount(order.length, legendArea.width, entryWidth);
        g.setFont(font);
        // The colour box is a square as tall as the font's ascent, lined up with the label text.
        int box=fm.getAscent();
        for (int i=0; i < order.length; i++){
            int index=order[i];
            int x=legendArea.x+3+(i%columns)*entryWidth;
            int y=legendArea.y+3+(i/columns)*entryHeight;
            Image image=getImage((String)legendImages.get(new Integer(index)));
            if (image != null)
                g.drawImage(image, x, y+2, box, box, this);
            else {
                g.setColor(getLegendColor(index));
                g.fillRect(x, y+2, box, box);
                g.setColor(getForeground());
                g.drawRect(x, y+2, box, box);
            }
            g.setColor(getForeground());
            if (labels[index] != null)
                g.drawString(labels[index], x+box+6, y+2+fm.getAscent());
            // Each entry's full cell is recorded for mouseMoved, keyed by the legend index rather
            // than the drawing position.
            legendEntries.addElement(new Object[]{new Rectangle(x, y, entryWidth, entryHeight),
                                                  new Integer(index)});
        }
    }

    /**
     * Only the labels at high and low are measured, as they usually are the widest of the labels
     * on the axis.
     */
    private int rangeLabelWidth(int r, FontMetrics fm){
        Range range=ranges[r];
        if (!range.labelsOn)
            return 0;
        return Math.max(fm.stringWidth(getRangeLabel(r, range.high)),
                        fm.stringWidth(getRangeLabel(r, range.low)))+6;
    }

    private int[] textExtent(String text, String fontName, int angle){
        return textExtent(text, getFont(fontName), angle);
    }

    /**
     * @return the width and height of the text's bounds when drawn at the angle.
     */
    public static int[] textExtent(String text, Font font, int angle){
        // Returns the bounding box of the rotated text block: 40 by 12 pixels at 90 degrees gives
        // 12 by 40, and a null text gives 0 by 0.
        if (text == null)
            return new int[]{0, 0};
        FontMetrics fm=metrics(font);
        int width=0;
        String[] lines=splitLines(text);
        for (int i=0; i < lines.length; i++)
            width=Math.max(width, fm.stringWidth(lines[i]));
        int height=fm.getHeight()*lines.length;
        double a=Math.toRadians(angle);
        double cos=Math.abs(Math.cos(a));
        double sin=Math.abs(Math.sin(a));
        return new int[]{(int)Math.ceil(width*cos+height*sin), (int)Math.ceil(width*sin+height*cos)};
    }

    /**
     * @return the named text of the range, such as its axis label or label prefix, or null.
     */
    protected String getRangeText(String name, int r){
        // Range texts use one-based suffixes: range 0 reads name, then name_1; range 2 reads
        // name_3.
        String text=getLabel((r == 0) ? name : name+"_"+(r+1));
        if (text == null && r == 0)
            text=getLabel(name+"_1");
        return text;
    }

    private int getRangeAngle(int r){
        String name=(r == 0) ? "rangeaxislabelangle" : "rangeaxislabelangle_"+(r+1);
        return getLabelAngle(name);
    }

    /**
     * The decimals follow the label step when not fixed: a step of 2.5 gives one decimal.
     */
    protected String getRangeLabel(int r, double value){
        String prefix=getRangeText("rangelabelprefix", r);
        String postfix=getRangeText("rangelabelpostfix", r);
        Range range=ranges[r];
        int decimals=range.decimals;
        if (decimals < 0)
            decimals=stepDecimals(range.labelStep);
        return ((prefix != null) ? prefix : "")+formatNumber(value, decimals)+((postfix != null) ? postfix : "");
    }

    /**
     * @return the decimals that the multiples of the step need, at most 6.
     */
    public static int stepDecimals(double step){
        // Counts decimals until the step times that power of ten is whole: 20 gives 0, 2.5 gives 1
        // and 0.25 gives 2.
        int decimals=0;
        while (decimals < 6 && Math.abs(step*Math.pow(10, decimals)-Math.round(step*Math.pow(10, decimals))) > 1e-6)
            decimals++;
        return decimals;
    }

    /**
     * The height of the sample labels below the sample axis, or their width
     * beside it for horizontal charts.
     */
    private int sampleLabelExtent(){
        // Labels not placed by the axis take no room, unless the numeric sample axis is on; then
        // room for one number line is kept.
        if (!sampleLabelsOn || (sampleLabelStyle != 2 && sampleLabelStyle != 4))
            return Double.isNaN(sampleAxisMin) ? 0 : textExtent("0", "samplelabelfont", 0)[isHorizontal() ? 0 : 1]+4;
        int extent=0;
        int angle=getLabelAngle("samplelabelangle");
        for (int i=0; i < getSampleCount(); i++){
            int[] size=textExtent(getSampleLabel(i), "samplelabelfont", angle);
            extent=Math.max(extent, isHorizontal() ? size[0] : size[1]);
        }
        return extent+4;
    }

    /**
     * Places the graph area in the area left by the title and legend.
     */
    protected void layoutGraph(Graphics g, Rectangle area){
        // Ranges are computed twice: first with the area less 60 pixels as a guessed axis length
        // to measure labels, then with the real graph area length.
        int depth=getDepth3D();
        if (!hasAxes()){
            graphArea=new Rectangle(area.x+5, area.y+5, area.width-10, area.height-10);
            applyInsets(area, new int[]{5, 5, 5, 5});
            return;
        }
        // first pass with a guess of the axis length, to measure the range labels
        computeRanges(isHorizontal() ? area.width-60 : area.height-60);
        FontMetrics fm=getFontMetrics(getFont("rangelabelfont"));
        // Room per side in the order left, right, top, bottom, summed over every range on that
        // side plus sample and value labels.
        int[] room=new int[4]; // left, right, top, bottom
        for (int r=0; r < MAX_RANGES; r++){
            if (!ranges[r].on)
                continue;
            int[] axisLabel=textExtent(getRangeText("rangeaxislabel", r), "rangeaxislabelfont", getRangeAngle(r));
            int side=ranges[r].position;
            if (isHorizontal())
                room[(side == 0) ? 3 : 2]+=fm.getHeight()+4+axisLabel[1];
            else
                room[(side == 0) ? 0 : 1]+=rangeLabelWidth(r, fm)+axisLabel[0]+4;
        }
        int[] sampleAxisLabel=textExtent(getLabel("sampleaxislabel"), "sampleaxislabelfont",
                                         getLabelAngle("sampleaxislabelangle"));
        // Keeps the scroller's 10-pixel bar and gaps below or beside the sample labels.
        int scroller=sampleScrollerOn ? 14 : 0;
        if (isHorizontal())
            room[0]+=sampleLabelExtent()+sampleAxisLabel[0]+scroller;
        else
            room[3]+=sampleLabelExtent()+sampleAxisLabel[1]+scroller;
        boolean valueLabelsOutside=false;
        for (int s=0; s < getSeriesCount(); s++)
            valueLabelsOutside|=isValueLabelsOn(s) && (valueLabelStyle == 1 || valueLabelStyle == 5);
        if (valueLabelsOutside){
            // room for the labels outside the highest or longest items
            int[] size=textExtent(getValueLabel(0, ranges[0].max), "valuelabelfont", getLabelAngle("valuelabelangle"));
            int gap=(valueLabelStyle == 5) ? 15 : 3;
            room[isHorizontal() ? 1 : 2]+=size[isHorizontal() ? 0 : 1]+gap;
        }
        // The right and top edges also take the 3D depth, because the back wall is drawn shifted
        // right and up by it.
        room[0]+=5;
        room[1]+=10+depth;
        room[2]+=fm.getHeight()/2+5+depth;
        room[3]+=5;
        applyInsets(area, room);
        computeRanges(isHorizontal() ? graphArea.width : graphArea.height);
    }

    /**
     * Sets the graph area from the graph insets, or from the room the labels need.
     * @param room the room for labels: left, right, top, bottom
     */
    private void applyInsets(Rectangle area, int[] room){
        // graphInsets are top, left, bottom, right; gridAdjustment sides are left, right, top, bottom
        int[] side={1, 3, 0, 2};
        // Maps the sides of the room order onto graphInsets' order: a fixed left inset of 20 with
        // adjustment on and 45 pixels of label room gives 65.
        int[] inset=new int[4];
        for (int i=0; i < 4; i++){
            int given=graphInsets[side[i]];
            inset[i]=(given < 0) ? room[i] : given+(gridAdjustment[i] ? room[i] : 0);
        }
        graphArea=new Rectangle(area.x+inset[0], area.y+inset[2],
                                Math.max(1, area.width-inset[0]-inset[1]),
                                Math.max(1, area.height-inset[2]-inset[3]));
    }

    protected void paintGraphBackground(Graphics g){
        // In 3D the floor and left wall are filled in a darker shade, and the back wall and grid
        // image are shifted right and up by the depth.
        int d=getDepth3D();
        Rectangle a=graphArea;
        if (d > 0){
            g.setColor(chartBackground.darker());
            g.fillPolygon(new int[]{a.x, a.x+d, a.x+d+a.width, a.x+a.width},
                          new int[]{a.y+a.height, a.y+a.height-d, a.y+a.height-d, a.y+a.height}, 4);
            g.fillPolygon(new int[]{a.x, a.x+d, a.x+d, a.x},
                          new int[]{a.y, a.y-d, a.y+a.height-d, a.y+a.height}, 4);
        }
        g.setColor(chartBackground);
        g.fillRect(a.x+d, a.y-d, a.width, a.height);
        Image image=getImage(gridImage);
        if (image != null)
            g.drawImage(image, a.x+d, a.y-d, a.width, a.height, this);
        // Every kind of line here follows range 0, whatever range the series use.
        Range range=ranges[0];
        if (defaultGridLinesOn){
            g.setColor((defaultGridLinesColor != null) ? defaultGridLinesColor : chartBackground.darker());
            // The tolerance of a thousandth of a step lets the top line be drawn despite rounding
            // in the repeated additions.
            for (double v=range.low; v <= range.high+range.labelStep/1000; v+=range.labelStep){
                if ((Double.isNaN(defaultGridLinesMin) || v >= defaultGridLinesMin)
                    && (Double.isNaN(defaultGridLinesMax) || v <= defaultGridLinesMax))
                    paintValueLine(g, 0, v);
            }
        }
        if (valueLinesOn){
            g.setColor(valueLinesColor);
            for (double v=range.low; v <= range.high+range.labelStep/1000; v+=range.labelStep)
                paintValueLine(g, 0, v);
        }
        // Grid lines outside the view are skipped instead of being clamped to its edge.
        for (int i=0; gridLines != null && i < gridLines.length; i++){
            g.setColor((gridLineColors != null && i < gridLineColors.length && gridLineColors[i] != null) ?
                       gridLineColors[i] : gridLinesColor);
            if (gridLines[i] >= range.low && gridLines[i] <= range.high)
                paintValueLine(g, 0, gridLines[i]);
        }
    }

    /**
     * Draws a line across the graph area at the value, along the back wall in 3D mode.
     */
    protected void paintValueLine(Graphics g, int range, double value){
        // The line lies on the back wall, shifted by the depth; in 3D a short diagonal joins it to
        // the front edge along the floor or left wall.
        int p=valuePosition(range, value);
        int d=getDepth3D();
        Rectangle a=graphArea;
        if (isHorizontal()){
            g.drawLine(p+d, a.y-d, p+d, a.y+a.height-d);
            if (d > 0)
                g.drawLine(p, a.y+a.height, p+d, a.y+a.height-d);
        } else {
            g.drawLine(a.x+d, p-d, a.x+a.width+d, p-d);
            if (d > 0)
                g.drawLine(a.x, p, a.x+d, p-d);
        }
    }

    /**
     * Draws the range axes with their labels and the sample axis with the sample labels.
     */
    protected void paintAxes(Graphics g){
        Rectangle a=graphArea;
        Font rangeFont=getFont("rangelabelfont");
        FontMetrics fm=getFontMetrics(rangeFont);
        // Per side, how far outward the next axis is pushed, so several ranges on one side sit
        // side by side.
        int[] offset=new int[2];
        for (int r=0; r < MAX_RANGES; r++){
            Range range=ranges[r];
            if (!range.on)
                continue;
            int side=range.position;
            g.setColor((range.color != null) ? range.color : chartForeground);
            g.setFont(rangeFont);
            int axis;
            if (isHorizontal()){
                axis=(side == 0) ? a.y+a.height+offset[side] : a.y-offset[side];
                g.drawLine(a.x, axis, a.x+a.width, axis);
            } else {
                axis=(side == 0) ? a.x-offset[side] : a.x+a.width+offset[side];
                g.drawLine(axis, a.y, axis, a.y+a.height);
            }
            // Stored for paintAdjuster, which runs later in the same paint.
            range.axis=axis;
            int labelWidth=0;
            // Ticks and labels run from low to high by the label step; a range with labels off
            // draws only its line.
            for (double v=range.low; range.labelsOn && v <= range.high+range.labelStep/1000; v+=range.labelStep){
                String text=getRangeLabel(r, v);
                int p=valuePosition(r, v);
                int w=fm.stringWidth(text);
                labelWidth=Math.max(labelWidth, w);
                if (isHorizontal()){
                    g.drawLine(p, axis, p, axis+((side == 0) ? 3 : -3));
                    g.drawString(text, p-w/2, (side == 0) ? axis+3+fm.getAscent() : axis-4);
                } else {
                    g.drawLine(axis, p, axis+((side == 0) ? -3 : 3), p);
                    g.drawString(text, (side == 0) ? axis-5-w : axis+5, p+fm.getAscent()/2-1);
                }
            }
            String axisLabel=getRangeText("rangeaxislabel", r);
            int angle=getRangeAngle(r);
            int[] extent=textExtent(axisLabel, "rangeaxislabelfont", angle);
            if (axisLabel != null){
                if (isHorizontal()){
                    int y=(side == 0) ? axis+fm.getHeight()+4 : axis-fm.getHeight()-4-extent[1];
                    paintText(g, axisLabel, "rangeaxislabelfont", g.getColor(), angle,
                              a.x+(a.width-extent[0])/2, y);
                } else {
                    // The axis label sits beyond the widest range label actually drawn, left of a
                    // left axis or right of a right one.
                    int x=(side == 0) ? axis-labelWidth-6-extent[0] : axis+labelWidth+6;
                    paintText(g, axisLabel, "rangeaxislabelfont", g.getColor(), angle,
                              x, a.y+(a.height-extent[1])/2);
                }
            }
            // The next axis on this side moves past this one's labels and axis label.
            offset[side]+=(isHorizontal() ? fm.getHeight()+4+extent[1] : labelWidth+extent[0]+10);
        }
        // the sample axis
        g.setColor(chartForeground);
        // The sample axis runs along the bottom of vertical charts and the left of horizontal
        // ones.
        if (isHorizontal())
            g.drawLine(a.x, a.y, a.x, a.y+a.height);
        else
            g.drawLine(a.x, a.y+a.height, a.x+a.width, a.y+a.height);
        int extent=paintSampleAxisLabels(g);
        String axisLabel=getLabel("sampleaxislabel");
        if (axisLabel != null){
            int angle=getLabelAngle("sampleaxislabelangle");
            int[] size=textExtent(axisLabel, "sampleaxislabelfont", angle);
            if (isHorizontal())
                paintText(g, axisLabel, "sampleaxislabelfont", chartForeground, angle,
                          a.x-extent-size[0]-2, a.y+(a.height-size[1])/2);
            else
                paintText(g, axisLabel, "sampleaxislabelfont", chartForeground, angle,
                          a.x+(a.width-size[0])/2, a.y+a.height+extent+2);
        }
    }

    /**
     * Draws the labels below the sample axis.
     * @return the room they take from the axis
     */
    protected int paintSampleAxisLabels(Graphics g){
        Rectangle a=graphArea;
        if (!Double.isNaN(sampleAxisMin)){
            // The numeric axis places one label per 60 pixels unless a line count is fixed, and
            // returns one text line of room.
            int count=(maxValueLineCount > 0) ? maxValueLineCount : Math.max(2, (isHorizontal() ? a.height : a.width)/60);
            double step=niceStep(sampleAxisMax-sampleAxisMin, count);
            FontMetrics fm=getFontMetrics(getFont("samplelabelfont"));
            g.setFont(getFont("samplelabelfont"));
            g.setColor(chartForeground);
            for (double v=sampleAxisMin; v <= sampleAxisMax+step/1000; v+=step){
                double part=(v-sampleAxisMin)/(sampleAxisMax-sampleAxisMin);
                String text=formatNumber(v, -1);
                if (isHorizontal())
                    g.drawString(text, a.x-fm.stringWidth(text)-4, a.y+(int)(part*a.height)+fm.getAscent()/2);
                else
                    g.drawString(text, a.x+(int)(part*a.width)-fm.stringWidth(text)/2, a.y+a.height+fm.getAscent()+2);
            }
            return fm.getHeight()+4;
        }
        // Labels elsewhere leave only the scroller's room.
        if (!sampleLabelsOn || (sampleLabelStyle != 2 && sampleLabelStyle != 4))
            return sampleScrollerOn ? 14 : 0;
        int angle=getLabelAngle("samplelabelangle");
        int extent=0;
        // End of the last drawn label along the axis, used only when autoLabelSpacingOn is set to
        // skip overlapping labels.
        int lastEnd=Integer.MIN_VALUE;
        for (int i=getFirstVisible(); i < getFirstVisible()+getVisibleCount(); i++){
            String text=getSampleLabel(i);
            if (text == null)
                continue;
            int[] size=textExtent(text, "samplelabelfont", angle);
            int center=getSampleCenter(i);
            // Centres each label on its sample; on horizontal charts the text's height runs along
            // the axis.
            int start=center-(isHorizontal() ? size[1] : size[0])/2;
            if (autoLabelSpacingOn && start < lastEnd)
                continue;
            lastEnd=start+(isHorizontal() ? size[1] : size[0])+2;
            Color color=getSampleLabelColor(i);
            if (isHorizontal())
                paintText(g, text, "samplelabelfont", color, angle, a.x-size[0]-4, start);
            else
                paintText(g, text, "samplelabelfont", color, angle, start, a.y+a.height+4);
            extent=Math.max(extent, isHorizontal() ? size[0] : size[1]);
        }
        // The deepest label plus gaps and the scroller, which paintAxes uses to place the sample
        // axis label past them.
        return extent+4+(sampleScrollerOn ? 14 : 0);
    }

    protected Color getSampleLabelColor(int sample){
        // The selected sample's label takes the selection colour; otherwise a per-sample colour,
        // then chartForeground.
        if (sampleLabelSelectionColor != null && selectedSample != null && selectedSample.getIndex() == sample)
            return sampleLabelSelectionColor;
        Color color=(Color)getIndexed(sampleLabelColors, sample);
        return (color != null) ? color : chartForeground;
    }

    /**
     * Draws a text, with line breaks, at the angle with its bounds' top left at x, y.
     */
    protected void paintText(Graphics g, String text, String fontName, Color color, int angle, int x, int y){
        paintText(g, text, getFont(fontName), color, angle, x, y);
    }

    /**
     * Draws a text, with line breaks, at the angle with its bounds' top left at x, y.
     */
    public static void paintText(Graphics g, String text, Font font, Color color, int angle, int x, int y){
        FontMetrics fm=metrics(font);
        // Multiples of 360, including 0 and -360, draw plainly line by line; any other angle draws
        // a cached rotated image.
        if (angle % 360 == 0){
            g.setFont(font);
            g.setColor(color);
            String[] lines=splitLines(text);
            for (int i=0; i < lines.length; i++)
                g.drawString(lines[i], x, y+fm.getAscent()+i*fm.getHeight());
            return;
        }
        // The image is the rotated text's bounding box, so its top left lands at x, y as for plain
        // text.
        g.drawImage(getRotatedText(text, font, color, angle), x, y, null);
    }

    /**
     * @return the text drawn at the angle, from the cache shared by all charts.
     */
    public static Image getRotatedText(String text, Font font, Color color, int angle){
        // The key covers text, font, colour and angle, so a label drawn in another colour or size
        // gets its own image.
        String key=text+"|"+font+"|"+color.getRGB()+"|"+angle;
        // The lock is held only to read and write the cache; two threads missing the same key both
        // render it and the later one is stored.
        synchronized (angleCache){
            Image image=(Image)angleCache.get(key);
            if (image != null)
                return image;
        }
        FontMetrics fm=metrics(font);
        String[] lines=splitLines(text);
        int width=0;
        for (int i=0; i < lines.length; i++)
            width=Math.max(width, fm.stringWidth(lines[i]));
        int height=fm.getHeight()*lines.length;
        // Rotating by the negative angle turns positive angles counter-clockwise on screen, since
        // the y axis points down.
        double a=Math.toRadians(-angle);
        double cos=Math.abs(Math.cos(a));
        double sin=Math.abs(Math.sin(a));
        int w=Math.max(1, (int)Math.ceil(width*cos+height*sin));
        int h=Math.max(1, (int)Math.ceil(width*sin+height*cos));
        BufferedImage image=new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g=image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Drawing about the image centre keeps the rotated block inside the box sized from the
        // same sine and cosine terms as textExtent.
        g.translate(w/2d, h/2d);
        g.rotate(a);
        g.setFont(font);
        g.setColor(color);
        for (int i=0; i < lines.length; i++)
            g.drawString(lines[i], -width/2, -height/2+fm.getAscent()+i*fm.getHeight());
        g.dispose();
        // A full cache is emptied before adding; with size 0 nothing is stored and every call
        // renders anew.
        synchronized (angleCache){
            if (angleCache.size() >= angleCacheSize)
                angleCache.clear();
            if (angleCacheSize > 0)
                angleCache.put(key, image);
        }
        return image;
    }

    /**
     * A 1-by-1 offscreen graphics gives font metrics even when the chart has no peer or screen, as
     * in static helpers.
     */
    private static Graphics measure=new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

    /**
     * @return the metrics of the font, for charts with or without a screen.
     */
    public static FontMetrics metrics(Font font){
        // Synchronized on the shared graphics, since static helpers may measure from several
        // threads.
        synchronized (measure){
            return measure.getFontMetrics(font);
        }
    }

    /**
     * Draws the value, series and sample labels of every item of this chart that is not floating.
     */
    protected void paintItemLabels(Graphics g){
        // Host item lists also hold overlay items, so only items drawn by this chart are labelled
        // here; overlays label their own.
        for (int i=0; i < items.size(); i++){
            Object[] item=(Object[])items.elementAt(i);
            if (item[2] != this)
                continue;
            Rectangle bounds=((Shape)item[0]).getBounds();
            ChartSample sample=(ChartSample)item[1];
            Double value=sample.getValue();
            int series=sample.getSeries();
            // Room used outside the item so far: value, series and sample labels of one item stack
            // outward instead of covering each other.
            int stacked=0;
            if (value != null && isValueLabelsOn(series) && valueLabelStyle != 3)
                stacked=paintItemLabel(g, getValueLabel(series, value.doubleValue()), "valuelabelfont",
                                       valueLabelColor(series), valueLabelStyle, bounds, value.doubleValue(), stacked);
            if (seriesLabelsOn && seriesLabelStyle != 3 && getSeriesLabel(series) != null)
                stacked=paintItemLabel(g, getSeriesLabel(series), "serieslabelfont_"+series,
                                       seriesLabelColor(series), seriesLabelStyle, bounds,
                                       (value != null) ? value.doubleValue() : 0, stacked);
            // Sample labels on items only for styles 0, 1 and 5; the axis styles are drawn by
            // paintSampleAxisLabels.
            if (sampleLabelsOn && (sampleLabelStyle == 0 || sampleLabelStyle == 1 || sampleLabelStyle == 5)
                && getSampleLabel(sample.getIndex()) != null)
                paintItemLabel(g, getSampleLabel(sample.getIndex()), "samplelabelfont",
                               getSampleLabelColor(sample.getIndex()), sampleLabelStyle, bounds,
                               (value != null) ? value.doubleValue() : 0, stacked);
        }
    }

    protected Color valueLabelColor(int series){
        Color color=(Color)getIndexed(valueLabelColors, series);
        return (color != null) ? color : chartForeground;
    }

    protected Color seriesLabelColor(int series){
        Color color=(Color)getIndexed(seriesLabelColors, series);
        return (color != null) ? color : chartForeground;
    }

    /**
     * Draws a label of an item: inside its bounds, outside them on the side the value
     * grows to, or pointing at them from further out.
     * @param stacked the room taken outside by labels drawn before
     * @return the room taken outside with this label
     */
    protected int paintItemLabel(Graphics g, String text, String fontName, Color color, int style,
                                 Rectangle bounds, double value, int stacked){
        // Value labels rotate by valuelabelangle; series and sample labels both use
        // samplelabelangle.
        int angle=getLabelAngle("valuelabelfont".equals(fontName) ? "valuelabelangle" : "samplelabelangle");
        int[] size=textExtent(text, fontName, angle);
        int x=bounds.x+(bounds.width-size[0])/2;
        int y=bounds.y+(bounds.height-size[1])/2;
        // Style 0 centres the label on the item and takes no room outside it.
        if (style == 0){
            paintText(g, text, fontName, color, angle, x, y);
            return stacked;
        }
        // Pointing labels sit 15 pixels out to leave room for the line; outside labels 3 pixels.
        int gap=(style == 5) ? 15 : 3;
        boolean negative=value < 0;
        int ax=bounds.x+bounds.width/2;
        // The anchor is the end of the item the value grows to: the top of a positive vertical
        // bar, the bottom of a negative one, the right end of a positive horizontal bar.
        int ay=negative ? bounds.y+bounds.height : bounds.y;
        if (isHorizontal()){
            ax=negative ? bounds.x : bounds.x+bounds.width;
            ay=bounds.y+bounds.height/2;
            x=negative ? bounds.x-gap-stacked-size[0] : bounds.x+bounds.width+gap+stacked;
        } else
            y=negative ? bounds.y+bounds.height+gap+stacked : bounds.y-gap-stacked-size[1];
        // The pointing line runs from the anchor to the nearest edge centre of the label.
        if (style == 5){
            g.setColor(color);
            g.drawLine(ax, ay, isHorizontal() ? (negative ? x+size[0] : x) : x+size[0]/2,
                       isHorizontal() ? y+size[1]/2 : (negative ? y : y+size[1]));
        }
        paintText(g, text, fontName, color, angle, x, y);
        // Adds this label's gap and depth along the value direction to the room for the next
        // label.
        return stacked+gap+(isHorizontal() ? size[0] : size[1]);
    }

    protected void paintTargetLines(Graphics g){
        FontMetrics fm=getFontMetrics(getFont());
        g.setFont(getFont());
        for (int i=0; i < targetLineOrder.size(); i++){
            String label=(String)targetLineOrder.elementAt(i);
            Object[] line=(Object[])targetLines.get(label);
            double value=((Double)line[0]).doubleValue();
            // Target values outside range 0's view are skipped entirely, label included.
            if (value < ranges[0].low || value > ranges[0].high)
                continue;
            Color color=(line[1] != null) ? (Color)line[1] : valueLinesColor;
            int align=((Integer)line[2]).intValue();
            g.setColor(color);
            paintValueLine(g, 0, value);
            if (targetLabelsPosition < 0)
                continue;
            // Align 1 shows the label, 2 the value, anything else both: "Goal 80".
            String text=(align == 1) ? label : (align == 2) ? formatNumber(value, -1)
                : label+" "+formatNumber(value, -1);
            int p=valuePosition(0, value);
            int w=fm.stringWidth(text);
            if (isHorizontal())
                g.drawString(text, p+2, (targetLabelsPosition == 1) ? graphArea.y+fm.getAscent() : graphArea.y+graphArea.height-3);
            else
                g.drawString(text, (targetLabelsPosition == 1) ? graphArea.x+graphArea.width-w-2 : graphArea.x+2, p-3);
        }
    }

    protected void paintScroller(Graphics g){
        // A chart without samples draws no scroller, so scrollerArea stays null.
        if (!sampleScrollerOn || getSampleCount() == 0)
            return;
        Rectangle a=graphArea;
        scrollerArea=isHorizontal() ? new Rectangle(a.x-sampleLabelExtent()-12, a.y, 10, a.height)
            : new Rectangle(a.x, a.y+a.height+sampleLabelExtent()+2, a.width, 10);
        g.setColor(chartBackground.darker());
        g.fillRect(scrollerArea.x, scrollerArea.y, scrollerArea.width, scrollerArea.height);
        // The thumb's start and length are the first visible sample's and the view's share of all
        // samples, at least 4 pixels long.
        double part=1d/getSampleCount();
        g.setColor(chartForeground);
        if (isHorizontal())
            g.fillRect(scrollerArea.x+1, scrollerArea.y+(int)(getFirstVisible()*part*a.height),
                       8, Math.max(4, (int)(getVisibleCount()*part*a.height)));
        else
            g.fillRect(scrollerArea.x+(int)(getFirstVisible()*part*a.width), scrollerArea.y+1,
                       Math.max(4, (int)(getVisibleCount()*part*a.width)), 8);
    }

    protected void paintAdjuster(Graphics g){
        for (int r=0; r < MAX_RANGES; r++){
            Range range=ranges[r];
            if (!range.on || !range.adjusterOn)
                continue;
            // inside the graph with its tip on the range's axis (range 0's vertical one on the side
            // rangeAdjusterPosition gives), as far along as the current range is of the whole range
            int p=valuePosition(r, range.low+(range.high-range.min)/(range.max-range.min)*(range.high-range.low));
            // Range 0 on vertical charts follows rangeAdjusterPosition; every other range sits on
            // its own axis on its own side.
            boolean byPosition=(r == 0 && !isHorizontal());
            boolean far=byPosition ? rangeAdjusterPosition == 1 : range.position == 1;
            int axis=!byPosition ? range.axis : far ? graphArea.x+graphArea.width : graphArea.x;
            // The tip points at the axis and the base lies inside the graph, so the offset sign
            // flips with the side and the orientation.
            int d=(far != isHorizontal()) ? -1 : 1;
            Polygon handle=new Polygon();
            if (isHorizontal()){
                handle.addPoint(p, axis);
                handle.addPoint(p-5, axis+8*d);
                handle.addPoint(p+5, axis+8*d);
            } else {
                handle.addPoint(axis, p);
                handle.addPoint(axis+8*d, p-5);
                handle.addPoint(axis+8*d, p+5);
            }
            g.setColor((range.color != null) ? range.color : chartForeground);
            g.fillPolygon(handle);
            // The handle's hit area is grown by 3 pixels on each side to make it easier to grab.
            adjusterHandles[r]=handle.getBounds();
            adjusterHandles[r].grow(3, 3);
        }
    }

    /**
     * @return the range whose adjuster handle holds the point, or -1
     */
    private int getAdjusterAt(Point point){
        // The lowest range index wins where handles overlap.
        for (int r=0; r < MAX_RANGES; r++)
            if (adjusterHandles[r] != null && adjusterHandles[r].contains(point))
                return r;
        return -1;
    }

    protected void paintZoom(Graphics g){
        // Only drawn while a zoom drag is moving, so a plain click shows no rectangle.
        if (dragKind != DRAG_ZOOM || dragNow == null)
            return;
        g.setColor(chartForeground);
        Rectangle a=graphArea;
        int from=Math.min(dragStart.x, dragNow.x);
        int to=Math.max(dragStart.x, dragNow.x);
        if (isHorizontal()){
            from=Math.min(dragStart.y, dragNow.y);
            to=Math.max(dragStart.y, dragNow.y);
            g.drawRect(a.x, from, a.width, to-from);
        } else
            g.drawRect(from, a.y, to-from, a.height);
    }

    protected void paintFreeLabels(Graphics g){
        Dimension size=getSize();
        // Each free label is resolved to pixels, wrapped and drawn in the component foreground,
        // and its drawn bounds recorded for getLabelAtPoint.
        for (Enumeration e=freeLabels.keys(); e.hasMoreElements();){
            String name=(String)e.nextElement();
            Object[] label=(Object[])freeLabels.get(name);
            String text=(String)label[0];
            double x=((Double)label[1]).doubleValue();
            double y=((Double)label[2]).doubleValue();
            // Percent labels scale with the component: 50 and 25 on a 400 by 200 chart put the
            // label at 200, 50.
            if (((Boolean)label[3]).booleanValue()){
                x=x*size.width/100;
                y=y*size.height/100;
            }
            int width=((Integer)label[4]).intValue();
            int fontSize=((Integer)label[5]).intValue();
            Font font=getFont();
            // A positive size keeps the component font's name and style but changes its size.
            if (fontSize > 0)
                font=new Font(font.getName(), font.getStyle(), fontSize);
            FontMetrics fm=getFontMetrics(font);
            String[] lines=wrap(text, fm, width);
            g.setFont(font);
            g.setColor(getForeground());
            int boxWidth=0;
            for (int i=0; i < lines.length; i++){
                g.drawString(lines[i], (int)x, (int)y+fm.getAscent()+i*fm.getHeight());
                boxWidth=Math.max(boxWidth, fm.stringWidth(lines[i]));
            }
            freeLabelBounds.put(name, new Rectangle((int)x, (int)y, boxWidth, lines.length*fm.getHeight()));
        }
    }

    /**
     * Breaks the text at line breaks and, with a width, between words that don't fit.
     */
    public static String[] wrap(String text, FontMetrics fm, int width){
        // Without a width only line breaks split; otherwise words are added until the next one
        // would overflow: "aa bb cc" with room for five characters gives "aa bb" and "cc".
        String[] lines=splitLines(text);
        if (width <= 0)
            return lines;
        Vector wrapped=new Vector();
        for (int i=0; i < lines.length; i++){
            StringTokenizer words=new StringTokenizer(lines[i], " ");
            String line="";
            while (words.hasMoreTokens()){
                String word=words.nextToken();
                String next=(line.length() == 0) ? word : line+" "+word;
                // A single word wider than the width is kept whole on its own line rather than
                // broken.
                if (fm.stringWidth(next) > width && line.length() > 0){
                    wrapped.addElement(line);
                    line=word;
                } else
                    line=next;
            }
            wrapped.addElement(line);
        }
        String[] result=new String[wrapped.size()];
        wrapped.copyInto(result);
        return result;
    }

    /**
     * True when the sample has a label that shows only while the pointer is over it.
     */
    protected boolean hasFloatingLabel(ChartSample sample){
        return getFloatingText(sample) != null;
    }

    protected String getFloatingText(ChartSample sample){
        if (sample == null)
            return null;
        // Joins the floating sample, series and value texts with line breaks in that order, drops
        // the last break, and gives null when nothing applies.
        String text="";
        int series=sample.getSeries();
        if (sampleLabelsOn && (sampleLabelStyle == 3 || sampleLabelStyle == 4)
            && getSampleLabel(sample.getIndex()) != null)
            text+=getSampleLabel(sample.getIndex())+"\n";
        if (seriesLabelsOn && seriesLabelStyle == 3 && getSeriesLabel(series) != null)
            text+=getSeriesLabel(series)+"\n";
        if (isValueLabelsOn(series) && valueLabelStyle == 3 && sample.getValue() != null)
            text+=getValueLabel(series, sample.getValue().doubleValue())+"\n";
        return (text.length() > 0) ? text.substring(0, text.length()-1) : null;
    }

    /**
     * Draws the floating label of the item or legend entry under the pointer.
     */
    protected void paintFloatingLabel(Graphics g){
        if (pointer == null)
            return;
        // an overlay's sample takes the overlay's floating label
        String text=(floatingSample != null) ? sampleChart.getFloatingText(floatingSample) : null;
        // When no sample is hovered, the legend entry's label becomes the floating text.
        if (text == null && floatingLegendEntry >= 0){
            String[] labels=getLegendLabels();
            if (labels != null && floatingLegendEntry < labels.length)
                text=labels[floatingLegendEntry];
        }
        if (text == null)
            return;
        Font font=getFont("floatinglabelfont");
        FontMetrics fm=metrics(font);
        String[] lines=splitLines(text);
        int width=0;
        for (int i=0; i < lines.length; i++)
            width=Math.max(width, fm.stringWidth(lines[i]));
        int height=lines.length*fm.getHeight();
        // The box sits to the right of and above the pointer, moved left to fit within the right
        // edge and kept 2 pixels below the top.
        int x=Math.min(pointer.x+12, getSize().width-width-8);
        int y=Math.max(2, pointer.y-height-8);
        g.setColor(new Color(255, 255, 225));
        g.fillRect(x, y, width+6, height+4);
        g.setColor(Color.black);
        g.drawRect(x, y, width+6, height+4);
        g.setFont(font);
        for (int i=0; i < lines.length; i++)
            g.drawString(lines[i], x+3, y+2+fm.getAscent()+i*fm.getHeight());
    }

    /**
     * Splits the text on the whole delimiter; empty parts are null.
     * @return null for a null text
     */
    public static String[] getStringValues(String value, String delimiter){
        // Splits on the whole delimiter and turns empty parts into null: "a,,b" with "," gives
        // "a", null, "b", while ",," gives "a" and "b".
        if (value == null)
            return null;
        if (delimiter == null || delimiter.length() == 0)
            return new String[]{(value.length() > 0) ? value : null};
        Vector parts=new Vector();
        int start=0;
        int end;
        while ((end=value.indexOf(delimiter, start)) >= 0){
            parts.addElement(value.substring(start, end));
            start=end+delimiter.length();
        }
        parts.addElement(value.substring(start));
        String[] result=new String[parts.size()];
        for (int i=0; i < result.length; i++){
            String part=(String)parts.elementAt(i);
            result[i]=(part.length() > 0) ? part : null;
        }
        return result;
    }
} // end class Chart
