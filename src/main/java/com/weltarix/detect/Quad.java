/*
 * Holds a labelled four-corner shape whose corners are Points filled from the x1 to y4 attributes
 * of one XML element, and prints them in order for logs.
 */
package com.weltarix.detect;

import android.graphics.Point;

import org.xmlpull.v1.XmlPullParser;

public final class Quad {
    /**
     * Each corner is its own Point starting at (0,0) and is mutated in place by parse, so any
     * absent coordinate stays 0.
     */
    public Point corner1 = new Point(0, 0);
    public Point corner2 = new Point(0, 0);
    public Point corner3 = new Point(0, 0);
    public Point corner4 = new Point(0, 0);
    public String label = "";

    Quad() {
    }

    @Override
    public final String toString() {
        // For label "q" and corners (1,2), (3,4), (5,6), (7,8) this gives "Quad:q {(1,2) (3,4)
        // (5,6) (7,8)}".
        return "Quad:" + this.label + String.format(" {(%d,%d) (%d,%d) (%d,%d) (%d,%d)}", this.corner1.x,
                this.corner1.y, this.corner2.x, this.corner2.y, this.corner3.x, this.corner3.y, this.corner4.x,
                this.corner4.y);
    }

    /**
     * Matches attribute names case-insensitively, so X1 and x1 both set corner1.x; the eight
     * coordinates use Integer.parseInt and throw NumberFormatException on non-integers, and any
     * other name is skipped.
     */
    public final void parse(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equalsIgnoreCase("label")) {
                this.label = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("x1")) {
                this.corner1.x = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("y1")) {
                this.corner1.y = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("x2")) {
                this.corner2.x = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("y2")) {
                this.corner2.y = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("x3")) {
                this.corner3.x = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("y3")) {
                this.corner3.y = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("x4")) {
                this.corner4.x = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("y4")) {
                this.corner4.y = Integer.parseInt(parser.getAttributeValue(i));
            }
        }
    }
}
