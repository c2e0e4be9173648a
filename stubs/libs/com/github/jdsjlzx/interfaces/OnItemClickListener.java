// Stand-in for LRecyclerView's OnItemClickListener: a tap on an item of the wrapped adapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

/**
 * Told which item was tapped; position is the item's place in the inner adapter (headers not
 * counted).
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
