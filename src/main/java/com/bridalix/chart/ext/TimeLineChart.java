package com.bridalix.chart.ext;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import com.bridalix.chart.ChartSample;
import com.bridalix.chart.LineChart;

/**
 * A line chart whose samples are the distinct times of its series, placed
 * along the sample axis by time.
 */
public class TimeLineChart extends LineChart {

    /** The input format when none is given. */
    private static final String DEFAULT_FORMAT="yyyy-MM-dd";
    // the calendar field and the rough length of each time scale
    private static final int[] SCALE_FIELDS={Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY,
                                             Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR,
                                             Calendar.MONTH, Calendar.YEAR};
    /**
     * Milliseconds per step. A month is 365.2425/12 days (2629746000) and a year 365.2425 days
     * (31556952000). They only estimate how many steps a span holds, so calendar irregularity does
     * no harm.
     */
    private static final long[] SCALE_LENGTHS={1000L, 60000L, 3600000L, 86400000L, 604800000L,
                                               2629746000L, 31556952000L};

    // the page's texts, the data is rebuilt from them at the next paint when one changes
    private boolean rebuildNeeded;
    private Hashtable timePlots;
    private String inputFormat;
    private Locale inputLocale;
    private String lowerTimeText;
    private String upperTimeText;
    private String outputFormat;
    private int timeScale;
    private boolean autoTimeLabelsOn;
    private String[] timeLabels;
    // built: the time of each sample as read and as written, and the bounds
    private long[] times;
    private String[] timeTexts;
    private Long lowerTime;
    private Long upperTime;

    public TimeLineChart(){
        super();
    }

    public void reset(){
        if (timePlots == null)
            timePlots=new Hashtable();
        timePlots.clear();
        rebuildNeeded=false;
        inputFormat=null;
        inputLocale=null;
        lowerTimeText=null;
        upperTimeText=null;
        outputFormat=null;
        // The default scale is 3, the day.
        timeScale=3;
        autoTimeLabelsOn=false;
        timeLabels=null;
        // Empty rather than null, so hasTimes() and createTimeLabelBySample() need no null checks.
        times=new long[0];
        timeTexts=new String[0];
        lowerTime=null;
        upperTime=null;
        super.reset();
        // a series' line runs through all its own times, over the times of other series
        setConnectedLinesOn(-1, true);
    }

    /**
     * Sets the points of a series, "time|value,time|value,..." with the times in the
     * input format; null removes them.
     */
    public void setTimePlots(int series, String plots){
        if (plots == null)
            timePlots.remove(new Integer(series));
        else
            timePlots.put(new Integer(series), plots);
        // Parsing waits for the next paint, so several setters in a row cost one rebuild.
        rebuildNeeded=true;
        changed();
    }

    /**
     * @param pattern the SimpleDateFormat pattern of the times, null for yyyy-MM-dd
     */
    public void setTimeFormatInput(String pattern){
        inputFormat=pattern;
        rebuildNeeded=true;
        changed();
    }

    /**
     * @param locale the locale of the times, null for the default
     */
    public void setTimeFormatInputLocale(Locale locale){
        inputLocale=locale;
        rebuildNeeded=true;
        changed();
    }

    /**
     * Sets the time at the start of the sample axis, null for the first time.
     */
    public void setLowerTime(String time){
        lowerTimeText=time;
        rebuildNeeded=true;
        changed();
    }

    /**
     * Sets the time at the end of the sample axis, null for the last time.
     */
    public void setUpperTime(String time){
        upperTimeText=time;
        rebuildNeeded=true;
        changed();
    }

    /**
     * @param pattern the SimpleDateFormat pattern of the automatic time labels,
     * null for the input format
     */
    public void setTimeFormatOut(String pattern){
        // No rebuild is needed: the output format, scale and labels are read afresh each time the
        // axis labels are drawn.
        outputFormat=pattern;
        changed();
    }

