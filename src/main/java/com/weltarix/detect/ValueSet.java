/*
 * Nine int values, all zero from the package-private constructor or copied from an int array.
 */
package com.weltarix.detect;

public final class ValueSet {
    public int value1;
    public int value0;
    public int value3;
    public int value2;
    public int value5;
    public int value4;
    public int value6;
    public int value8;
    public int value7;

    ValueSet() {
        this.value1 = 0;
        this.value0 = 0;
        this.value3 = 0;
        this.value2 = 0;
        this.value5 = 0;
        this.value4 = 0;
        this.value6 = 0;
        this.value8 = 0;
        this.value7 = 0;
    }

    /**
     * valueArray[i] goes to value i whatever the field declaration order; fewer than nine entries
     * throw ArrayIndexOutOfBoundsException, and extra ones are ignored.
     */
    public ValueSet(final int[] valueArray) {
        super();
        this.value0 = valueArray[0];
        this.value1 = valueArray[1];
        this.value2 = valueArray[2];
        this.value3 = valueArray[3];
        this.value4 = valueArray[4];
        this.value5 = valueArray[5];
        this.value6 = valueArray[6];
        this.value7 = valueArray[7];
        this.value8 = valueArray[8];
    }
}
