// Stand-in for jdaddressselector's County model: a county (district) of a city,
// as BottomDialog hands it to the listener.
package chihane.jdaddressselector.model;

/**
 * A county (district) of a city.
 */
public class County {

    public int id;
    public String name;
}
