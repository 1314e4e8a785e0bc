package com.bridalix.chart.ext;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemListener;

/**
 * A chart of x/y points per series drawn against an X and a Y range.
 */
public class PlotterChart extends Component implements ItemSelectable {

    private ItemListener itemListener;

    public PlotterChart() {
    }

    public synchronized void addItemListener(ItemListener listener) {
        itemListener = AWTEventMulticaster.add(itemListener, listener);
    }

    public synchronized void removeItemListener(ItemListener listener) {
        itemListener = AWTEventMulticaster.remove(itemListener, listener);
    }

    public Object[] getSelectedObjects() {
        return null;
    }
}
