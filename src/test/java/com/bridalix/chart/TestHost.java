/*
 * TestHost serves as the applet's stub and also as its context, so parameter lookups, base URLs
 * and document requests all come back to one object. Names are lowercased when stored and when
 * looked up. showDocument calls are kept in shown as "url target" strings for tests to check.
 * start and render build, lay out and paint a ChartApplet without a visible window.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * An applet host for tests: answers parameters case-insensitively, as
 * browsers do, and records the documents the applet shows.
 */
public class TestHost implements AppletStub, AppletContext {

    /**
     * Keys are stored lowercased, so any spelling of a name finds the same value.
     */
    private final Map<String, String> params=new HashMap<String, String>();
    public final Vector<String> shown=new Vector<String>();
    /**
     * The document base and the code base are the same fixed localhost URL.
     */
    public URL base;

    public TestHost(String... nameValues) throws Exception {
        base=new URL("http://localhost/page/chart.html");
        // Reads pairs; a trailing name without a value is ignored. A later duplicate, compared
        // case-insensitively, replaces the earlier one.
        for (int i=0; i+1 < nameValues.length; i+=2)
            params.put(nameValues[i].toLowerCase(), nameValues[i+1]);
    }

    /** Creates the applet, sized, and runs its init in this host. */
    public static ChartApplet start(TestHost host, int width, int height){
        ChartApplet applet=new ChartApplet();
        // The stub must be set before init so init can read parameters. The size is set before
        // init and doLayout so the chart gets a real area.
        applet.setStub(host);
        applet.setSize(width, height);
        applet.init();
        // The applet isn't in a shown window here, so layout is run directly to size its children.
        applet.doLayout();
        return applet;
    }

    /** Paints the visible chart into an image. */
    public static BufferedImage render(ChartApplet applet){
        // Uses the plotter when the applet made one, else theChart. BufferedImage rejects a zero
        // width or height, so the chart must already be laid out.
        java.awt.Component chart=applet.plotterChart != null ? applet.plotterChart : applet.theChart;
        BufferedImage image=new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g=image.getGraphics();
        chart.paint(g);
        g.dispose();
        return image;
    }

    public boolean isActive(){ return true; }
    public URL getDocumentBase(){ return base; }
    public URL getCodeBase(){ return base; }
    /**
     * Returns null for a name that was never given.
     */
    public String getParameter(String name){ return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext(){ return this; }
    public void appletResize(int width, int height){}

    public AudioClip getAudioClip(URL url){ return null; }
    /**
     * Toolkit.createImage returns at once and loads the image later.
     */
    public Image getImage(URL url){ return Toolkit.getDefaultToolkit().createImage(url); }
    public Applet getApplet(String name){ return null; }
    public Enumeration<Applet> getApplets(){ return new Vector<Applet>().elements(); }
    /**
     * The one-argument form is recorded with the target "_self".
     */
    public void showDocument(URL url){ showDocument(url, "_self"); }
    public void showDocument(URL url, String target){ shown.add(url+" "+target); }
    public void showStatus(String status){}
    public void setStream(String key, InputStream stream){}
    public InputStream getStream(String key){ return null; }
    public Iterator<String> getStreamKeys(){ return new Vector<String>().iterator(); }
}
