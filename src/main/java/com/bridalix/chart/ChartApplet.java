/*
 * Hosts bar, line and pie charts in an applet and configures them from applet parameters, from an
 * optional parameter file fetched from the "data" URL, and from overlay applets that read prefixed
 * parameters through their parent. The constructor and init build the three charts, share one
 * ChartData between them and hand them to a ChartDataLoader. init then collects parameters with
 * loadParameters into a Hashtable and applies it through the loader and setParameters.
 * setParameter handles chart switching, sizing, URLs, images and overlays itself and forwards
 * every other key to the loader. start launches ChartThread loops for timed repaints and data
 * reloads, which stop ends by clearing the shared thread fields, while the item and mouse
 * listeners turn selected samples or labels into stored URLs or JavaScript calls.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This applet makes it easy to add interactive charts to html pages. It's easy
 * to use and live data can be set through html parameters.
 */
public class ChartApplet extends Applet implements ItemListener,
                                                   MouseListener,
                                                   MouseMotionListener {

    /**
     * Used as a list of valid chart parameters.
     */
    private static final String chartParams[]={
        "seriesCount", "sampleValues", "chartTitle", "sampleColors",
        "legendColors", "valueLabelsOn", "valueLabelAngle",
        "valueLabelPrefix", "valueLabelPostfix", "valueLabelStyle",
        "valueLabelFont", "valueLabelColors", "legendOn", "labelDelimiter",
        "sampleLabels", "sampleLabelColors", "sampleLabelsOn",
        "sampleLabelStyle", "sampleLabelFont", "seriesLabels",
        "seriesLabelsOn", "seriesLabelStyle", "seriesLabelColors",
        "seriesLabelFont", "legendPosition", "legendColumns", "legendReverseOn",
        "automaticRefreshTime", "background", "foreground", "gridImage",
        "chartBackground", "chartForeground", "titleFont", "font", "legendFont",
        "3dModeOn", "3dDepth", "legendLabels", "graphInsets", "gridAdjustmentOn",
        "valueLinesOn", "maxValueLineCount", "sampleAxisRange", "defaultGridLinesOn",
        "gridLines","gridLinesColor", "defaultGridLinesColor",
        "gridLineColors", "valueLinesColor", "rangeLabelFont", 
        "sampleAxisLabel", "sampleAxisLabelFont", "rangeAxisLabelFont",
        "visibleSamples", "sampleAxisLabelAngle", "barLabelAngle",
        "sampleLabelAngle", "rangeAdjusterPosition", "sampleDecimalCount",
        "printAsBitmap", "floatingLabelFont", "floatingOnLegendOff",
        "urlTarget", "label", "sampleScrollerOn",
        "zoomOn", "sampleLabelSelectionColor", "targetLabelsPosition", "singleClickUrlOn",
        "thousandsDelimeter", "thousandsDelimiter", "locale", "data", "dataInterval",
        "displayVersion" };

    /**
     * Used as a list of valid bar chart parameters.
     */
    private static final String barParams[]={
        "barLabels", "barLabelsOn", "barLabelStyle",
        "barLabelFont", "barLabelColors","autoLabelSpacingOn",
        "multiColorOn", "multiSeriesOn", "barOutlineOff", "barOutlineColor",
        "barAlignment", "barType", "barWidth"
    };

    /**
     * Used as a list of valid line and time_line chart parameters.
     */
    private static final String lineParams[]={
        "sampleDecimalCount","autoLabelSpacingOn", "seriesLineOff", 
        "connectedLinesOn", "lineWidth", "lineStroke", "stackedOn",
        "sampleHighlightOn", "sampleHighlightStyle", "sampleHighlightSize"
    };

    /**
     * Used as a list of valid pie chart parameters.
     */
    private static final String pieParams[]={ 
        "angle", "depth", "percentLabelsOn","percentLabelStyle",
        "pieLabelsOn", "percentDecimalCount", 
        "sliceSeperatorOn","sliceSeperatorColor", "selectionStyle",
        "pieLabelFont", "insideLabelFont", "outsideLabelFont", 
        "pointingLabelFont", "detachedDistance", "pieRotationOn"
    };

    /**
     * Used as a list of time_line chart parameters.
     */
    private static final String timeLineParams[]={
        "timeFormatInputLocale", "timeFormatInput", "timeFormatOut",
        "lowerTime", "upperTime", "timeScale", "autoTimeLabelsOn", "timeLabels"
    };

    /**
     * Used as a list of valid plotter chart parameters.
     */
    private static final String plotterParams[]={
        "plots", "XUpperRange", "YUpperRange", "XLowerRange",
        "YLowerRange", "XRangeDecimalCount", "YRangeDecimalCount",
        "XAxisOn", "YAxisOn", "XAxisColor", "YAxisColor",
        "rangeOn", "rangeColor", "rangeAdjusterOn_right",
        "rangeAdjusterOn_bottom", "rangeAxisLabel_right", "rangeAxisLabel_left",
        "rangeAxisLabel_top", "rangeAxisLabel_bottom", 
        "rangeAxisLabelAngle_right", "rangeAxisLabelAngle_left",
        "rangeAxisLabelAngle_top", "rangeAxisLabelAngle_bottom",
        "XRangeLabels" , "XRangeLabelAngle", "XValueLinesOn", 
        "YValueLinesOn", "XValueLinesColor", "YValueLinesColor",
        "XMaxValueLineCount", "YMaxValueLineCount", 
        "seriesOn", "plotSize", "plotStyle", "plotLabels",
        "autoLabelSpacingOn", "lineWidth", "connectedLinesOn",
        "legendOn", "legendLabels", "legendColors", "legendPosition",
        "legendColumns", "seriesColors", "XValueLabelsOn", "YValueLabelsOn",
        "valueLabelStyle", "seriesLabels", "seriesLabelsOn", "seriesLabelStyle",
        "seriesLabelColors", "XValueLabelPrefix", "XValueLabelPostfix",
        "YValueLabelPrefix", "YValueLabelPostfix", "XValueDecimalCount",
        "YValueDecimalCount", "floatingOnLegendOff", "chartTitle", "titleFont",
        "gridImage", "plotImage", "graphInsets", "gridAdjustmentOn", "locale",
        "thousandsDelimiter", 
        "rangelabelfont", "plotlabelangle", "plotlabelson", "plotlabelstyle"
    };

    /**
     * Used as a list of valid chart parameters which require
     * special handling in the setParameter method.
     */
    private static final String setterPrefixes[]={
        "automaticrefreshtime", "urltarget", "url", "singleclickurlon", "legendimage_", 
        "plotimage", "gridimage", "samplehighlightimage", "data", "datainterval"
    };

    /**
     * Used for parameters with series prefixes;
     */
    private static final String seriesPrefixes[]={
        "sampleValues_","valueLabelPrefix_","valueLabelPostfix_",
        "seriesRange_", "valueLabelsOn_", "sampleDecimalCount_"
    };

    /**
     * Used for parameters with range prefixes;
     */
    private static final String rangeParams[]={
        "rangeon", "rangecolor", "rangeposition", "rangedecimalcount",
        "rangelabelsoff", "rangelabelprefix", "rangelabelpostfix",
        "rangeaxislabel", "rangeaxislabelangle", "rangeadjusted", "rangestep",
        "range", "lowerrange", "currentrange", "currentlowerrange", "rangeadjusteron"
    };

    /**
     * After the constructor and init, chart and theChart refer to the same visible chart, but a
     * later setParameter("chart") updates only theChart.
     */
    public Chart chart;
    public BarChart barChart;
    public LineChart lineChart;
    public PieChart pieChart;

    public Chart theChart; // the Chart used to present gui
    public Component plotterChart; // holds the ext.PlotterChart instance

    /**
     * Current chart type text, compared against new values in setParameter("chart"). init sets it
     * to null briefly so that the default type is applied as a change.
     */
    String chartType;

    /**
     * The default label delimiter
     */
    protected String labelDelimiter=",";

    /**
     * The parent applet used when the ChartApplet
     * is used as an overlay within another applet
     */
    private Applet parentApplet;
    
    /**
     * Collection of overlay applets
     */
    private Hashtable overlays;

    /**
     * Location of the parameter file that the data interval thread reads again on each cycle; only
     * the "data" parameter sets it.
     */
    private String dataUrl;
    /**
     * Seconds between data reloads. start launches the reload thread only when this is positive,
     * and the thread loop ends once it drops to zero.
     */
    private int dataIntervalSeconds;
    /**
     * When true, each reload first resets the applet and reads its parameters again before the
     * data file is applied, so values not repeated in the file fall back to their defaults.
     */
    private boolean resetOnRefresh;

    /**
     * Each ChartThread keeps looping only while the matching field still refers to it, so clearing
     * the field ends the loop at its next check.
     */
    private Thread dataIntervalThread;
    private Thread refreshThread;
    /**
     * Kinds passed to ChartThread to select which loop its run method executes.
     */
    private static final int THREAD_REFRESH=0;
    private static final int THREAD_DATA_INTERVAL=1;
    
    /**
     * Shared by all instances; mouseMoved uses them to show a hand over areas that open a URL.
     */
    private static Cursor handCursor=new Cursor(Cursor.HAND_CURSOR);
    private static Cursor defaultCursor=new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * The sampleCount
     */
    protected int sampleCountRead;

    /**
     * The seriesCount
     */
    protected int seriesCountRead;

    /**
     * Parameter name prefix of an overlay, such as "overlay1_".
     */
    private String parameterPrefix;

    /**
     * Holds 25 values, which reset fills with -1.
     */
    private double[] cachedValues;

    /**
     * The refresh time in milliseconds.
     */
    private int refreshMillis;
    /**
     * Maps lowercased url parameter names such as url, url_S, url_N, url_S_N and url_default to
     * their targets. javascript: values and url_default are stored as strings, and all other
     * values as resolved URL objects.
     */
    private Hashtable urls;
    /**
     * Maps lowercased urltarget names to frame target names. The plain urltarget key falls back to
     * _self whenever it is reset or given a blank value.
     */
    private Hashtable urlTargets;
    /**
     * Key-value pairs read from the data file during init. getParameter falls back to them when
     * the applet itself has no parameter of that name.
     */
    private Hashtable urlParameters;

    /**
     * Distinct time strings taken from timeplots_N parameters and stored as both key and value, so
     * that url_TIME and urltarget_TIME parameters can be looked up for each time.
     */
    protected Hashtable timePlots;

    /**
     * Remembers the last selected series and sample and when they were selected, so
     * itemStateChanged can treat a second selection of the same item within CLICK_INTERVAL_MS as a
     * double click.
     */
    private boolean singleClickUrlOn;
    private int lastSampleIndex;
    private int lastSeriesIndex;
    private long lastItemTime;
    private long lastClickTime;

    /**
     * Set by init when the doubleBufferingOff parameter is exactly "true". The charts are then
     * added directly to the applet instead of each going into its own NonFlickerPanel.
     */
    private boolean doubleBufferingOff;

    /**
     * Longest gap in milliseconds between two selections or clicks that still counts as a double
     * click.
     */
    private static final int CLICK_INTERVAL_MS=350;

    /**
     * Set once a numeric sampleCount parameter is read. From then on, sampleValues parameters no
     * longer widen sampleCountRead. reset clears it.
     */
    private boolean sampleCountSet;

    /**
     * Set when itemStateChanged opens a URL, so that mouseClicked for the same click does not also
     * open url_default. mouseClicked clears it again at its end.
     */
    private boolean urlOpened;

    /**
     * The current DataLoader
     */
    public ChartDataLoader dataLoader;

    /**
     * Each panel holds one chart when double buffering is on. init shows or hides the panels
     * instead of the charts, and destroy releases them.
     */
    private NonFlickerPanel barPanel;
    private NonFlickerPanel linePanel;
    private NonFlickerPanel piePanel;

// Constructors
// ===========================================================================
    /**
     * Creates a chart applet for bar charts.
     */
    public ChartApplet(){
        this("bar");
    }
    
    /**
     * Creates a chart applet for displaying the specified
     * type of chart.
     * <br>Applet parameter chart can be used to change chart type.
     * @param type the type of chart to display, either "bar", "line" or "pie"
     */
    public ChartApplet(String type){
        // The type decides which chart is visible first. The bar chart is used for any value other
        // than "line" or "pie", including time_line, spline and plotter.
        chartType=type;
        cachedValues=new double[25];
        urls=new Hashtable();
        urlTargets=new Hashtable();
        // Every URL opens in the current frame unless an urltarget parameter says otherwise.
        urlTargets.put("urltarget", "_self");
        overlays=new Hashtable();
        timePlots=new Hashtable();
        refreshMillis=3600000; // 1 hour
        // -1 means no sample or series has been selected yet, so the first selection can never
        // count as a double click.
        lastSampleIndex=-1;
        lastSeriesIndex=-1;

        // creates all chart objects, and sets the
        // visible chart to be chartType
        barChart=new BarChart();
        lineChart=new LineChart();
        pieChart=new PieChart();

        // The applet listens to every chart so that selections, clicks and moves on whichever
        // chart is visible reach its listener methods.
        barChart.addItemListener(this);
        lineChart.addItemListener(this);
        pieChart.addItemListener(this);

        barChart.addMouseListener(this);
        lineChart.addMouseListener(this);
        pieChart.addMouseListener(this);

        barChart.addMouseMotionListener(this);
        lineChart.addMouseMotionListener(this);
        pieChart.addMouseMotionListener(this);

        // assume typr is bar unless user specified
        // another chart type
        theChart=barChart;

        if (chartType.equals("line"))
            theChart=lineChart;
        else
        if (chartType.equals("pie"))
            theChart=pieChart;
        else
        if (chartType.equals("time_line") || chartType.equals("spline") || chartType.equals("plotter")){
            dataLoader=createDataLoaderExt();
        }

        chart=theChart;

        // set the same ChartData object for all charts
        ChartData data = barChart.getChartData();
        if (data != null){
            lineChart.setChartData(data);
            pieChart.setChartData(data);
        }

        // The loader keeps all three charts so it can configure the visible one and switch between
        // them; its chart type must match chartType.
        dataLoader=new ChartDataLoader();
        dataLoader.setChartType(chartType);
        dataLoader.barChart=barChart;
        dataLoader.lineChart=lineChart;
        dataLoader.pieChart=pieChart;

        // setChart returns the chart the loader will actually draw, and that chart becomes the
        // visible one.
        theChart=(Chart)dataLoader.setChart(theChart);

        // charts are positioned and sized manually in doLayout
        this.setLayout(null);
    } // end constructor
   
    /**
     * Intializes the applet state, any values not specified as
     * request parameters will be set to their default values.
     */
    public void reset(){
        // Returns the applet to its defaults: URL, target and time tables are emptied, overlays
        // are dropped, selection memory is cleared, and each chart and the loader are reset.
        // urlParameters is not touched, so values from the data file stay available to
        // getParameter.
        urls.clear();
        urlTargets.clear();
        // clear also removed the default target, so _self has to be put back.
        urlTargets.put("urltarget", "_self");
        timePlots.clear();
        lastSampleIndex=-1;
        lastSeriesIndex=-1;
        overlays.clear();
	sampleCountSet=false;
        for (int i=0; i<25; i++)
            cachedValues[i]=-1;
        labelDelimiter=",";
        singleClickUrlOn=false;
        barChart.reset();
        lineChart.reset();
        pieChart.reset();
        // sets back the cached data loader classes
        dataLoader.reset();
    }

// interface ChartApplet abstract methods
// =========================================================================
    /**
     * Create a Chart instance of the specified chart type and class.
     */
    protected Chart createChart(String chartType, String chartClassName){
        // Loads chartClassName by reflection, creates it through its no-argument constructor and
        // casts it to the class for chartType. When the name is empty, the built-in chart for bar,
        // line or pie is returned at once. Any failure prints a message and falls back to the
        // built-in chart of that type, with bar as the last resort.
        if (chartClassName == null || chartClassName.equals("")){
            System.out.println("invalid chartClass parameter");
            // use default chart
            if (chartType.equals("bar"))
                return barChart;
            else
            if (chartType.equals("line"))
                return lineChart;
            else
            if (chartType.equals("pie"))
                return pieChart;
        }

        Class clazz=null;
        try {
            clazz=Class.forName(chartClassName);
            Chart newChart=null;

            // The cast throws ClassCastException when the class does not extend the matching chart
            // class; the handler below reports which base class was expected.
            if (chartType.equals("bar"))
                newChart=(BarChart)clazz.newInstance();
            else
            if (chartType.equals("line"))
                newChart=(LineChart)clazz.newInstance();
            else
            if (chartType.equals("pie"))
                newChart=(PieChart)clazz.newInstance();
            // A replacement chart gets the same three listeners as the built-in charts, so
            // selection and URL handling keep working.
            if (newChart != null){
                // the new chart reports to the applet like the built-in ones
                newChart.addItemListener(this);
                newChart.addMouseListener(this);
                newChart.addMouseMotionListener(this);
                return newChart;
            }
        } catch (ClassNotFoundException e){
            System.out.println("Class not found: "+chartClassName);
        } catch (InstantiationException e){
            System.out.println("Could not create an instance of the class: "+chartClassName);
        } catch (IllegalAccessException e){
            System.out.println("Illegal access, could not create an instance of class: "+chartClassName);
        } catch (ClassCastException e){
            String className="com.bridalix.chart.BarChart";
            if (chartType.equals("line"))
                className="com.bridalix.chart.LineChart";
            else
            if (chartType.equals("pie"))
                className="com.bridalix.chart.PieChart";
            System.out.println("The class "+chartClassName+", does not extend from "+className+" and therefore could not be used as a "+chartType+" chart");
        }
        // use default chart
        if (chartType.equals("line"))
            return lineChart;
        else
        if (chartType.equals("pie"))
            return pieChart;
        return barChart;
    }

    /**
     * Returns an instance of the ChartDataLoaderExt class if available.
     */
    static ChartDataLoader createDataLoaderExt(){
        // Returns null when the extension class is missing, cannot be created or is not a
        // ChartDataLoader. The Throwable handler also catches linkage errors, so callers only need
        // to check for null.
        ChartDataLoader dataLoader=null;
        try {
            // create the ext.ChartDataLoaderExt class through reflection
            Class extClass=Class.forName("com.bridalix.chart.ext.ChartDataLoaderExt");
            if (extClass != null){
                Object newObject=extClass.newInstance();
                if (newObject instanceof ChartDataLoader)
                    dataLoader=(ChartDataLoader)newObject;
                else
                    System.out.println("Could not create class com.bridalix.chart.ext.ChartDataLoaderExt");
            }
        } catch (ClassNotFoundException ex){
            System.out.println("com.bridalix.chart.ext.ChartDataLoaderExt class not found.");
        } catch (InstantiationException ex){
            System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoaderExt.");
            System.out.println(ex.getMessage());
        } catch (IllegalAccessException ex){
            System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoaderExt.");
            System.out.println(ex.getMessage());
        } catch (Throwable ex){
            System.out.println("Could not create com.bridalix.chart.ext.ChartDataLoaderExt, we keep running anyway");
            System.out.println(ex.getMessage());
        }
        return dataLoader;
    }

// interface applet methods
// =========================================================================
    /**
     * Initializes all parameters to their default values,
     * adding the Chart as a child to this Applet and 
     * reading user request parameters.
     */
    public void init(){

        // Set chart type from applet URL parameter
        String requestedType=getParameter("chart");
        if (requestedType == null)
            requestedType=chartType;

        // set chartclass for specified chart or all charts
        String chartClassParam=getParameter("chartClass");
        // A plain chartClass parameter applies only to the chart of the requested type.
        if (chartClassParam != null){
            if (requestedType.equals("bar"))
                barChart=(BarChart)createChart("bar", chartClassParam);
            else
            if (requestedType.equals("line"))
                lineChart=(LineChart)createChart("line", chartClassParam);
            else
            if (requestedType.equals("pie"))
                pieChart=(PieChart)createChart("pie", chartClassParam);
        }

        // The per-type chartClass_bar, chartClass_line and chartClass_pie parameters are read
        // after chartClass, so they win when both name the same type.
        chartClassParam=getParameter("chartClass_bar");
        if (chartClassParam != null){
            barChart=(BarChart)createChart("bar", chartClassParam);
        }
        chartClassParam=getParameter("chartClass_line");
        if (chartClassParam != null){
            lineChart=(LineChart)createChart("line", chartClassParam);
        }
        chartClassParam=getParameter("chartClass_pie");
        if (chartClassParam != null){
            pieChart=(PieChart)createChart("pie", chartClassParam);
        }

        // Repainting stays off while parameters are applied and is turned back on at the end of
        // init, so the chart is not drawn half-configured.
        theChart.setAutomaticRepaintOn(false);


        // now re-do what the constructor did
        // assume the chart type is bar unless the user specified
        // another chart type
        theChart=barChart;

        if (chartType.equals("line"))
            theChart=lineChart;
        else
        if (chartType.equals("pie"))
            theChart=pieChart;

        chart=theChart;

        // hand the charts, which chartClass may have replaced, to the loader
        dataLoader.barChart=barChart;
        dataLoader.lineChart=lineChart;
        dataLoader.pieChart=pieChart;
        dataLoader.setChart(theChart);

        // set the same ChartData object for all charts
        ChartData data = barChart.getChartData();
        if (data != null){
            lineChart.setChartData(data);
            pieChart.setChartData(data);
        }

        String param=getParameter("doubleBufferingOff");
        if (param != null && param.equals("true"))
            doubleBufferingOff=true;

        // put all charts in an invisible container
        if (doubleBufferingOff){
            this.add(barChart);
            this.add(lineChart);
            this.add(pieChart);

            // hide the charts
            barChart.setVisible(false);
            lineChart.setVisible(false);
            pieChart.setVisible(false);
            theChart.setVisible(true);
        } else {
            barPanel=new NonFlickerPanel(null);
            linePanel=new NonFlickerPanel(null);
            piePanel=new NonFlickerPanel(null);

            barPanel.add(barChart);
            linePanel.add(lineChart);
            piePanel.add(pieChart);

            this.add(barPanel);
            this.add(linePanel);
            this.add(piePanel);

            barChart.getParent().setVisible(false);
            lineChart.getParent().setVisible(false);
            pieChart.getParent().setVisible(false);
            theChart.getParent().setVisible(true);
        }


        // if no chart param, use the default value 
        String chartParam=getParameter("chart");
        if (chartParam == null){
            chartParam=this.chartType;
            this.chartType=null;
        }

        // store chart type so that it is loaded
        // when loading parameters
        setParameter("chart", chartParam);
        // reset runs after the type switch and before any parameter is loaded, so that each init
        // starts from the defaults.
        reset(); 

        // Created before the data file is read. From here on, getParameter also looks up names in
        // this table.
        urlParameters=new Hashtable();

        // load the data parameter file from the "data" parameter
        if (getParameter("data")!= null)
            loadURLParameters(getParameter("data"), urlParameters);

        // configure overlays
        applyOverlays();

        // load charts parameters from url request
        Hashtable params=new Hashtable();

        // A data key inside the data file replaces the applet's own data parameter in the table,
        // so later reloads follow the file's choice.
        String actualDataUrl=(String)urlParameters.get("data");
        // use the applet parameters
        loadParameters(params);
        // apply the data parameter loaded from the data url
        if (actualDataUrl!=null)
            params.put("data", actualDataUrl);

        // The loader receives the whole table first. setParameters then passes only the keys that
        // need applet-level handling, such as URLs, images, data and refresh times, to
        // setParameter.
        dataLoader.setParameters(params);

        // configure chart
        // if a data parameter, load it here.
        setParameters(params);


        theChart.setAutomaticRepaintOn(true);
    } // end init

    /**
     * checks for overlays parameters, creates them if missing
     * and sets all overlay configurations.
     */
    private void applyOverlays(){

        // Handles overlay, then overlay0, then overlay1, overlay2 and so on, stopping at the first
        // missing number: with overlay1 and overlay3 only overlay1 is used. For each, setParameter
        // creates the overlay applet with the prefix NAME_. The overlay then reads its own
        // prefixed parameters, which are applied to its loader obtained from the main loader and
        // then to the overlay applet itself.
        ChartApplet overlayApplet;
        Hashtable overlayParams;

        // read the overlays parameter from applet URL parameters
        if (getParameter("overlay") != null)
        {
            setParameter("overlay", getParameter("overlay"));
            overlayApplet=(ChartApplet)overlays.get("overlay");
            if (overlayApplet != null){
                overlayParams=new Hashtable();
                overlayApplet.loadParameters(overlayParams);
                dataLoader.getOverlayDataLoader("overlay").setParameters(overlayParams);
                overlayApplet.setParameters(overlayParams);
            }
        }

        if (getParameter("overlay0") != null)
        {
            setParameter("overlay0", getParameter("overlay0"));
            overlayApplet=(ChartApplet)overlays.get("overlay0");
            if (overlayApplet != null){
                overlayParams=new Hashtable();
                overlayApplet.loadParameters(overlayParams);
                dataLoader.getOverlayDataLoader("overlay0").setParameters(overlayParams);
                overlayApplet.setParameters(overlayParams);
            }
        }

        String overlayParamName;
        for (int i=1; getParameter("overlay"+i) != null; i++){
            overlayParamName="overlay"+i;
            setParameter(overlayParamName, getParameter(overlayParamName));
            overlayApplet=(ChartApplet)overlays.get(overlayParamName);
            if (overlayApplet != null){
                overlayParams=new Hashtable();
                overlayApplet.loadParameters(overlayParams);
                dataLoader.getOverlayDataLoader(overlayParamName).setParameters(overlayParams);
                overlayApplet.setParameters(overlayParams);
            }
        } // end for
    } // end applyOverlays;


    /**
    * Used to read data from the current applet context,
    * chart parameters are read from the applet tag.
    */
    public void loadParameters(Hashtable params){

        // Collects every recognised parameter that has a value into params, using lowercased keys,
        // and sets sampleCountRead and seriesCountRead along the way. Later loops use those counts
        // to decide how many indexed names such as url_S_N to probe, so the steps that count
        // samples must come first.
        if (params==null)
            return;

        // Reset on every call, so a reload with resetOnRefresh counts samples again from zero.
        sampleCountRead=0;
        String nextParam;
	// An explicit sampleCount fixes the count; sampleValues parameters read later then no longer
	// widen it. An invalid number is reported and ignored.
	if (getParameter("sampleCount") != null)
	{
	    nextParam=getParameter("sampleCount");
	    try{
                sampleCountRead=Integer.parseInt(nextParam);
                sampleCountSet=true;
		params.put("samplecount", nextParam);
	    } catch (NumberFormatException e){
		System.out.println("Invalid sampleCount: "+nextParam);
	    }
	}

        // Names are looked up lowercased and stored under the same lowercased key.
        for (int i=0; i < chartParams.length; i++){
            String lowercaseParam=chartParams[i].toLowerCase();
            nextParam=getParameter(lowercaseParam);
            // Values made only of whitespace are skipped, except a value that is exactly one tab
            // character, which is kept.
            if (nextParam != null && nextParam.trim().length() > 0
                || nextParam != null && nextParam.equals("\t") ){
                params.put(lowercaseParam, nextParam);
                try {
                    // Without sampleCount, the number of sample values sets the count: "5,4,7,6"
                    // gives 4 unless an earlier value was longer.
                    if (!sampleCountSet){
                        if (lowercaseParam.equalsIgnoreCase("sampleValues")){
                            Double[] values=getDoubleValues(nextParam);
                            sampleCountRead=Math.max(
                                                     (values != null) ? values.length : 0,
                                                     sampleCountRead);
                        }
                    }
                } catch (NumberFormatException e){}
            }
        }

        // seriesCount defaults to 1, and an invalid number also leaves 1.
        seriesCountRead=1;
        if (params.containsKey("seriescount")){
            try {
                seriesCountRead=Integer.parseInt((String)params.get("seriescount"));
            } catch (NumberFormatException e){}
        }

        // -------------------- series prefixes
        for (int i=0; i < seriesPrefixes.length; i++)
        {
            for (int s=0; s <seriesCountRead; s++){
                String param=seriesPrefixes[i]+s;
                param=param.toLowerCase();
                nextParam=getParameter(param);
                if (nextParam != null && nextParam.trim().length() > 0){
                    params.put(param, nextParam);
                    if (!sampleCountSet){
                        if (param.startsWith("samplevalues")){
                            Double[] values=getDoubleValues(nextParam);
                            sampleCountRead=Math.max(
                                                     (values != null) ? values.length : 0,
                                                     sampleCountRead);
                        }
                    }
                }
            }
        }
        
        // targetvalueline_N parameters are read from 0 upward until the first missing or empty
        // one.
        int count=0;
        nextParam=getParameter("targetvalueline_"+count);
        while (nextParam != null && nextParam.length() > 0){
            params.put("targetvalueline_"+count, nextParam);
            count++;
            nextParam=getParameter("targetvalueline_"+count);
        }

        String param;
        // Legend images are probed for every index from 0 to 99, so gaps between indexes are
        // allowed.
        for (int i=0; i<100; i++)
        {
            param="legendimage_"+i;
            if (getParameter(param) != null)
                params.put(param,getParameter(param));
        }

        // label_N parameters are read until the first missing or empty one. labelURL_N is kept
        // only with its label, and labelURLTarget_N only when a URL is present.
        count=0;
        String nextUrl;
        String nextTarget;
        nextParam=getParameter("label_"+count);
        nextUrl=getParameter("labelURL_"+count);
        nextTarget=getParameter("labelURLTarget_"+count);
        while (nextParam != null && nextParam.length() > 0){
            param="label_"+count;
            params.put(param, nextParam);

            if (nextUrl != null && nextUrl.length() > 0){
                param="labelurl_"+count;
                params.put(param, nextUrl);

                if (nextTarget != null && nextTarget.length() > 0){
                    param="labelurltarget_"+count;
                    params.put(param, nextTarget);
                }
            }
            count++;
            nextParam=getParameter("label_"+count);
            nextUrl=getParameter("labelURL_"+count);
            nextTarget=getParameter("labelURLTarget_"+count);
        }

        // fonts used by seriesLabelFont_N parameter
        for (int i=0; i< seriesCountRead; i++){
            param="seriesLabelFont_"+i;
            if (getParameter(param) != null)
                params.put(param, getParameter(param));
        }

        // --------------------------------bar chart
        if (chartType.equals("bar") && params != null){
            for (int i=0; i < barParams.length; i++){
                param=barParams[i].toLowerCase();
                nextParam=getParameter(param);
                if (nextParam != null && nextParam.trim().length() > 0)
                    params.put(param, nextParam);
            }
        }

        // --------------------------------line chart
        if (chartType.equals("line") ||
            chartType.equals("time_line") ||
            chartType.equals("spline")
            )
        {
            if (params != null){
                for (int i=0; i < lineParams.length; i++){
                    param=lineParams[i].toLowerCase();
                    nextParam=getParameter(param);
                    if (nextParam != null && nextParam.trim().length() > 0)
                        params.put(param, nextParam);
                }

                if (getParameter("sampleHighlightImage") != null)
                    params.put("samplehighlightimage", getParameter("samplehighlightimage"));

                for (int i=0; i< seriesCountRead; i++){
                    param="sampleHighlightImage_"+i;
                    if (getParameter(param) != null)
                        params.put(param.toLowerCase(), getParameter(param));
                }

                // Per-sample highlight images need the final sampleCountRead, which is why sample
                // values were counted first.
                for (int s=0; s< seriesCountRead; s++){
                    for (int i=0; i< sampleCountRead; i++){
                        param="sampleHighlightImage_"+s+"_"+i;
                        if (getParameter(param) != null)
                            params.put(param.toLowerCase(), getParameter(param));
                    }
                }


                // time_line parameters are copied without checking their values.
                if (chartType.equals("time_line") && params != null){
                    // loads the time_line parameters, does not check their validity
                    for (int i=0; i < timeLineParams.length; i++){
                        param=timeLineParams[i].toLowerCase();
                        nextParam=getParameter(param);
                        if (nextParam != null && nextParam.trim().length() > 0)
                            params.put(param, nextParam);
                    }

                    // collect all plot times and put in timePlots
                    for (int i=0; i<seriesCountRead; i++){
                        param="timeplots_"+i;
                        nextParam=getParameter(param);
                        if (nextParam != null){
                            String []nextSamples=getStringValues(nextParam, ",");
                            for (int j=0; j< nextSamples.length; j++){
                                String []entries=getStringValues(nextSamples[j], "|");

                                if (!timePlots.containsKey(entries[0]))
                                    timePlots.put(entries[0], entries[0]);
                            }
                            params.put(param, nextParam);
                        }
                    }

                    // Every distinct time may have its own url_TIME and urltarget_TIME, and below
                    // a series-specific url_S_TIME and urltarget_S_TIME.
                    for (Enumeration e=timePlots.elements(); e.hasMoreElements();){
                        String nextTime=(String)e.nextElement();
                        String urlParam="url_"+nextTime;
                        if (getParameter(urlParam) != null)
                            params.put(urlParam, getParameter(urlParam));
                        String targetParam="urltarget_"+nextTime;
                        if (getParameter(targetParam) != null)
                            params.put(targetParam, getParameter(targetParam));
                    } // end for

                    for (int i=0; i< seriesCountRead; i++){
                        for (Enumeration e=timePlots.elements(); e.hasMoreElements();){
                            String nextTime=(String)e.nextElement();
                            String urlParam="url_"+i+"_"+nextTime;
                            if (getParameter(urlParam) != null)
                                params.put(urlParam, getParameter(urlParam));
                            String targetParam="urltarget_"+i+"_"+nextTime;
                            if (getParameter(targetParam) != null)
                                params.put(targetParam, getParameter(targetParam));
                        } // end for
                    }
                }
            }
        }

        // ----------------------------------pie chart
        if (chartType.equals("pie")){
            if (params != null){
                for (int i=0; i < pieParams.length; i++){
                    param=pieParams[i].toLowerCase();
                    nextParam=getParameter(param);
                    if (nextParam != null && nextParam.trim().length() > 0)
                        params.put(param, nextParam);
                }
            }

            if (getParameter("detachedSlices") != null)
                params.put("detachedslices", getParameter("detachedSlices"));

            // slice numbers could also be numbered for each sample
            int n=(seriesCountRead == 1) ? 1 : sampleCountRead;
            for (int i=0; i< n; i++){
                param="detachedslices_"+i;
                if (getParameter(param) != null)
                    params.put(param, getParameter(param));
            }

            if (getParameter("insideLabelColor") != null)
                params.put("insidelabelcolor",
                           getParameter("insidelabelcolor"));
            for (int i=0; i< n; i++){
                param="insidelabelcolor_"+i;
                if (getParameter(param) != null)
                    params.put(param, getParameter(param));
            }

            if (getParameter("outsideLabelColor") != null)
                params.put("outsidelabelcolor", 
                           getParameter("outsidelabelcolor"));
            for (int i=0; i< n; i++){
                param="outsidelabelcolor_"+i;
                if (getParameter(param) != null)
                    params.put(param, getParameter(param));
            }

            if (getParameter("pointingLabelColor") != null)
                params.put("pointinglabelcolor",
                           getParameter("pointinglabelcolor"));
            for (int i=0; i< n; i++){
                param="pointinglabelcolor_"+i;
                if (getParameter(param) != null)
                    params.put(param, getParameter(param));
            }
        }        

        // ----------------------------------plotter chart
        if (chartType.equals("plotter")){

            if (params != null){
                for (int i=0; i < plotterParams.length; i++){
                    param=plotterParams[i].toLowerCase();
                    nextParam=getParameter(param);
                    if (nextParam != null && nextParam.trim().length() > 0){
                        params.put(param, nextParam);

                        if (chartType.equals("plotter") && param.startsWith("plots"))
                        {
                            String[] values=getStringValues(nextParam);
                            sampleCountRead=Math.max(
                                     (values != null) ? values.length : 0,
                                     sampleCountRead);
                        }
                    }
                }
            }

            for (int i=0; i < seriesCountRead; i++){
                param="plots_"+i;
                if (getParameter(param) != null){
                    params.put(param,getParameter(param));
                    // the url_S_N read below reach as far as the longest series
                    sampleCountRead=Math.max(getStringValues(getParameter(param)).length,
                                             sampleCountRead);
                }
                param="plotSize_"+i;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
            }

            for (int i=0; i < seriesCountRead; i++){
                param="XValueLabelPrefix_"+i;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
                param="XValueLabelPostfix_"+i;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
                param="YValueLabelPrefix_"+i;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
                param="YValueLabelPostfix_"+i;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
            }

            for (int i=0; i < seriesCountRead; i++){
                param="XValueLabelsOn_"+i;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
                param="YValueLabelsOn_"+i;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
            }

            for (int i=0; i < seriesCountRead; i++){
                param="XValueDecimalCount_"+i;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
                param="YValueDecimalCount_"+i;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
            }

            // Plotter legend images are probed for all indexes from 0 to 99, as for the other
            // chart types.
            for (int i=0; i<100; i++)
            {
                param="legendimage_"+i;
                nextParam=getParameter(param);

                if (nextParam != null)
                    params.put(param,nextParam);
            }

            for (int i=0; i < seriesCountRead; i++){
                param="plotimage_"+i;
                nextParam=getParameter(param);
                if (nextParam != null)
                    params.put(param,nextParam);
            }
        }

        if (getParameter("url") != null)
            params.put("url",getParameter("url"));
        if (getParameter("urltarget") != null)
            params.put("urltarget",getParameter("urltarget"));

        // url_N may be numbered by series or by sample, so it is probed up to the larger count: 3
        // series and 5 samples give url_0 to url_4.
        int n=Math.max(seriesCountRead, sampleCountRead);
        for (int i=0; i< n; i++)
        {
            param="url_"+i;
            if (getParameter(param) != null)
                params.put(param, getParameter(param));
            param="urltarget_"+i;
            if (getParameter(param) != null)
                params.put(param, getParameter(param));
        }

        // Probes url_S_N and urltarget_S_N for every series and sample index.
        for (int s=0; s< seriesCountRead; s++){
            for (int i=0; i< sampleCountRead; i++)
            {
                param="url_"+s+"_"+i;
                if (getParameter(param) != null)
                    params.put(param, getParameter(param));
                param="urltarget_"+s+"_"+i;
                if (getParameter(param) != null)
                    params.put(param, getParameter(param));
            } // end for
        } // end for

        // url_default is used when the chart area is clicked outside any sample.
        if (getParameter("url_default") != null)
            params.put("url_default", getParameter("url_default"));


        // --------------------------- loop axis 26 ranges
        for (int i=0; i<rangeParams.length; i++){
            for (int r=0; r<=25; r++){
                param=rangeParams[i];
                if (r>0)
                    param=param+"_"+r;
                if (getParameter(param) != null)
                    params.put(param,getParameter(param));
            }
        }
    } // end loadParameters

    /**
     * Returns a Hashtable of key-value pairs loaded from
     * the specified url, each parameter is specified on one line
     * e.g. 
     * <br>sampleValues=5,4,7,6
     * <br>chartType=line
     * <br> used for dynamic charts and reading data from a database.
     * @param parameterUrl the url string where parameters are read from
     * @param parameters the Hashtable where all parameters will be added
     */
    public void loadURLParameters(String parameterUrl, Hashtable parameters){
        // Fetches the resource and adds each "name=value" line to parameters. The text before the
        // first "=" is trimmed and lowercased and the rest is trimmed, so "sampleValues=5,4,7"
        // stores "samplevalues" with the value "5,4,7". Lines without "=" or starting with it are
        // skipped, and later lines overwrite earlier ones with the same name. Read errors are
        // printed, and the pairs read so far are kept.
        if (parameterUrl == null || parameterUrl.trim().length() == 0)
            return;
        if (parameters == null)
            return;

        // toUrl resolves relative paths against the document base and returns null for javascript:
        // strings or unresolvable text.
        URL url=toUrl(parameterUrl);
        if (url==null)
            return;

        InputStream in=null;
        try {
            URLConnection con=url.openConnection();
            // The charset is whatever follows "charset=" in the content type: "text/plain;
            // charset=UTF-8" decodes with UTF-8. Without a charset, the platform default is used.
            String encoding=con.getContentType();
            if (encoding != null){
                // take the charset from the content type
                int charsetIndex=encoding.indexOf("charset=");
                if (charsetIndex >= 0)
                    encoding=encoding.substring(charsetIndex+8);
                else
                    encoding=null;
            }
            in=con.getInputStream();
            BufferedReader br=null;
            if (encoding != null)
                br=new BufferedReader(new InputStreamReader(in, encoding));
            else
                br=new BufferedReader(new InputStreamReader(in));
            String line=null;
            int equalIndex=-1;
            while ((line=br.readLine()) != null){
                equalIndex=line.indexOf("=");
                if (equalIndex > 0){
                    parameters.put(line.substring(0, equalIndex).trim().toLowerCase(),
                                   line.substring(equalIndex+1).trim());
                }
            } // end while
            br.close();
            in.close();
        } catch (FileNotFoundException e){
            System.out.println("Could not find resource: " + url.toExternalForm());
        } catch (IOException ioex){
            System.out.println("Error reading from the URL resource: "+url.toExternalForm());
        } catch (SecurityException se){
            System.out.println("Security exception reading from the URL resource: "+url.toExternalForm());
            se.printStackTrace();
        } finally {
            // a read that fails part way still releases the stream
            try {
                if (in != null)
                    in.close();
            } catch (IOException ex){ }
        }
    } // end loadURLParameters

    /**
     * used for setting all charts parameters
     */
    public void setParameters(Hashtable params){
        // Only keys that start with one of setterPrefixes are passed on, because the loader has
        // already applied the rest. Matching by prefix lets indexed names such as url_3 or
        // urltarget_0_2 through, and the break keeps a key that matches several prefixes, such as
        // urltarget, from being applied twice.
        Enumeration keys=params.keys();
        while (keys.hasMoreElements()){
            String param=(String)keys.nextElement();
            String value=(String)params.get(param);

            // set all parameters and setters prefixed parameters
            for (int i=0; i < setterPrefixes.length; i++){
                if (param.startsWith(setterPrefixes[i])){
                    setParameter(param, value);
                    break;
                }
            }
        }
    } // end setParameters


    /**
     * Set the value for the specified chart parameter.
     * Parameter names are case-insensitive.
     * @param param parameter name
     * @param value parameter value
     */
    public void setParameter(String param, String value){
        // Parameter names are compared lowercased. Branches handle the chart type, size, refresh
        // time, URL targets, URLs, images, overlays and data settings. Any other name is forwarded
        // to the loader.
        if (param==null)
            return;

        // labelAngleCacheSize is read again on every call and applied to Chart as a whole, not to
        // one chart instance.
        if (getParameter("labelAngleCacheSize") != null){
            String labelAngleCacheSize = getParameter("labelAngleCacheSize");
            if (labelAngleCacheSize != null && labelAngleCacheSize.trim().length() > 0){
                try {
                    Chart.setLabelAngleCacheSize(Integer.parseInt(labelAngleCacheSize));
                } catch (NumberFormatException ex){
                    System.out.println("Invalid labelAngleCacheSize: "+labelAngleCacheSize);
                }
            }
        }

        String lowercaseParam=param.toLowerCase();
        if (lowercaseParam.equals("chart"))
        {
            // A value equal to the current type does nothing, which is why init clears chartType
            // before applying its default.
            if (value != null && !value.equals(this.chartType)){
                // changing chart

                // removes all components and resets the visibility flags for
                // standard charts, time_line and spline are the same as
                // the line chart, they just set another DataLoader class
                if (value.trim().length() > 0){
                    String chartTypeText=value.trim().toLowerCase();
                    Chart nextChart=null;
                    // the type shown until now, kept when the plotter can't be created
                    String previousType=(this.chartType != null) ? this.chartType : "bar";
                    this.chartType=chartTypeText;

                    if (chartTypeText.equals("line") ||
                        chartTypeText.equals("time_line") ||
                        chartTypeText.equals("spline"))
                    {
                        // without the extension classes time_line and spline show as a line chart
                        ChartDataLoader extLoader=chartTypeText.equals("line") ? null : createDataLoaderExt();
                        if ((chartTypeText.equals("time_line") ||
                            chartTypeText.equals("spline")
                            ) && nextChart != lineChart && extLoader != null){
                            this.chartType=chartTypeText;

                            // set the time line data loader class
                            dataLoader=extLoader;
                            dataLoader.setChartType(this.chartType);

                            // make sure visible chart is the current
                            if (!doubleBufferingOff)
                                theChart.getParent().setVisible(false);
                            // The chart returned by the loader becomes the line chart. It needs
                            // the applet's listeners added again, because it may be a new
                            // instance.
                            theChart=(Chart)dataLoader.setChart(theChart);

                            lineChart=(LineChart)theChart;
                            // re-install listeners
                            lineChart.addItemListener(this);
                            lineChart.addMouseListener(this);
                            lineChart.addMouseMotionListener(this);

                            if (doubleBufferingOff){
                                this.removeAll();
                                this.add(theChart);
                                theChart.setVisible(true);
                            } else {
                                linePanel.removeAll();
                                linePanel.add(theChart);
                                linePanel.setVisible(true);
                            }
                        } // end if
                        nextChart=lineChart;
                    }
                    else
                    if (chartTypeText.equals("bar")){
                        this.chartType="bar";
                        nextChart=barChart;
                    }
                    else
                    if (chartTypeText.equals("pie")){
                        this.chartType="pie";
                        nextChart=pieChart;
                    }
                    else
                    if (chartTypeText.equals("plotter")){

                        // The plotter needs both the extension loader and the plotter class. If
                        // either is missing, the earlier type is restored and the current chart
                        // stays visible.
                        ChartDataLoader extLoader=createDataLoaderExt();

                        Class extClass=null;
                        try {
                            extClass=
                                Class.forName(
                                  "com.bridalix.chart.ext.PlotterChart");
                            if (extClass != null){
                                Object plotter=extClass.newInstance();
                                if (plotter instanceof Component){
                                    plotterChart=(Component)plotter;
                                } else {
                                    System.out.println("Could not create class com.bridalix.chart.ext.PlotterChart");
                                }
                            }
                        } catch (ClassNotFoundException ex){
                            System.out.println("com.bridalix.chart.ext.PlotterChart class not found.");
                        } catch (InstantiationException ex){
                            System.out.println("Could not instantiate com.bridalix.chart.ext.PlotterChart.");
                            System.out.println(ex.getMessage());
                        } catch (IllegalAccessException ex){
                            System.out.println("Could not instantiate com.bridalix.chart.ext.PlotterChart.");
                            System.out.println(ex.getMessage());
                        } catch (Throwable ex){
                            System.out.println("Could not create com.bridalix.chart.ext.PlotterChart, we keep running anyway");
                            System.out.println(ex.getMessage());
                        }

                        // without the extension classes the chart shown stays
                        if (extLoader == null || plotterChart == null){
                            this.chartType=previousType;
                            return;
                        }
                        dataLoader=extLoader;
                        this.chartType="plotter";
                        dataLoader.setChartType(this.chartType);
                        dataLoader.setChart(plotterChart);
                        // The plotter replaces every child of the applet and is sized to the
                        // applet at once, because doLayout sizes it only on later layouts.
                        this.removeAll();
                        if (doubleBufferingOff){
                            this.add(plotterChart);
                            plotterChart.setSize(this.getSize().width, this.getSize().height);
                        } else {
                            NonFlickerPanel plotterPanel=new NonFlickerPanel(null);
                            plotterPanel.add(plotterChart);
                            this.add(plotterPanel);
                            plotterPanel.setSize(this.getSize().width, this.getSize().height);
                            plotterChart.setSize(this.getSize().width, this.getSize().height);
                        }
                        dataLoader.addChartItemListener(this); 

                        return;
                    }
                    else
                    {
                        // Unknown types are reported and the visible chart is left as it is.
                        System.out.println("invalid "+lowercaseParam+" "+chartTypeText);
                        return;
                    }

                    // nextChart = the new visible chart
                    // replace current chart with new chart
                    if (nextChart != null && nextChart != theChart){
                        if (nextChart.getParent() instanceof NonFlickerPanel){
                            nextChart.getParent().setVisible(true);
                            theChart.getParent().setVisible(false);
                        } else {
                            nextChart.setVisible(true);
                            theChart.setVisible(false);
                        }
                        this.chartType=chartTypeText;
                        theChart=nextChart;
                        dataLoader.setChartType(this.chartType);
                        dataLoader.setChart(theChart);
                        // redo layout to adjust size
                        doLayout();
                    }
                }
            } // end if chart value changed
            return;
        } // end if param chart

        // Every remaining branch works on the visible chart, so it must exist by now.
        if (theChart == null)
            throw new IllegalStateException("theChart has not been set");

        // -------------------- check for resizing theChart
        if (lowercaseParam.equals("width")){
            if (value != null && value.trim().length() > 0){
                try{
                    int i=Integer.parseInt(value.trim());
                    this.setSize(i, theChart.getSize().height);
                    theChart.setSize(i, theChart.getSize().height);
                    doLayout();

                } catch (NumberFormatException e){
                    System.out.println("Invalid width: "+value);
                }
            }
            return;
        }
        else
        if (lowercaseParam.equals("height")){
            if (value != null && value.trim().length() > 0){
                try{
                    int i=Integer.parseInt(value.trim());
                    this.setSize(theChart.getSize().width, i);
                    theChart.setSize(theChart.getSize().width, i);
                    doLayout();
                } catch (NumberFormatException e){
                    System.out.println("Invalid height: "+value);
                }
            }
            return;
        }
        else
        if (lowercaseParam.equals("automaticrefreshtime")){
            try {
                if (value != null && value.trim().length() > 0)
                    refreshMillis=Math.max(100, Integer.parseInt(value));
                else
                    refreshMillis=3600000;
            } catch (NumberFormatException ex){
                System.out.println("Invalid automaticRefreshTime: "+value);
                refreshMillis=3600000;
            }
            return;
        }
        else
        if (lowercaseParam.startsWith("urltarget")){
            if ((value != null) && (value.trim().length() > 0))
                urlTargets.put(lowercaseParam, value);
            else
            if (lowercaseParam.equals("urltarget"))
                urlTargets.put(lowercaseParam, "_self");
            else
                urlTargets.remove(lowercaseParam);
            return;
        }
        else
        if (lowercaseParam.startsWith("url")){
            if (value != null && value.trim().length() > 0){
                if (value.trim().toLowerCase().startsWith("javascript:") || lowercaseParam.trim().toLowerCase().equals("url_default"))
                    urls.put(lowercaseParam, value);
                else {
                    URL url=toUrl(value);
                    if (url != null)
                        urls.put(lowercaseParam, url);
                }
            }else
                urls.remove(lowercaseParam);
            return;
        }
        else
        if (lowercaseParam.equals("singleclickurlon")){
            // Only the text "true", in any case and ignoring surrounding spaces, turns
            // single-click URLs on.
            singleClickUrlOn=value != null && value.trim().equalsIgnoreCase("true");
        }
        else
        if (lowercaseParam.startsWith("legendimage_") || lowercaseParam.startsWith("plotimage")){
            try {
                if (value!=null && value.trim().length() > 0){
                    //load the image and put it in table
                    Image image=null;
                    // getDocumentBase fails outside an applet context
                    try{
                        image=getImage(getDocumentBase(), value);
                    } catch (NullPointerException nullex){ }

                    dataLoader.setImage(lowercaseParam, image);
                }
            } catch (SecurityException se){
                System.out.println("Security exception, could not load image: "+value);
            }
        }
        else
        if (lowercaseParam.equals("gridimage")){
            try {
                if (value!=null && value.trim().length() > 0){
                    //load the image and put it in table
                    Image image=null;
                    // getDocumentBase fails outside an applet context
                    try{
                        image=getImage(getDocumentBase(), value);
                    } catch (NullPointerException nullex){ }

                    dataLoader.setImage("gridimage", image);
                }
            } catch (SecurityException se){
                System.out.println("Security exception, could not load image: "+value);
            }
        }
        else
        if (lowercaseParam.startsWith("overlay")){
            if (lowercaseParam.indexOf("_") == -1 && !overlays.containsKey(lowercaseParam)){
                if (value != null){
                    value=value.trim().toLowerCase();
                    ChartApplet overlay=null;
                    if (value != null){
                        if (value.equals("bar") || value.equals("line") ||
                            value.equals("spline") || value.equals("pie")){
                            overlay=new ChartApplet(value);
                        } else {
                            System.out.println("Invalid overlay: "+lowercaseParam+" "+value);
                        }
                    }
                    if (overlay != null){
                        overlay.setParentApplet(this);
                        overlay.setParameterPrefix(lowercaseParam+"_");
                        overlays.put(lowercaseParam, overlay);
                    }
                } else {
                    overlays.remove(lowercaseParam);
                }
            }
            dataLoader.setParameter(lowercaseParam, value);
            // the overlay applet answers for the chart that the loader draws over this one
            ChartApplet overlay=(ChartApplet)overlays.get(lowercaseParam);
            if (overlay != null && dataLoader.getOverlayDataLoader(lowercaseParam) != null)
                overlay.theChart=dataLoader.getOverlayDataLoader(lowercaseParam).theChart;
        }
        else
        if (lowercaseParam.startsWith("samplehighlightimage")){
            // The image is registered on the visible chart under the parameter name, and the line
            // chart is told which series and sample use it. The unindexed name passes -1 for both.
            if (value != null && value.trim().length() > 0){
                Image image=null;
                // getDocumentBase fails outside an applet context
                try{
                    image=getImage(getDocumentBase(), value);
                } catch (NullPointerException nullex){ }
                if (image != null){
                    theChart.addImage(lowercaseParam, image);

                    // index suffixes start after "samplehighlightimage_"
                    try{
                        if (lowercaseParam.equals("samplehighlightimage")){
                            lineChart.setSampleHighlightImage(-1,-1,lowercaseParam);
                        } else {
                            // The index 21 is the length of "samplehighlightimage_", so the text
                            // after it is either "S" or "S_N". For example,
                            // "samplehighlightimage_2_5" gives series 2 and sample 5, and
                            // "samplehighlightimage_4" gives series 4 with sample -1.
                            if (lowercaseParam.indexOf('_', 21) == -1){
                                int series=Integer.parseInt(lowercaseParam.substring(21));
                                lineChart.setSampleHighlightImage(series,-1,lowercaseParam);
                            } else {
                                int series=Integer.parseInt(lowercaseParam.substring(21, lowercaseParam.indexOf('_',21)));
                                int sample=Integer.parseInt(lowercaseParam.substring(lowercaseParam.indexOf('_',21)+1));
                                lineChart.setSampleHighlightImage(series,sample,lowercaseParam);
                            }
                        }
                    } catch (NumberFormatException ex){
                        System.out.println("Invalid index in insideLableColor_N parameter: "+lowercaseParam);
                    }
                }
            }
        }
        else
        if (lowercaseParam.equalsIgnoreCase("data"))
            dataUrl=value;
        else
        if (lowercaseParam.equalsIgnoreCase("dataInterval"))
        {
            // expecting syntax: intervalSeconds[, reset]
            if (value != null && value.trim().length() > 0){
                try {
                    StringTokenizer st=new StringTokenizer(value, ",");
                    if (st.hasMoreTokens())
                        dataIntervalSeconds=Integer.parseInt(st.nextToken().trim());
                    if (st.hasMoreTokens())
                        resetOnRefresh=st.nextToken().trim().equalsIgnoreCase("reset");
                } catch (NumberFormatException e){
                    System.out.println("Invalid "+lowercaseParam+" "+value);
                }
            }
        }
        else
            dataLoader.setParameter(lowercaseParam, value);
    } // end setParameter

    /**
     * Value parsing is delegated to the current loader, so the extension loader's parsing applies
     * once it is installed.
     */
    private boolean[] getBooleanValues(String booleanString){
        return dataLoader.getBooleanValues(booleanString);
    }

    private int[] getStyleValues(String valueStrings){
        return dataLoader.getStyleValues(valueStrings);
    }

    /**
     * Converts a hexadecimal color value into a corresponding 
     * Color instance.
     * @param colorHexValue the color value string
     * @return the color value that matches the given hex value string.
     */
    public static Color createColor(String colorHexValue){
        // Static, so colors can be parsed without an applet instance.
        return ChartDataLoader.createColor(colorHexValue);
    }

    /**
     * Returns the graphical font representation of the specified
     * font String and style values.
     * @param fontName the font name
     * @param localePrefix the prefix for extended charsets,
     * e.g. "ja" for japanese.
     * @return the font that matches the given name and style.
     */ 
    public Font createFont(String fontName, String localePrefix, int fontStyle, int fontSize){
        return dataLoader.createFont(fontName, localePrefix, fontStyle, fontSize);
    }

// methods overiding the java.awt.Component methods
// ===========================================================================
    // ---- chart relation methods
    /**
     * Sets the Applet this ChartApplet instance is
     * overlaying.
     */
    public void setParentApplet(Applet applet){
        // An applet cannot be its own parent; otherwise getParameter, getDocumentBase and
        // getAppletContext would call themselves without end.
        if (applet == this)
            applet=null;
        parentApplet=applet;
    }

    /**
     * Overriden to suport the parent (hosting) applet in
     * the case of overlays.
     * @see #setParentApplet
     */
    public AppletContext getAppletContext(){
        // Overlays have no applet context of their own, so opening URLs goes through the hosting
        // applet.
        if (parentApplet != null)
                return parentApplet.getAppletContext();
        return super.getAppletContext();
    }

    /**
     * Overriden to suport the parent (hosting) applet in
     * the case of overlays.
     * @see #setParentApplet
     */
    public URL getDocumentBase(){
        if (parentApplet != null){
            return parentApplet.getDocumentBase();
        }
        return super.getDocumentBase();
    }

    /**
     * Overriden to support parameter prefixes, the parent applet
     * and parameters loaded from the data url.
     * @return the value of the specified chart parameter.
     */
    public String getParameter(String name){
        // Adds the parameter prefix first, so an overlay with prefix "overlay1_" asks for "chart"
        // as "overlay1_chart". An overlay then asks its parent, which also checks the parent's
        // data file values. A top-level applet checks its own parameters and then urlParameters
        // under the lowercased name. Returns null for a null name.
        String value=null;
        if (name != null){
            if (parameterPrefix != null && parameterPrefix.length() > 0)
                name=parameterPrefix+name;

            if (parentApplet != null)
                value=parentApplet.getParameter(name);
            else {
                try {
                    // super.getParameter fails outside an applet context; the value then stays
                    // null, so urlParameters is tried next.
                    value=super.getParameter(name);
                } catch (NullPointerException ex){ }
                if (value == null && urlParameters != null)
                    value=(String)urlParameters.get(name.toLowerCase());
            }
        }
        return value;
    }

    /**
     * Specifies an optional prefix for all parameter
     * names, used for overlay parameters where for instance
     * parameter chart is looked up as overlay1_chart.
     */
    public void setParameterPrefix(String prefix){
        this.parameterPrefix=prefix;
    }

    /**
     * @see #setParameterPrefix
     */
    public String getParameterPrefix(){
        return parameterPrefix;
    }

    /**
     * @return a text string representation of this applet,
     * same as chart.toString.
     */
    public String toString(){
        // Needs theChart to be set, as the thread names built in start do.
        return theChart.toString();
    } 

    /**
     * Utility method which converts a String of values
     * separated by one or more a non-numeric character
     * such as "|", "," or ";" to an array of Double objects.
     * @param delimitedDoubleValues the string containing sample
     * values separated by one ore more non-numeric characters
     * @see #getStringValues
     */
    protected static Double[] getDoubleValues(String delimitedDoubleValues){
        return ChartDataLoader.getDoubleValues(delimitedDoubleValues);
    }

    /**
     * Utility method which converts a String of values
     * separated by the given delimiter to an array of String objects.
     * @param delimitedStringValues the string containing sample values
     * @param delimiter the characters separating the sub values
     */
    protected String[] getStringValues(String delimitedStringValues, String delimiter){
        // Splitting is done by Chart, so applet and charts split values the same way.
        return Chart.getStringValues(delimitedStringValues, delimiter);
    }

    /**
     * Utility method which converts a String of values
     * separated by the current label delimiter to an array of String objects.
     * @param delimitedStringValues the string containing sample values
     */
    protected String[] getStringValues(String delimitedStringValues){
        // Uses the labelDelimiter current at the time of the call.
        return getStringValues(delimitedStringValues, labelDelimiter);
    }

    /**
     * Returns an array of colors from the red, green, blue
     * values in the specified string.
     */
    protected Color[] getColorValues(String rgbString){
        return dataLoader.getColorValues(rgbString);
    }

    private static int toIntValue(String intString){
        return Integer.parseInt(intString.trim());
    }


    /**
     * Returns null for null input and for javascript: strings. Absolute URLs are parsed directly,
     * and anything else is taken as relative to the document base with its query removed. A path
     * starting with "/" is joined to the base up to the first slash after "//", keeping only the
     * scheme and host. Other paths are joined to the base's directory, up to and including its
     * last slash. Returns null when the joined text is still not a valid URL.
     */
    private URL toUrl(String url){
        if (url == null){
            return null;
        }

        URL newUrl=null;
        try {
            newUrl=new URL(url);
        } catch (MalformedURLException mex){
            // abort for JavaScript type url's
            if (url.trim().toLowerCase().startsWith("javascript:"))
                return null;

            // assume relative url
            URL docUrl=null;
            // getDocumentBase may only be called inside an applet
            try {
                docUrl=getDocumentBase();
            } catch (NullPointerException nex){
                System.out.println("Not an applet, could not create url: "+url);
            }


            String docBaseString="";
            if (docUrl != null)
                docBaseString=docUrl.toExternalForm();

            int questionMarkIndex=docBaseString.lastIndexOf("?");
            if (questionMarkIndex > -1)
                docBaseString=docBaseString.substring(0, questionMarkIndex);

            if (url.startsWith("/")){
                int doubleSlashIndex=docBaseString.indexOf("//");
                if (doubleSlashIndex >= 0){
                    int slashIndex=docBaseString.indexOf("/", doubleSlashIndex+2);
                    if (slashIndex >= 0){
                        docBaseString=docBaseString.substring(0, slashIndex);
                    }
                }
            } else {
                if (!docBaseString.endsWith("/")){
                    docBaseString=docBaseString.substring(0, docBaseString.lastIndexOf("/")+1);
                }
            }

            // appletviewer hack
            if (docBaseString.startsWith("file:/\\")){
                docBaseString="file://"+docBaseString.substring(8);
            }
            try {
                newUrl=new URL(docBaseString+url);
            } catch (MalformedURLException malformed){
                System.out.println("Invalid URL: "+docBaseString+url);
            }
        }
        return newUrl;
    }

    static String convertLineBreaks(String inputString){
        return ChartDataLoader.convertLineBreaks(inputString);
    }

    /**
     * Prints the current chart.
     */
    public void print(Graphics screen){
        // The plotter is not a Chart, so it is printed directly whenever it exists.
        if (chartType.equals("plotter") && plotterChart != null)
            plotterChart.print(screen);
        else
            theChart.print(screen);
    }

    /**
     * Sizes the visible chart, or the plotter, and its NonFlickerPanel if it has one, to the
     * applet's full size.
     */
    public void doLayout(){
        if (chartType.equals("plotter")){
            // redo layout to adjust size
            if (plotterChart != null){
                if (plotterChart.getParent() instanceof NonFlickerPanel)
                    plotterChart.getParent().setSize(this.getSize().width, this.getSize().height);
                plotterChart.setSize(this.getSize().width, this.getSize().height);
            }
        } else {
            // redo layout to adjust size
            if (theChart != null){
                if (theChart.getParent() instanceof NonFlickerPanel)
                    theChart.getParent().setSize(this.getSize().width, this.getSize().height);
                theChart.setSize(this.getSize().width, this.getSize().height);
            }
        }
    }

    /**
     * Overriden to update threads and chart repaint() method.
     */
    public void start(){
        // make a thread here
        if (refreshMillis > 0){
            refreshThread=new ChartThread(this, THREAD_REFRESH, this.toString()+".THREAD_REFRESH");
            refreshThread.start();
        }
        if (dataIntervalSeconds > 0){
            dataIntervalThread=new ChartThread(this, THREAD_DATA_INTERVAL, this.toString()+".THREAD_DATA_INTERVAL");
            dataIntervalThread.start();
        }
    } // end start

    /**
     * Overriden to stop the thread running the automatic
     * refresh cycle.
     */
    public void stop(){

        // The field is cleared before the interrupt, so the loop also stops when the interrupt
        // arrives outside a sleep: the loop's identity check then fails.
        if (refreshThread != null){
            Thread origThread=refreshThread;
            refreshThread=null;
            origThread.interrupt();
        }

        if (dataIntervalThread != null){
            Thread origThread=dataIntervalThread;
            dataIntervalThread=null;
            origThread.interrupt();
        }
    }

    /**
     * Releases cycles from the offscreen graphics objects.
     */
    public void destroy(){
        // Only the panels created with double buffering on are released.
        if (barPanel != null)
            barPanel.release();
        if (linePanel != null)
            linePanel.release();
        if (piePanel != null)
            piePanel.release();
        
    }

    private void repaintChart(){
        theChart.repaint();
    }

    /**
     * Runs one of two loops chosen by kind. Each loop reads its settings from the owner on every
     * pass and continues only while the owner's matching thread field still refers to the running
     * thread.
     */
    private static class ChartThread extends Thread {
        int kind=-1;
        private final ChartApplet owner;
        public ChartThread(ChartApplet chartApplet, int threadKind, String threadName){
            super(threadName);
            owner=chartApplet;
            kind=threadKind;
        }

        public void run(){
            switch (kind){
                case THREAD_REFRESH:
                    try {
                        Thread thisThread=currentThread();
                        // A random delay of up to one second before the first timed repaint.
                        Thread.sleep((int)(Math.random()*1000)); //sleep a bit

                        while(owner.refreshThread == thisThread){
                            Thread.sleep(owner.refreshMillis);
                            // Checked again after the sleep, so a thread replaced or stopped
                            // during the sleep does not repaint.
                            if (owner.refreshThread == thisThread){
                                if (!owner.chartType.equals("plotter")){
                                    owner.theChart.repaint();
                                } else {
                                    if (owner.plotterChart != null)
                                        owner.plotterChart.repaint();
                                }
                            }
                        } // end while
                    } catch (InterruptedException interrrupted){
                    }
                    break;

                case THREAD_DATA_INTERVAL:
                      try {
                          Thread thisThread=currentThread();
                          // Ends once dataIntervalSeconds drops to zero or another thread takes
                          // over. A value of 30 sleeps 30000 ms between reloads.
                          while (owner.dataIntervalSeconds > 0 && owner.dataIntervalThread == thisThread){
                              Thread.sleep(owner.dataIntervalSeconds * 1000);

                              // Plotter charts are not reloaded, but the loop keeps sleeping.
                              if (owner.dataIntervalThread == thisThread && !owner.chartType.equals("plotter")){
                                  owner.theChart.setAutomaticRepaintOn(false);
                                  // The size is saved before the reload and set again afterwards,
                                  // so that reset or new parameters do not leave the chart at
                                  // another size.
                                  Dimension size=owner.theChart.getSize();
                                  Hashtable newData=new Hashtable();

                                  // reset will set all values to default, the
                                  // user can add the same parameters to keep
                                  // values
                                  if (owner.resetOnRefresh){
                                      // With reset on, state returns to its defaults, overlays are
                                      // rebuilt and the applet parameters are read again, before
                                      // the data file's values are added on top.
                                      owner.reset();
                                      owner.applyOverlays();
                                      owner.loadParameters(newData);
                                  }
                                  // load the data parameter file from the "data" parameter
                                  owner.loadURLParameters(owner.dataUrl, newData);

                                  // Same order as init: the loader gets every value first, then
                                  // setParameters handles URLs, images and data settings.
                                  owner.dataLoader.setParameters(newData);
                                  // apply parameters last
                                  owner.setParameters(newData);
                                  owner.theChart.setSize(size);
                                  owner.theChart.setAutomaticRepaintOn(true);
                                  owner.theChart.repaint();
                              }
                          } // end while
                      } catch (InterruptedException interrrupted){
                      }
                      break;
            } // end switch
        } // end run
    }

// listener methods: ItemListener, MouseListener, MouseMotionListener
// ===========================================================================
    /**
     * Reports data selections, including URL's and Javascript
     */
    public void itemStateChanged(ItemEvent e){
        // Opens the URL or JavaScript for a selected sample when the selection counts as a double
        // click, or on every selection when singleClickUrlOn is set. Plotter items are int arrays
        // of {series, sample}, while the other charts send a ChartSample.
        int series=-1;
        int sample=-1;

        if (chartType.equals("plotter")){
            int[] states=(int[])e.getItem();
            if (states == null || states.length < 2)
                return; //nothing selected
            series=states[0];
            sample=states[1];
        } else {
            ChartSample chartSample=(ChartSample)e.getItem();
            if (chartSample == null)
                return; // nothing selected
            sample=chartSample.getIndex();
            series=chartSample.getSeries();
        }

        Component eventSource=(Component)e.getSource();

        // Only selections with a source and at least one non-negative index are handled.
        if (e.getStateChange() == ItemEvent.SELECTED &&
            eventSource != null &&
            (series != -1 || sample != -1))
        {
            long timeNow=System.currentTimeMillis();
            boolean processOneClick=
                sample == lastSampleIndex &&
                series == lastSeriesIndex;
            boolean processDoubleClick=false;

            // from double click to one click mode.
            if (singleClickUrlOn)
                processDoubleClick=true;
            else
                processDoubleClick=
                    processOneClick &&
                    (timeNow - lastItemTime) < CLICK_INTERVAL_MS;

            if (processDoubleClick){
                // Overlays keep their own URL tables, so when the event came from an overlay's
                // chart, that overlay's URLs and targets are used.
                ChartApplet urlOwner=this;
                // find the overlay owning the selected chart
                if (!chartType.equals("plotter") && overlays != null){
                    for (Enumeration elements=overlays.elements(); elements.hasMoreElements();){
                        ChartApplet nextOverlay=(ChartApplet)elements.nextElement();
                        if (nextOverlay != null && nextOverlay.theChart == eventSource){
                            urlOwner=nextOverlay;
                            break;
                        }
                    }
                }

                // The series count passed here is always this applet's count, even when urlOwner is
                // an overlay.
                Object urlObject=urlOwner.findUrl(seriesCountRead, series, sample);
                if (urlObject != null)
                {
                    if (urlObject instanceof URL){
                        // The target is looked up like the URL: first urltarget_S_N, then
                        // urltarget_S when there are several series or urltarget_N otherwise, then
                        // plain urltarget. For series 1 and sample 3 with two series, this tries
                        // urltarget_1_3, then urltarget_1, then urltarget.
                        String targetKey=buildKey("urltarget", series, sample);
                        String targetString=(String)urlOwner.urlTargets.get(targetKey);
                        if (targetString == null){
                            // series specific target syntax is urltarget_S
                            if (seriesCountRead > 1){
                                targetKey=buildKey("urltarget", series, -1);
                                targetString=(String)urlOwner.urlTargets.get(targetKey);
                            }
                            else {
                                // sample specific target syntax is urltarget_indexOrLabel
                                targetKey=buildKey("urltarget", -1, sample);
                                targetString=(String)urlOwner.urlTargets.get(targetKey);
                            }
                        }
                        if (targetString == null)
                            targetString=(String)urlOwner.urlTargets.get("urltarget");
                        try{
                            AppletContext context=getAppletContext();
                            if (context != null){

                                context.showDocument(((URL)urlObject), targetString);
                                // Marks the click as used, so the mouseClicked that follows does
                                // not also open url_default.
                                urlOpened=true;
                            }
                        }
                        catch (NullPointerException nullex){
                            System.out.println("Not an applet, could not open url "+urlObject);
                        }
                    }
                    else
                    if (urlObject instanceof String){ // a Javascript
                        callJavaScript((String)urlObject);
                    }
                }
            } // end if double click
            // Remembered whether or not a URL opened, so the next selection can be compared with
            // this one.
            lastSampleIndex=sample;
            lastSeriesIndex=series;
            lastItemTime=timeNow;
        } // end if
    } // end itemStateChanged

    /**
     * Highlights urls
     */
    public void mouseMoved(MouseEvent evt){
        // Sets the hand cursor over anything that opens a URL: the chart area when url_default
        // exists, samples with a URL, and labels with a label URL. Returns at once when no URLs
        // are stored.
        if (urls == null || urls.size()==0)
            return;
        // The event source is cast to Chart, so these listeners only work for Chart instances.
        Chart chart=(Chart)evt.getSource();
        Point moveSpot=new Point(evt.getX(), evt.getY());
        ChartSample nextSample=chart.checkSelection(moveSpot);
        int seriesCount=chart.getSeriesCount();

        // a default url applies inside the chart area or anywhere on a pie chart
        if (urls.get("url_default")!=null &&
            (chart.graphArea.contains(moveSpot) ||
             chartType.equals("pie")))
        {
            // The hand cursor is set only while the chart still shows its default cursor.
            if (chart.currentCursor == Chart.DEFAULT_CURSOR)
                chart.setCursor(handCursor);
        }
        else 
        if (!chart.graphArea.contains(moveSpot) &&
            !chartType.equals("pie") && 
            moveSpot.y != -1)
        {
            // the mouse moved outside
            chart.currentCursor=null;
        }
        else{
            // The cursor falls back to the default unless the hovered sample has a URL or the
            // hovered label has an entry in the chart's labelUrls.
            Cursor cursor=Chart.DEFAULT_CURSOR;
            if (nextSample != null)
            {
                Object url=findUrl(seriesCount,
                                   nextSample.getSeries(),
                                   nextSample.getIndex());
                if (url != null)
                    cursor=Chart.HAND_CURSOR;
            }

            // override if hovering a label  
            String label=chart.getLabelAtPoint(moveSpot.x, moveSpot.y);

            if (label != null && chart.labelUrls.get(label) != null)
                cursor=handCursor;

            chart.setCursor(cursor);
        } // end else
    } // end mouseMoved

    public void mouseDragged(MouseEvent evt){
        return;
    }

    /**
     * Reports urls for labels
     */
    public void mouseClicked(MouseEvent evt){
        // A click on a label opens that label's URL from the loader. A click elsewhere opens
        // url_default when the conditions below allow it. javascript: strings go to
        // callJavaScript, and other strings are resolved with toUrl.
        int x=evt.getX();
        int y=evt.getY();

        Chart chart=(Chart)evt.getSource();
        Point spot=new Point(x,y);

        // The selection check runs before sampleHit is read below.
        chart.checkSelection(spot);

        String label=chart.getLabelAtPoint(x, y);
        String labelUrlString=null;
        if (label != null){
            labelUrlString=(String)dataLoader.labelUrls.get(label);
        }
        else {
            // url_default opens only when this click opened no sample URL, hit no sample, and
            // either singleClickUrlOn is set or it follows the previous click within 350 ms. The
            // click must also land in the chart area, or anywhere on a pie chart.
            boolean clickNow=
                !urlOpened &
                 !chart.sampleHit;

            if (singleClickUrlOn)
                clickNow&=true;
            else
                clickNow&=(System.currentTimeMillis() - lastClickTime) < CLICK_INTERVAL_MS;
            // only inside the chart area, or anywhere on a pie chart
            clickNow&=(chart.graphArea.contains(spot) ||
                       chartType.equals("pie"));
            if (clickNow){
                labelUrlString=(String)urls.get("url_default");
            }
        }

        if (labelUrlString != null){
            if (labelUrlString.trim().toLowerCase().startsWith("javascript:")){
                callJavaScript(labelUrlString);
            } else {
                URL url=toUrl(labelUrlString);
                // default behavior
                String targetString=null;

                // The label's own target comes first, then the loader's urltarget entry.
                if (label != null)
                    targetString=(String)dataLoader.labelUrlTargets.get(label);

                if (targetString == null)
                    targetString=(String)dataLoader.labelUrlTargets.get("urltarget");

                try{
                    AppletContext context=getAppletContext();
                    if (context != null){
                        context.showDocument(url, targetString);
                    }
                }
                catch (NullPointerException nullex){
                    System.out.println("Not an applet, could not open url "+url);
                }
            }
        }
        // Saving the time and clearing urlOpened on every click prepares the double-click test and
        // sample handling for the next click.
        lastClickTime=System.currentTimeMillis();
        urlOpened=false;
    } // end mouseClicked

    /**
     * Unused
     */
    public void mousePressed(MouseEvent evt){}

    /**
     * Unused
     */
    public void mouseReleased(MouseEvent evt){}

    /**
     * Unused
     */
    public void mouseEntered(MouseEvent evt){}

    /**
     * Unused
     */
    public void mouseExited(MouseEvent evt){}

    /**
     * Looks up URLs from most to least specific: url_S_N first, then url_S when there are several
     * series or url_N otherwise, then plain url. With one series and sample 2, this tries url_0_2,
     * then url_2, then url. Returns a URL or a javascript string, or null when nothing matches.
     */
    private Object findUrl(int seriesCount, int series, int sample){
        if (urls==null){
            return null;
        }
        String key=buildKey("url", series, sample);
        Object url=urls.get(key);
        if (url == null){
            // series specific url, assume "url_series"
            if (seriesCount > 1){
                key=buildKey("url", series, -1);
                url=urls.get(key);
            }
            else
            {
                // assume sample specific url
                key=buildKey("url", -1, sample);
                url=urls.get(key);
            }
        }
        if (url == null){
            // assume non sample or series specific url
            key=buildKey("url", -1, -1);
            url=urls.get(key);
        }
        return url;
    }

    /**
     * Negative indexes are left out, so buildKey("url", -1, 4) gives "url_4". For time_line charts
     * the sample index is replaced by the lowercased time label that
     * TimeLineChart.createTimeLabelBySample returns for it, called on lineChart through
     * reflection.
     */
    private String buildKey(String keyString, int series, int sample){
        String key=keyString;
        if (series >= 0)
            key+="_"+series;

        if (sample >= 0){
            if (chartType.equals("time_line")){
                String sampleTime=null;
                try{
                    Class extClass=
                        Class.forName(
                          "com.bridalix.chart.ext.TimeLineChart");
                    
                    Method createTimeLabel=
                        extClass.getMethod("createTimeLabelBySample",
                                           new Class[] {Integer.TYPE});
                    sampleTime=(String)createTimeLabel.invoke(
                                    lineChart,
                                    new Object[]{new Integer(sample)});
                } catch (ClassNotFoundException ex){
                    System.out.println(ex);
                } catch (NoSuchMethodException ex){
                    System.out.println(ex);
                } catch (IllegalAccessException ex){
                    System.out.println(ex);
                } catch (InvocationTargetException ex){
                    System.out.println(ex);
                }
                // url names are stored lowercased
                key+="_"+((sampleTime != null) ? sampleTime.toLowerCase() : null);
            }
            else
                key+="_"+sample;
        }
        return key;
    } // end buildKey

    /**
     * Calls a page function through the netscape.javascript.JSObject class, loaded by reflection
     * so the applet runs where that class is absent. The text after the first colon is split into
     * the function name before "(" and the arguments inside the parentheses. For example,
     * "javascript:show('a',2);" calls show with the strings "a" and "2".
     */
    public void callJavaScript(String urlString){
        if (urlString != null &&
            urlString.trim().toLowerCase().startsWith("javascript:"))
        {
            try {
                Class jsObjectClass=
                    Class.forName("netscape.javascript.JSObject");
                Method getWindow=
                    jsObjectClass.getMethod("getWindow",
                                  new Class[] {Applet.class});
                Object winobj=getWindow.invoke(null, new Object[] {this});
                Method jsmethod=jsObjectClass.getMethod("call",
                                      new Class[] {String.class,
                                                   Object[].class});
                String functionName=null;
                String arguments=null;
                String jsCode=urlString.substring(urlString.indexOf(":")+1);
                // function names can be written without parentheses
                int parenIndex=jsCode.indexOf("(");
                // Without parentheses, the whole text after the colon is the function name, called
                // with no arguments.
                if (parenIndex >= 0){
                    functionName=jsCode.substring(0, parenIndex);
                    arguments=jsCode.substring(parenIndex+1);
                } else {
                    functionName=jsCode;
                    arguments="";
                }

                // clean up arguments
                if (arguments.length() > 0 && arguments.endsWith(");")){
                    arguments=arguments.substring(0, arguments.length()-2);
                } else
                if (arguments.length() > 0 && arguments.endsWith(")")){
                    arguments=arguments.substring(0, arguments.length()-1);
                }
                
                // Arguments are split at every comma, lose one leading and one trailing single
                // quote, and are all passed as strings.
                StringTokenizer tokens=new StringTokenizer(arguments, ",");

                Object[] args=new Object[tokens.countTokens()];
                int index=0;
                String next;
                while (tokens.hasMoreTokens()){
                    next=tokens.nextToken();
                    if (next.startsWith("'"))
                        next=next.substring(1);
                    if (next.endsWith("'"))
                        next=next.substring(0, next.length()-1);
                    args[index++]=next;
                }

                jsmethod.invoke(winobj, new Object[] {functionName, args});

            } catch (ClassNotFoundException ex){
                System.out.println("ERROR: javascript call failed, could not find required netscape.javascript.JSObject class");
            } catch (NoSuchMethodException ex){
                System.out.println("ERROR: javascript call failed, could not find JSObject.getWindow() method");
            } catch (SecurityException ex){
                System.out.println("ERROR. javascript call failed, security exception");
                ex.printStackTrace();
            } catch (InvocationTargetException ex){
                System.out.println("ERROR: javascript call failed");
                ex.getTargetException().printStackTrace();
            } catch (Throwable ex){
                System.out.println("ERROR: javascript url's not supported by browser");
                ex.printStackTrace();
            }
        }
    } // end callJavaScript
   
} // end class ChartApplet
