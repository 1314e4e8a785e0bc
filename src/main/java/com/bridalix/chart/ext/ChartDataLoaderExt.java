/*
 * Adds three chart types to the base chart data loader. For "time_line" and "spline" it puts a
 * TimeLineChart or SplineChart in place of the current chart, keeping that chart's data, and sends
 * the time parameters to it. For "plotter" it turns each parameter string into the typed value
 * PlotterChart.set expects and passes images on by name. Every entry point branches on chartType,
 * and other types fall through to the superclass. For the plotter, setChart must run before
 * parameters arrive, because plotter parameters other than the label delimiter are dropped while
 * no PlotterChart is held.
 */
package com.bridalix.chart.ext;

import java.awt.Component;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

import com.bridalix.chart.Chart;
import com.bridalix.chart.ChartApplet;
import com.bridalix.chart.ChartDataLoader;
import com.bridalix.chart.LineChart;

/**
 * The loader for the time line, spline and plotter charts, created by
 * ChartApplet through reflection.
 */
public class ChartDataLoaderExt extends ChartDataLoader {

    /** The plotter chart handled by this loader, if any **/
    protected PlotterChart plotter;

    public ChartDataLoaderExt() {
        super();
    }

    /**
     * "time_line" and "spline" make a new chart of that kind, which keeps the data
     * of the chart it replaces; "plotter" keeps the given PlotterChart.
     */
    public Component setChart(Component chart) {
        // The plotter keeps the given component and remembers it, so later parameters and images
        // reach it; the cast needs that component to be a PlotterChart.
        if ("plotter".equals(chartType)) {
            plotter = (PlotterChart)chart;
            return chart;
        }
        if ("time_line".equals(chartType) || "spline".equals(chartType)) {
            LineChart newChart = "time_line".equals(chartType) ? new TimeLineChart() : new SplineChart();
            // Data carries over only when the replaced component is a Chart; any other component
            // leaves the new chart without data.
            if (chart instanceof Chart)
                newChart.setChartData(((Chart)chart).getChartData());
            // Both inherited fields point at the new chart; setTimeLineParameter later reads
            // theChart and casts it to TimeLineChart.
            theChart = newChart;
            lineChart = newChart;
            return newChart;
        }
        return super.setChart(chart);
    }

    public void addChartItemListener(ChartApplet applet) {
        // Only a plotter takes item listeners here; for every other chart type the applet is not
        // registered.
        if (plotter != null)
            plotter.addItemListener(applet);
    }

