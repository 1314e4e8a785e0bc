/*
 * Starts ChartApplet through TestHost with page parameters and checks what init builds and draws.
 * The tests cover the chart the chart parameter picks, the data shared between chart kinds, and
 * bar, line and pie pixels. They also cover double-click URLs, data reloaded from a file at an
 * interval, an overlay chart, setParameter at run time, and the fallback when the ext classes
 * can't be loaded. Each rendered BufferedImage is inspected by exact pixel colour.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.junit.Test;

/**
 * The bar, line and pie charts as ChartApplet.init() sets them up from page parameters.
 */
public class ChartAppletTest {

    /**
     * Compares the full ARGB value, so only pixels of exactly that colour count, not blended edge
     * pixels.
     */
    static int count(BufferedImage image, Color color){
        int n=0;
        for (int x=0; x < image.getWidth(); x++)
            for (int y=0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == color.getRGB())
                    n++;
        return n;
    }

    @Test
    public void barChartDrawsEachValueToItsHeight() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("sampleValues", "10,5", "sampleColors", "red",
                                                       "chartTitle", "Bars"), 400, 300);
        assertTrue(applet.theChart instanceof BarChart);
        assertEquals(10d, applet.theChart.getSample(0, 0).getValue().doubleValue(), 0);
        BufferedImage image=TestHost.render(applet);
        Rectangle graph=applet.theChart.graphArea;
        // A quarter and three quarters of the width are the centres of the two sample slots.
        int first=graph.x+graph.width/4;
        int second=graph.x+3*graph.width/4;
        // the automatic range ends at the largest value: the first bar is full height, the second half
        assertEquals(Color.red.getRGB(), image.getRGB(first, graph.y+3));
        // Five pixels above half height is background and five below is red, so the second bar,
        // value 5, ends at half height.
        assertEquals(Color.white.getRGB(), image.getRGB(second, graph.y+graph.height/2-5));
        assertEquals(Color.red.getRGB(), image.getRGB(second, graph.y+graph.height/2+5));
    }

    @Test
    public void lineChartSharesTheDataAndJoinsThePoints() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("chart", "line", "sampleValues", "0,10",
                                                       "sampleColors", "blue", "lineWidth", "3"), 400, 300);
        assertTrue(applet.theChart instanceof LineChart);
        // Both charts hold the same data object, so values set once serve the bar and the line
        // chart alike.
        assertSame(applet.barChart.getChartData(), applet.theChart.getChartData());
        BufferedImage image=TestHost.render(applet);
        Chart chart=applet.theChart;
        // The midpoint between the two sample centres at the height of value 5 lies on the line
        // from 0 to 10. Width 3 keeps that pixel covered despite rounding.
        int x=(chart.getSampleCenter(0)+chart.getSampleCenter(1))/2;
        int y=chart.valuePosition(0, 5);
        assertEquals(Color.blue.getRGB(), image.getRGB(x, y));
    }

    @Test
    public void pieSlicesAreSizedByTheirShare() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("chart", "pie", "sampleValues", "1,3",
                                                       "sampleColors", "red,blue"), 400, 300);
        assertTrue(applet.theChart instanceof PieChart);
        BufferedImage image=TestHost.render(applet);
        // Slices of 1 and 3 should cover areas in the ratio 1 to 3. The tolerance of 0.05 leaves
        // room for edge pixels.
        double share=count(image, Color.red)/(double)count(image, Color.blue);
        assertEquals(1/3d, share, 0.05);
    }

    /** A chart class a page names with chartClass_bar. */
    public static class MyBarChart extends BarChart {
    }

    private static void click(Chart chart, Point point){
        // Each call sends a single click with a count of 1. The tests rely on two calls in quick
        // succession acting as a double click, as the asserts after the second click show.
        chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                                           0, point.x, point.y, 1, false, MouseEvent.BUTTON1));
    }

    private static Point center(Chart chart, int series, int sample){
        ChartSample wanted=chart.getSample(series, sample);
        // Scans column by column from the graph area's top-left. It returns the first point that
        // selects the wanted sample, moved 2 pixels right and down so it lies inside the shape
        // rather than on its edge, or null if no point selects it.
        for (int x=chart.graphArea.x; x < chart.graphArea.x+chart.graphArea.width; x++)
            for (int y=chart.graphArea.y; y < chart.graphArea.y+chart.graphArea.height; y++)
                if (chart.checkSelection(new Point(x, y)) == wanted)
                    return new Point(x+2, y+2);
        return null;
    }

    @Test
    public void doubleClicksOpenTheSampleUrlThenTheDefaultUrl() throws Exception {
        TestHost host=new TestHost("seriesCount", "2", "sampleValues_0", "4,6", "sampleValues_1", "5,3",
                                   "url_1_0", "http://localhost/s1n0.html", "urltarget_1_0", "detail",
                                   "url_default", "http://localhost/all.html");
        ChartApplet applet=TestHost.start(host, 400, 300);
        TestHost.render(applet);
        Chart chart=applet.theChart;
        Point bar=center(chart, 1, 0);
        click(chart, bar);
        // The first click alone opens nothing; only the second opens the sample's URL with its url
        // target.
        assertTrue(host.shown.isEmpty());
        click(chart, bar);
        assertEquals("http://localhost/s1n0.html detail", host.shown.lastElement());
        // Waits so the next clicks don't pair with the earlier ones.
        Thread.sleep(400);
        Point empty=new Point(chart.graphArea.x+chart.graphArea.width-3, chart.graphArea.y+3);
        click(chart, empty);
        click(chart, empty);
        // A double click on an empty corner opens url_default, with _self as the target since none
        // is given. Two URLs are shown in all.
        assertEquals("http://localhost/all.html _self", host.shown.lastElement());
        assertEquals(2, host.shown.size());
    }

    @Test
    public void dataUrlIsReadByAnyNameAndReloadedAtEachInterval() throws Exception {
        File file=File.createTempFile("chart", ".txt");
        FileWriter out=new FileWriter(file);
        out.write("sampleValues=1,2,3\nsampleCount=2\n");
        out.close();
        ChartApplet applet=TestHost.start(new TestHost("data", file.toURI().toString(), "dataInterval", "1"),
                                          400, 300);
        // The file's sampleCount=2 keeps two of the three values given.
        assertEquals(2, applet.theChart.getSampleCount());
        assertEquals(2d, applet.theChart.getSample(0, 1).getValue().doubleValue(), 0);
        out=new FileWriter(file);
        out.write("sampleValues=1,7\ndefaultGridLinesOn=\n");
        out.close();
        // Starts the reloads every dataInterval second; 1600 milliseconds leave room for one
        // reload.
        applet.start();
        Thread.sleep(1600);
        assertEquals(7d, applet.theChart.getSample(0, 1).getValue().doubleValue(), 0);
        // an empty value in one reload doesn't stop the next
        out=new FileWriter(file);
        out.write("sampleValues=1,9\n");
        out.close();
        // A further 1200 milliseconds allow the next reload. stop ends the reloading before the
        // last check.
        Thread.sleep(1200);
        applet.stop();
        assertEquals(9d, applet.theChart.getSample(0, 1).getValue().doubleValue(), 0);
        file.delete();
    }

    @Test
    public void overlayLineIsDrawnOverTheBarsAndOpensItsOwnUrls() throws Exception {
        // Parameters prefixed with overlay1_ configure the overlay line chart drawn over the bars.
        TestHost host=new TestHost("sampleValues", "1,1", "overlay1", "line", "overlay1_sampleValues", "8,8",
                                   "overlay1_sampleColors", "green", "url_0_1", "http://localhost/host.html",
                                   "overlay1_url_0_1", "http://localhost/overlay.html",
                                   "overlay1_valueLabelsOn", "true", "overlay1_valueLabelStyle", "floating");
        ChartApplet applet=TestHost.start(host, 400, 300);
        BufferedImage image=TestHost.render(applet);
        Chart chart=applet.theChart;
        int x=(chart.getSampleCenter(0)+chart.getSampleCenter(1))/2;
        // The green overlay line from 8 to 8 crosses the midpoint between the samples at the
        // height of value 8, above the bars of value 1.
        assertEquals(Color.green.getRGB(), image.getRGB(x, chart.valuePosition(0, 8)));
        Point point=new Point(chart.getSampleCenter(1), chart.valuePosition(0, 8));
        // the overlay's point floats the overlay's label
        chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(),
                                           0, point.x, point.y, 0, false));
        // After the mouse moves onto the overlay's point, the floating value label shows its light
        // yellow background.
        assertTrue(count(TestHost.render(applet), new Color(255, 255, 225)) > 0);
        click(chart, point);
        click(chart, point);
        // The double click on the overlay's point opens the overlay's url_0_1, not the host's one
        // for the same sample.
        assertEquals("http://localhost/overlay.html _self", host.shown.lastElement());
    }

    @Test
    public void runtimeCallsSwitchTypeAndResize() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("sampleValues", "3,9", "chartClass_bar",
                                                       MyBarChart.class.getName()), 400, 300);
        // chartClass_bar makes init create the named subclass, and the applet listens to its mouse
        // events.
        assertTrue(applet.theChart instanceof MyBarChart);
        assertTrue(Arrays.asList(applet.theChart.getMouseListeners()).contains(applet));
        assertEquals(9d, applet.theChart.getSample(0, 1).getValue().doubleValue(), 0);
        // Switching to line keeps the value 9, because the data is shared, and hides the bar
        // chart's container.
        applet.setParameter("chart", "line");
        assertSame(applet.lineChart, applet.theChart);
        assertEquals(9d, applet.theChart.getSample(0, 1).getValue().doubleValue(), 0);
        assertFalse(applet.barChart.getParent().isVisible());
        // Changing width resizes both the chart and its container.
        applet.setParameter("width", "300");
        assertEquals(300, applet.theChart.getWidth());
        assertEquals(300, applet.theChart.getParent().getWidth());
    }

    @Test
    public void withoutTheExtClassesTimeLineAndSplineDrawAsLinesAndThePlotterKeepsTheChart() throws Exception {
        // the applet's classes loaded anew from a class path that leaves out the ext package
        URL classes=ChartApplet.class.getProtectionDomain().getCodeSource().getLocation();
        // With no parent loader, the applet classes are loaded anew from the same location, while
        // findClass refuses every class of the ext package.
        ClassLoader noExt=new URLClassLoader(new URL[]{classes}, null){
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                if (name.startsWith("com.bridalix.chart.ext."))
                    throw new ClassNotFoundException(name);
                return super.findClass(name);
            }
        };
        Class<?> appletClass=noExt.loadClass(ChartApplet.class.getName());
        Applet applet=(Applet)appletClass.newInstance();
        applet.setStub(new TestHost("chart", "time_line", "sampleValues", "2,4", "overlay1", "spline"));
        applet.setSize(400, 300);
        applet.init();
        Object chart=appletClass.getField("theChart").get(applet);
        // The class is compared by name because the chart's LineChart comes from the other loader
        // and differs from LineChart.class here.
        assertEquals(LineChart.class.getName(), chart.getClass().getName());
        // Switching to plotter without the ext classes keeps the same chart and leaves
        // plotterChart null.
        appletClass.getMethod("setParameter", String.class, String.class).invoke(applet, "chart", "plotter");
        assertSame(chart, appletClass.getField("theChart").get(applet));
        assertNull(appletClass.getField("plotterChart").get(applet));
        assertTrue(((Component)chart).getParent().isVisible());
        // chartType is private, so it is read by reflection; it still holds time_line after the
        // failed switch.
        Field type=appletClass.getDeclaredField("chartType");
        type.setAccessible(true);
        assertEquals("time_line", type.get(applet));
    }
}
