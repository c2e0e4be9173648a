// Stand-in for jdaddressselector's City model: a city of a province,
// as BottomDialog hands it to the listener.
package chihane.jdaddressselector.model;

/**
 * A city of a province.
 */
public class City {

    public int id;
    public String name;
}
