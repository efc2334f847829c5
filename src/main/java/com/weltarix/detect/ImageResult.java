/*
 * Parses an XML result document into a name and timestamp plus lists of points, rectangles, quads,
 * faces, heads, hot spots and hands. parse first discards the points and empties each existing
 * list, then walks start tags: the root tag sets name and timeStamp, each list tag creates or
 * clears its collection and reserves room from a cnt attribute, and each item tag builds one
 * element, lets that element's parse read the attributes, and appends it. Items whose collection
 * is null are dropped, and any exception while reading is rethrown wrapped in a RuntimeException.
 */
package com.weltarix.detect;

import android.graphics.Point;
import android.util.Xml;

import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import com.weltarix.log.DebugLog;

public final class ImageResult extends ResultBase {
    /**
     * This and the other list fields are null until their list tag is first seen, then kept across
     * parse calls and cleared at the start of each.
     */
    public ArrayList<Quad> quads;
    /**
     * Flat x,y pairs: point n sits at indices 2n and 2n+1. Set to null at the start of each parse
     * and allocated only by a listPoint tag.
     */
    public int[] points;
    public ArrayList<Rect2> rects;
    public ArrayList<Face> faces;
    public ArrayList<Head> heads;
    public ArrayList<HotSpot> hotSpots;
    public ArrayList<Hand> hands;

    /**
     * Reads case-insensitive x and y attributes into point and ignores others; a missing one
     * leaves that coordinate as it was, 0 for a new Point.
     */
    private static void parsePoint(final XmlPullParser xpp, final Point point) {
        for (int count = xpp.getAttributeCount(), i = 0; i < count; ++i) {
            if (xpp.getAttributeName(i).equalsIgnoreCase("x")) {
                point.x = Integer.parseInt(xpp.getAttributeValue(i));
            }
            if (xpp.getAttributeName(i).equalsIgnoreCase("y")) {
                point.y = Integer.parseInt(xpp.getAttributeValue(i));
            }
        }
    }

