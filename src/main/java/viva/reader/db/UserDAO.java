/*
 * Declares user-record operations keyed by uid: save, read, list ids, change header and nickname,
 * and update collect and subscription values.
 */
package viva.reader.db;

import java.util.ArrayList;

import viva.reader.meta.me.UserInfoModel;

/**
 * 用户相关数据操作声明DAO接口
 */
public interface UserDAO {
    boolean addOrUpdateUser(UserInfoModel user);

    UserInfoModel getUser(int uid);

    ArrayList<Integer> getAllUserId();

    int updateUserInfo(int uid, String header, String nickname);

    UserInfoModel getVistor();

    boolean updateUserCollect(boolean flag, int userId);

    void updateUserSub(int subNum, int userId);
}
