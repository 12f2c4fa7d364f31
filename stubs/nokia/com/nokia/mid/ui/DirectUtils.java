/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves. Only the
 * member the game calls is here, built on the MIDP Image API.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    /** A mutable width x height image filled with the colour argb (alpha is ignored). */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }
}
