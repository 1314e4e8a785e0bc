/*
 * Checks three things. Time-line samples sit on the x axis by their time, a double click on a
 * time-line sample opens the URL keyed by that sample's time, and a spline chart's curve passes
 * through every sample and bends between equal values. Each test builds a chart from TestHost
 * parameters and renders it, then uses find to locate samples through the chart's own hit testing.
 */
package com.bridalix.chart.ext;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.bridalix.chart.Chart;
import com.bridalix.chart.ChartApplet;
import com.bridalix.chart.ChartSample;
import com.bridalix.chart.TestHost;

public class TimeLineChartTest {

    /**
     * The first and last times are ten days apart, and the second is one day after the first.
     */
    private static final String PLOTS="2024-01-01|1,2024-01-02|2,2024-01-11|3";

    /** @return the middle of the points where the chart finds the sample */
    private static Point find(Chart chart, int sample){
        // Probes every pixel of the graph area plus a 10-pixel margin with checkSelection and
        // averages the coordinates that hit the sample; the assertion keeps n above zero before
        // the division.
        Rectangle a=chart.graphArea;
        long sx=0, sy=0, n=0;
        for (int x=a.x-10; x <= a.x+a.width+10; x++){
            for (int y=a.y-10; y <= a.y+a.height+10; y++){
                ChartSample found=chart.checkSelection(new Point(x, y));
                if (found != null && found.getIndex() == sample){
                    sx+=x;
                    sy+=y;
                    n++;
                }
            }
        }
        assertTrue("sample "+sample+" drawn", n > 0);
        return new Point((int)(sx/n), (int)(sy/n));
    }

    /**
     * Matches pixels close to pure red, the colour given to the spline's sample series.
     */
    private static boolean red(BufferedImage img, int x, int y){
        int rgb=img.getRGB(x, y);
        return (rgb >> 16 & 255) > 180 && (rgb >> 8 & 255) < 90 && (rgb & 255) < 90;
    }

    @Test
    public void pointsArePlacedByTime() throws Exception {
        TestHost host=new TestHost("chart", "time_line", "seriesCount", "2", "timeplots_0", PLOTS,
                                   "timeplots_1", "2024-01-11|5", "timeFormatInput", "yyyy-MM-dd");
        ChartApplet applet=TestHost.start(host, 400, 300);
        TestHost.render(applet);
        Chart chart=applet.theChart;
        assertTrue(chart instanceof TimeLineChart);
        assertEquals(3, chart.getSampleCount());
        // Series 1 has a value only at the third time, so its first sample holds null rather than
        // a value.
        assertNull(chart.getSample(1, 0).getValue());
        assertEquals(5d, chart.getSample(1, 2).getValue().doubleValue(), 0);
        // one day of ten from the first time: a tenth of the way, not the middle
        Rectangle a=chart.graphArea;
        // Day 1 of a 10-day span maps to a.x + width/10, with a 2-pixel tolerance.
        assertEquals(a.x+a.width/10d, find(chart, 1).x, 2);
        assertEquals(a.x+a.width, find(chart, 2).x, 2);
    }

    @Test
    public void doubleClickOpensUrlKeyedByTime() throws Exception {
        TestHost host=new TestHost("chart", "time_line", "timeplots_0", PLOTS,
                                   "url_2024-01-02", "http://localhost/jan2.html");
        ChartApplet applet=TestHost.start(host, 400, 300);
        TestHost.render(applet);
        Chart chart=applet.theChart;
        Point p=find(chart, 1);
        // Both calls reuse one event with a click count of 1, so the double click is recognised
        // from the repeated calls.
        MouseEvent click=new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 1, false);
        chart.mouseClicked(click);
        assertEquals(0, host.shown.size());
        chart.mouseClicked(click);
        assertEquals("[http://localhost/jan2.html _self]", host.shown.toString());
    }

    @Test
    public void splineCurvesThroughEveryPoint() throws Exception {
        TestHost host=new TestHost("chart", "spline", "sampleValues", "1,1,5,2", "sampleColors", "#ff0000");
        ChartApplet applet=TestHost.start(host, 400, 300);
        BufferedImage img=TestHost.render(applet);
        Chart chart=applet.theChart;
        assertTrue(chart instanceof SplineChart);
        Point[] points=new Point[4];
        for (int i=0; i < points.length; i++){
            points[i]=find(chart, i);
            boolean hit=false;
            // A 5x5 window allows the curve to pass a pixel or two off the averaged centre.
            for (int dx=-2; dx <= 2; dx++)
                for (int dy=-2; dy <= 2; dy++)
                    hit|=red(img, points[i].x+dx, points[i].y+dy);
            assertTrue("curve through point "+i, hit);
        }
        // between the two equal values the curve bends away from the straight line
        int x=(points[0].x+points[1].x)/2;
        int y=points[0].y;
        assertFalse(red(img, x, y-1) || red(img, x, y) || red(img, x, y+1));
        boolean below=false;
        // Larger y is lower on screen, so red 3 to 39 pixels below shows the curve dipping before
        // rising to 5.
        for (int dy=3; dy < 40; dy++)
            below|=red(img, x, y+dy);
        assertTrue(below);
    }
}
