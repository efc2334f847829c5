/*
 * Describes a circular hotspot with a center point and radius, plus a label, a category and string
 * fields such as url, map, shop, phone and media names, all filled from one XML element's
 * attributes.
 */
package com.weltarix.detect;

import android.graphics.Point;

import org.xmlpull.v1.XmlPullParser;

public final class HotSpot {
    public int radius = 0;
    /**
     * Stays (-1, -1) when cx or cy is absent; parse mutates this Point in place, so a reference
     * taken earlier sees the new coordinates.
     */
    public Point center = new Point(-1, -1);
    public String label = "";
    /**
     * Remains "other" unless the element carries a category attribute.
     */
    public String category = "other";
    public String url = "";
    public String map = "";
    public String shop = "";
    public String phone = "";
    public String image = "";
    public String audio = "";
    public String video = "";

    HotSpot() {
    }

    @Override
    public final String toString() {
        // With label "x", the default category, center (10,20), radius 5 and an empty url this
        // prints "HotSpot: x(other)(10,20: 5):".
        return "HotSpot: " + this.label + "(" + this.category + ")"
                + String.format("(%d,%d: %d)", this.center.x, this.center.y, this.radius) + ":" + this.url;
    }

    /**
     * Walks the current element's attributes once and matches names case-insensitively; radius, cx
     * and cy go through Integer.parseInt and throw NumberFormatException on non-integers, and
     * unknown names are ignored.
     */
    public final void parse(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equalsIgnoreCase("label")) {
                this.label = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("category")) {
                this.category = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("radius")) {
                this.radius = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("cx")) {
                this.center.x = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("cy")) {
                this.center.y = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equalsIgnoreCase("url")) {
                this.url = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("map")) {
                this.map = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("shop")) {
                this.shop = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("phone")) {
                this.phone = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("image")) {
                this.image = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("audio")) {
                this.audio = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equalsIgnoreCase("video")) {
                this.video = parser.getAttributeValue(i);
            }
        }
    }
}
