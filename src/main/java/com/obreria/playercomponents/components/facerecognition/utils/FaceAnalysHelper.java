/*
 * Turns a detected Face's raw scores into display values: a gender class, an age and a ±3 age
 * range, an orientation label and a paint colour. getGender is the common base. getAge,
 * getGenderStr and setPaintColor each classify through it. getMinAge and getMaxAge build on
 * getAge, and getGenderAgeInfo joins the label and range into one string.
 */
package com.obreria.playercomponents.components.facerecognition.utils;

import android.graphics.Color;
import android.graphics.Paint;

import com.weltarix.detect.Face;

import java.util.Hashtable;

public class FaceAnalysHelper {

    /**
     * Codes returned by getGender and switched on by the helpers below.
     */
    public static final int UNKNOW_GENDER = 0;
    public static final int FEMALE_GENDER = 1;
    public static final int MALE_GENDER = 2;

    /**
     * 获取年龄 性别不详时取男女之间的平均值
     * @param face
     * @return
     */
    public static float getAge(Face face) {
        int gender = getGender(face);
        float age = 0f;
        if (gender == UNKNOW_GENDER) {
            // Example: ageFemale 30 and ageMale 34 with an unknown gender give 32.
            age = (face.ageFemale + face.ageMale) / 2.0f; // 不确定
        } else if (gender == FEMALE_GENDER) { // female
            age = face.ageFemale;
        } else if (gender == MALE_GENDER) { // male
            age = face.ageMale;
        }
        return age;
    }

    /**
     * 获取人脸方向信息 如 正脸 左倾...
     * @param face
     * @return
     */
    public static String getAngleInfo(Face face) {
        // The maps are rebuilt on each call; a class value other than -1, 0 or 1 makes get return
        // null, which the concatenation prints as "null".
        Hashtable<Integer, String> rollMap = new Hashtable<>();
        rollMap.put(-1, "右倾");
        rollMap.put(0, "正脸");
        rollMap.put(1, "左倾");

        Hashtable<Integer, String> yawMap = new Hashtable<>();
        yawMap.put(-1, "右偏");
        yawMap.put(0, "正脸");
        yawMap.put(1, "左偏");

        Hashtable<Integer, String> pitchMap = new Hashtable<>();
        pitchMap.put(-1, "低头");
        pitchMap.put(0, "正脸");
        pitchMap.put(1, "仰头");

        String rollClass = "R:" + rollMap.get(face.rollClass);
        String yawClass = "Y:" + yawMap.get(face.yawClass);
        String pitchClass = "P:" + pitchMap.get(face.pitchClass);

        // Result looks like "R:正脸,Y:左偏,P:低头".
        return rollClass + "," + yawClass + "," + pitchClass;
    }

    /**
     * 返回性别 性别信息基于gender的值 当值>0.6（male） 当值<0.4（female）
     * 之间时设定为性别不详
     * @param face
     * @return
     */
    public static int getGender(Face face) {
        // Scores of exactly 0.6 or 0.4 fail both tests and count as unknown.
        if (face.gender > 0.6f) { // male
            return MALE_GENDER;
        } else {
            if (face.gender < 0.4f) { // female
                return FEMALE_GENDER;
            }
            return UNKNOW_GENDER;
        }
    }

    /**
     * 性别年龄信息
     * @param face
     * @return
     */
    public static String getGenderAgeInfo(Face face) {
        String gender = getGenderStr(face);
        // Example: an age of 32 gives "29~35".
        String age = getMinAge(face) + "~" + getMaxAge(face);
        return "性别：" + gender + "," + age;
    }

    /**
     * 获取最小年龄 年龄-3 且不小于0
     * @param face
     * @return
     */
    public static int getMinAge(Face face) {
        // Clamps at zero before rounding: age 1.4 gives max(0, -1.6) = 0. Math.round rounds halves
        // up, so 2.5 becomes 3.
        float age = Math.max(0, getAge(face) - 3);
        return Math.round(age);
    }

    public static String getGenderStr(Face face) {
        String genderTxt = "";
        switch (getGender(face)) {
            case UNKNOW_GENDER:
                genderTxt = "未知";
                break;
            case FEMALE_GENDER:
                genderTxt = "女";
                break;
            case MALE_GENDER:
                genderTxt = "男";
                break;
        }
        return genderTxt;
    }

    /**
     * 获取最大年龄 年龄+3
     * @param face
     * @return
     */
    public static int getMaxAge(Face face) {
        // No upper clamp; an age of 32 gives 35.
        float age = getAge(face) + 3;
        return Math.round(age);
    }

    /**
     * Mutates the caller's Paint in place: gray for unknown, blue for female, yellow for male.
     */
    public static void setPaintColor(Face face, Paint mFacePaint) {
        switch (getGender(face)) {
            case UNKNOW_GENDER:
                mFacePaint.setColor(Color.GRAY);
                break;
            case FEMALE_GENDER:
                mFacePaint.setColor(Color.BLUE);
                break;
            case MALE_GENDER:
                mFacePaint.setColor(Color.YELLOW);
                break;
        }
    }
}
