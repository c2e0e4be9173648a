// Stand-in for jdaddressselector's OnAddressSelectedListener: hears the address picked in
// BottomDialog.
package chihane.jdaddressselector;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

/**
 * Told the province, city, county and street the user picked.
 */
public interface OnAddressSelectedListener {

    void onAddressSelected(Province province, City city, County county, Street street);
}