    /**
     * @param scale the step of the automatic time labels: 0 second, 1 minute, 2 hour,
     * 3 day, 4 week, 5 month, 6 year
     */
    public void setTimeScale(int scale){
        // Clamped so it always indexes SCALE_FIELDS, e.g. 9 becomes 6 (year) and -1 becomes 0
        // (second).
        timeScale=Math.max(0, Math.min(SCALE_FIELDS.length-1, scale));
        changed();
    }

    /**
     * On, a time label is drawn at each step of the time scale; off, the time
     * labels are spread evenly (without time labels the automatic ones are drawn).
     */
    public void setAutoTimeLabelsOn(boolean on){
        autoTimeLabelsOn=on;
        changed();
    }

    public void setTimeLabels(String[] labels){
        timeLabels=labels;
        changed();
    }

    /**
     * @return the sample's time in the input format, as the page wrote it.
     */
    public String createTimeLabelBySample(int sample){
        return (sample >= 0 && sample < timeTexts.length) ? timeTexts[sample] : null;
    }

    private SimpleDateFormat createFormat(String pattern){
        Locale locale=(inputLocale != null) ? inputLocale : Locale.getDefault();
        try {
            // A null pattern takes the default. A pattern SimpleDateFormat rejects is reported and
            // also falls back to the default.
            return new SimpleDateFormat((pattern != null) ? pattern : DEFAULT_FORMAT, locale);
        } catch (IllegalArgumentException e){
            System.out.println("Invalid time format "+pattern);
            return new SimpleDateFormat(DEFAULT_FORMAT, locale);
        }
    }

    private Long parseTime(SimpleDateFormat format, String text){
        if (text == null)
            return null;
        try {
            // SimpleDateFormat.parse reads from the start of the text and may stop before its end,
            // so trailing text after a valid time is ignored.
            return new Long(format.parse(text.trim()).getTime());
        } catch (ParseException e){
            System.out.println("Invalid time "+text);
            return null;
        }
    }

    /**
     * Makes the distinct times of all series the samples, in time order, and sets
     * each series' values at its times; a series without a value at a time is empty there.
     */
    private void rebuild(){
        SimpleDateFormat format=createFormat(inputFormat);
        // The bounds are read with the input format, so they must be written like the plot times.
        // An unreadable bound counts as absent.
        lowerTime=parseTime(format, lowerTimeText);
        upperTime=parseTime(format, upperTimeText);
        // Cleared before the early return, so with no plots hasTimes() is false and the chart
        // draws as a plain line chart.
        times=new long[0];
        timeTexts=new String[0];
        if (timePlots.isEmpty())
            return;
        Hashtable texts=new Hashtable();
        // Only series below getSeriesCount() are read; plots stored for higher series are kept but
        // ignored.
        Hashtable[] values=new Hashtable[getSeriesCount()];
        for (int s=0; s < values.length; s++){
            values[s]=new Hashtable();
            String[] entries=getStringValues((String)timePlots.get(new Integer(s)), ",");
            for (int i=0; entries != null && i < entries.length; i++){
                String[] parts=getStringValues(entries[i], "|");
                Long time=(parts != null) ? parseTime(format, parts[0]) : null;
                if (time == null)
                    continue;
                // The first text seen for an instant is kept, in series order, so the same time
                // written two ways shows the first way.
                if (!texts.containsKey(time))
                    texts.put(time, parts[0].trim());
                // A time without a value, or with an unreadable one, still becomes a sample; only
                // this series is empty there.
                if (parts.length > 1 && parts[1] != null){
                    try {
                        // A time repeated within one series keeps its last value.
                        values[s].put(time, Double.valueOf(parts[1].trim()));
                    } catch (NumberFormatException e){
                        System.out.println("Invalid value "+parts[1]);
                    }
                }
            }
        }
        // Hashtable keys come in no set order, hence the sort.
        times=new long[texts.size()];
        int n=0;
        for (Enumeration e=texts.keys(); e.hasMoreElements();)
            times[n++]=((Long)e.nextElement()).longValue();
        Arrays.sort(times);
        timeTexts=new String[times.length];
        // The sample count must be set before getSample() is called for every index below.
        getChartData().setSampleCount(times.length);
        for (int i=0; i < times.length; i++){
            Long time=new Long(times[i]);
            timeTexts[i]=(String)texts.get(time);
            for (int s=0; s < values.length; s++){
                ChartSample sample=getSample(s, i);
                // A null here leaves the series empty at this time, clearing any value set there
                // earlier.
                sample.setValue((Double)values[s].get(time));
            }
        }
    }

