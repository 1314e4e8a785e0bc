/*
 * These tests drive the plotter through the applet using one series of two red points, (1, 2) and
 * (3, 4), with both axes running 0 to 4. A URL is set for point 1 of series 0. Points are found as
 * fractions of graphArea: x over 4 of the width, and y measured down from the top, since 4 is at
 * the top edge. The tests check drawn pixels, printing, URL opening on a double click, and the
 * right range adjuster.
 */
package com.bridalix.chart.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.bridalix.chart.ChartApplet;
import com.bridalix.chart.TestHost;

public class PlotterChartTest {

    /**
     * The opaque red value that matches getRGB on a TYPE_INT_RGB image.
     */
    private static final int RED=Color.red.getRGB();

    /**
     * Extra pairs go after the base ones; TestHost keeps the later of any duplicate name.
     */
    private TestHost host(String... more) throws Exception {
        String[] base={"chart", "plotter", "plots", "1|2,3|4", "seriesColors", "red",
                       "XLowerRange", "0", "XUpperRange", "4", "YLowerRange", "0", "YUpperRange", "4",
                       "url_0_1", "http://localhost/point01.html"};
        String[] all=new String[base.length+more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return new TestHost(all);
    }

    private static void mouse(Component c, int id, int x, int y){
        // Every event is sent with click count 1; the tests send two clicks in a row where a
        // double click is wanted.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false));
    }

    @Test
    public void pointIsDrawnAtItsXAndY() throws Exception {
        ChartApplet applet=TestHost.start(host(), 400, 300);
        BufferedImage img=TestHost.render(applet);
        Rectangle a=((PlotterChart)applet.plotterChart).graphArea;
        // x = 1 is a quarter of the width; y = 2 is half the height down from the top of 4.
        assertEquals(RED, img.getRGB(a.x+a.width/4, a.y+a.height/2)); // 1|2
        // y = 4 is the top edge, so the probe sits one pixel inside.
        assertEquals(RED, img.getRGB(a.x+a.width*3/4, a.y+1));        // 3|4
        // Nothing is plotted at (2, 3), so the background shows there.
        assertEquals(Color.white.getRGB(), img.getRGB(a.x+a.width/2, a.y+a.height/4));
    }

    @Test
    public void printingTheAppletPrintsThePlotter() throws Exception {
        ChartApplet applet=TestHost.start(host(), 400, 300);
        BufferedImage img=new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // Prints the applet as a whole rather than the plotter alone, so the plotter must take
        // part in print.
        applet.print(img.getGraphics());
        Rectangle a=((PlotterChart)applet.plotterChart).graphArea;
        assertEquals(RED, img.getRGB(a.x+a.width*3/4, a.y+1));
    }

    @Test
    public void doubleClickOnPointOpensItsUrl() throws Exception {
        TestHost host=host();
        ChartApplet applet=TestHost.start(host, 400, 300);
        TestHost.render(applet);
        Rectangle a=((PlotterChart)applet.plotterChart).graphArea;
        // Point 0 has no URL (only url_0_1 is set), so its double click must record nothing.
        mouse(applet.plotterChart, MouseEvent.MOUSE_CLICKED, a.x+a.width/4, a.y+a.height/2);
        mouse(applet.plotterChart, MouseEvent.MOUSE_CLICKED, a.x+a.width/4, a.y+a.height/2);
        assertTrue(host.shown.isEmpty()); // point 0 has no url
        mouse(applet.plotterChart, MouseEvent.MOUSE_CLICKED, a.x+a.width*3/4, a.y);
        mouse(applet.plotterChart, MouseEvent.MOUSE_CLICKED, a.x+a.width*3/4, a.y);
        // With no target given, the context records "_self".
        assertEquals("http://localhost/point01.html _self", host.shown.firstElement());
    }

    @Test
    public void draggingTheRightAdjusterChangesTheYRangeInView() throws Exception {
        ChartApplet applet=TestHost.start(host("rangeAdjusterOn_right", "true"), 400, 300);
        Component chart=applet.plotterChart;
        TestHost.render(applet);
        Rectangle a=((PlotterChart)chart).graphArea;
        // Presses 6 px right of the graph area's top edge, where the right adjuster is expected,
        // and drags to half the height.
        mouse(chart, MouseEvent.MOUSE_PRESSED, a.x+a.width+6, a.y);
        mouse(chart, MouseEvent.MOUSE_DRAGGED, a.x+a.width+6, a.y+a.height/2);
        mouse(chart, MouseEvent.MOUSE_RELEASED, a.x+a.width+6, a.y+a.height/2);
        BufferedImage img=TestHost.render(applet);
        // graphArea is read again after the new render.
        a=((PlotterChart)chart).graphArea;
        // 0 to 2 in view: 1|2 is at the top, 3|4 is gone
        assertEquals(RED, img.getRGB(a.x+a.width/4, a.y+1));
        assertTrue(img.getRGB(a.x+a.width*3/4, a.y+1) != RED);
    }
} // end class PlotterChartTest
