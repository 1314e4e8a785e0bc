package com.bridalix.chart.ext;

import com.bridalix.chart.LineChart;

/**
 * A line chart whose series lines are smooth curves through the points.
 */
public class SplineChart extends LineChart {
}
