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
        if ("plotter".equals(chartType)) {
            plotter = (PlotterChart)chart;
            return chart;
        }
        if ("time_line".equals(chartType) || "spline".equals(chartType)) {
            LineChart newChart = "time_line".equals(chartType) ? (LineChart)new TimeLineChart() : new SplineChart();
            if (chart instanceof Chart)
                newChart.setChartData(((Chart)chart).getChartData());
            theChart = newChart;
            lineChart = newChart;
            return newChart;
        }
        return super.setChart(chart);
    }

    public void addChartItemListener(ChartApplet applet) {
        if (plotter != null)
            plotter.addItemListener(applet);
    }

    public void setParameters(Hashtable params) {
        if (!"plotter".equals(chartType)) {
            super.setParameters(params);
            return;
        }
        if (params == null)
            return;
        // the label delimiter splits the plots, so it goes first
        if (params.get("labeldelimiter") != null)
            setParameter("labeldelimiter", (String)params.get("labeldelimiter"));
        if (params.get("seriescount") != null)
            setParameter("seriescount", (String)params.get("seriescount"));
        Enumeration e = params.keys();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            setParameter(name, (String)params.get(name));
        }
    }

    public void setParameter(String name, String value) {
        if (name == null)
            return;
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
    }

    /**
     * Applies a plotter parameter to the PlotterChart.
     */
    protected void setPlotterParameter(String name, String value) {
    }

    protected void setImage(String name, Image image) {
        if (!"plotter".equals(chartType)) {
            super.setImage(name, image);
            return;
        }
    }
}
