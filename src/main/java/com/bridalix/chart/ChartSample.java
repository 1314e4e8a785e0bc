package com.bridalix.chart;

/**
 * One value of one series in a chart, the item handed out by
 * selections and item events.
 */
public class ChartSample {

    private int index;
    private int series;
    /**
     * Null marks an empty sample.
     */
    private Double value;

    /**
     * The value starts empty; series and index never change after this.
     */
    public ChartSample(int series, int index){
        this.series=series;
        this.index=index;
    }

    /**
     * @return the sample index of this value.
     */
    public int getIndex(){
        return index;
    }

    /**
     * @return the series index of this value.
     */
    public int getSeries(){
        return series;
    }

    /**
     * @return the value, or null when the sample is empty.
     */
    public Double getValue(){
        return value;
    }

    public void setValue(Double value){
        this.value=value;
    }

    /**
     * Empties the sample.
     */
    public void clearValue(){
        value=null;
    }

    public String toString(){
        return "ChartSample["+series+","+index+"]="+value;
    }
} // end class ChartSample
