/*
 * Each test draws a fresh line chart through the applet and checks pixel colours at points placed
 * by the chart's own sample centres and value positions. Most tests use a line width of 3, so a
 * pixel exactly on a segment's midpoint lands on the line whenever that segment is drawn.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The line chart's options as the applet's parameters set them.
 */
public class LineChartTest {

    /**
     * Both fields are overwritten by each draw, so later checks in a test see the most recent
     * layout only.
     */
    private LineChart chart;
    private BufferedImage image;

    /**
     * Prepends nothing; the caller passes "chart", "line" itself, and the applet's lineChart is
     * read after the first render.
     */
    private void draw(String... params) throws Exception {
        ChartApplet applet=TestHost.start(new TestHost(params), 400, 300);
        image=TestHost.render(applet);
        chart=applet.lineChart;
    }

    /** The colour halfway between two samples at the value. */
    private int between(int a, int b, double value){
        // The x is the midpoint between the two sample centres; the y is the value's position on
        // range 0.
        return image.getRGB((chart.getSampleCenter(a)+chart.getSampleCenter(b))/2, chart.valuePosition(0, value));
    }

    @Test
    public void lineBreaksAtAnEmptySampleUnlessConnected() throws Exception {
        String[] params={"chart", "line", "sampleValues", "5,,5", "range", "10", "sampleColors", "red",
                         "lineWidth", "3"};
        draw(params);
        // The middle sample is empty, so no red segment crosses the midpoint between samples 0 and
        // 2.
        assertNotEquals(Color.red.getRGB(), between(0, 2, 5));
        // Copies the same parameters and appends connectedLinesOn=true, so only that option
        // differs between the two draws.
        String[] connected=new String[params.length+2];
        System.arraycopy(params, 0, connected, 0, params.length);
        connected[params.length]="connectedLinesOn";
        connected[params.length+1]="true";
        draw(connected);
        assertEquals(Color.red.getRGB(), between(0, 2, 5));
    }

    @Test
    public void emptyStrokeEntryLeavesThatLineSolid() throws Exception {
        // The stroke list's first entry is empty and its second is 4|4, so only series 1 gets a
        // pattern.
        draw("chart", "line", "seriesCount", "2", "sampleValues_0", "5,5", "sampleValues_1", "2,2", "range", "10",
             "sampleColors", "red,blue", "lineWidth", "3", "lineStroke", ",4|4");
        // Series 0 at 5 must be unbroken at its midpoint.
        assertEquals(Color.red.getRGB(), between(0, 1, 5));
    }

    @Test
    public void stackedSeriesAddUp() throws Exception {
        draw("chart", "line", "seriesCount", "2", "sampleValues_0", "2,2", "sampleValues_1", "3,3",
             "sampleColors", "red,blue", "lineWidth", "3", "stackedOn", "true", "range", "10");
        // Series 1 (3) stacks on series 0 (2), so its line is drawn at 5, not 3.
        assertEquals(Color.blue.getRGB(), between(0, 1, 5));
    }

    @Test
    public void highlightStyleDrawsItsShape() throws Exception {
        draw("chart", "line", "sampleValues", "5", "range", "10", "sampleColors", "red",
             "sampleHighlightOn", "true", "sampleHighlightStyle", "square_filled", "sampleHighlightSize", "10");
        int x=chart.getSampleCenter(0);
        int y=chart.valuePosition(0, 5);
        // a filled square reaches its corners, where a circle or diamond doesn't
        assertEquals(Color.red.getRGB(), image.getRGB(x+4, y+4));
        // The parameters match the first draw apart from the style, so the earlier x and y still
        // mark the sample.
        draw("chart", "line", "sampleValues", "5", "range", "10", "sampleColors", "red",
             "sampleHighlightOn", "true", "sampleHighlightStyle", "diamond_filled", "sampleHighlightSize", "10");
        assertNotEquals(Color.red.getRGB(), image.getRGB(x+4, y+4));
    }

    @Test
    public void highlightImageReplacesTheMarker() throws Exception {
        // Writes a 12 by 12 solid magenta PNG to a temporary file and uses its file URI as series
        // 1's highlight image.
        File file=File.createTempFile("marker", ".png");
        BufferedImage marker=new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g=marker.getGraphics();
        g.setColor(Color.magenta);
        g.fillRect(0, 0, 12, 12);
        ImageIO.write(marker, "png", file);
        draw("chart", "line", "seriesCount", "2", "sampleValues_0", "5", "sampleValues_1", "2", "range", "10",
             "sampleHighlightImage_1", file.toURI().toString());
        // TestHost.getImage goes through Toolkit.createImage, which loads asynchronously, so this
        // waits for the marker before repainting.
        java.awt.MediaTracker tracker=new java.awt.MediaTracker(chart);
        tracker.addImage(chart.getSampleHighlightImage(1, 0), 0);
        tracker.waitForAll();
        image=new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // Repaints into a fresh image now that the marker has loaded.
        chart.paint(image.getGraphics());
        int x=chart.getSampleCenter(0);
        // Magenta must show at series 1's sample (value 2). Series 0's sample at 5, which has no
        // image, must not show it.
        assertEquals(Color.magenta.getRGB(), image.getRGB(x+4, chart.valuePosition(0, 2)+4));
        assertNotEquals(Color.magenta.getRGB(), image.getRGB(x+4, chart.valuePosition(0, 5)+4));
        file.delete();
    }
}
