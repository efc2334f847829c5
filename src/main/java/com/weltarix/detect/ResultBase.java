/*
 * Shared fields for parsed results: name starts empty and timeStamp at -1.
 */
package com.weltarix.detect;

public class ResultBase {
    protected String name;
    public long timeStamp;
    ResultBase() { this.name = ""; this.timeStamp = -1L; }
}