    /**
     * Rebuilds the data first when a time line setting has changed, so the times
     * win over sample values set in between.
     */
    public void paint(Graphics g){
        if (rebuildNeeded){
            rebuildNeeded=false;
            rebuild();
        }
        super.paint(g);
    }

    /**
     * True when the samples are times; otherwise the chart is a plain line chart.
     */
    private boolean hasTimes(){
        // If the sample count was changed after the rebuild, times no longer match the samples. A
        // visible count of zero would make timePosition() index outside the window. Either case
        // falls back to the plain positions.
        return times.length > 0 && times.length == getSampleCount() && getVisibleCount() > 0;
    }

    /**
     * @return the pixel on the sample axis of the time, between the lower and the upper
     * time (by default the first and the last visible time).
     */
    private int timePosition(long time){
        long lower=(lowerTime != null) ? lowerTime.longValue() : times[getFirstVisible()];
        long upper=(upperTime != null) ? upperTime.longValue() : times[getFirstVisible()+getVisibleCount()-1];
        // For lower 0, upper 10 days and time 5 days, part is 0.5, i.e. the middle of the graph
        // area. Times outside the bounds map outside the area. Equal bounds put everything in the
        // middle.
        double part=(upper > lower) ? (time-lower)/(double)(upper-lower) : 0.5;
        return graphArea.x+(int)Math.round(part*graphArea.width);
    }

    protected int getSampleCenter(int sample){
        if (!hasTimes() || sample < 0 || sample >= times.length)
            return super.getSampleCenter(sample);
        return timePosition(times[sample]);
    }

    /**
     * @return the visible sample nearest to the pixel.
     */
    protected int getSampleAt(int pixel){
        if (!hasTimes())
            return super.getSampleAt(pixel);
        // Ties keep the earlier sample, because the comparison is strict.
        int found=getFirstVisible();
        for (int i=found+1; i < getFirstVisible()+getVisibleCount(); i++){
            if (Math.abs(getSampleCenter(i)-pixel) < Math.abs(getSampleCenter(found)-pixel))
                found=i;
        }
        return found;
    }

    /**
     * Draws the data; with a lower or upper time, without the parts outside them.
     */
    protected void paintData(Graphics g){
        if (!hasTimes() || (lowerTime == null && upperTime == null)){
            super.paintData(g);
            return;
        }
        Shape clip=g.getClip();
        // The clip is widened by the 3D depth plus one, so the depth faces of the last point
        // survive. It spans the full height so values above or below the area are not cut.
        g.clipRect(graphArea.x, 0, graphArea.width+getDepth3D()+1, getSize().height);
        super.paintData(g);
        g.setClip(clip);
        // the samples outside the times shown take no labels and no clicks
        for (int i=items.size()-1; i >= 0; i--){
            double x=((Shape)((Object[])items.elementAt(i))[0]).getBounds().getCenterX();
            if (x < graphArea.x || x > graphArea.x+graphArea.width)
                items.removeElementAt(i);
        }
    }

    /**
     * Leaves room for the time labels under the graph area.
     */
    protected void layoutGraph(Graphics g, Rectangle area){
        // The height taken here must equal the height+4 that paintSampleAxisLabels() adds to its
        // extent.
        if (hasTimes())
            area=new Rectangle(area.x, area.y, area.width,
                               area.height-metrics(getFont("samplelabelfont")).getHeight()-4);
        super.layoutGraph(g, area);
    }

