/*
 * Holds one detected head box read from an XML element's attributes, with a label, edge
 * coordinates, a probability and an integer type, and formats it for logs.
 */
package com.weltarix.detect;

import org.xmlpull.v1.XmlPullParser;

public final class Head {
    public float probability = -1;
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public int type = 0;
    public String label = "";

    Head() {
    }

    /**
     * Reads the current element's attributes and matches names case-insensitively; unknown names
     * are skipped, absent ones keep their defaults (probability stays -1), and a non-numeric value
     * throws NumberFormatException.
     */
    static void parse(Head head, XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equalsIgnoreCase("label")) {
                head.label = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("left")) {
                head.left = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("top")) {
                head.top = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("right")) {
                head.right = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("bottom")) {
                head.bottom = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("prob")) {
                head.probability = Float.parseFloat(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("type")) {
                head.type = Integer.parseInt(parser.getAttributeValue(i));
            }
        }
    }

    @Override
    public final String toString() {
        // For label "a", box 1,2,3,4, prob 0.5 and type 1 this gives "Head:
        // a(1,2,3,4)(prob:0.500000)(type:1)"; the default locale decides the decimal mark.
        return "Head: " + label + String.format("(%d,%d,%d,%d)(prob:%f)(type:%d)", left, top, right, bottom,
                probability, type);
    }
}
