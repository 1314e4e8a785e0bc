/*
 * These tests start a ChartApplet in a TestHost with name/value parameter pairs, paint its chart
 * off-screen with TestHost.render, and check the results. The checks cover range bounds, pixel
 * colours, label text and legend entries. Expected pixel positions are not hard-coded; they come
 * from the chart's own layout values, such as graphArea, getSampleCenter, valuePosition and
 * adjusterHandles, read after a render. Mouse input is dispatched as AWT events, so it reaches
 * whatever listeners the chart has registered. Parameters changed with setParameter after start
 * are checked without another init.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Chart's ranges, lines, labels and legend as the applet's parameters set them.
 */
public class ChartTest {

    /**
     * Sends a left-button event through dispatchEvent rather than calling a handler. The click
     * count is 1 only for MOUSE_CLICKED and 0 for presses, drags, releases and moves.
     */
    private static void mouse(Chart chart, int id, int x, int y){
        chart.dispatchEvent(new MouseEvent(chart, id, System.currentTimeMillis(), 0, x, y,
                                           id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, MouseEvent.BUTTON1));
    }

    /**
     * Walks column by column and stops at the first exact RGB match. Only the exact shade counts;
     * blended or antialiased edges of that colour don't.
     */
    private static boolean contains(BufferedImage image, Color color){
        for (int x=0; x < image.getWidth(); x++)
            for (int y=0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == color.getRGB())
                    return true;
        return false;
    }

    @Test
    public void automaticRangeIsRoundedUpToTheStep() throws Exception {
        // With samples 4, 13 and -2 and a step of 5, 13 rounds up to the next multiple, 15, and -2
        // rounds down to -5.
        ChartApplet applet=TestHost.start(new TestHost("sampleValues", "4,13,-2", "rangeStep", "5"), 400, 300);
        TestHost.render(applet);
        assertEquals(15d, applet.theChart.getRange(0).max, 0);
        assertEquals(-5d, applet.theChart.getRange(0).min, 0);
    }

    @Test
    public void switchedOffRangeStillScalesTheItems() throws Exception {
        // Sample 1 is 5 and the largest is 10, so with the range hidden its max must still be 10.
        ChartApplet applet=TestHost.start(new TestHost("sampleValues", "10,5", "sampleColors", "red",
                                                       "rangeOn", "false"), 400, 300);
        BufferedImage image=TestHost.render(applet);
        Chart chart=applet.theChart;
        assertEquals(10d, chart.getRange(0).max, 0);
        // Value 4 lies below the top of sample 1's bar of 5, so that pixel sits inside the bar and
        // must be red.
        assertEquals(Color.red.getRGB(), image.getRGB(chart.getSampleCenter(1), chart.valuePosition(0, 4)));
    }

    @Test
    public void rangeLabelsShowTheDecimalsOfTheirStep() throws Exception {
        // A step of 2.5 carries one decimal, so the label for 7.5 keeps exactly that one.
        ChartApplet applet=TestHost.start(new TestHost("sampleValues", "18", "rangeStep", "2.5"), 400, 300);
        TestHost.render(applet);
        assertEquals("7.5", applet.theChart.getRangeLabel(0, 7.5));
    }

    @Test
    public void seriesIsDrawnAgainstItsOwnRange() throws Exception {
        // Series 0 (value 10) stays on range 0, while seriesRange_1 puts series 1 (value 50) on
        // the second range, whose max is 100.
        ChartApplet applet=TestHost.start(new TestHost("seriesCount", "2", "sampleValues_0", "10",
                                                       "sampleValues_1", "50", "rangeOn_2", "true",
                                                       "seriesRange_1", "2", "range_2", "100"), 400, 300);
        BufferedImage image=TestHost.render(applet);
        Chart chart=applet.theChart;
        // Reads item 1's first element as the bar shape of series 1; 50 of 100 puts its top at
        // half the graph area's height, within one pixel.
        Rectangle bar=((java.awt.Shape)((Object[])chart.items.elementAt(1))[0]).getBounds();
        assertEquals(chart.graphArea.y+chart.graphArea.height/2, bar.y, 1);
        // Range 0 still scales only from series 0, so its max is 10, not 50.
        assertEquals(10d, chart.getRange(0).max, 0);
        // Probes just inside the bar's top-left corner, away from any outline.
        assertTrue(image.getRGB(bar.x+1, bar.y+2) == chart.getSampleColor(1, 0).getRGB());
    }

