/*
 * Single-method callback that delivers one fetched AdData, or null when there is none.
 */
package com.solnorix.listeners;

import com.solnorix.model.AdData;

/**
 * 取到一条广告数据的回调，没有广告时为 null
 */
public interface OnGetDataListener {

    void onGetData(AdData adData);
}
