package com.talviren.bluervoice.home.ranking;

/**
 * 排行榜-购买后回调
 *
 */
public interface OnBuyCallBack {
    /**
     * 专辑已购买
     *
     * @param albumId 专辑id
     */
    void onAlbumPurchased(int albumId);
}
