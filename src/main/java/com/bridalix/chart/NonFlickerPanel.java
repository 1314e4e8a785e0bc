package com.bridalix.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * A panel that paints its lightweight children through an offscreen
 * image, so that repaints don't flicker.
 */
public class NonFlickerPanel extends Panel {

    private Image offscreen;

    public NonFlickerPanel(LayoutManager layout){
        super(layout);
    }

    /**
     * Paints without clearing the screen first.
     */
    public void update(Graphics g){
        // The AWT default update clears the area first, which flickers; paint covers the whole
        // area anyway.
        paint(g);
    }

    public void paint(Graphics g){
        Dimension size=getSize();
        // With no size there is nothing to paint and no image is made.
        if (size.width <= 0 || size.height <= 0)
            return;
        // The image is made again only when the size changes.
        if (offscreen == null || offscreen.getWidth(null) != size.width
            || offscreen.getHeight(null) != size.height){
            release();
            offscreen=createImage(size.width, size.height);
        }
        // createImage gives null while the panel isn't displayable, so it paints straight to the
        // screen.
        if (offscreen == null){
            super.paint(g);
            return;
        }
        Graphics og=offscreen.getGraphics();
        og.setColor(getBackground());
        og.fillRect(0, 0, size.width, size.height);
        // With the clip copied, children repaint only the damaged part.
        og.setClip(g.getClip());
        super.paint(og);
        og.dispose();
        g.drawImage(offscreen, 0, 0, null);
    }

    /**
     * Frees the offscreen image.
     */
    public void release(){
        if (offscreen != null)
            offscreen.flush();
        offscreen=null;
    }
} // end class NonFlickerPanel
