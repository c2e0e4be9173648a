// Stand-in for jdaddressselector's Street model: a street (sub-district) of a county,
// as BottomDialog hands it to the listener.
package chihane.jdaddressselector.model;

/**
 * A street (sub-district) of a county.
 */
public class Street {

    public int id;
    public String name;
}
