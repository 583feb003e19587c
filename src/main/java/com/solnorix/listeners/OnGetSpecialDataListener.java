/*
 * Receives the fetched map in one call; AdManager posts it on the main thread.
 */
package com.solnorix.listeners;

import com.solnorix.model.AdData;

import java.util.HashMap;
import java.util.List;

/**
 * 专题广告的回调：按广告位类型分组，没有广告时为 null
 */
public interface OnGetSpecialDataListener {

    void onGetData(HashMap<String, List<AdData>> datas);
}
