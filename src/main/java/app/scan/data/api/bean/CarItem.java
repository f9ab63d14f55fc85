/*
 * Gson fills one guess by field name. score is a double and year stays text as sent; absent keys
 * stay null or 0.
 */
package app.scan.data.api.bean;

import java.io.Serializable;

/** One car model guess. */
public class CarItem implements Serializable {
    private String name;
    private double score;
    private String year;
    private Size size;

    public String getName() { return name; }
    public double getScore() { return score; }
    public String getYear() { return year; }
    public Size getSize() { return size; }
}
