/*
 * Builds bar charts through TestHost from page parameters at 400 by 300 and checks them in two
 * ways: by the shapes the chart keeps in its items list and by pixel colours in the rendered
 * image. Each test calls draw first, which replaces img and chart. The helpers bar, barOf and rgb
 * then read the chart that was drawn last.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class BarChartTest {

    private BarChart chart;
    private BufferedImage img;

    private void draw(String... params) throws Exception {
        ChartApplet applet=TestHost.start(new TestHost(params), 400, 300);
        img=TestHost.render(applet);
        chart=applet.barChart;
    }

    /** The front face of the n-th drawn bar. */
    private Rectangle bar(int n){
        // Each items entry is an Object array holding the drawn shape first and its ChartSample
        // second, which barOf reads.
        return ((Shape)((Object[])chart.items.elementAt(n))[0]).getBounds();
    }

    private Rectangle barOf(int series, int sample){
        // Walks the items in drawing order and returns the first bar of that series and sample
        // index, or null when none was drawn.
        for (int n=0; n < chart.items.size(); n++){
            ChartSample s=(ChartSample)((Object[])chart.items.elementAt(n))[1];
            if (s.getSeries() == series && s.getIndex() == sample)
                return bar(n);
        }
        return null;
    }

    private int rgb(int x, int y){
        // The mask drops the alpha byte, so the value compares with a colour's RGB masked the same
        // way.
        return img.getRGB(x, y) & 0xffffff;
    }

    @Test
    public void stackedBarsSitOnEachOtherUpToTheSum() throws Exception {
        draw("chart", "bar", "seriesCount", "2", "sampleValues_0", "3,5", "sampleValues_1", "2,4",
             "barType", "stacked");
        Rectangle lower=barOf(0, 1);
        Rectangle upper=barOf(1, 1);
        assertEquals(lower.x, upper.x);
        // The upper bar's bottom edge (y plus height) touches the lower bar's top. Its own top
        // lies at the sum 5+4=9.
        assertEquals(lower.y, upper.y+upper.height);
        assertEquals(chart.valuePosition(0, 9), upper.y);
    }

    @Test
    public void horizontalBarsGrowToTheRight() throws Exception {
        draw("chart", "bar", "sampleValues", "5", "range", "10", "barAlignment", "horizontal");
        Rectangle a=chart.graphArea;
        int y=a.y+a.height/2;
        int color=chart.getSampleColor(0, 0).getRGB() & 0xffffff;
        // Value 5 of range 10 fills the left half at mid height. So the quarter-width point is in
        // the bar's colour and the three-quarter point is not.
        assertEquals(color, rgb(a.x+a.width/4, y));
        assertNotEquals(color, rgb(a.x+a.width*3/4, y));
    }

    @Test
    public void multiColorGivesEachSampleItsColor() throws Exception {
        draw("chart", "bar", "sampleValues", "4,4,4", "multiColorOn", "true");
        for (int i=0; i < 3; i++){
            Rectangle b=barOf(0, i);
            assertEquals(chart.getColor(i).getRGB() & 0xffffff, rgb(b.x+b.width/2, b.y+b.height/2));
        }
    }

    @Test
    public void barsIn3DShowATopAndASide() throws Exception {
        draw("chart", "bar", "sampleValues", "4", "3dModeOn", "true", "3dDepth", "20");
        Rectangle b=bar(0);
        // At depth 20, a point 10 pixels right of the front face lies on the darker side face. A
        // point 5 above the face lies on the brighter top face.
        assertEquals(chart.getSampleColor(0, 0).darker().getRGB() & 0xffffff,
                     rgb(b.x+b.width+10, b.y+b.height/2));
        assertEquals(chart.getSampleColor(0, 0).brighter().getRGB() & 0xffffff,
                     rgb(b.x+b.width/2+5, b.y-5));
    }

    @Test
    public void multiSeriesPutsEachSeriesInItsOwnRow() throws Exception {
        draw("chart", "bar", "seriesCount", "2", "sampleValues_0", "4", "sampleValues_1", "4",
             "3dModeOn", "true", "3dDepth", "20", "multiSeriesOn", "true");
        Rectangle front=barOf(0, 0);
        Rectangle back=barOf(1, 0);
        // Series 1's bar is series 0's rectangle moved one depth right and one depth up.
        assertEquals(new Rectangle(front.x+20, front.y-20, front.width, front.height), back);
    }
} // end class BarChartTest