    @Test
    public void draggingTheAdjusterChangesTheRangeInView() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("sampleValues", "10,20", "rangeAdjusterOn", "true",
                                                       "range_2", "40", "rangeOn_2", "true",
                                                       "rangeAdjusterOn_2", "true"), 400, 300);
        TestHost.render(applet);
        Chart chart=applet.theChart;
        Rectangle handle=chart.adjusterHandles[0];
        int x=handle.x+handle.width/2;
        // Samples are 10 and 20, so range 0's max is 20, and this is the screen y of its midpoint,
        // 10.
        int half=chart.valuePosition(0, 10);
        // the pointer's place on the whole axis sets the range, however many moves it takes
        mouse(chart, MouseEvent.MOUSE_PRESSED, x, handle.y+handle.height/2);
        // The first drag goes to 15, and a render runs before the second drag. The final position
        // alone must decide the result.
        mouse(chart, MouseEvent.MOUSE_DRAGGED, x, chart.valuePosition(0, 15));
        TestHost.render(applet);
        mouse(chart, MouseEvent.MOUSE_DRAGGED, x, half);
        mouse(chart, MouseEvent.MOUSE_RELEASED, x, half);
        TestHost.render(applet);
        // The top of the view follows the handle down to 10 (within half a unit) while the range's
        // max stays 20.
        assertEquals(10d, chart.getRange(0).high, 0.5);
        assertEquals(20d, chart.getRange(0).max, 0);
        assertEquals(half, chart.adjusterHandles[0].getCenterY(), 1);
        // each range has its own handle, which moves that range alone
        handle=chart.adjusterHandles[1];
        x=handle.x+handle.width/2;
        mouse(chart, MouseEvent.MOUSE_PRESSED, x, handle.y+handle.height/2);
        // Range 1 runs to 40; dragging its handle to the screen y of 20 there should halve its
        // view.
        mouse(chart, MouseEvent.MOUSE_DRAGGED, x, chart.valuePosition(1, 20));
        mouse(chart, MouseEvent.MOUSE_RELEASED, x, chart.valuePosition(1, 20));
        TestHost.render(applet);
        assertEquals(20d, chart.getRange(1).high, 1);
        // Range 0 keeps the view it was given above.
        assertEquals(10d, chart.getRange(0).high, 0.5);
    }

    @Test
    public void targetLineIsDrawnAtItsValue() throws Exception {
        // A bar width of 0.1 keeps the single bar narrow, so the probed pixel near the graph
        // area's left edge shows the target line (value 5, red), not the bar.
        ChartApplet applet=TestHost.start(new TestHost("sampleValues", "10", "barWidth", "0.1",
                                                       "targetValueLine_0", "Goal,5,red,label"), 400, 300);
        BufferedImage image=TestHost.render(applet);
        Chart chart=applet.theChart;
        assertEquals(Color.red.getRGB(), image.getRGB(chart.graphArea.x+5, chart.valuePosition(0, 5)));
    }

    @Test
    public void valueTextHasDecimalsPrefixDelimiterAndLocale() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("sampleValues", "1234.5", "sampleDecimalCount", "2",
                                                       "valueLabelPrefix", "$", "thousandsDelimiter", "_",
                                                       "locale", "de,DE"), 400, 300);
        // 1234.5 with two decimals gives 1234.50. The given delimiter groups the thousands as
        // 1_234, and the German locale's decimal comma turns .50 into ,50. The label is read
        // without any render.
        assertEquals("$1_234,50", applet.theChart.getValueLabel(0, 1234.5));
    }

    @Test
    public void labelAtAPercentPositionOpensItsUrl() throws Exception {
        // The label is placed at 50% of the width and height, about (200, 150) in the 400 by 300
        // applet.
        TestHost host=new TestHost("sampleValues", "1", "label_0", "Here,50.0,50.0",
                                   "labelURL_0", "http://localhost/here.html", "labelURLTarget_0", "side");
        ChartApplet applet=TestHost.start(host, 400, 300);
        TestHost.render(applet);
        // A point just right of and below the placement hits the label; one at x 195, left of it,
        // returns null.
        assertEquals("label_0", applet.theChart.getLabelAtPoint(203, 155));
        assertEquals(null, applet.theChart.getLabelAtPoint(195, 155));
        mouse(applet.theChart, MouseEvent.MOUSE_CLICKED, 203, 155);
        // TestHost records shown documents as "url target", so the click must have passed both the
        // URL and the target.
        assertEquals("http://localhost/here.html side", host.shown.lastElement());
    }

    @Test
    public void legendListsWhatTheChartColours() throws Exception {
        String[] params={"sampleValues", "1,2", "sampleLabels", "A,B", "seriesLabels", "S"};
        ChartApplet applet=TestHost.start(new TestHost(params), 400, 300);
        // By default the legend lists the series labels.
        assertArrayEquals(new String[]{"S"}, applet.theChart.getLegendLabels());
        applet.setParameter("multiColorOn", "true");
        // With multiColorOn set after start, each sample gets its own colour, so the legend
        // switches to the sample labels.
        assertArrayEquals(new String[]{"A", "B"}, applet.theChart.getLegendLabels());
    }

    @Test
    public void reversedLegendListsTheLastSeriesFirst() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("seriesCount", "2", "sampleValues_0", "1",
                                                       "sampleValues_1", "2", "seriesLabels", "A,B",
                                                       "sampleColors", "red,blue", "legendOn", "true",
                                                       "legendPosition", "top", "legendReverseOn", "true"),
                                          400, 300);
        BufferedImage image=TestHost.render(applet);
        // Row 15 is expected to cross the top legend's swatches. The scan stops at the first red
        // or blue pixel from the left.
        int y=15;
        int x=0;
        while (image.getRGB(x, y) != Color.red.getRGB() && image.getRGB(x, y) != Color.blue.getRGB())
            x++;
        // Blue belongs to the last series, B, so finding it first shows the reversed order.
        assertEquals(Color.blue.getRGB(), image.getRGB(x, y));
    }

    @Test
    public void floatingLabelShowsOnlyWhileThePointerIsOverItsSample() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("sampleValues", "5", "valueLabelsOn", "true",
                                                       "valueLabelStyle", "floating"), 400, 300);
        Chart chart=applet.theChart;
        // The floating label's box background colour as these checks look for it.
        Color box=new Color(255, 255, 225);
        assertFalse(contains(TestHost.render(applet), box));
        Rectangle a=chart.graphArea;
        // Points 5 px above the bottom of the graph area at its centre, inside the single bar of
        // value 5. The box must then appear.
        mouse(chart, MouseEvent.MOUSE_MOVED, a.x+a.width/2, a.y+a.height-5);
        assertTrue(contains(TestHost.render(applet), box));
        // Moving near the top-left corner, off the bar, must remove the box at the next render.
        mouse(chart, MouseEvent.MOUSE_MOVED, a.x+3, a.y+3);
        assertFalse(contains(TestHost.render(applet), box));
    }
}
