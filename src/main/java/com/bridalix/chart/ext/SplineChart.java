package com.bridalix.chart.ext;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

import com.bridalix.chart.LineChart;

/**
 * A line chart whose series lines are smooth curves through the points.
 */
public class SplineChart extends LineChart {

    public SplineChart(){
        super();
    }

    /**
     * Joins the points with a Catmull-Rom curve that passes through every point.
     */
    protected Shape createLine(int[] xs, int[] ys, int n){
        // With two points the control points fall on the straight line anyway, so fewer than three
        // points go straight to the base class's line.
        if (n < 3)
            return super.createLine(xs, ys, n);
        GeneralPath path=new GeneralPath();
        path.moveTo(xs[0], ys[0]);
        for (int i=0; i < n-1; i++){
            // the neighbours of the segment, the end points stand in at the ends
            int before=Math.max(0, i-1);
            int after=Math.min(n-1, i+2);
            // The control points lie a sixth of the neighbour-to-neighbour difference from each
            // end, the Bézier form of a uniform Catmull-Rom segment.
            path.curveTo(xs[i]+(xs[i+1]-xs[before])/6f, ys[i]+(ys[i+1]-ys[before])/6f,
                         xs[i+1]-(xs[after]-xs[i])/6f, ys[i+1]-(ys[after]-ys[i])/6f,
                         xs[i+1], ys[i+1]);
        }
        return path;
    }
} // end class SplineChart
