package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The bar, line and pie charts as ChartApplet.init() sets them up from page parameters.
 */
public class ChartAppletTest {

    private static int count(BufferedImage image, Color color){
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
        int first=graph.x+graph.width/4;
        int second=graph.x+3*graph.width/4;
        // the automatic range ends at the largest value: the first bar is full height, the second half
        assertEquals(Color.red.getRGB(), image.getRGB(first, graph.y+3));
        assertEquals(Color.white.getRGB(), image.getRGB(second, graph.y+graph.height/2-5));
        assertEquals(Color.red.getRGB(), image.getRGB(second, graph.y+graph.height/2+5));
    }

    @Test
    public void lineChartSharesTheDataAndJoinsThePoints() throws Exception {
        ChartApplet applet=TestHost.start(new TestHost("chart", "line", "sampleValues", "0,10",
                                                       "sampleColors", "blue", "lineWidth", "3"), 400, 300);
        assertTrue(applet.theChart instanceof LineChart);
        assertSame(applet.barChart.getChartData(), applet.theChart.getChartData());
        BufferedImage image=TestHost.render(applet);
        Chart chart=applet.theChart;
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
        double share=count(image, Color.red)/(double)count(image, Color.blue);
        assertEquals(1/3d, share, 0.05);
    }
}