    /**
     * Reads the whole document from reader, replacing this object's contents. reader is closed
     * here once the end of the document is reached; if an exception is thrown first, the close
     * call is not reached.
     */
    public final void parse(final Reader reader) {
        // points is dropped rather than cleared because its size comes from each document's
        // listPoint cnt; a Point tag before any listPoint is then ignored.
        if (this.points != null) {
            this.points = null;
        }
        if (this.rects != null) {
            this.rects.clear();
        }
        if (this.quads != null) {
            this.quads.clear();
        }
        if (this.faces != null) {
            this.faces.clear();
        }
        if (this.hotSpots != null) {
            this.hotSpots.clear();
        }
        if (this.hands != null) {
            this.hands.clear();
        }
        if (this.heads != null) {
            this.heads.clear();
        }
        final XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(reader);
            // Right after setInput the event is the start of the document, which the default
            // branch skips.
            int eventType = pullParser.getEventType();
            int pointCount = 0;

            // 1 = END_DOCUMENT, 2 = START_TAG, 3 = END_TAG
            for (; eventType != 1; eventType = pullParser.next()) {
                // Every branch of case 2 ends in break, so a start tag never falls through to the
                // end-tag case.
                switch (eventType) {
                    default: {
                        break;
                    }
                    case 2: {
                        final String name = pullParser.getName();
                        // Only name and timeStamp are read from the root; a timeStamp that is not
                        // a long ends the parse with the wrapped exception.
                        if (name.equalsIgnoreCase("imageResult")) {
                            for (int count = pullParser.getAttributeCount(), i = 0; i < count; ++i) {
                                if (pullParser.getAttributeName(i).equalsIgnoreCase("name")) {
                                    this.name = pullParser.getAttributeValue(i);
                                }
                                if (pullParser.getAttributeName(i).equalsIgnoreCase("timeStamp")) {
                                    this.timeStamp = Long.parseLong(pullParser.getAttributeValue(i));
                                }
                            }
                            break;
                        }
                        if (name.equalsIgnoreCase("listPoint")) {
                            final int attributeCount = pullParser.getAttributeCount();
                            // Exactly one attribute, named cnt, sizes the array at two ints per
                            // point, e.g. cnt 3 gives int[6]; any other attribute set gives
                            // int[2], room for one point.
                            if (attributeCount == 1) {
                                if (pullParser.getAttributeName(0).equalsIgnoreCase("cnt")) {
                                    final int cnt = Integer.parseInt(pullParser.getAttributeValue(0));
                                    // cnt * 2 must fit in an int: 1073741824 would double past
                                    // Integer.MAX_VALUE, so it is rejected along with negatives
                                    // and reaches the caller wrapped.
                                    if (cnt < 0 || cnt > Integer.MAX_VALUE / 2) {
                                        throw new IllegalArgumentException("listPoint cnt out of range: " + cnt);
                                    }
                                    this.points = new int[cnt * 2];
                                }
                                else {
                                    this.points = new int[2];
                                }
                            }
                            else {
                                this.points = new int[2];
                            }
                            // A second listPoint tag replaces the array, so filling restarts at
                            // index 0.
                            pointCount = 0;
                            DebugLog.debug("ImageStruct", "listPoint: " + Integer.toString(attributeCount));
                            break;
                        }
                        if (name.equalsIgnoreCase("listRect")) {
                            // Reuses the list if it exists; cnt only reserves capacity, so more or
                            // fewer Rect tags than cnt are still all appended, and a negative cnt
                            // reserves nothing; the other list tags below follow the same pattern.
                            if (this.rects != null) {
                                this.rects.clear();
                            }
                            else {
                                this.rects = new ArrayList<Rect2>();
                            }
                            final int attributeCount = pullParser.getAttributeCount();
                            if (attributeCount == 1 && pullParser.getAttributeName(0).equalsIgnoreCase("cnt")) {
                                this.rects.ensureCapacity(Integer.parseInt(pullParser.getAttributeValue(0)));
                            }
                            DebugLog.debug("ImageStruct", "listRect: " + Integer.toString(attributeCount));
                            break;
                        }
                        if (name.equalsIgnoreCase("listQuad")) {
                            if (this.quads != null) {
                                this.quads.clear();
                            }
                            else {
                                this.quads = new ArrayList<Quad>();
                            }
                            final int attributeCount = pullParser.getAttributeCount();
                            if (attributeCount == 1 && pullParser.getAttributeName(0).equalsIgnoreCase("cnt")) {
                                this.quads.ensureCapacity(Integer.parseInt(pullParser.getAttributeValue(0)));
                            }
                            DebugLog.debug("ImageStruct", "listQuad: " + Integer.toString(attributeCount));
                            break;
                        }
                        if (name.equalsIgnoreCase("listFace")) {
                            if (this.faces != null) {
                                this.faces.clear();
                            }
                            else {
                                this.faces = new ArrayList<Face>();
                            }
                            final int attributeCount = pullParser.getAttributeCount();
                            if (attributeCount == 1 && pullParser.getAttributeName(0).equalsIgnoreCase("cnt")) {
                                this.faces.ensureCapacity(Integer.parseInt(pullParser.getAttributeValue(0)));
                            }
                            // The size is appended straight after the count with no separator and
                            // is 0 right after the clear, so one cnt attribute logs mListFace: 10.
                            DebugLog.debug("ImageStruct", "mListFace: " + Integer.toString(attributeCount) + this.faces.size());
                            break;
                        }
                        if (name.equalsIgnoreCase("listHotSpot")) {
                            if (this.hotSpots != null) {
                                this.hotSpots.clear();
                            }
                            else {
                                this.hotSpots = new ArrayList<HotSpot>();
                            }
                            final int attributeCount = pullParser.getAttributeCount();
                            if (attributeCount == 1 && pullParser.getAttributeName(0).equalsIgnoreCase("cnt")) {
                                this.hotSpots.ensureCapacity(Integer.parseInt(pullParser.getAttributeValue(0)));
                            }
                            DebugLog.debug("ImageStruct", "listHotSpot: " + Integer.toString(attributeCount));
                            break;
                        }
                        if (name.equalsIgnoreCase("listHand")) {
                            if (this.hands != null) {
                                this.hands.clear();
                            }
                            else {
                                this.hands = new ArrayList<Hand>();
                            }
                            final int attributeCount = pullParser.getAttributeCount();
                            if (attributeCount == 1 && pullParser.getAttributeName(0).equalsIgnoreCase("cnt")) {
                                this.hands.ensureCapacity(Integer.parseInt(pullParser.getAttributeValue(0)));
                            }
                            DebugLog.debug("ImageStruct", "mListHand: " + Integer.toString(attributeCount));
                            break;
                        }
                        if (name.equalsIgnoreCase("listHead")) {
                            if (this.heads != null) {
                                this.heads.clear();
                            }
                            else {
                                this.heads = new ArrayList<Head>();
                            }
                            final int attributeCount = pullParser.getAttributeCount();
                            if (attributeCount == 1 && pullParser.getAttributeName(0).equalsIgnoreCase("cnt")) {
                                this.heads.ensureCapacity(Integer.parseInt(pullParser.getAttributeValue(0)));
                            }
                            DebugLog.debug("ImageStruct", "mListHead: " + Integer.toString(attributeCount) + this.heads.size());
                            break;
                        }
                        if (name.equalsIgnoreCase("Point")) {
                            // The bound keeps both writes inside the array: with int[6] points are
                            // taken at pointCount 0, 2 and 4, and a fourth Point tag is skipped
                            // without error.
                            if (this.points != null && pointCount + 1 < this.points.length) {
                                final Point point = new Point();
                                parsePoint(pullParser, point);
                                // Points are stored as consecutive x, y pairs
                                this.points[pointCount] = point.x;
                                this.points[pointCount + 1] = point.y;
                                pointCount += 2;
                                DebugLog.debug("ImageStruct", "Point: " + point.toString());
                            }
                            break;
                        }
                        else if (name.equalsIgnoreCase("Rect")) {
                            // rects is non-null if a listRect tag came earlier in this document or
                            // the list survived, emptied, from a previous parse; otherwise the
                            // Rect tag is skipped.
                            if (this.rects != null) {
                                final Rect2 rect = new Rect2();
                                Rect2.parse(rect, pullParser);
                                this.rects.add(rect);
                                DebugLog.debug("ImageStruct", rect.toString());
                            }
                            break;
                        }
                        else if (name.equalsIgnoreCase("Quad")) {
                            if (this.quads != null) {
                                final Quad quad = new Quad();
                                quad.parse(pullParser);
                                this.quads.add(quad);
                                DebugLog.debug("ImageStruct", quad.toString());
                            }
                            break;
                        }
                        else if (name.equalsIgnoreCase("Face")) {
                            if (this.faces != null) {
                                final Face face = new Face();
                                Face.parse(face, pullParser);
                                this.faces.add(face);
                                DebugLog.debug("ImageStruct", face.toString());
                            }
                            break;
                        }
                        else if (name.equalsIgnoreCase("Head")) {
                            if (this.heads != null) {
                                final Head head = new Head();
                                Head.parse(head, pullParser);
                                this.heads.add(head);
                                DebugLog.debug("ImageStruct", head.toString());
                            }
                            break;
                        }
                        else if (name.equalsIgnoreCase("HotSpot")) {
                            if (this.hotSpots != null) {
                                final HotSpot hotSpot = new HotSpot();
                                hotSpot.parse(pullParser);
                                this.hotSpots.add(hotSpot);
                                DebugLog.debug("ImageStruct", hotSpot.toString());
                            }
                            break;
                        }
                        else {
                            // Any start tag matched by none of the names above ends here with no
                            // effect.
                            if (name.equalsIgnoreCase("Hand") && this.hands != null) {
                                final Hand hand = new Hand();
                                Hand.parse(hand, pullParser);
                                this.hands.add(hand);
                                DebugLog.debug("ImageStruct", hand.toString());
                            }
                            break;
                        }
                    }
                    case 3: {
                        pullParser.getName();
                        break;
                    }
                }
            }
            reader.close();
        }
        catch (Exception e) {
            // Checked parser and I/O exceptions, NumberFormatException and the cnt range check all
            // leave as a RuntimeException with the original as cause.
            throw new RuntimeException(e);
        }
    }
}