    /**
     * Draws the time labels under the sample labels: at each step of the time scale,
     * or the given time labels spread evenly.
     */
    protected int paintSampleAxisLabels(Graphics g){
        int extent=super.paintSampleAxisLabels(g);
        if (!hasTimes())
            return extent;
        Rectangle a=graphArea;
        FontMetrics fm=metrics(getFont("samplelabelfont"));
        g.setFont(getFont("samplelabelfont"));
        g.setColor(chartForeground);
        // The time labels go 2 pixels below the sample labels, whose height is the extent from the
        // base class.
        int y=a.y+a.height+extent+2+fm.getAscent();
        // Given labels are used only with auto labels off; with auto on they are ignored.
        if (timeLabels != null && !autoTimeLabelsOn){
            for (int i=0; i < timeLabels.length; i++){
                // Three labels on a 300-pixel-wide area fall at x+0, x+150 and x+300. A single
                // label is centred.
                int x=a.x+((timeLabels.length > 1) ? i*a.width/(timeLabels.length-1) : a.width/2);
                paintTimeLabel(g, fm, timeLabels[i], x, y);
            }
            return extent+fm.getHeight()+4;
        }
        // These are the same bounds timePosition() uses, so the ticks line up with the points.
        long lower=(lowerTime != null) ? lowerTime.longValue() : times[getFirstVisible()];
        long upper=(upperTime != null) ? upperTime.longValue() : times[getFirstVisible()+getVisibleCount()-1];
        SimpleDateFormat format=createFormat((outputFormat != null) ? outputFormat : inputFormat);
        // The calendar takes the input locale, which also fixes the first day of the week for the
        // week scale.
        Calendar calendar=Calendar.getInstance((inputLocale != null) ? inputLocale : Locale.getDefault());
        // the first whole step at or after the lower time
        calendar.setTimeInMillis(lower);
        // Each coarser scale also zeroes every finer field. On the day scale, 14:35:20 becomes
        // midnight.
        calendar.set(Calendar.MILLISECOND, 0);
        if (timeScale > 0)
            calendar.set(Calendar.SECOND, 0);
        if (timeScale > 1)
            calendar.set(Calendar.MINUTE, 0);
        if (timeScale > 2)
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Steps back to the locale's first day of the week. A Wednesday goes back 3 days with
        // Sunday first and 2 days with Monday first.
        if (timeScale == 4)
            calendar.add(Calendar.DAY_OF_MONTH,
                         -((calendar.get(Calendar.DAY_OF_WEEK)-calendar.getFirstDayOfWeek()+7)%7));
        // Month and year start on day 1. The week scale (4) is excluded.
        if (timeScale > 4)
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (timeScale > 5)
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        // Truncation can land before the lower time, so the loop steps forward until it is at or
        // after it.
        while (calendar.getTimeInMillis() < lower)
            calendar.add(SCALE_FIELDS[timeScale], 1);
        // as many steps at a time as keeps the labels apart
        int labelWidth=fm.stringWidth(format.format(new Date(lower)))+10;
        double fitting=Math.max(1, a.width/labelWidth-1);
        // At width 400 with 80-pixel labels, 4 labels fit. Thirty days on the day scale gives
        // ceil(30/4) = 8 days per step.
        int step=(int)Math.max(1, Math.ceil((upper-lower)/(double)SCALE_LENGTHS[timeScale]/fitting));
        // Steps are added through the calendar, so months and years keep their real lengths. A
        // step landing exactly on the upper time is labelled.
        for (; calendar.getTimeInMillis() <= upper; calendar.add(SCALE_FIELDS[timeScale], step))
            paintTimeLabel(g, fm, format.format(calendar.getTime()), timePosition(calendar.getTimeInMillis()), y);
        return extent+fm.getHeight()+4;
    }

    private void paintTimeLabel(Graphics g, FontMetrics fm, String text, int x, int y){
        // A null label draws neither text nor tick.
        if (text == null)
            return;
        g.drawLine(x, graphArea.y+graphArea.height, x, graphArea.y+graphArea.height+3);
        int width=fm.stringWidth(text);
        // The label is centred on its tick, but kept inside the component's width.
        g.drawString(text, Math.max(0, Math.min(getSize().width-width, x-width/2)), y);
    }
} // end class TimeLineChart
