/*
 * These tests build pie charts, paint them off-screen, and aim points at them by angle and
 * fraction of radius. They use the pie centres and radii that the chart stores in pies.
 * checkSelection maps such a point to a ChartSample, or to null when no slice is there. Mouse
 * handlers are called directly with hand-built events. The chart is repainted after each
 * interaction so the next probe sees the new layout.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class PieChartTest {

    /**
     * Puts "chart", "pie" in front of the caller's pairs and paints once before returning, so at()
     * reads the painted layout.
     */
    private static PieChart pie(String... params) throws Exception {
        String[] all=new String[params.length+2];
        all[0]="chart";
        all[1]="pie";
        System.arraycopy(params, 0, all, 2, params.length);
        PieChart chart=(PieChart)TestHost.start(new TestHost(all), 400, 300).theChart;
        paint(chart);
        return chart;
    }

    private static void paint(PieChart chart){
        chart.paint(new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    /** The point at the angle (counterclockwise from 3 o'clock) and part of the radius of a pie. */
    private static Point at(PieChart chart, int pie, double degrees, double part){
        // The code reads elements 0 and 1 as the centre and elements 2 and 3 as the horizontal and
        // vertical radii. The sine is subtracted because screen y grows downward. For example, 90
        // degrees at part .5 lands half the vertical radius above the centre.
        double[] p=(double[])chart.pies.elementAt(pie);
        double t=Math.toRadians(degrees);
        return new Point((int)Math.round(p[0]+part*p[2]*Math.cos(t)), (int)Math.round(p[1]-part*p[3]*Math.sin(t)));
    }

    private static MouseEvent mouse(PieChart chart, int id, Point point){
        // Timestamp 0 and click count 1; the event is passed straight to a handler, not
        // dispatched.
        return new MouseEvent(chart, id, 0, 0, point.x, point.y, 1, false);
    }

    @Test
    public void draggingTurnsThePieAndItsSlices() throws Exception {
        PieChart chart=pie("sampleValues", "1,1,1,1", "pieRotationOn", "true");
        // slices go counterclockwise from 12 o'clock: slice 0 is the upper left quarter
        assertEquals(0, chart.checkSelection(at(chart, 0, 135, .5)).getIndex());
        // Pressing at 3 o'clock and dragging to 12 o'clock turns the pie a quarter
        // counterclockwise.
        chart.mousePressed(mouse(chart, MouseEvent.MOUSE_PRESSED, at(chart, 0, 0, .5)));
        chart.mouseDragged(mouse(chart, MouseEvent.MOUSE_DRAGGED, at(chart, 0, 90, .5)));
        paint(chart);
        // After the turn, slice 3 has moved into the upper-left quarter.
        assertEquals(3, chart.checkSelection(at(chart, 0, 135, .5)).getIndex());
    }

    @Test
    public void detachedSliceMovesOut() throws Exception {
        PieChart chart=pie("sampleValues", "1,1,1,1", "detachedSlices", "0");
        // Slice 0 is pushed out, so a point at 5% of the radius inside its angle hits nothing. A
        // point at 105% still hits the slice.
        assertNull(chart.checkSelection(at(chart, 0, 135, .05)));
        assertEquals(0, chart.checkSelection(at(chart, 0, 135, 1.05)).getIndex());
    }

    @Test
    public void selectedSliceIsDetachedWithSelectionStyleDetached() throws Exception {
        PieChart chart=pie("sampleValues", "1,1,1,1", "selectionStyle", "detached");
        // A click in slice 0 selects it; with the detached style, the next paint moves it out like
        // a detached slice.
        chart.mouseClicked(mouse(chart, MouseEvent.MOUSE_CLICKED, at(chart, 0, 135, .5)));
        paint(chart);
        assertNull(chart.checkSelection(at(chart, 0, 135, .05)));
    }

    @Test
    public void insideLabelColorColoursTheLabelsUntilItIsCleared() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("chart", "pie", "sampleValues", "1,1", "percentLabelsOn", "true",
                                                       "percentLabelStyle", "inside", "insideLabelColor", "#00ff00"),
                                          400, 300);
        // ChartAppletTest.count must report green after the first render and 0 after the parameter
        // is cleared at runtime.
        assertTrue(ChartAppletTest.count(TestHost.render(applet), Color.green) > 0);
        applet.setParameter("insideLabelColor", null);
        assertEquals(0, ChartAppletTest.count(TestHost.render(applet), Color.green));
    }

    @Test
    public void percentTextHasItsDecimalsInTheLocale() throws Exception {
        PieChart chart=pie("sampleValues", "1,2", "percentLabelsOn", "true", "percentDecimalCount", "1",
                           "locale", "de");
        // 1 of a total of 3 is 33.333%, and one decimal with the German comma gives 33,3%.
        assertEquals("33,3%", chart.getFloatingText(chart.getSample(0, 0)));
    }

    @Test
    public void severalSeriesDrawOnePiePerSample() throws Exception {
        PieChart chart=pie("seriesCount", "2", "sampleValues_0", "1,1,1", "sampleValues_1", "1,3,1");
        // Two series of three samples give three pies, one per sample, not one per series.
        assertEquals(3, chart.pies.size());
        for (int p=0; p < 3; p++){
            // 300 degrees is in the lower right, which series 1 covers in all three pies.
            ChartSample lower=chart.checkSelection(at(chart, p, 300, .5));
            assertEquals(p, lower.getIndex());
            assertEquals(1, lower.getSeries());
        }
        // in pie 1 the second series takes 3/4, so the first ends at 12 + 90 degrees
        assertEquals(0, chart.checkSelection(at(chart, 1, 170, .5)).getSeries());
        assertEquals(1, chart.checkSelection(at(chart, 1, 190, .5)).getSeries());
        // In pie 0 the two series are equal, so series 0 spans 90 to 270 and still holds 190.
        assertEquals(0, chart.checkSelection(at(chart, 0, 190, .5)).getSeries());
    }
} // end class PieChartTest
