/*
 * Stores and reads app data through one shared instance: download history in td_video_history,
 * key-value settings in td_system_param, failed resolve URLs in td_resolve_fail, and locked
 * articles plus a record of which ones have been shown. History writes build SQL text with string
 * values escaped by replaceSingleQuote, while settings use bound parameters through getQueryCursor
 * and execNonQuery(sql, args). The getSingle*Value helpers read column 0 of the first row. Locked
 * articles rotate: saveLockArticle replaces the set, saveLockShowedArticle records each shown one,
 * and readLockArticleList picks the next unshown one.
 */
package com.belraria.videodownloader.viewmodel;

import android.database.Cursor;
import android.net.Uri;

import com.belraria.videodownloader.utils.DbHelper;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.ArticleLockShowedModel;
import com.belraria.videodownloader.vo.ArticleModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbViewModel extends BaseDbViewModel {
    public static DbViewModel _this;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static DbViewModel sharedInstance() {
        if (_this == null) {
            _this = new DbViewModel();
        }
        return _this;
    }

    /**
     * Keys stored in the param_name column of td_system_param.
     */
    public static String PN_VIDEO_SAVED_PATH = "videoPath";//拷贝到APP目录的路径
    public static String PN_CLIPBOARD_URL = "clipboardUrl";//解析链接时缓存的链接
    public static String PN_AUTO_CHECKED_LAST_URL = "lastUrl";//上次自动拷贝到输入框的链接
    public static String PN_IS_COOKIE_FAILED_UPLOAD = "cookie_failed_up";//cookie上传失败
    public static String PN_ADS_LEVEL_NATIVE_EXIT = "LEVEL_NATIVE_EXIT";//退出native广告级别
    public static String PN_HAS_SHOW_RATE_US = "hasShowRateUs";//显示过rate us弹窗
    public static String PN_ADS_LEVEL_OPENAD = "LEVEL_OPENAD";//开屏广告展示级别
    public static String PN_ADS_LEVEL_FULLAD = "LEVEL_FULLAD";//全屏广告展示级别
    public static String PN_ADS_LEVEL_NATIVE = "LEVEL_NATIVE";//native广告展示级别
    public static String PN_SUCCESS_DOWNLOAD_TIMES = "SuccessDownloadTimes";//下载成功次数
    public static String PN_SHOW_DOWNLOAD_SUCCESS_RATE_TIMES = "showRateSuccessTimes";//下载成功展示rate弹窗次数
    public static String PN_PURCHASED_INFO = "purchaseInfo";//购买信息

    /**
     * Values stored in param_value; getBooleanParamValue reads only PV_YES as true.
     */
    public static String PV_ADS_TYPE_USER_POOR = "USER_POOR";//广告类型：穷人
    public static String PV_ADS_TYPE_USER_RICH = "USER_RICH";//广告类型：富人
    public static String PV_YES = "yes";
    public static String PV_NO = "no";

    public List<VideoHistoryModel> arrayVideoHistorys(int pageNum) {
        // Newest first; page 1 returns the first 50 rows and page 2 the next 50, through limit.
        String sql = "select * from td_video_history order by create_time desc ";
        return findAll(sql + limit(pageNum), VideoHistoryModel.class);
    }

    public void updateVideoHistory(VideoHistoryModel historyModel) {
        saveOrUpdate(historyModel);
    }

    public VideoHistoryModel queryDownloadStoriesByUrl(String videoUrl) {
        // Exact match on video_url; gives the first matching row, or null.
        return findFirst("select * from td_video_history where video_url = '" + replaceSingleQuote(videoUrl) + "'", VideoHistoryModel.class);
    }

    public String queryLocalVideoPath(String historyId) {
        // Returns null when no row has that history_id.
        String sql = String.format("select local_file_path from td_video_history where history_id='%s'", replaceSingleQuote(historyId));
        return this.getSingleStringValue(sql);
    }

    public void delVideoHistory(String historyId) {
        String sql = "delete from td_video_history where history_id = '" + replaceSingleQuote(historyId) + "'";
        execNonQuery(sql);
    }

    public void updateSystemParam(String paramName, String paramValue) {
        // The count decides between update and insert; a failed count returns -1 and takes the
        // insert branch. The update changes every row with that name.
        String sql = "select count(*) from td_system_param where param_name=?";
        int count = getSingleIntValue(sql, new Object[]{paramName});
        if (count > 0) {
            sql = "update td_system_param set param_value=? where param_name=?";
            Object[] objs = new Object[]{paramValue, paramName};
            execNonQuery(sql, objs);
        } else {
            sql = "insert into td_system_param(param_name,param_value) values(?,?)";
            Object[] objs = new Object[]{paramName, paramValue};
            execNonQuery(sql, objs);
        }
    }

    public void updateFinishDownload(String videoHistoryId) {
        String sql = "update td_video_history set is_download_finished=1 where history_id='" + replaceSingleQuote(videoHistoryId) + "'";
        execNonQuery(sql);
    }

    public void updateAudioFinishDownload(String videoHistoryId) {
        String sql = "update td_video_history set is_audio_download_finished=1 where history_id='" + replaceSingleQuote(videoHistoryId) + "'";
        execNonQuery(sql);
    }

    public void updateVideoSize(String videoHistoryId, long size) {
        // size is inlined as a number, so only the string id needs escaping.
        String sql = "update td_video_history set size=" + size + " where history_id='" + replaceSingleQuote(videoHistoryId) + "'";
        execNonQuery(sql);
    }

    public void updateVideoTime(String videoHistoryId, long time) {
        String sql = "update td_video_history set time=" + time + " where history_id='" + replaceSingleQuote(videoHistoryId) + "'";
        execNonQuery(sql);
    }

    public VideoHistoryModel queryLastestVideoHistory() {
        // limit 0,1 means offset 0 and one row: the newest entry by create_time, or null when the
        // table is empty.
        return findFirst("select * from td_video_history order by create_time desc limit 0,1", VideoHistoryModel.class);
    }

    public int getSingleIntValue(String sql, Object[] params) {
        // try-with-resources skips closing when the cursor is null; the method returns -1 when the
        // query fails or has no row.
        try (Cursor cursor = getQueryCursor(sql, params)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            }
        }
        return -1;
    }

    public void updateSystemParam(String paramName, boolean paramValue) {
        updateSystemParam(paramName, paramValue ? PV_YES : PV_NO);
    }

    public void updateThumbUrlByLocalPath(String thumbUrl, String localFilePath) {
        // Matches by local_file_path, so every row sharing that path gets the new thumb_url.
        String sql = String.format("update td_video_history set thumb_url='%s' where local_file_path='%s'", replaceSingleQuote(thumbUrl), replaceSingleQuote(localFilePath));
        execNonQuery(sql);
    }

    public void updateMediaTag(String mediaTags, String historyId) {
        // mediaTags is written to both title and media_tags.
        String sql = String.format("update td_video_history set title='%s',media_tags='%s' where history_id='%s'", replaceSingleQuote(mediaTags), replaceSingleQuote(mediaTags), replaceSingleQuote(historyId));
        execNonQuery(sql);
    }

    public void updateLocalVideoFile(String localFilePath, String historyId) {
        String sql = String.format("update td_video_history set local_file_path='%s' where history_id='%s'", replaceSingleQuote(localFilePath), replaceSingleQuote(historyId));
        execNonQuery(sql);
    }

    public boolean getBooleanParamValue(String paramName) {
        String value = getParamValue(paramName);
        // A missing param or any value other than "yes" reads as false.
        return PV_YES.equals(value);
    }

    public int getIntParamValue(String paramName) {
        String value = getParamValue(paramName);
        return Utility.getSafeInt32(value);
    }

    public String getParamValue(String paramName) {
        // A missing row and the stored text "null" both come back as "", so callers never get
        // null.
        String value = getSingleStringValue("select param_value from td_system_param where param_name=?", new Object[]{paramName});
        if (value == null) {
            value = "";
        }
        if ("null".equals(value)) {
            value = "";
        }
        return value;
    }

    /**
     * With params, each element is bound via toString(), so null elements throw. An empty array
     * binds nothing and the query runs with no selection args. Null params run sql unbound.
     * Returns null on failure.
     */
    public Cursor getQueryCursor(String sql, Object[] params) {
        try {
            if (params != null) {
                SqlInfo si = new SqlInfo(sql);
                for (int i = 0; i < params.length; i++) {
                    si.addBindArg(new KeyValue(params[i].toString(), params[i].toString()));
                }
                return DbHelper.db.execQuery(si);
            } else {
                return DbHelper.db.execQuery(sql);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getSingleIntValue(String sql) {
        // Same as the params overload but runs the SQL unbound; -1 on failure or no row.
        try (Cursor cursor = getQueryCursor(sql, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            }
        }
        return -1;
    }

    public String getSingleStringValue(String sql) {
        try (Cursor cursor = getQueryCursor(sql, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
            }
        }
        return null;
    }

    public Double getSingleDoubleValue(String sql, Object[] params) {
        try (Cursor cursor = getQueryCursor(sql, params)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Returns null, not 0, when there is no row, so an absent value differs from
                    // zero.
                    return cursor.getDouble(0);
                }
            }
        }
        return null;
    }

    public Double getSimgleDoubleValue(String sql) {
        try (Cursor cursor = getQueryCursor(sql, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    return cursor.getDouble(0);
                }
            }
        }
        return null;
    }

    public boolean hasBeenDownloaded(String anyUrl, boolean fuzzyMatch) {
        // With fuzzyMatch false, the query text is removed from the URL, leaving the path and the
        // '?': a/v?id=1 becomes a/v?, which then matches any stored origin_url starting with a/v?.
        // With true, the whole URL, query included, is the prefix.
        String url = anyUrl;
        if (!fuzzyMatch) {
            String path = anyUrl;
            Uri uri = Uri.parse(path);
            if (uri != null) {
                String query = Utility.getSafeString(uri.getQuery());
                url = path.replace(query, "");
            }
        }
        // embedUrl is built from the original anyUrl, not from the stripped one.
        String embedUrl = Utility.embedUrl(anyUrl);
        // %% in the format gives a literal %, so each condition is a prefix match: origin_url like
        // 'x%' matches anything starting with x. A failed count gives 0 and so false.
        String sql = String.format("select count(*) from td_video_history where origin_url like '%s%%' or origin_url like '%s%%'", replaceSingleQuote(String.valueOf(url)), replaceSingleQuote(String.valueOf(embedUrl)));
        int count = queryIntValue(sql);
        return count > 0;
    }

    public boolean hasBeenDownloaded(String anyUrl) {
        // The default check uses the full URL, query included, as the prefix.
        return this.hasBeenDownloaded(anyUrl, true);
    }

    public String getSingleStringValue(String sql, Object[] params) {
        try (Cursor cursor = getQueryCursor(sql, params)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
            }
        }
        return null;
    }

    public boolean isExistResolveFailUrl(String failUrl) {
        // Exact match on url; a failed count gives 0 and so false.
        String sql = "select count(*) from td_resolve_fail where url='" + replaceSingleQuote(failUrl) + "'";
        return queryIntValue(sql) > 0;
    }

    public List<ArticleModel> readLockArticleList() {
        // Only articles for the language code from Utility.getNativeLangCode, in ascending sort
        // order.
        String sql = String.format("select * from td_article where lang_code='%s' and only_locked_article=1 order by sort asc", Utility.getNativeLangCode());
        List<ArticleModel> models = findAll(sql, ArticleModel.class);
        List<ArticleLockShowedModel> showedModels = readLockShowedArticleList();
        ArrayList<ArticleModel> data = new ArrayList<ArticleModel>();
        // Finds the first article in sort order whose id is not yet in td_article_lock_showed; the
        // break stops after one, so data holds at most one item.
        for (ArticleModel item : models) {
            boolean has = false;
            for (ArticleLockShowedModel showed : showedModels) {
                if (item.article_id.equals(showed.article_id)) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                data.add(item);
                break;
            }
        }
        // Every article has been shown, or none exist: the shown records are cleared so the
        // rotation starts again, and the first article is returned. With A and B both shown, the
        // table is emptied and A is returned; once A is recorded as shown, the next call returns
        // B.
        if (data.size() == 0) {
            //显示过时清除全部解锁缓存
            sharedInstance().deleteAllLockShowedArticle();
            if (models.size() > 0) {
                data.add(models.get(0));
            }
        }

        return data;
    }

    public void deleteAllLockShowedArticle() {
        try {
            DbHelper.db.execNonQuery("delete from td_article_lock_showed");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<ArticleLockShowedModel> readLockShowedArticleList() {
        String sql = "select * from td_article_lock_showed";
        return findAll(sql, ArticleLockShowedModel.class);
    }

    public void saveLockShowedArticle(ArticleModel article) {
        // show_time is the current local time as yyyyMMddHHmmss digits.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        ArticleLockShowedModel model = new ArticleLockShowedModel();
        // An article without an id is not recorded, since readLockArticleList matches shown
        // records on article_id.
        if (Utility.isNullOrEmpty(article.article_id))
            return;
        model.article_id = article.article_id;
        model.show_time = f.format(new Date());
        saveOrUpdate(model);
    }

    public void saveLockArticle(ArrayList<ArticleModel> lockArticles) {
        try {
            // Deletes only the locked articles before the new set is saved; a failed delete is
            // logged and saving still goes ahead.
            DbHelper.db.executeUpdateDelete("delete from td_article where only_locked_article = 1");
        } catch (DbException e) {
            e.printStackTrace();
        }
        for (ArticleModel article : lockArticles) {
            // Sets the flag that readLockArticleList filters on; a failed save is logged and the
            // remaining articles are still saved.
            article.only_locked_article = 1;
            try {
                DbHelper.db.save(article);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
