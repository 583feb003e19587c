/*
 * Contract for stored collects: add, remove, list and check by id with a Context, plus an import
 * that works from a database path.
 */
package viva.reader.db;

import android.content.Context;

import java.util.List;

/**
 * 收藏相关数据操作声明DAO接口
 */
public interface CollectDAO {
    boolean addCollect(String id, String stId, Context context, boolean isCollect, String openId);

    boolean deleteCollect(String id, Context context);

    List<String> getCollect(Context context, String id);

    boolean isCollect(Context context, String id);

    /**
     * Takes only a database file path, with no Context, unlike the other methods.
     */
    boolean synCollectFrom4X(String dbpath);
}
