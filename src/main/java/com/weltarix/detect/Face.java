/*
 * Holds one detected face read from the attributes of a single XML element: a bounding box, single
 * landmark coordinates, pose angles with coarse classes, track and person ids, scores, and lists
 * of landmark points. The constructor fills defaults, such as -1 for the ids and scores and empty
 * point lists, and parse overwrites only the fields whose attributes are present, so absent
 * attributes keep those defaults. ImageResult creates one Face per Face tag and hands parse the
 * parser while it sits on that tag; toString gives a one-line summary of box, ids and scores.
 */
package com.weltarix.detect;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class Face
{
    /**
     * Box edges in the coordinates of the parsed element; parse does not check that right is at
     * least left or that bottom is at least top.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int noseX;
    public int noseY;
    public int mouthX;
    public int mouthY;
    public int leftEyeX;
    public int leftEyeY;
    public int rightEyeX;
    public int rightEyeY;
    /**
     * Each list is created empty by the constructor and grows in parse by one point per x/y
     * attribute pair, in attribute order.
     */
    public List<Point> facekeyPoints;
    public List<Point> contourPoints;
    public List<Point> leftEyePoints;
    public List<Point> rightEyePoints;
    public List<Point> leftBrowPoints;
    public List<Point> rightBrowPoints;
    public List<Point> nosePoints;
    public List<Point> upperLipPoints;
    public List<Point> lowerLipPoints;
    public int rollAngle;
    public int yawAngle;
    public int pitchAngle;
    /**
     * Each class is -1, 0 or 1, derived in parse from the matching angle with per-axis thresholds;
     * it stays 0 when that angle attribute is absent.
     */
    public int yawClass;
    public int rollClass;
    public int pitchClass;
    public long stamp;
    public int trackId;
    public int personId;
    /**
     * Unlike label and prob, faceName and confidence are not set by the constructor, so they start
     * as null and 0.0f.
     */
    public String faceName;
    public float prob;
    public float gender;
    public float ageMale;
    public float ageFemale;
    public float confidence;
    /**
     * extraValues starts null and is not filled by parse.
     */
    public float[] extraValues;
    public String label;
    
    /**
     * Package-private, so instances are made inside this package, as in ImageResult.parse; stamp
     * is left 0 here and is not read from any attribute by parse.
     */
    Face() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
        this.noseX = 0;
        this.noseY = 0;
        this.mouthX = 0;
        this.mouthY = 0;
        this.leftEyeX = 0;
        this.leftEyeY = 0;
        this.rightEyeX = 0;
        this.rightEyeY = 0;
        this.rollAngle = 0;
        this.yawAngle = 0;
        this.pitchAngle = 0;
        this.yawClass = 0;
        this.rollClass = 0;
        this.pitchClass = 0;
        this.stamp = 0L;
        this.trackId = -1;
        this.personId = -1;
        this.prob = -1.0f;
        this.gender = -1.0f;
        this.ageMale = -1.0f;
        this.ageFemale = -1.0f;
        this.extraValues = null;
        this.label = "";
        this.facekeyPoints = new ArrayList<Point>();
        this.contourPoints = new ArrayList<Point>();
        this.leftEyePoints = new ArrayList<Point>();
        this.rightEyePoints = new ArrayList<Point>();
        this.leftBrowPoints = new ArrayList<Point>();
        this.rightBrowPoints = new ArrayList<Point>();
        this.nosePoints = new ArrayList<Point>();
        this.upperLipPoints = new ArrayList<Point>();
        this.lowerLipPoints = new ArrayList<Point>();
    }

    /**
     * Reads every attribute of the parser's current start tag into face. Scalar names match
     * case-insensitively and a repeated name overwrites the earlier value; names matching nothing
     * are ignored. A value that does not parse as int or float throws NumberFormatException out of
     * this method, leaving face partly filled.
     */
    static void parse(final Face face, final XmlPullParser pullParser) {
        for (int count = pullParser.getAttributeCount(), j = 0; j < count; ++j) {
            if (pullParser.getAttributeName(j).equalsIgnoreCase("label")) {
                face.label = pullParser.getAttributeValue(j);
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("name")) {
                face.faceName = pullParser.getAttributeValue(j);
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("conf")) {
                face.confidence = Float.parseFloat(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("left")) {
                face.left = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("top")) {
                face.top = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("right")) {
                face.right = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("bottom")) {
                face.bottom = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("pid")) {
                // pid and tid fill personId and trackId, which stay -1 when absent.
                face.personId = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("tid")) {
                face.trackId = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("prob")) {
                face.prob = Float.parseFloat(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("gender")) {
                face.gender = Float.parseFloat(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("age_male")) {
                face.ageMale = Float.parseFloat(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("age_female")) {
                face.ageFemale = Float.parseFloat(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("x_lefteye")) {
                // Single landmarks use x_ prefixed names, which differ from the _x suffixed names
                // of the point lists below, so x_nose sets noseX while nose_x3 adds to nosePoints.
                face.leftEyeX = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("y_lefteye")) {
                face.leftEyeY = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("x_righteye")) {
                face.rightEyeX = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("y_righteye")) {
                face.rightEyeY = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("x_mouth")) {
                face.mouthX = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("y_mouth")) {
                face.mouthY = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("x_nose")) {
                face.noseX = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("y_nose")) {
                face.noseY = Integer.parseInt(pullParser.getAttributeValue(j));
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("angle_roll")) {
                // Roll class by range: -5 gives -1, anything from -4 to 4 gives 0, 5 gives 1; the
                // three tests do not overlap, so exactly one assigns.
                face.rollAngle = Integer.parseInt(pullParser.getAttributeValue(j));
                if (face.rollAngle < -4) {
                    face.rollClass = -1;
                }
                if (face.rollAngle >= -4 && face.rollAngle <= 4) {
                    face.rollClass = 0;
                }
                if (face.rollAngle > 4) {
                    face.rollClass = 1;
                }
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("angle_yaw")) {
                // Yaw uses a narrower band: -2 gives -1, -1 to 1 give 0, 2 gives 1.
                face.yawAngle = Integer.parseInt(pullParser.getAttributeValue(j));
                if (face.yawAngle <= -2) {
                    face.yawClass = -1;
                }
                if (face.yawAngle > -2 && face.yawAngle < 2) {
                    face.yawClass = 0;
                }
                if (face.yawAngle >= 2) {
                    face.yawClass = 1;
                }
            }
            else if (pullParser.getAttributeName(j).equalsIgnoreCase("angle_pitch")) {
                // The pitch band is asymmetric: -1 gives -1, 0 to 10 give 0, 11 gives 1.
                face.pitchAngle = Integer.parseInt(pullParser.getAttributeValue(j));
                if (face.pitchAngle < 0) {
                    face.pitchClass = -1;
                }
                if (face.pitchAngle >= 0 && face.pitchAngle <= 10) {
                    face.pitchClass = 0;
                }
                if (face.pitchAngle > 10) {
                    face.pitchClass = 1;
                }
            }
            // Landmark points: an "..._x" attribute is followed by its "..._y" attribute
            else if (pullParser.getAttributeName(j).contains("facekey_x")) {
                final Point point = new Point();
                point.x = Integer.parseInt(pullParser.getAttributeValue(j));
                // Advancing j here means the loop's own increment skips the attribute just
                // consumed; y is taken from position j+1 whatever that attribute is named.
                ++j;
                point.y = Integer.parseInt(pullParser.getAttributeValue(j));
                face.facekeyPoints.add(point);
            }
            else if (pullParser.getAttributeName(j).contains("contour_x")) {
                final Point point = new Point();
                point.x = Integer.parseInt(pullParser.getAttributeValue(j));
                ++j;
                point.y = Integer.parseInt(pullParser.getAttributeValue(j));
                face.contourPoints.add(point);
            }
            else if (pullParser.getAttributeName(j).contains("leftbrow_x")) {
                final Point point = new Point();
                point.x = Integer.parseInt(pullParser.getAttributeValue(j));
                ++j;
                point.y = Integer.parseInt(pullParser.getAttributeValue(j));
                face.leftBrowPoints.add(point);
            }
            else if (pullParser.getAttributeName(j).contains("rightbrow_x")) {
                final Point point = new Point();
                point.x = Integer.parseInt(pullParser.getAttributeValue(j));
                ++j;
                point.y = Integer.parseInt(pullParser.getAttributeValue(j));
                face.rightBrowPoints.add(point);
            }
            else if (pullParser.getAttributeName(j).contains("lefteye_x")) {
                final Point point = new Point();
                point.x = Integer.parseInt(pullParser.getAttributeValue(j));
                ++j;
                point.y = Integer.parseInt(pullParser.getAttributeValue(j));
                face.leftEyePoints.add(point);
            }
            else if (pullParser.getAttributeName(j).contains("righteye_x")) {
                final Point point = new Point();
                point.x = Integer.parseInt(pullParser.getAttributeValue(j));
                ++j;
                point.y = Integer.parseInt(pullParser.getAttributeValue(j));
                face.rightEyePoints.add(point);
            }
            else if (pullParser.getAttributeName(j).contains("nose_x")) {
                final Point point = new Point();
                point.x = Integer.parseInt(pullParser.getAttributeValue(j));
                ++j;
                point.y = Integer.parseInt(pullParser.getAttributeValue(j));
                face.nosePoints.add(point);
            }
            else if (pullParser.getAttributeName(j).contains("upperlip_x")) {
                final Point point = new Point();
                point.x = Integer.parseInt(pullParser.getAttributeValue(j));
                ++j;
                point.y = Integer.parseInt(pullParser.getAttributeValue(j));
                face.upperLipPoints.add(point);
            }
            else if (pullParser.getAttributeName(j).contains("lowerlip_x")) {
                final Point point = new Point();
                point.x = Integer.parseInt(pullParser.getAttributeValue(j));
                ++j;
                point.y = Integer.parseInt(pullParser.getAttributeValue(j));
                face.lowerLipPoints.add(point);
            }
        }
    }
    
    /**
     * Formats with the default locale, so the decimal separator of the four scores can vary; a new
     * Face labelled a with box 1,2,3,4 under a point-decimal locale prints Face: a(1,2,3,4)
     * (-1:-1) (-1.000000,-1.000000,-1.000000,-1.000000).
     */
    @Override
    public final String toString() {
        return "Face: " + this.label + String.format("(%d,%d,%d,%d) (%d:%d) (%f,%f,%f,%f)", this.left, this.top, this.right, this.bottom, this.personId, this.trackId, this.prob, this.gender, this.ageMale, this.ageFemale);
    }
}
