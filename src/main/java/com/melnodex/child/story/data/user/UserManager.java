/*
 * Keeps the app's current user in one eagerly created instance. load restores that user from the
 * "key_cur_user" preference through DuoUser.parse. It leaves the user null when nothing valid is
 * stored and marks a restored user online.
 */
package com.melnodex.child.story.data.user;

import android.content.Context;

import com.melnodex.base.utils.PreferenceUtils;

/**
 * 当前用户维护
 * <p>
 */
public class UserManager {

    private static UserManager instance = new UserManager();
    private DuoUser currentUser = null;

    private UserManager() {
        super();
    }

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * 从本地保存的数据加载当前用户
     */
    public void load(Context iContext) {
        String userStr = PreferenceUtils.getString3("key_cur_user", "");
        currentUser = DuoUser.parse(userStr);
        if (null != currentUser) {
            currentUser.setOnline(true);
        }
    }


    public void clear() {
    }

    /**
     * 是否为vip用户
     */
    public boolean isVipUser() {
        // isFreeAccess returns false, so the result depends on the current user's isVip.
        return isFreeAccess() || (null != currentUser && currentUser.isVip());
    }

    public DuoUser getCurrentUser() {
        return currentUser;
    }

    public boolean isFreeAccess(){
        return false;
    }

}
