package com.bridalix.chart;

/**
 * The data shared by the bar, line and pie charts of one applet:
 * the sample grid with its sample and series labels.
 */
public class ChartData {

    private int seriesCount;
    private int sampleCount;
    private ChartSample[][] samples;
    private String[] sampleLabels;
    private String[] seriesLabels;

    public ChartData(){
        reset();
    }

    /**
     * Sets one empty series of one sample, without labels.
     */
    public void reset(){
        seriesCount=1;
        sampleCount=1;
        // An empty grid makes resize create a fresh sample for every cell.
        samples=new ChartSample[0][0];
        sampleLabels=null;
        seriesLabels=null;
        resize();
    }

    public int getSeriesCount(){
        return seriesCount;
    }

    public void setSeriesCount(int count){
        // At least one series is always kept, while the sample count may drop to 0 and leave rows
        // with no cells.
        seriesCount=Math.max(1, count);
        resize();
    }

    public int getSampleCount(){
        return sampleCount;
    }

    public void setSampleCount(int count){
        sampleCount=Math.max(0, count);
        resize();
    }

    /**
     * @return the sample at the given place, or null outside the grid.
     */
    public ChartSample getSample(int series, int sample){
        // Any place outside the current counts gives null instead of throwing.
        if (series < 0 || series >= seriesCount || sample < 0 || sample >= sampleCount)
            return null;
        return samples[series][sample];
    }

    public String[] getSampleLabels(){
        return sampleLabels;
    }

    public void setSampleLabels(String[] labels){
        sampleLabels=labels;
    }

    public String[] getSeriesLabels(){
        return seriesLabels;
    }

    public void setSeriesLabels(String[] labels){
        seriesLabels=labels;
    }

    /**
     * Keeps the values that still fit when the counts change.
     */
    private void resize(){
        // Cells inside both the old and the new counts keep their ChartSample object and its
        // value; new cells get a sample that carries its own series and index.
        ChartSample[][] grid=new ChartSample[seriesCount][sampleCount];
        for (int s=0; s < seriesCount; s++){
            for (int i=0; i < sampleCount; i++){
                if (s < samples.length && i < samples[s].length)
                    grid[s][i]=samples[s][i];
                else
                    grid[s][i]=new ChartSample(s, i);
            }
        }
        samples=grid;
    }
} // end class ChartData
