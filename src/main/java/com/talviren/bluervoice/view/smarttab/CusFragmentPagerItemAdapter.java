package com.talviren.bluervoice.view.smarttab;

import android.support.v4.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * Pager adapter over the pages built with FragmentPagerItems.with(...).add(title, class).create():
 * one fragment per page, the page titles feeding the tab strip.
 */
public class CusFragmentPagerItemAdapter extends FragmentPagerItemAdapter {

    public CusFragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }
}