    public void setParameters(Hashtable params) {
        if (!"plotter".equals(chartType)) {
            super.setParameters(params);
            return;
        }
        // A null table changes nothing, but a null value inside a table is still passed on by the
        // loop.
        if (params == null)
            return;
        // the label delimiter splits the plots, so it goes first
        if (params.get("labeldelimiter") != null)
            setParameter("labeldelimiter", (String)params.get("labeldelimiter"));
        // The label delimiter and series count are applied before the other keys; the loop then
        // meets both again and applies them a second time with the same value.
        if (params.get("seriescount") != null)
            setParameter("seriescount", (String)params.get("seriescount"));
        Enumeration e = params.keys();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            // Each value is cast to String, so a table holding another value type throws
            // ClassCastException here.
            setParameter(name, (String)params.get(name));
        }
    }

    public void setParameter(String name, String value) {
        if (name == null)
            return;
        // Names match in any case, so "SeriesCount" and "seriescount" are one parameter; the value
        // keeps its case.
        name = name.toLowerCase();
        if ("plotter".equals(chartType)) {
            setPlotterParameter(name, value);
        } else if ("time_line".equals(chartType) && isTimeLineParameter(name)) {
            setTimeLineParameter(name, value);
        } else {
            super.setParameter(name, value);
        }
    }

    private boolean isTimeLineParameter(String name) {
        return name.startsWith("timeplots_") || name.equals("timeformatinputlocale")
            || name.equals("timeformatinput") || name.equals("timeformatout")
            || name.equals("lowertime") || name.equals("uppertime") || name.equals("timescale")
            || name.equals("autotimelabelson") || name.equals("timelabels");
    }

    /**
     * Applies a time line parameter to the TimeLineChart.
     */
    protected void setTimeLineParameter(String name, String value) {
        TimeLineChart chart = (TimeLineChart)theChart;
        if (name.startsWith("timeplots_")) {
            try {
                // The index follows the 10-character prefix "timeplots_", so "timeplots_3" gives
                // 3; a suffix that is not a number is reported on standard output and skipped.
                chart.setTimePlots(Integer.parseInt(name.substring(10)), value);
            } catch (NumberFormatException e) {
                System.out.println("Invalid " + name);
            }
        } else if (name.equals("timeformatinput")) {
            chart.setTimeFormatInput(value);
        } else if (name.equals("timeformatinputlocale")) {
            // "language,country"
            String[] parts = getStringValues(value, ",");
            java.util.Locale locale = null;
            // Example: "de, CH" gives language "de" and country "CH" after trimming; without a
            // comma the country is empty, and when no parts come back a null locale is set.
            if (parts != null && parts[0] != null)
                locale = new java.util.Locale(parts[0].trim(), (parts.length > 1 && parts[1] != null) ? parts[1].trim() : "");
            chart.setTimeFormatInputLocale(locale);
        } else if (name.equals("timeformatout")) {
            chart.setTimeFormatOut(value);
        } else if (name.equals("lowertime")) {
            chart.setLowerTime(value);
        } else if (name.equals("uppertime")) {
            chart.setUpperTime(value);
        } else if (name.equals("timescale")) {
            String[] scales = {"second", "minute", "hour", "day", "week", "month", "year"};
            // The position in the list is the scale code, matched after trimming and in any case,
            // so "Day" sets 3; an unknown name leaves the scale unchanged.
            for (int i = 0; value != null && i < scales.length; i++) {
                if (scales[i].equalsIgnoreCase(value.trim()))
                    chart.setTimeScale(i);
            }
        } else if (name.equals("autotimelabelson")) {
            // Anything other than "true" in any case, null included, switches automatic time
            // labels off.
            chart.setAutoTimeLabelsOn(value != null && value.trim().equalsIgnoreCase("true"));
        } else if (name.equals("timelabels")) {
            chart.setTimeLabels(getStringValues(value));
        }
    }

    /**
     * Applies a plotter parameter to the PlotterChart.
     */
    protected void setPlotterParameter(String name, String value) {
        if (name.equals("labeldelimiter")) {
            // A blank value falls back to ",", except a single tab, which trim would otherwise
            // reduce to nothing; so "\t" stays, while "  " becomes ",".
            labelDelimiter = (value != null && (value.trim().length() > 0 || value.equals("\t"))) ? value : ",";
            return;
        }
        // images arrive through setImage
        if (plotter == null || name.startsWith("plotimage") || name.equals("gridimage") || name.startsWith("legendimage_"))
            return;
        // A parameter spelled "sereislabelstyle" is stored under "serieslabelstyle", the name
        // PlotterChart reads.
        if (name.equals("sereislabelstyle"))
            name = "serieslabelstyle";
        Object parsed = null;
        // An empty or missing value stays null, which PlotterChart.set treats as removing the
        // setting so that its default applies again.
        if (value == null || value.length() == 0) {
            parsed = null;
        } else if (name.equals("plots") || name.startsWith("plots_")) {
            // "x|y" entries: xs and ys, NaN where a number is missing
            String[] entries = getStringValues(value);
            // Row 0 holds the xs and row 1 the ys, one column per entry; entries "1|2" and "3|x"
            // give xs {1, 3} and ys {2, NaN}, and the bad "x" is reported.
            double[][] points = new double[2][entries.length];
            for (int i = 0; i < entries.length; i++) {
                String[] xy = getStringValues(entries[i], "|");
                for (int a = 0; a < 2; a++) {
                    points[a][i] = Double.NaN;
                    try {
                        if (xy != null && a < xy.length && xy[a] != null)
                            points[a][i] = Double.parseDouble(xy[a].trim());
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid " + name + " " + entries[i]);
                    }
                }
            }
            parsed = points;
        } else if (name.equals("legendposition") || name.endsWith("labelstyle")) {
            // the codes of the legend sides, and of the label styles
            String[] names = name.equals("legendposition") ? new String[] {"left", "right", "top", "bottom"}
                : new String[] {"inside", "outside", null, "floating", null, "pointing"};
            for (int i = 0; i < names.length; i++) {
                if (value.trim().equalsIgnoreCase(names[i]))
                    parsed = new Integer(i);
            }
        } else if (name.equals("plotstyle")) {
            parsed = getStyleValues(value);
        } else if (name.equals("gridadjustmenton")) {
            // Example: "left,bottom" gives {true, false, false, true} in left, right, top, bottom
            // order; "true" alone turns on all four.
            String sides = value.toLowerCase();
            boolean all = sides.trim().equals("true");
            parsed = new boolean[] {all || sides.indexOf("left") >= 0, all || sides.indexOf("right") >= 0,
                                    all || sides.indexOf("top") >= 0, all || sides.indexOf("bottom") >= 0};
        } else if (name.endsWith("on") || name.endsWith("off") || name.indexOf("on_") >= 0) {
            // The order of these tests matters: "legendposition" and "gridadjustmenton" end in
            // "on" and are caught above, and any later name ending in "on" or "off", or containing
            // "on_", becomes booleans before the colour, label and number tests.
            parsed = getBooleanValues(value);
        } else if (name.endsWith("colors")) {
            parsed = getColorValues(value);
        } else if (name.endsWith("color") || name.endsWith("ground")) {
            // A single colour is wrapped in a one-element array, because PlotterChart reads every
            // colour setting as Color[].
            parsed = new java.awt.Color[] {createColor(value.trim())};
        } else if (name.endsWith("font")) {
            parsed = name.equals("titlefont") ? createFont(value, "Dialog", java.awt.Font.BOLD, 14)
                : createFont(value, "Arial", java.awt.Font.PLAIN, 11);
        } else if (name.endsWith("labels")) {
            parsed = getStringValues(convertLineBreaks(value));
        } else if (name.endsWith("range") || name.indexOf("count") >= 0 || name.indexOf("angle") >= 0
                   || name.startsWith("plotsize") || name.equals("linewidth") || name.equals("legendcolumns")
                   || name.equals("graphinsets")) {
            // Numbers are kept as lists, so graphInsets "top,left,bottom,right" and per-series
            // sizes or widths all travel as one array.
            parsed = getDoubleValues(value);
        } else if (name.equals("locale")) {
            // "language" or "language,country"
            String[] parts = getStringValues(value, ",");
            // Same "language,country" form as the time line input locale.
            if (parts[0] != null)
                parsed = new java.util.Locale(parts[0].trim(), (parts.length > 1 && parts[1] != null) ? parts[1].trim() : "");
        } else {
            // titles, prefixes, postfixes, axis labels, the thousands delimiter
            parsed = convertLineBreaks(value);
        }
        // Every value is stored under the lowercase name, so PlotterChart's lookups must use
        // lowercase keys too.
        plotter.set(name, parsed);
    }

    protected void setImage(String name, Image image) {
        // Images for other chart types take the superclass path.
        if (!"plotter".equals(chartType)) {
            super.setImage(name, image);
            return;
        }
        // gridimage, legendimage_N, plotimage and plotimage_N, kept by name
        if (plotter != null)
            plotter.set(name, image);
    }
}
