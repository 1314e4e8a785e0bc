package com.bridalix.chart.ext;

import com.bridalix.chart.LineChart;

/**
 * A line chart whose samples are placed along the sample axis by time.
 */
public class TimeLineChart extends LineChart {

    /**
     * @return the sample's time in the input format.
     */
    public String createTimeLabelBySample(int sample) {
        return null;
    }
}
