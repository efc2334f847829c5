/*
 * Holds a labelled axis-aligned rectangle given by its four edge coordinates, read from an XML
 * element's attributes and formatted for logs.
 */
package com.weltarix.detect;

import org.xmlpull.v1.XmlPullParser;

public final class Rect2 {
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public String label = "";

    Rect2() {
    }

    /**
     * Static, so the caller supplies the target; names match case-insensitively, missing edges
     * stay 0, other attributes are ignored and a non-integer edge throws NumberFormatException.
     */
    static void parse(Rect2 rect, XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equalsIgnoreCase("label")) {
                rect.label = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("left")) {
                rect.left = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("top")) {
                rect.top = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("right")) {
                rect.right = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("bottom")) {
                rect.bottom = Integer.parseInt(parser.getAttributeValue(i));
            }
        }
    }

    @Override
    public final String toString() {
        // With label "r" and edges 1,2,3,4 this prints "Rect: r(1,2,3,4)".
        return "Rect: " + this.label + String.format("(%d,%d,%d,%d)", this.left, this.top, this.right, this.bottom);
    }
}
