/*
 * Holds one detected hand read from an XML element's attributes: box, type, probability, velocity
 * and mouse fields. parse overwrites the fields present among the attributes, then derives
 * centerX, centerY and radius from the final box, so attribute order does not affect them; the
 * constructor supplies defaults such as type -1 and mouse position 0.5.
 */
package com.weltarix.detect;

import org.xmlpull.v1.XmlPullParser;

public final class Hand
{
    public int left;
    public int top;
    public int right;
    public int bottom;
    public float centerX;
    public float centerY;
    public float radius;
    public int type;
    public float prob;
    public float velX;
    public float velY;
    public float velLogr;
    public float mouseAbsX;
    public float mouseAbsY;
    public int mouseEvent;
    public double score;
    public String label;
    
    /**
     * Package-private; mouseAbsX and mouseAbsY start at 0.5 rather than 0, and score is never
     * assigned by parse.
     */
    Hand() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
        this.centerX = 0.0f;
        this.centerY = 0.0f;
        this.radius = 0.0f;
        this.type = -1;
        this.prob = -1.0f;
        this.velX = 0.0f;
        this.velY = 0.0f;
        this.velLogr = 0.0f;
        this.mouseAbsX = 0.5f;
        this.mouseAbsY = 0.5f;
        this.mouseEvent = 0;
        this.score = 0.0;
        this.label = "";
    }

    /**
     * Attribute names match case-insensitively and unknown ones are ignored; a malformed number
     * throws NumberFormatException before the derived fields are computed.
     */
    static void parse(final Hand hand, final XmlPullParser pullParser) {
        for (int count = pullParser.getAttributeCount(), k = 0; k < count; ++k) {
            if (pullParser.getAttributeName(k).equalsIgnoreCase("label")) {
                hand.label = pullParser.getAttributeValue(k);
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("left")) {
                hand.left = Integer.parseInt(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("top")) {
                hand.top = Integer.parseInt(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("right")) {
                hand.right = Integer.parseInt(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("bottom")) {
                hand.bottom = Integer.parseInt(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("type")) {
                hand.type = Integer.parseInt(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("prob")) {
                hand.prob = Float.parseFloat(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("velx")) {
                hand.velX = Float.parseFloat(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("vely")) {
                hand.velY = Float.parseFloat(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("vellogr")) {
                hand.velLogr = Float.parseFloat(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("mouse_abs_x")) {
                hand.mouseAbsX = Float.parseFloat(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("mouse_abs_y")) {
                hand.mouseAbsY = Float.parseFloat(pullParser.getAttributeValue(k));
            }
            else if (pullParser.getAttributeName(k).equalsIgnoreCase("mouse_event")) {
                hand.mouseEvent = Integer.parseInt(pullParser.getAttributeValue(k));
            }
        }
        final int width = hand.right - hand.left;
        final int height = hand.bottom - hand.top;
        // Integer division happens before conversion to float, so halves are dropped: left 0 and
        // right 5 give centerX 2.0, not 2.5.
        hand.centerX = (hand.left + hand.right) / 2;
        hand.centerY = (hand.top + hand.bottom) / 2;
        // Box 10,20,50,80 gives width 40, height 60, center (30, 50) and radius 20; a box with no
        // box attributes gives radius 0, and one whose right lies left of its left gives a
        // negative radius.
        hand.radius = Math.min(width, height) / 2;
        // Only type 1 changes the radius, shrinking it to 90 percent, so the example box gives 18.
        switch (hand.type) {
            case 1: {
                hand.radius *= 0.9f;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Uses the default locale for prob, e.g. Hand: a(1,2,3,4) (-1:-1.000000) for a fresh hand
     * labelled a with that box under a point-decimal locale.
     */
    @Override
    public final String toString() {
        return "Hand: " + this.label + String.format("(%d,%d,%d,%d) (%d:%f)", this.left, this.top, this.right, this.bottom, this.type, this.prob);
    }
}
