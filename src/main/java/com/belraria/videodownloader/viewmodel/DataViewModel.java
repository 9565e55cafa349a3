package com.belraria.videodownloader.viewmodel;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.JsonToEntity;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.ArticleModel;
import com.belraria.videodownloader.vo.ResolveFailModel;
import com.belraria.videodownloader.vo.SelfAdsInfoModel;
import com.belraria.videodownloader.vo.UpdateInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Calls to the app's backend at R.string.backend_base_url. Every call blocks, so callers run it on
 * their own thread. The backend answers {"code":0,"data":...}; any other code, or a failed call,
 * gives null (false for failedCookie).
 */
public class DataViewModel {
    public static DataViewModel _this;

    public static DataViewModel sharedInstance() {
        if (_this == null) {
            _this = new DataViewModel();
        }
        return _this;
    }

    private String packageName() {
        return MyApplication.getContext().getPackageName();
    }

    /**
     * nameValues are parameter names and values in turn. Returns the answer's data.
     */
    private Object request(boolean post, String path, Object... nameValues) throws Throwable {
        RequestParams params = new RequestParams(MyApplication.getContext().getString(R.string.backend_base_url) + path);
        for (int i = 0; i < nameValues.length; i += 2) {
            params.addParameter((String) nameValues[i], nameValues[i + 1]);
        }
        String body = post ? x.http().postSync(params, String.class) : x.http().getSync(params, String.class);
        JSONObject answer = new JSONObject(body);
        if (answer.optInt("code", -1) != 0) {
            throw new Exception(path + ": " + answer.optString("msg"));
        }
        return answer.get("data");
    }

    private <T> ArrayList<T> toList(Object data, Class<T> type) throws Exception {
        JSONArray array = (JSONArray) data;
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(JsonToEntity.jsonToEntity(array.getJSONObject(i), type));
        }
        return list;
    }

    public UpdateInfoModel checkUpdate() {
        try {
            return JsonToEntity.jsonToEntity((JSONObject) request(false, "checkUpdate", "package_name", packageName()), UpdateInfoModel.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The house-ad apps offered at one position (2 the app wall, 3 the main screen).
     */
    public List<SelfAdsInfoModel> selfAdsConfig(int positionType) {
        try {
            return toList(request(false, "selfAdsConfig", "package_name", packageName(), "position_type", positionType), SelfAdsInfoModel.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Articles in the device language, newest first. page counts from 1; size -1 means all.
     */
    public ArrayList<ArticleModel> queryArticleList(String packageName, int page, int size, int positionType) {
        try {
            return toList(request(false, "queryArticleList", "package_name", packageName, "page", page,
                    "size", size, "position_type", positionType, "lang_code", Utility.getNativeLangCode()), ArticleModel.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports each failed URL once: a reported one is kept in td_resolve_fail.
     */
    public void resolveFailUrl(String url, int type, String version, String html) {
        if (DbViewModel.sharedInstance().isExistResolveFailUrl(url)) {
            return;
        }
        try {
            request(true, "resolveFailUrl", "package_name", packageName(), "url", url, "type", type, "version", version, "html", html);
            ResolveFailModel model = new ResolveFailModel();
            model.fail_id = UUID.randomUUID().toString();
            model.type = type;
            model.url = url;
            DbViewModel.sharedInstance().saveOrUpdate(model);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True once the backend has taken the report.
     */
    public boolean failedCookie(String info) {
        try {
            request(true, "failedCookie", "package_name", packageName(), "info", info);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Nothing in the app keeps a full-screen setting, so the answer is only fetched.
     */
    public void fullScreenConfig() {
        try {
            request(false, "fullScreenConfig", "package_name", packageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
