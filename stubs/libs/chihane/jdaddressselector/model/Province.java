// Stand-in for jdaddressselector's Province model: a province,
// as BottomDialog hands it to the listener.
package chihane.jdaddressselector.model;

/**
 * A province.
 */
public class Province {

    public int id;
    public String name;
}
