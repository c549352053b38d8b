/*
 * Persists the current user as one JSON string under a fixed path and key in DataKeeper. Every
 * getUser call parses the stored string again, so callers get a fresh User each time and must save
 * any change back. Clearing writes an empty string rather than removing the key.
 */
package com.syremex.fis.edu.manager;

import com.syremex.fis.edu.model.User;

import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

/**
 * 本地数据：当前用户以 JSON 存在 DataKeeper 中，重启后仍在
 */
public class DataFoxManager {
    private static final String PATH_USER = "PATH_USER";
    private static final String KEY_CURRENT_USER = "KEY_CURRENT_USER";

    private static DataFoxManager instance;

    /**
     * Created on first use, and synchronized so that concurrent first calls share one instance.
     */
    public static synchronized DataFoxManager getInstance() {
        if (instance == null) {
            instance = new DataFoxManager();
        }
        return instance;
    }

    /**
     * 当前用户，没有时为 null
     */
    public User getUser() {
        return JSON.parseObject(DataKeeper.get(PATH_USER, KEY_CURRENT_USER), User.class);
    }

    /**
     * 保存当前用户（含已拥有的课本编号），传 null 则清除
     */
    public void saveUser(User user) {
        DataKeeper.save(PATH_USER, KEY_CURRENT_USER, user == null ? "" : JSON.toJSONString(user));
    }
}
