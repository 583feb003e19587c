/*
 * Contract for saving, updating and reading back a MyContributeModel; the read takes nothing but a
 * Context.
 */
package viva.reader.db;

import android.content.Context;

import viva.reader.meta.me.MyContributeModel;

/**
 * 贡献值相关数据操作声明DAO接口
 */
public interface ContributeDAO {
    boolean addContribute(MyContributeModel model, Context context);

    boolean updataContribute(MyContributeModel model, Context context);

    MyContributeModel getContributeModel(Context context);
}
