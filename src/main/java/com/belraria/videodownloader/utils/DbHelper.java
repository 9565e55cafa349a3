package com.belraria.videodownloader.utils;

import com.belraria.videodownloader.vo.ArticleLockShowedModel;
import com.belraria.videodownloader.vo.ArticleModel;
import com.belraria.videodownloader.vo.ResolveFailModel;
import com.belraria.videodownloader.vo.SystemParamModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's xUtils database "base" (MyApplication tells old users from new ones by that file).
 */
public class DbHelper {
    public static DbManager db;

    /**
     * Opens the database and creates every table, since DbViewModel's raw SQL reaches them
     * before any entity is saved.
     */
    public static void initDb() {
        try {
            db = x.getDb(new DbManager.DaoConfig().setDbName("base"));
            for (Class<?> table : new Class<?>[]{SystemParamModel.class, VideoHistoryModel.class,
                    ArticleModel.class, ArticleLockShowedModel.class, ResolveFailModel.class}) {
                db.getTable(table).createTableIfNotExists();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The rows matching the where clause (all rows when it is empty); only the first unless isAll.
     */
    public static List<?> getList(Class<?> clazz, String where, boolean isAll) {
        try {
            Selector<?> selector = db.selector(clazz);
            if (!Utility.isNullOrEmpty(where)) {
                selector.expr(where);
            }
            if (isAll) {
                return selector.findAll();
            }
            Object first = selector.findFirst();
            return first == null ? new ArrayList<>() : Collections.singletonList(first);
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
