/*
 * Gson fills this reply bean from the car recognition JSON by field name. Only getters are
 * exposed, and keys missing from the reply stay null.
 */
package app.scan.data.api.bean;

import java.io.Serializable;
import java.util.List;

/** Car model recognition answer. */
public class CarIdentyResponse implements Serializable {
    private List<CarItem> result;
    private String color;
    private Size size;

    public List<CarItem> getResult() { return result; }
    public String getColor() { return color; }
    public Size getSize() { return size; }
}
