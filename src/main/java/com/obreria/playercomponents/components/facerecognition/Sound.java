/*
 * Plain settings for one sound: age range, gender, volume, length, source and priority, defaulting
 * to ages 0 to 1000 and an empty source.
 */
package com.obreria.playercomponents.components.facerecognition;

class Sound {

    public int minAge;

    public int maxAge;

    public int gender;

    //音量 0~100
    public int volume;

    public int length;

    public String src;

    public int priority;

    public Sound() {
        this.minAge = 0;
        this.maxAge = 1000;
        this.gender = 0;
        this.volume = 0;
        this.length = 0;
        this.src = "";
        this.priority = 0;
    }


}
