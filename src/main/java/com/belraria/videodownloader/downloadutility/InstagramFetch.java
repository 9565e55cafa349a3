/*
 * Turns an Instagram link into a list of VideoHistoryModel entries and hands them to an
 * IOnFetchCompleted callback, or reports an error code to it. getData picks a route from the URL's
 * shape. Audio links go through onFetchAudio and onFetchAudioInfo. Reel links and retries scrape a
 * media id from the page and pass it to onFetchReel. The remaining routes fetch a page or API
 * response and pass it to handleHtml. handleHtml parses on an AsyncTask background thread, returns
 * a list, a marker string or null, and onPostExecute turns that into the callback on the main
 * thread. Every request reads the shared cookie GlobalSetting.COOKIE_INS, and the dash_info search
 * communicates through the static mJsonDashInfo, which must be cleared before each search.
 */
package com.belraria.videodownloader.downloadutility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.DialogLoginInsTip;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the only field is mJsonDashInfo, which the
 * recursive dash_info search writes and the two HTML parsers read right after calling it.
 */
public class InstagramFetch {

    /**
     * Chooses one of five routes, testing the URL in order so the first match wins. A URL
     * containing "reels/audio" never reaches the embed or reel checks. reTry is read only by the
     * fourth test: a non-reel URL with reTry 0 fetches the page with the cookie, and the same URL
     * with reTry 1 falls to the last branch, which scrapes a media id instead.
     */
    public static void getData(Context context, String szUrl, int reTry, IOnFetchCompleted onFetchCompleted) {
        if (szUrl.contains("instagram.com/graphql/query/?query_hash=")
                || szUrl.contains("i.instagram.com/api")) {
            // A null response tells handleHtml to skip page parsing and call handleQuickVideo,
            // which sends its own synchronous request for this URL from the background thread.
            handleHtml(context, szUrl, null, onFetchCompleted);
        } else if (szUrl.contains("reels/audio")) {
            // Audio links need a csrf token before the music API can be called, so they take the
            // two-request path starting here.
            onFetchAudio(szUrl, onFetchCompleted);
        } else if (Utility.isInsEmbedUrl(szUrl) && Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            String szInsUrl = Utility.trimUserName(szUrl);
            ANRequest.GetRequestBuilder builder = AndroidNetworking.get(szInsUrl);
            // Only a short user agent is sent and no cookie header, so the page returned is the
            // logged-out embed view that handleNormalVideoNoLogin expects.
            builder.addHeaders("User-agent", "AppleWebKit");
            ANRequest request = builder.build();
            request.getAsOkHttpResponse(new OkHttpResponseListener() {
                @Override
                public void onResponse(Response response) {
                    // The untrimmed szUrl is handed on, so the isInsEmbedUrl check inside
                    // handleHtml sees the same URL that selected this branch and routes it to the
                    // no-login parser.
                    handleHtml(context, szUrl, response, onFetchCompleted);
                }

                @Override
                public void onError(ANError anError) {
                    onFetchCompleted.onError(Constant.ERROR_CODE_NETWORK);
                }
            });
            return;
        } else if (!Utility.isReelUrl(szUrl) && reTry <= 0) {
            // The URL passed through Utility.trimUserName is both requested and handed to
            // handleHtml below, unlike the embed branch, which hands on the original.
            String szNewUrl = Utility.trimUserName(szUrl);
            ANRequest.GetRequestBuilder builder = AndroidNetworking.get(szNewUrl);
            // These headers copy a desktop browser's navigation request; together with the cookie
            // they ask for the full logged-in post page that handleNormalVideo parses.
            builder.addHeaders("User-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.0.0 Safari/537.36");
            builder.addHeaders("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
            builder.addHeaders("sec-ch-ua", "\".Not/A)Brand\";v=\"99\", \"Google Chrome\";v=\"103\", \"Chromium\";v=\"103\"");
            builder.addHeaders("ec-fetch-user", "?1");
            builder.addHeaders("sec-ch-ua-mobile", "?0");
            builder.addHeaders("sec-fetch-mode", "navigate");
            builder.addHeaders("sec-ch-ua-platform", "macOS");
            builder.addHeaders("viewport-width", "2056");
            builder.addHeaders("upgrade-insecure-requests", "1");
            // When COOKIE_INS is empty the request is still sent, but handleHtml then returns
            // "NEED_LOGIN" for any non-embed URL before parsing anything.
            builder.addHeaders("Cookie", GlobalSetting.COOKIE_INS);
            ANRequest request = builder.build();
            request.getAsOkHttpResponse(new OkHttpResponseListener() {
                @Override
                public void onResponse(Response response) {
                    // Network failures are reported here directly; any response, even an error
                    // page, goes to handleHtml, which decides between a result list and a marker
                    // such as "PAGE_NOT_EXIST".
                    handleHtml(context, szNewUrl, response, onFetchCompleted);
                }

                @Override
                public void onError(ANError anError) {
                    onFetchCompleted.onError(Constant.ERROR_CODE_NETWORK);
                }
            });
        } else {
            // Reel URLs and retried URLs land here: the page is fetched only to read the numeric
            // media id and app id, and the media itself comes from the API call in onFetchReel.
            ANRequest.GetRequestBuilder builder = AndroidNetworking.get(szUrl);
            builder.addHeaders("User-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.0.0 Safari/537.36");
            builder.addHeaders("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
            builder.addHeaders("sec-ch-ua", "\".Not/A)Brand\";v=\"99\", \"Google Chrome\";v=\"103\", \"Chromium\";v=\"103\"");
            builder.addHeaders("ec-fetch-user", "?1");
            builder.addHeaders("sec-ch-ua-mobile", "?0");
            builder.addHeaders("sec-fetch-mode", "navigate");
            builder.addHeaders("sec-ch-ua-platform", "macOS");
            builder.addHeaders("viewport-width", "2056");
            builder.addHeaders("upgrade-insecure-requests", "1");
            builder.addHeaders("Cookie", GlobalSetting.COOKIE_INS);
            ANRequest request = builder.build();
            // The string variant hands the body over already read, so the regex searches below can
            // run on the callback thread without an AsyncTask.
            request.getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {

                @Override
                public void onError(ANError anError) {
                    onFetchCompleted.onError(Constant.ERROR_CODE_NETWORK);
                }

                @Override
                public void onResponse(Response response, String html) {
                    int iIndex;
                    // The JSON form {"media_id":" is tried first; the HTML attribute form is the
                    // fallback when the JSON form is absent.
                    Pattern pattern = Pattern.compile("\\{\"media_id\":\"");
                    Matcher matcher = pattern.matcher(html);
                    if (matcher.find()) {
                        iIndex = matcher.start();
                    } else {
                        iIndex = -1;
                    }
                    // szIdName keeps the regex source with its backslash, so its length is 14
                    // while the text it matches is 13 characters; the extra 1 is undone by the
                    // iIndex - 1 in the substring below.
                    String szIdName = "\\{\"media_id\":\"";
                    if (iIndex == -1) {
                        szIdName = "data-media-id=\"";
                        pattern = Pattern.compile("data-media-id=\"");
                        matcher = pattern.matcher(html);
                        if (matcher.find()) {
                            iIndex = matcher.start();
                            // The attribute marker has no backslash, so its length already equals
                            // the matched text; this increment adds the same extra 1 that the
                            // substring's iIndex - 1 removes, keeping both forms on one formula.
                            iIndex++;
                        }
                    }
                    if (iIndex != -1) {
                        // Worked example: for {"media_id":"123_4" at position 0, iIndex becomes
                        // 14, the closing quote is at 18, and substring(13, 18) yields "123_4",
                        // since the id really starts at 13.
                        iIndex += szIdName.length();
                        int iEndIndex = html.indexOf("\"", iIndex);
                        if (iEndIndex > iIndex) {
                            // The id is kept as text with whatever separators it contains, because
                            // onFetchReel only inserts it into the API path.
                            String szMediaId = html.substring(iIndex - 1, iEndIndex);

                            String szAppId;
                            // The app id header value is read from the same page so the API call
                            // matches what the page itself would send; when the key or its closing
                            // quote is missing, a fixed fallback id is used.
                            String szAppIdName = "\"X-IG-App-ID\":\"";
                            pattern = Pattern.compile(szAppIdName);
                            matcher = pattern.matcher(html);
                            if (matcher.find()) {
                                iIndex = matcher.start();
                                iIndex += szAppIdName.length();
                                iEndIndex = html.indexOf("\"", iIndex);
                                if (iEndIndex > iIndex) {
                                    szAppId = html.substring(iIndex, iEndIndex);
                                } else {
                                    szAppId = "936619743392459";
                                }
                            } else {
                                szAppId = "936619743392459";
                            }

                            // Only at this point is a second request made; its response, not this
                            // page, becomes the result.
                            onFetchReel(szMediaId, szAppId, onFetchCompleted);
                        }
                    } else {
                        // Neither marker form was found anywhere in the page, so nothing can
                        // identify the media and the fetch is reported as unresolvable.
                        onFetchCompleted.onError(Constant.ERROR_CODE_RESOLVE_FAIL);
                    }
                }
            });
        }
    }

    /**
     * Fetches the audio page, with any "embed/" part removed, only to read its csrf_token. The
     * token is then posted with the cluster id by onFetchAudioInfo. The original szUrl, not szPageUrl,
     * is what gets handed on.
     */
    public static void onFetchAudio(String szUrl, IOnFetchCompleted onFetchCompleted) {
        String szPageUrl = szUrl.replace("embed/", "");
        ANRequest.GetRequestBuilder builder = AndroidNetworking.get(szPageUrl);
        builder.addHeaders("Cookie", GlobalSetting.COOKIE_INS);
        builder.addHeaders("content-type", "application/x-www-form-urlencoded");
        builder.addHeaders("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.0.0 Safari/537.36 Edg/105.0.1343.50");
        ANRequest request = builder.build();
        request.getAsString(new StringRequestListener() {

            @Override
            public void onResponse(String html) {
                // The match is for the key and colon only; the value is assumed to follow as a
                // quoted string ending in a quote and a comma.
                String csrfName = "\"csrf_token\":";
                Pattern pattern = Pattern.compile(csrfName);
                Matcher matcher = pattern.matcher(html);
                if (matcher.find()) {
                    int index = matcher.start();
                    // The search for the closing quote-comma starts at the key itself; the key's
                    // own closing quote is followed by a colon, so it is not taken as the end.
                    int endIndex = html.indexOf("\",", index);
                    if (endIndex > index) {
                        index += csrfName.length();
                        // Worked example: for "csrf_token":"abc", at position 0, endIndex is 17,
                        // index becomes 13 after adding the key length, and index + 1 skips the
                        // opening quote, giving substring(14, 17) = "abc".
                        String csrf_token = html.substring(index + 1, endIndex);
                        onFetchAudioInfo(szUrl, csrf_token, onFetchCompleted);
                    }
                } else {
                    onFetchCompleted.onError(Constant.ERROR_CODE_RESOLVE_FAIL);
                }
            }

            @Override
            public void onError(ANError anError) {
                onFetchCompleted.onError(Constant.ERROR_CODE_NETWORK);
            }
        });
    }

    /**
     * Posts the audio cluster id to the music API with the token from onFetchAudio as the
     * x-csrftoken header, and builds a single audio entry from the JSON reply.
     */
    public static void onFetchAudioInfo(String szUrl, String csrf_token, IOnFetchCompleted onFetchCompleted) {
        Uri uri = Uri.parse(szUrl);
        // The cluster id is the URL's last path segment; for a link ending in /reels/audio/123
        // this is "123".
        String audio_cluster_id = uri.getLastPathSegment();
        ANRequest.PostRequestBuilder postBuilder = AndroidNetworking.post("https://i.instagram.com/api/v1/clips/music/");
        postBuilder.addHeaders("Cookie", GlobalSetting.COOKIE_INS);
        postBuilder.addHeaders("content-type", "application/x-www-form-urlencoded");
        postBuilder.addHeaders("x-csrftoken", csrf_token);
        postBuilder.addHeaders("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.0.0 Safari/537.36 Edg/105.0.1343.50");
        postBuilder.addHeaders("x-ig-app-id", "936619743392459");
        // The body is form-encoded, matching the content-type header set above.
        postBuilder.addBodyParameter("audio_cluster_id", audio_cluster_id);
        ANRequest urlPostRequest = postBuilder.build();
        urlPostRequest.getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String strRet) {
                try {
                    JSONObject jsonObj = new JSONObject(strRet);
                    JSONObject jsonMetaInfo = jsonObj.optJSONObject("metadata");
                    // Only a response with metadata.original_sound_info produces a result. Other
                    // valid JSON and malformed JSON report 0.
                    if (jsonMetaInfo != null) {
                        JSONObject soundInfo = jsonMetaInfo.optJSONObject("original_sound_info");
                        if (soundInfo != null) {
                            JSONObject igArtist = soundInfo.optJSONObject("ig_artist");
                            ArrayList<VideoHistoryModel> historyFileArrayList = new ArrayList<VideoHistoryModel>();
                            VideoHistoryModel videoModel = new VideoHistoryModel();
                            videoModel.origin_url = szUrl;
                            videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_AUDIO;
                            // Without ig_artist, title and user_profile_url keep whatever
                            // VideoHistoryModel starts with, and the thumbnail copied from
                            // user_profile_url below follows the same value.
                            if (igArtist != null) {
                                videoModel.title = "";
                                videoModel.user_profile_url = igArtist.optString("profile_pic_url");
                            }
                            // optString returns "" when progressive_download_url is missing, so a
                            // reply without it still produces one entry, with an empty media URL.
                            videoModel.video_url = soundInfo.optString("progressive_download_url");
                            // Audio has no cover image in this reply, so the artist's profile
                            // picture doubles as the thumbnail.
                            videoModel.thumb_url = videoModel.user_profile_url;
                            historyFileArrayList.add(videoModel);
                            onFetchCompleted.onFetchCompleted(historyFileArrayList);
                            return;
                        }
                    }
                    onFetchCompleted.onError(Constant.ERROR_CODE_RESOLVE_FAIL);
                } catch (JSONException e) {
                    onFetchCompleted.onError(Constant.ERROR_CODE_RESOLVE_FAIL);
                }
            }

            @Override
            public void onError(ANError anError) {
                onFetchCompleted.onError(Constant.ERROR_CODE_NETWORK);
            }
        });
    }

    /**
     * Requests the media info API for one media id, sending the app id scraped from the page, and
     * lets handleHtml parse the response like any other fetched page.
     */
    public static void onFetchReel(String szMediaId, String szAppId, IOnFetchCompleted onFetchCompleted) {
        String szUrl = String.format("https://i.instagram.com/api/v1/media/%s/info/", szMediaId);
        ANRequest.GetRequestBuilder builder = AndroidNetworking.get(szUrl);
        builder.addHeaders("User-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.0.0 Safari/537.36");
        builder.addHeaders("X-Ig-App-Id", szAppId);
        builder.addHeaders("Cookie", GlobalSetting.COOKIE_INS);
        ANRequest request = builder.build();
        request.getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                // The application context is passed because no caller context reaches this method;
                // onPostExecute shows the login dialog only when the context is an Activity.
                handleHtml(MyApplication.getContext(), szUrl, response, onFetchCompleted);
            }

            @Override
            public void onError(ANError anError) {
                onFetchCompleted.onError(Constant.ERROR_CODE_NETWORK);
            }

        });
    }


    /**
     * Parsing runs in doInBackground, which returns an ArrayList of models, one of the marker
     * strings "NEED_LOGIN", "PAGE_NOT_EXIST", "PAGE_PRIVATE_PROFILE" or "PAGE_PRIVATE_ACCOUNT", or
     * null. onPostExecute maps each of these to exactly one callback, except "NEED_LOGIN" without
     * a cookie, which shows a login prompt instead.
     */
    public static void handleHtml(Context context, String szUrl, Response response, IOnFetchCompleted onFetchCompleted) {
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object[] param) {
                try {
                    if (response == null) {
                        // A null response means getData matched a GraphQL or private API URL;
                        // handleQuickVideo fetches and parses that JSON itself.
                        return handleQuickVideo(szUrl);
                    }
                    // body().string() reads and closes the body, so the response can be read only
                    // once; the copy kept in szHtml is what every later step uses.
                    String szHtml = response.body().string();
                    // The raw text is kept globally so that other code can inspect the last
                    // fetched page.
                    GlobalSetting.szCurrentHtml = szHtml;
                    // Finding the login bundle is only logged; the decision to ask for login comes
                    // from the checks below.
                    int iLoginIndex = szHtml.indexOf("/static/bundles/es6/LoginAndSignupPage.js");
                    if (iLoginIndex >= 0) {
                        Log.i("InstagramFetch", "need confirm relogin...");
                    }
                    String jsonText = "";
                    ArrayList<VideoHistoryModel> historyFileArrayList;
                    if (!Utility.isInsEmbedUrl(szUrl)) {
                        // A non-embed page that contains a login redirect link, or any fetch done
                        // with no cookie stored, is treated as needing login before parsing is
                        // attempted.
                        if (szHtml.contains("https://www.instagram.com/accounts/login/?next=") || TextUtils.isEmpty(GlobalSetting.COOKIE_INS)) {
                            return "NEED_LOGIN";
                        } else {
                            historyFileArrayList = handleNormalVideo(szHtml);
                        }
                    } else {
                        // A null from the no-login parser means a login wall, an unknown layout, a
                        // sidecar child without a URL, or an exception; all of these become
                        // "NEED_LOGIN".
                        historyFileArrayList = handleNormalVideoNoLogin(szHtml, szUrl);
                        if (historyFileArrayList == null) {
                            return "NEED_LOGIN";
                        }
                        // These analytics events fire only when the embed parse returned a list,
                        // even an empty one.
                        FirebaseUtils.logEvent(context, "URL_HACK_DOWNLOAD");
                        if (Utility.isReelUrl(szUrl)) {
                            FirebaseUtils.logEvent(context, "URL_HACK_REEL_DOWNLOAD");
                        }
                    }
                    // An empty or null list does not fail yet: the page is next tested for the
                    // error page and the profile page layouts.
                    if (historyFileArrayList != null && historyFileArrayList.size() != 0) {
                        return historyFileArrayList;
                    }
                    // The error page's preloaded bundle marks a post that does not exist or was
                    // removed.
                    int iBundleIndex = szHtml.indexOf("<link rel=\"preload\" href=\"/static/bundles/es6/HttpErrorPage.js");
                    if (iBundleIndex >= 0) {
                        return "PAGE_NOT_EXIST";
                    }
                    //<link rel="preload" href="/static/bundles/es6/ProfilePageContainer.js
                    iBundleIndex = szHtml.indexOf("<link rel=\"preload\" href=\"/static/bundles/es6/ProfilePageContainer.js");
                    if (iBundleIndex >= 0) {
                        Pattern pattern = Pattern.compile("<script type=\"text/javascript\">window._sharedData = ");
                        Matcher matcher = pattern.matcher(szHtml);
                        if (!matcher.find()) {
                            // A profile page without the shared data script is reported as a
                            // private profile.
                            return "PAGE_PRIVATE_PROFILE";
                        }
                        int iIndex = matcher.start();
                        String excludePrefix = ";</script>";
                        int iEndIndex = szHtml.indexOf(excludePrefix, iIndex);
                        if (iEndIndex > iIndex) {
                            //"<script type=\"text/javascript\">window._sharedData = "
                            jsonText = szHtml.substring(52 + iIndex, iEndIndex);
                            JSONObject jsonObject = new JSONObject(jsonText);
                            // A missing entry_data or ProfilePage throws a NullPointerException
                            // here, which the catch below turns into null and so into a resolve
                            // failure.
                            JSONArray entry_data_array = jsonObject.optJSONObject("entry_data").optJSONArray("ProfilePage");
                            if (entry_data_array.length() > 0) {
                                JSONObject userObj = entry_data_array.optJSONObject(0).optJSONObject("graphql").optJSONObject("user");
                                String biography = userObj.optString("biography");
                                String username = userObj.optString("username");
                                // The HD picture is preferred; the standard-size URL is used only
                                // when the HD field is missing or empty.
                                String user_profile_url = userObj.optString("profile_pic_url_hd");
                                if (Utility.isNullOrEmpty(user_profile_url)) {
                                    user_profile_url = userObj.optString("profile_pic_url");
                                }
                                boolean is_private = userObj.optBoolean("is_private");
                                // The username is matched as a plain substring of the URL; for
                                // example user "ab" matches both instagram.com/ab/ and
                                // instagram.com/abc/.
                                if (szUrl.contains(username)) {
                                    historyFileArrayList = new ArrayList<VideoHistoryModel>();
                                    VideoHistoryModel videoModel = new VideoHistoryModel();
                                    videoModel.origin_url = szUrl;
                                    videoModel.user_name = username;
                                    videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                    videoModel.title = biography;
                                    videoModel.user_profile_url = user_profile_url;
                                    videoModel.video_url = user_profile_url;
                                    videoModel.thumb_url = user_profile_url;
                                    historyFileArrayList.add(videoModel);
                                    return historyFileArrayList;
                                } else {
                                    // When the URL does not contain the returned username and the
                                    // account is private, the private account error is reported; a
                                    // public mismatch falls through to null.
                                    if (is_private) {
                                        return "PAGE_PRIVATE_ACCOUNT";
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any parse failure, including a missing JSON field dereferenced without a
                    // null check, becomes null and then a resolve failure in onPostExecute.
                    ex.printStackTrace();
                    return null;
                }
                return null;
            }

            // Fallback for pages with none of the script markers: reads the Open Graph and Twitter
            // meta tags in the head and returns one entry, or null when og:video is empty, so a
            // page with image tags only yields nothing here.
            private ArrayList<VideoHistoryModel> analysisHTMLMeta(String szHtml) {
                Document doc = Jsoup.parse(szHtml);
                Element head = doc.head();
                if (head != null) {
                    Elements meta = head.getAllElements();
                    VideoHistoryModel videoModel = new VideoHistoryModel();
                    videoModel.video_source = "instagram";
                    String szType = getMetaContentValue(meta, "meta[property='og:video:type']");
                    // The type test is a substring test, so "video/mp4" selects MP4 and a missing
                    // tag, read as "", selects image.
                    if (szType.contains("mp4")) {
                        videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                    } else {
                        videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                    }
                    String szThumb = getMetaContentValue(meta, "meta[name='twitter:image']");
                    String szVideoUrl = getMetaContentValue(meta, "meta[property='og:video']");

                    videoModel.thumb_url = szThumb;
                    videoModel.video_url = szVideoUrl;

                    videoModel.user_name = "";
                    videoModel.title = getMetaContentValue(meta, "meta[name='twitter:title']");
                    // The og:description text is stored as the media tags, while the Twitter title
                    // becomes the entry title.
                    videoModel.media_tags = getMetaContentValue(meta, "meta[property='og:description']");

                    if (!Utility.isNullOrEmpty(videoModel.video_url)) {
                        ArrayList<VideoHistoryModel> historyFileArrayList = new ArrayList<>();
                        historyFileArrayList.add(videoModel);
                        return historyFileArrayList;
                    }
                }
                return null;
            }

            // Returns the attribute value of the first element that has it, passed through
            // Utility.getSafeString, or "" when the list is null or no element has the attribute.
            private String getElementsValue(Elements metas, String attr) {

                String szValue = "";
                if (metas != null) {
                    boolean bFound = false;
                    // The first loop only checks for presence; the second loop then reads the
                    // first match, so both loops stop at the same element.
                    for (Element item : metas) {
                        if (item.hasAttr(attr)) {
                            bFound = true;
                            break;
                        }
                    }
                    if (bFound) {
                        for (Element item : metas) {
                            if (item.hasAttr(attr)) {
                                szValue = item.attr(attr);
                                break;
                            }
                        }
                        return Utility.getSafeString(szValue);
                    }
                }
                return "";
            }

            // The selector runs against every element of the head, so for example
            // "meta[property='og:video']" finds that meta tag and its content attribute is
            // returned.
            private String getMetaContentValue(Elements hrefs, String szFilter) {
                if (hrefs == null) {
                    return "";
                }
                return getElementsValue(hrefs.select(szFilter), "content");
            }

            private String getUrlByIndex(JSONArray arrs, int iIndex) {
                String szResult = "";
                for (int j = 0; j < arrs.length(); j++) {
                    JSONObject edgeSidecarObj = arrs.optJSONObject(j);
                    JSONObject nodeObj = edgeSidecarObj.optJSONObject("node");
                    if (nodeObj != null) {
                        JSONArray display_resources = nodeObj.optJSONArray("display_resources");
                        if (iIndex < display_resources.length()) {
                            JSONObject displayObj = display_resources.optJSONObject(iIndex);
                            szResult += displayObj.optString("src") + ",";
                        }
                    }
                }
                if (szResult.length() > 0) {
                    szResult = szResult.substring(0, szResult.length() - 1);
                }
                return szResult;
            }

            // Makes a blocking request with a mobile user agent and its own app id header, which
            // is possible because it runs inside doInBackground. It accepts two JSON shapes:
            // GraphQL data.reels_media and API reels keyed by reel id. It returns null when
            // neither shape is present, and otherwise a list that may be empty.
            private ArrayList<VideoHistoryModel> handleQuickVideo(String url) {
                ArrayList<VideoHistoryModel> historyFileArrayList = null;
                try {
                    ANRequest.GetRequestBuilder builder = AndroidNetworking.get(url);
                    builder.addHeaders("User-agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.121 Mobile Safari/537.36");
                    builder.addHeaders("x-ig-app-id", "1217981644879628");
                    builder.addHeaders("Cookie", GlobalSetting.COOKIE_INS);
                    // executeForOkHttpResponse blocks until the reply arrives; a network failure
                    // throws, is caught below, and leaves the result null.
                    String szJson = builder.build().executeForOkHttpResponse().getOkHttpResponse().body().string();
                    JSONObject jsonObj = new JSONObject(szJson);
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    if (dataObj != null) {
                        historyFileArrayList = new ArrayList<>();
                        JSONArray reels_media = dataObj.optJSONArray("reels_media");
                        if (reels_media != null && reels_media.length() > 0) {
                            // Only the first reel in reels_media is read; its items become one
                            // entry each, all flagged as multi-media.
                            JSONArray items = reels_media.optJSONObject(0).optJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject itemObj = items.optJSONObject(i);
                                String szUserName = "";
                                String szUserProfileUrl = "";
                                JSONObject ownerObj = itemObj.optJSONObject("owner");
                                if (ownerObj != null) {
                                    szUserName = ownerObj.optString("username");
                                    szUserProfileUrl = ownerObj.optString("profile_pic_url");
                                }
                                boolean isVideo = itemObj.optBoolean("is_video");
                                if (isVideo) {
                                    JSONArray video_resources = itemObj.optJSONArray("video_resources");
                                    if (video_resources != null && video_resources.length() > 0) {
                                        // The last video resource is taken, so when resources are
                                        // listed in increasing size the largest rendition is the
                                        // one used.
                                        JSONObject videoObj = video_resources.optJSONObject(video_resources.length() - 1);
                                        VideoHistoryModel videoModel = new VideoHistoryModel();
                                        videoModel.video_source = "instagram";
                                        videoModel.video_url = videoObj.optString("src");
                                        String szWidth = videoObj.optString("config_width");
                                        String szHeight = videoObj.optString("config_height");
                                        // Quality is stored as "width x height" text, for example
                                        // config_width 720 and config_height 1280 give "720x1280".
                                        videoModel.video_quality = szWidth + "x" + szHeight;
                                        videoModel.time = itemObj.optInt("video_duration");
                                        videoModel.thumb_url = itemObj.optString("display_url");
                                        videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                                        videoModel.user_name = szUserName;
                                        videoModel.user_profile_url = szUserProfileUrl;
                                        videoModel.is_multiply_media = true;
                                        historyFileArrayList.add(videoModel);
                                    }
                                } else {
                                    VideoHistoryModel videoModel = new VideoHistoryModel();
                                    videoModel.video_source = "instagram";
                                    videoModel.is_multiply_media = true;
                                    videoModel.thumb_url = itemObj.optString("display_url");
                                    videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                    videoModel.user_name = szUserName;
                                    videoModel.user_profile_url = szUserProfileUrl;

                                    // Image entries are added even when display_resources is
                                    // absent; such an entry has a thumbnail but no video_url.
                                    JSONArray display_resources = itemObj.optJSONArray("display_resources");
                                    if (display_resources != null && display_resources.length() > 0) {
                                        JSONObject videoObj = display_resources.optJSONObject(display_resources.length() - 1);
                                        videoModel.video_url = videoObj.optString("src");
                                        String szWidth = videoObj.optString("config_width");
                                        String szHeight = videoObj.optString("config_height");
                                        videoModel.video_quality = szWidth + "x" + szHeight;
                                    }
                                    historyFileArrayList.add(videoModel);
                                }
                            }
                        }
                    } else {
                        //reels
                        JSONObject reelsObj = jsonObj.optJSONObject("reels");
                        if (reelsObj != null) {
                            historyFileArrayList = new ArrayList<>();
                            Uri uri = Uri.parse(url);
                            // The reels object is keyed by the reel_ids query value. When that key
                            // holds no object, reelObj is null and the resulting exception is
                            // caught, leaving the list empty.
                            String reel_ids = uri.getQueryParameter("reel_ids");
                            String szUserName = "";
                            String szUserProfileUrl = "";
                            JSONObject reelObj = reelsObj.optJSONObject(reel_ids);
                            JSONObject ownerObj = reelObj.optJSONObject("user");
                            if (ownerObj != null) {
                                // The API shape supplies full_name where the GraphQL shape above
                                // supplies username, so user_name holds different fields depending
                                // on the reply.
                                szUserName = ownerObj.optString("full_name");
                                szUserProfileUrl = ownerObj.optString("profile_pic_url");
                            }
                            JSONArray items = reelObj.optJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject itemObj = items.optJSONObject(i);
                                VideoHistoryModel videoModel = new VideoHistoryModel();
                                videoModel.video_source = "instagram";
                                videoModel.stories_item_id = itemObj.optString("id");
                                videoModel.stories_item_pk = itemObj.optString("pk");
                                videoModel.time = itemObj.optInt("video_duration");

                                JSONObject image_versions2Obj = itemObj.optJSONObject("image_versions2");
                                if (image_versions2Obj != null) {
                                    JSONArray candidates = image_versions2Obj.optJSONArray("candidates");
                                    if (candidates != null && candidates.length() > 0) {
                                        // The first image candidate serves as the thumbnail; for
                                        // image items it is also the download URL set below.
                                        JSONObject videoObj = candidates.optJSONObject(0);
                                        videoModel.thumb_url = videoObj.optString("url");
                                    }
                                }
                                int media_type = itemObj.optInt("media_type");
                                // Type 2 is treated as video; every other value, including a
                                // missing one read as 0, is treated as an image and reuses the
                                // thumbnail URL.
                                if (media_type == 2) {
                                    videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;

                                    JSONArray video_versions = itemObj.optJSONArray("video_versions");
                                    if (video_versions != null && video_versions.length() > 0) {
                                        // The last video version is used, unlike
                                        // handleNormalVideo, which takes the first.
                                        JSONObject videoObj = video_versions.optJSONObject(video_versions.length() - 1);
                                        videoModel.video_url = videoObj.optString("url");
                                        String szWidth = videoObj.optString("width");
                                        String szHeight = videoObj.optString("height");
                                        videoModel.video_quality = szWidth + "x" + szHeight;
                                    }
                                } else {
                                    videoModel.video_url = videoModel.thumb_url;
                                    videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                }
                                videoModel.user_name = szUserName;
                                videoModel.user_profile_url = szUserProfileUrl;
                                videoModel.is_multiply_media = true;
                                // Only entries with a URL are kept, so an image item without
                                // candidates is skipped here, unlike in the GraphQL shape.
                                if (!Utility.isNullOrEmpty(videoModel.video_url)) {
                                    historyFileArrayList.add(videoModel);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return historyFileArrayList;
            }

            // Parses the logged-in post page. It first takes the page title, then finds a data
            // script by one of three markers; without any it falls back to the meta tags. After a
            // marker it reads either a {"graphql": object or an {"items": list, and returns the
            // entries or null on any failure.
            private ArrayList<VideoHistoryModel> handleNormalVideo(String szHtml) {
                String jsonText = "";
                try {
                    //<title>(*.?)</title>
                    String szTitle = "";
                    String szTptlePrefix = "<title>";
                    String szTptleSuffix = "</title>";
                    int iBeginIndex = szHtml.indexOf(szTptlePrefix);
                    int iEndIndex;
                    // The test is > 0, so a title at the very start of the text is not read, and
                    // szTitle stays "" when either tag is missing.
                    if (iBeginIndex > 0) {
                        iEndIndex = szHtml.indexOf(szTptleSuffix, iBeginIndex);
                        if (iEndIndex > 0) {
                            // For "<html><title> Foo </title>" the title starts 7 characters past
                            // its tag and is trimmed to "Foo".
                            szTitle = szHtml.substring(szTptlePrefix.length() + iBeginIndex, iEndIndex).trim();
                        }
                    }

                    // Markers are tried in order, and the position of whichever matches first
                    // becomes the starting point for the JSON searches below.
                    String szStartId = "<script type=\"text/javascript\">window.__additionalDataLoaded";
                    int index = szHtml.indexOf(szStartId);
                    if (index == -1) {
                        szStartId = "<script type=\"text/javascript\">window._sharedData";
                        index = szHtml.indexOf(szStartId);
                    }
                    if (index == -1) {
                        // The bare items array form is the last resort, for pages that embed the
                        // list without either script wrapper.
                        szStartId = "{\"items\":[";
                        index = szHtml.indexOf(szStartId);
                    }
                    if (index < 0) {
                        return analysisHTMLMeta(szHtml);
                    }
                    // The GraphQL object is searched only from the marker onward; > 0 is enough
                    // because any match comes after a non-negative marker index.
                    int startGraphql = szHtml.indexOf("{\"graphql\":", index);
                    if (startGraphql > 0) {
                        FirebaseUtils.logEvent(context, "GET_RESPONSE_TYPE0");
                        String szEndFormat = "</script>";
                        // The JSON runs to the next </script>; if none follows, indexOf gives -1,
                        // substring throws, and the catch returns null.
                        String jsonText1 = szHtml.substring(startGraphql, szHtml.indexOf(szEndFormat, startGraphql));
                        Log.i("InstagramFetch", jsonText1);
                        ArrayList<VideoHistoryModel> historyFileArrayList;
                        JSONObject jsonObject = new JSONObject(jsonText1);
                        // A page without shortcode_media throws a NullPointerException on the next
                        // line, which the catch turns into null.
                        JSONObject shortcode_media = jsonObject.optJSONObject("graphql").optJSONObject("shortcode_media");

                        boolean isVideo = shortcode_media.optBoolean("is_video");
                        String video_url = shortcode_media.optString("video_url");
                        JSONObject media_to_captionObj = shortcode_media.optJSONObject("edge_media_to_caption");
                        String szMediaText = "";
                        if (media_to_captionObj != null) {
                            JSONArray edges = media_to_captionObj.optJSONArray("edges");
                            if (edges != null && edges.length() > 0) {
                                JSONObject edgesObj = edges.optJSONObject(0);
                                if (edgesObj != null) {
                                    JSONObject nodeObj = edgesObj.optJSONObject("node");
                                    if (nodeObj != null) {
                                        szMediaText = nodeObj.optString("text");
                                    }
                                }
                            }
                        }

                        // getJSONArray throws when display_resources is missing, so a post without
                        // it produces no entry at all rather than one without a thumbnail.
                        JSONArray display_resources = shortcode_media.getJSONArray("display_resources");
                        String szThumb = "";
                        if (display_resources.length() > 0) {
                            JSONObject displayObj = display_resources.optJSONObject(0);
                            szThumb = displayObj.optString("src");
                        }

                        String szUserName = "";
                        String szUserProfileUrl = "";
                        // Here username is preferred with full_name as fallback; the no-login
                        // parser uses the opposite order.
                        JSONObject ownerObj = shortcode_media.optJSONObject("owner");
                        if (ownerObj != null) {
                            szUserProfileUrl = ownerObj.optString("profile_pic_url");
                            String fullName = ownerObj.optString("username");
                            if (Utility.isNullOrEmpty(fullName)) {
                                fullName = ownerObj.optString("full_name");
                            }
                            szUserName = fullName;
                        }

                        historyFileArrayList = new ArrayList<VideoHistoryModel>();
                        if (isVideo) {
                            //dash_info
                            JSONObject dash_infoObj = shortcode_media.optJSONObject("dash_info");
                            if (dash_infoObj == null) {
                                mJsonDashInfo = null; // an earlier post's result is not this post's
                                recurstionJsonKeys(jsonObject);
                                dash_infoObj = mJsonDashInfo;
                            }
                            int video_duration = shortcode_media.optInt("video_duration");

                            String szDashManifest = "";
                            // Without dash_info the manifest stays "", and a direct video_url
                            // still gives the video.
                            if (dash_infoObj != null) {
                                szDashManifest = dash_infoObj.optString("video_dash_manifest");
                                dash_infoObj.optInt("number_of_qualities");
                            }
                            // A direct video_url gives exactly one entry sized from dimensions;
                            // only without it is the DASH manifest parsed into one entry per
                            // rendition.
                            if (!Utility.isNullOrEmpty(video_url)) {

                                JSONObject dimensionsObj = shortcode_media.optJSONObject("dimensions");
                                int iWidth = 0;
                                int iHeight = 0;
                                if (dimensionsObj != null) {
                                    iWidth = dimensionsObj.optInt("width");
                                    iHeight = dimensionsObj.optInt("height");
                                }

                                VideoHistoryModel videoModel = new VideoHistoryModel();
                                videoModel.video_source = "instagram";
                                videoModel.video_url = video_url;
                                videoModel.video_quality = iWidth + "x" + iHeight;
                                videoModel.time = video_duration;
                                videoModel.thumb_url = szThumb;
                                videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                                videoModel.user_profile_url = szUserProfileUrl;
                                videoModel.user_name = szUserName;
                                videoModel.title = szTitle;
                                videoModel.media_tags = szMediaText;
                                historyFileArrayList.add(videoModel);
                            } else {
                                Document doc = Jsoup.parse(szDashManifest);
                                // Jsoup parses the manifest as HTML; a manifest without a Period
                                // element makes get(0) throw, and the catch returns null for the
                                // whole page. For a Period duration of "PT0H2M5S" the two
                                // replacements leave "5".
                                String duration = doc.getElementsByTag("Period").get(0).attributes().get("duration").replace("PT0H2M", "").replace("S", "");
                                long n_duration = Utility.getSafeInt32(duration);
                                VideoHistoryModel.AudioInfoModel audioInfoModel = null;
                                // Each Representation with both width and height becomes its own
                                // entry, so a manifest with 720p and 480p renditions yields two
                                // entries sharing the same metadata.
                                for (Element element : doc.getElementsByTag("Representation")) {
                                    String szWidth = element.attributes().get("width");
                                    String szHeight = element.attributes().get("height");
                                    // Both spellings of the attribute name are tried because
                                    // attributes().get matches names exactly.
                                    String szMineType = element.attributes().get("mimetype");
                                    if (TextUtils.isEmpty(szMineType)) {
                                        szMineType = element.attributes().get("mimeType");
                                    }

                                    if (!TextUtils.isEmpty(szWidth) && !TextUtils.isEmpty(szHeight)) {
                                        String szBaseUrl = element.getElementsByTag("BaseURL").html();
                                        // The escaped "&amp;" in the BaseURL text becomes "&". For
                                        // example, "v.mp4?a=1&amp;b=2" becomes "v.mp4?a=1&b=2".
                                        szBaseUrl = szBaseUrl.replace("amp;", "");
                                        VideoHistoryModel videoModel = new VideoHistoryModel();
                                        videoModel.video_source = "instagram";
                                        videoModel.video_url = szBaseUrl;
                                        videoModel.video_quality = szWidth + "x" + szHeight;
                                        videoModel.time = n_duration;
                                        videoModel.thumb_url = szThumb;
                                        videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                                        videoModel.time = video_duration;
                                        videoModel.user_profile_url = szUserProfileUrl;
                                        videoModel.user_name = szUserName;
                                        videoModel.title = szTitle;
                                        videoModel.media_tags = szMediaText;
                                        historyFileArrayList.add(videoModel);
                                    }

                                    // An audio rendition has no width or height, so it creates no
                                    // entry; its URL is remembered, and a later audio rendition
                                    // replaces an earlier one.
                                    if ("audio/mp4".equals(szMineType)) {
                                        String szBaseUrl = element.getElementsByTag("BaseURL").html();
                                        szBaseUrl = szBaseUrl.replace("amp;", "");
                                        audioInfoModel = new VideoHistoryModel.AudioInfoModel();
                                        audioInfoModel.audio_url = szBaseUrl;
                                        audioInfoModel.audio_sampling_rate = element.attributes().get("audiosamplingrate");
                                    }
                                }

                                // The single remembered audio track is attached to every video
                                // entry, so a player can combine any chosen rendition with it.
                                if (audioInfoModel != null) {
                                    for (VideoHistoryModel model : historyFileArrayList) {
                                        model.audio_url = audioInfoModel.audio_url;
                                        model.audio_sampling_rate = audioInfoModel.audio_sampling_rate;
                                    }
                                }
                            }
                        } else {
                            //edge_sidecar_to_children
                            JSONObject edge_sidecar_to_children = shortcode_media.optJSONObject("edge_sidecar_to_children");
                            if (edge_sidecar_to_children != null) {
                                // Each child of a carousel post becomes its own entry; a missing
                                // edges array or node throws and the catch returns null.
                                JSONArray edges = edge_sidecar_to_children.optJSONArray("edges");

                                for (int j = 0; j < edges.length(); j++) {
                                    JSONObject edgeSidecarObj = edges.optJSONObject(j);
                                    JSONObject nodeObj = edgeSidecarObj.optJSONObject("node");
                                    isVideo = nodeObj.optBoolean("is_video");
                                    JSONArray display_resources1 = nodeObj.optJSONArray("display_resources");

                                    VideoHistoryModel videoModel = new VideoHistoryModel();
                                    videoModel.video_source = "instagram";
                                    videoModel.user_name = szUserName;
                                    videoModel.title = szTitle;
                                    videoModel.user_profile_url = szUserProfileUrl;
                                    videoModel.is_multiply_media = true;
                                    videoModel.media_tags = szMediaText;

                                    if (isVideo) {
                                        videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                                        videoModel.thumb_url = nodeObj.optString("display_url");
                                        videoModel.video_url = nodeObj.optString("video_url");
                                        JSONObject dash_infoObj = nodeObj.optJSONObject("dash_info");
                                        if (dash_infoObj != null) {
                                            String szDashManifest = dash_infoObj.optString("video_dash_manifest");
                                            if (!Utility.isNullOrEmpty(szDashManifest)) {
                                                Document doc = Jsoup.parse(szDashManifest);
                                                String duration = doc.getElementsByTag("Period").get(0).attributes().get("duration").replace("PT0H0M", "").replace("S", "");
                                                // For a child duration of "PT0H0M12.5S" the
                                                // replacements leave "12.5", which is truncated to
                                                // 12 seconds.
                                                videoModel.time = (long) Utility.getSafeDouble(duration);

                                                // Every Representation with dimensions overwrites
                                                // video_quality, so the child keeps the size of the
                                                // last such rendition in the manifest.
                                                for (Element element : doc.getElementsByTag("Representation")) {
                                                    String szWidth = element.attributes().get("width");
                                                    String szHeight = element.attributes().get("height");
                                                    String szMineType = element.attributes().get("mimetype");
                                                    if (TextUtils.isEmpty(szMineType)) {
                                                        szMineType = element.attributes().get("mimeType");
                                                    }

                                                    if (!TextUtils.isEmpty(szWidth) && !TextUtils.isEmpty(szHeight)) {
                                                        videoModel.video_quality = szWidth + "x" + szHeight;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                        // Image children reuse the post's first display resource
                                        // as thumbnail, not their own image.
                                        videoModel.thumb_url = szThumb;
                                        // The last (largest) resource is the one display_url gives.
                                        if (display_resources1 != null && display_resources1.length() > 0) {
                                            JSONObject videoObj = display_resources1.optJSONObject(display_resources1.length() - 1);
                                            videoModel.video_quality = videoObj.optString("config_width") + "x" + videoObj.optString("config_height");
                                        }
                                        videoModel.video_url = nodeObj.optString("display_url");
                                    }
                                    // Children without a URL are skipped, so a carousel may return
                                    // fewer entries than it has children.
                                    if (!TextUtils.isEmpty(videoModel.video_url)) {
                                        historyFileArrayList.add(videoModel);
                                    }
                                }
                            } else {
                                JSONArray display_resources1 = shortcode_media.optJSONArray("display_resources");
                                if (display_resources1 != null && display_resources1.length() > 0) {
                                    // The last display resource supplies both the download URL and
                                    // the stored dimensions.
                                    JSONObject videoObj = display_resources1.optJSONObject(display_resources1.length() - 1);

                                    VideoHistoryModel videoModel = new VideoHistoryModel();
                                    videoModel.video_source = "instagram";
                                    videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                    videoModel.thumb_url = szThumb;
                                    videoModel.video_url = videoObj.optString("src");
                                    String szWidth = videoObj.optString("config_width");
                                    String szHeight = videoObj.optString("config_height");
                                    videoModel.video_quality = szWidth + "x" + szHeight;
                                    videoModel.user_name = szUserName;
                                    videoModel.title = szTitle;
                                    videoModel.user_profile_url = szUserProfileUrl;
                                    videoModel.media_tags = szMediaText;
                                    historyFileArrayList.add(videoModel);
                                }
                            }
                        }
                        return historyFileArrayList;
                    }
                    //mediaList
                    //window.__additionalDataLoaded('/',{"items":
                    int mediaList_index = szHtml.indexOf("{\"items\":", index);
                    if (mediaList_index >= 0) {
                        ArrayList<VideoHistoryModel> historyFileArrayList = new ArrayList<VideoHistoryModel>();
                        FirebaseUtils.logEvent(context, "GET_RESPONSE_TYPENEW");
                        // The JSON ends before the closing ");</script>"; when that text is absent
                        // the whole page is parsed, which succeeds only if the page itself is the
                        // JSON reply.
                        int endIndex = szHtml.indexOf(");</script>", mediaList_index);
                        if (endIndex != -1) {
                            jsonText = szHtml.substring(mediaList_index, endIndex);
                        } else {
                            jsonText = szHtml;
                        }
                        JSONObject jsonObject = new JSONObject(jsonText);
                        JSONArray items = jsonObject.optJSONArray("items");

                        // Only the first item is read, and an item without user throws on the next
                        // lines, so the catch returns null.
                        if (items.length() > 0) {
                            JSONObject itemObj = items.optJSONObject(0);

                            // Video is decided by the presence of video_versions, independently of
                            // the media_type number tested below.
                            boolean isVideo = itemObj.has("video_versions");
                            JSONObject userObj = itemObj.optJSONObject("user");
                            String userName = userObj.optString("username");
                            String userProfileUrl = userObj.optString("profile_pic_url");
                            // This replaces the literal six-character text backslash-u0026 with
                            // "&", for URLs that arrive with the escape left in after JSON
                            // decoding.
                            userProfileUrl = userProfileUrl.replace("\\u0026", "&");

                            JSONObject captionObj = itemObj.optJSONObject("caption");
                            String szCaption = "";
                            if (captionObj != null) {
                                szCaption = captionObj.optString("text");
                            }
                            int media_type = itemObj.optInt("media_type");
                            // Types 1 and 2 give one entry and type 8 a carousel; any other value
                            // returns an empty list, which handleHtml then treats as not found.
                            if (media_type == 2 || media_type == 1) {
                                String szDisplayUrl = "";
                                JSONObject image_versions2Obj = itemObj.optJSONObject("image_versions2");
                                if (image_versions2Obj != null) {
                                    JSONArray candidates = image_versions2Obj.optJSONArray("candidates");
                                    if (candidates.length() > 0) {
                                        JSONObject candidateObj = candidates.optJSONObject(0);
                                        szDisplayUrl = candidateObj.optString("url");
                                    }
                                }
                                long video_duration = 0;
                                // An image keeps its first candidate as the download URL at "0x0"
                                // quality; a video whose versions list is empty gets an empty URL.
                                String videoUrl = szDisplayUrl;
                                String szVideoQuality = "0x0";
                                if (isVideo) {
                                    video_duration = itemObj.optLong("video_duration");
                                    JSONArray video_versions = itemObj.optJSONArray("video_versions");
                                    if (video_versions.length() > 0) {
                                        // The first video version is used, with its own width and
                                        // height as the quality text.
                                        JSONObject videoObj = video_versions.optJSONObject(0);
                                        int w = videoObj.optInt("width");
                                        int h = videoObj.optInt("height");
                                        videoUrl = videoObj.optString("url");
                                        szVideoQuality = w + "x" + h;
                                    } else {
                                        videoUrl = "";
                                    }
                                }

                                VideoHistoryModel videoModel = new VideoHistoryModel();
                                videoModel.video_source = "instagram";
                                videoModel.video_url = videoUrl;
                                videoModel.video_quality = szVideoQuality;
                                videoModel.time = video_duration;
                                videoModel.thumb_url = szDisplayUrl;
                                if (isVideo) {
                                    videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                                } else {
                                    videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                }
                                videoModel.user_profile_url = userProfileUrl;
                                videoModel.user_name = userName;
                                videoModel.title = szTitle;
                                videoModel.media_tags = szCaption;
                                historyFileArrayList.add(videoModel);
                            } else if (media_type == 8) {
                                int carousel_media_count = itemObj.optInt("carousel_media_count");
                                JSONArray carousel_media = itemObj.optJSONArray("carousel_media");
                                // The loop runs to carousel_media_count rather than the array
                                // length; a null child or a child without image_versions2 throws
                                // and the whole call returns null.
                                for (int i = 0; i < carousel_media_count; i++) {
                                    JSONObject carouselObj = carousel_media.optJSONObject(i);
                                    JSONObject image_versions2Obj = carouselObj.optJSONObject("image_versions2");
                                    JSONArray video_versions = carouselObj.optJSONArray("video_versions");
                                    JSONArray candidates = image_versions2Obj.optJSONArray("candidates");
                                    if (candidates.length() > 0) {
                                        JSONObject candidateObj = candidates.optJSONObject(0);
                                        VideoHistoryModel videoModel = new VideoHistoryModel();
                                        videoModel.is_multiply_media = true;
                                        videoModel.video_source = "instagram";
                                        videoModel.video_url = candidateObj.optString("url");
                                        videoModel.time = 0;
                                        videoModel.thumb_url = videoModel.video_url;
                                        videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                        videoModel.user_profile_url = userProfileUrl;
                                        videoModel.user_name = userName;
                                        videoModel.title = szTitle;
                                        videoModel.media_tags = szCaption;
                                        // The entry is added before its video fields are filled
                                        // in; since the list holds the same object, the changes
                                        // below still appear in the result.
                                        historyFileArrayList.add(videoModel);
                                        if (video_versions != null && video_versions.length() > 0) {
                                            // A child with video versions is switched to MP4 with
                                            // the first version's URL, while its thumbnail stays
                                            // on the image candidate.
                                            videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                                            videoModel.time = carouselObj.optInt("video_duration");
                                            JSONObject videoObj = video_versions.optJSONObject(0);
                                            if (videoObj != null) {
                                                videoModel.video_url = videoObj.optString("url");
                                            }
                                        }
                                    }
                                }
                            }
                            return historyFileArrayList;
                        }
                    }

                } catch (Exception ex) {
                }
                // Reached when the page had a marker but neither a GraphQL object nor an items
                // list, or after any caught exception.
                return null;
            }

            // Parses the logged-out embed page. It returns null for the login overlay, for an
            // unknown layout, or when any carousel child lacks a URL, and handleHtml turns every
            // null into "NEED_LOGIN". It first tries the shortcode_media JSON, then the avatar and
            // image markup of a non-reel embed.
            private ArrayList<VideoHistoryModel> handleNormalVideoNoLogin(String szHtml, String szUrl) {
                try {

                    String szClass = "class=\"WatchOnInstagram\"";
                    Pattern pattern = Pattern.compile(szClass);
                    Matcher matcher = pattern.matcher(szHtml);
                    // The WatchOnInstagram class marks the embed that hides the media behind a
                    // login prompt, so nothing is parsed.
                    if (matcher.find()) {
                        FirebaseUtils.logEvent(context, "URL_HACK_CLASS_LOGIN");
                        return null;
                    }
                    //<title>(*.?)</title>
                    String szTitle = "";
                    String szTptlePrefix = "<title>";
                    String szTptleSuffix = "</title>";
                    int iBeginIndex = szHtml.indexOf(szTptlePrefix);
                    int iEndIndex;
                    if (iBeginIndex > 0) {
                        iEndIndex = szHtml.indexOf(szTptleSuffix, iBeginIndex);
                        if (iEndIndex > 0) {
                            szTitle = szHtml.substring(szTptlePrefix.length() + iBeginIndex, iEndIndex).trim();
                        }
                    }

                    // This marker includes the opening parenthesis of the call, unlike the one in
                    // handleNormalVideo.
                    String szStartId = "<script type=\"text/javascript\">window.__additionalDataLoaded(";
                    int index = szHtml.indexOf(szStartId);
                    if (index == -1) {
                        szStartId = "<script type=\"text/javascript\">window._sharedData";
                        index = szHtml.indexOf(szStartId);
                    }
                    // Requires index > 0; with no marker, index is -1 and the method returns null
                    // without reading the markup.
                    if (index > 0) {
                        szStartId = "{\"shortcode_media\":";
                        int startGraphql = szHtml.indexOf(szStartId, index);
                        if (startGraphql > 0) {
                            String szEndFormat = "</script>";
                            String jsonText = szHtml.substring(startGraphql, szHtml.indexOf(szEndFormat, startGraphql));
                            Log.i("InstagramFetch", jsonText);

                            JSONObject jsonObject = new JSONObject(jsonText);
                            JSONObject shortcode_media = jsonObject.optJSONObject("shortcode_media");

                            boolean isVideo = shortcode_media.optBoolean("is_video");
                            String video_url = shortcode_media.optString("video_url");
                            JSONObject media_to_captionObj = shortcode_media.optJSONObject("edge_media_to_caption");
                            String szMediaText = "";
                            if (media_to_captionObj != null) {
                                JSONArray edges = media_to_captionObj.optJSONArray("edges");
                                if (edges != null && edges.length() > 0) {
                                    JSONObject edgesObj = edges.optJSONObject(0);
                                    if (edgesObj != null) {
                                        JSONObject nodeObj = edgesObj.optJSONObject("node");
                                        if (nodeObj != null) {
                                            szMediaText = nodeObj.optString("text");
                                        }
                                    }
                                }
                            }
                            // A non-empty caption replaces the page title as the entry title,
                            // while the caption is also kept as the media tags.
                            if (!Utility.isNullOrEmpty(szMediaText)) {
                                szTitle = szMediaText;
                            }

                            // As in the logged-in parser, a post without display_resources throws,
                            // and the null that results here means "NEED_LOGIN".
                            JSONArray display_resources = shortcode_media.getJSONArray("display_resources");
                            String szThumb = "";
                            if (display_resources.length() > 0) {
                                JSONObject displayObj = display_resources.optJSONObject(0);
                                szThumb = displayObj.optString("src");
                            }

                            String szUserName = "";
                            String szUserProfileUrl = "";
                            JSONObject ownerObj = shortcode_media.optJSONObject("owner");
                            if (ownerObj != null) {
                                szUserProfileUrl = ownerObj.optString("profile_pic_url");
                                // full_name is preferred here with username as fallback, the
                                // reverse of handleNormalVideo.
                                String fullName = ownerObj.optString("full_name");
                                if (Utility.isNullOrEmpty(fullName)) {
                                    fullName = ownerObj.optString("username");
                                }
                                szUserName = fullName;
                            }

                            ArrayList<VideoHistoryModel> historyFileArrayList = new ArrayList<VideoHistoryModel>();
                            if (isVideo) {
                                //dash_info
                                JSONObject dash_infoObj = shortcode_media.optJSONObject("dash_info");
                                if (dash_infoObj == null) {
                                    mJsonDashInfo = null; // an earlier post's result is not this post's
                                    // Only shortcode_media is searched, not the whole parsed
                                    // object.
                                    recurstionJsonKeys(shortcode_media);
                                    dash_infoObj = mJsonDashInfo;
                                }
                                int video_duration = shortcode_media.optInt("video_duration");
                                String szDashManifest = "";
                                if (dash_infoObj != null) {
                                    szDashManifest = dash_infoObj.optString("video_dash_manifest");
                                    dash_infoObj.optInt("number_of_qualities");
                                }

                                // A direct video_url wins; without it the manifest is used only
                                // when it is non-empty, and with neither the list stays empty and
                                // handleHtml goes on to its page checks.
                                if (!Utility.isNullOrEmpty(video_url)) {
                                    JSONObject dimensionsObj = shortcode_media.optJSONObject("dimensions");
                                    int iWidth = 0;
                                    int iHeight = 0;
                                    if (dimensionsObj != null) {
                                        iWidth = dimensionsObj.optInt("width");
                                        iHeight = dimensionsObj.optInt("height");
                                    }

                                    VideoHistoryModel videoModel = new VideoHistoryModel();
                                    videoModel.video_source = "instagram";
                                    videoModel.video_url = video_url;
                                    videoModel.video_quality = iWidth + "x" + iHeight;
                                    videoModel.time = video_duration;
                                    videoModel.thumb_url = szThumb;
                                    videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                                    videoModel.user_profile_url = szUserProfileUrl;
                                    videoModel.user_name = szUserName;
                                    videoModel.title = szTitle;
                                    videoModel.media_tags = szMediaText;
                                    historyFileArrayList.add(videoModel);
                                } else if (!Utility.isNullOrEmpty(szDashManifest)) {
                                    Document doc = Jsoup.parse(szDashManifest);
                                    // For a Period duration of "PT0H2M5S" the replacements leave
                                    // "5"; a manifest without a Period element throws and the
                                    // catch returns null.
                                    String duration = doc.getElementsByTag("Period").get(0).attributes().get("duration").replace("PT0H2M", "").replace("S", "");
                                    long n_duration = Utility.getSafeInt32(duration);
                                    VideoHistoryModel.AudioInfoModel audioInfoModel = null;
                                    for (Element element : doc.getElementsByTag("Representation")) {
                                        String szWidth = element.attributes().get("width");
                                        String szHeight = element.attributes().get("height");
                                        String szMineType = element.attributes().get("mimetype");
                                        if (TextUtils.isEmpty(szMineType)) {
                                            szMineType = element.attributes().get("mimeType");
                                        }

                                        if (!TextUtils.isEmpty(szWidth) && !TextUtils.isEmpty(szHeight)) {
                                            String szBaseUrl = element.getElementsByTag("BaseURL").html();
                                            szBaseUrl = szBaseUrl.replace("amp;", "");
                                            VideoHistoryModel videoModel = new VideoHistoryModel();
                                            videoModel.video_source = "instagram";
                                            videoModel.video_url = szBaseUrl;
                                            videoModel.video_quality = szWidth + "x" + szHeight;
                                            videoModel.time = n_duration;
                                            videoModel.thumb_url = szThumb;
                                            videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                                            videoModel.time = video_duration;
                                            videoModel.user_profile_url = szUserProfileUrl;
                                            videoModel.user_name = szUserName;
                                            videoModel.title = szTitle;
                                            videoModel.media_tags = szMediaText;
                                            historyFileArrayList.add(videoModel);
                                        }

                                        // An audio rendition is not a video entry; the last one
                                        // seen is attached to every video entry below.
                                        if ("audio/mp4".equals(szMineType)) {
                                            String szBaseUrl = element.getElementsByTag("BaseURL").html();
                                            szBaseUrl = szBaseUrl.replace("amp;", "");
                                            audioInfoModel = new VideoHistoryModel.AudioInfoModel();
                                            audioInfoModel.audio_url = szBaseUrl;
                                            audioInfoModel.audio_sampling_rate = element.attributes().get("audiosamplingrate");
                                        }
                                    }

                                    if (audioInfoModel != null) {
                                        for (VideoHistoryModel model : historyFileArrayList) {
                                            model.audio_url = audioInfoModel.audio_url;
                                            model.audio_sampling_rate = audioInfoModel.audio_sampling_rate;
                                        }
                                    }
                                }
                            } else {
                                //edge_sidecar_to_children
                                JSONObject edge_sidecar_to_children = shortcode_media.optJSONObject("edge_sidecar_to_children");
                                if (edge_sidecar_to_children != null) {
                                    JSONArray edges = edge_sidecar_to_children.optJSONArray("edges");

                                    for (int j = 0; j < edges.length(); j++) {
                                        JSONObject edgeSidecarObj = edges.optJSONObject(j);
                                        JSONObject nodeObj = edgeSidecarObj.optJSONObject("node");
                                        isVideo = nodeObj.optBoolean("is_video");
                                        JSONArray display_resources1 = nodeObj.optJSONArray("display_resources");

                                        VideoHistoryModel videoModel = new VideoHistoryModel();
                                        videoModel.video_source = "instagram";
                                        videoModel.user_name = szUserName;
                                        videoModel.title = szTitle;
                                        videoModel.user_profile_url = szUserProfileUrl;
                                        videoModel.is_multiply_media = true;
                                        videoModel.media_tags = szMediaText;

                                        if (isVideo) {
                                            videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                                            videoModel.thumb_url = nodeObj.optString("display_url");
                                            videoModel.video_url = nodeObj.optString("video_url");
                                            JSONObject dash_infoObj = nodeObj.optJSONObject("dash_info");
                                            if (dash_infoObj != null) {
                                                String szDashManifest = dash_infoObj.optString("video_dash_manifest");
                                                if (!Utility.isNullOrEmpty(szDashManifest)) {
                                                    Document doc = Jsoup.parse(szDashManifest);
                                                    // For "PT0H0M12.5S" the replacements leave "12.5",
                                                    // truncated to 12 seconds.
                                                    String duration = doc.getElementsByTag("Period").get(0).attributes().get("duration").replace("PT0H0M", "").replace("S", "");
                                                    videoModel.time = (long) Utility.getSafeDouble(duration);
                                                    for (Element element : doc.getElementsByTag("Representation")) {
                                                        String szWidth = element.attributes().get("width");
                                                        String szHeight = element.attributes().get("height");
                                                        String szMineType = element.attributes().get("mimetype");
                                                        if (TextUtils.isEmpty(szMineType)) {
                                                            szMineType = element.attributes().get("mimeType");
                                                        }

                                                        if (!TextUtils.isEmpty(szWidth) && !TextUtils.isEmpty(szHeight)) {
                                                            videoModel.video_quality = szWidth + "x" + szHeight;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                            videoModel.thumb_url = szThumb;
                                            // Image quality is read from the child's own resources
                                            // at the child's position j; when j is past the end,
                                            // video_quality is left unset.
                                            if (j < display_resources1.length()) {
                                                JSONObject videoObj = display_resources1.optJSONObject(j);
                                                videoModel.video_quality = videoObj.optString("config_width") + "x" + videoObj.optString("config_height");
                                            }
                                            videoModel.video_url = nodeObj.optString("display_url");
                                        }
                                        // One child without a URL discards the whole carousel: the
                                        // method returns null, which handleHtml reports as
                                        // "NEED_LOGIN".
                                        if (TextUtils.isEmpty(videoModel.video_url)) {
                                            return null;
                                        } else {
                                            historyFileArrayList.add(videoModel);
                                        }
                                    }
                                } else {
                                    JSONArray display_resources1 = shortcode_media.optJSONArray("display_resources");
                                    if (display_resources1 != null && display_resources1.length() > 0) {
                                        // A single image post uses its last display resource for
                                        // both the download URL and the quality text.
                                        JSONObject videoObj = display_resources1.optJSONObject(display_resources1.length() - 1);

                                        VideoHistoryModel videoModel = new VideoHistoryModel();
                                        videoModel.video_source = "instagram";
                                        videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                        videoModel.thumb_url = szThumb;
                                        videoModel.video_url = videoObj.optString("src");
                                        String szWidth = videoObj.optString("config_width");
                                        String szHeight = videoObj.optString("config_height");
                                        videoModel.video_quality = szWidth + "x" + szHeight;
                                        videoModel.user_name = szUserName;
                                        videoModel.title = szTitle;
                                        videoModel.user_profile_url = szUserProfileUrl;
                                        videoModel.media_tags = szMediaText;
                                        historyFileArrayList.add(videoModel);
                                    }
                                }
                            }
                            return historyFileArrayList;
                        }
                        // Without a shortcode_media object a non-reel embed is read from its
                        // markup, while a reel embed is only logged and returns null.
                        if (!Utility.isReelUrl(szUrl)) {
                            // profile embed page: read avatar and embedded image from the markup
                            Document doc = Jsoup.parse(szHtml);
                            String szUserName = "";
                            String szUserProfileUrl = "";
                            String szImageUrl = "";
                            // The avatar's first img supplies the profile picture from src and the
                            // user name from alt.
                            ArrayList<Element> divParent = doc.getElementsByClass("Avatar InsideRing");
                            if (divParent.size() > 0) {
                                Element topDiv = divParent.get(0);
                                ArrayList<Element> imgs = topDiv.getElementsByTag("img");
                                if (imgs.size() > 0) {
                                    szUserProfileUrl = imgs.get(0).attributes().get("src");
                                    szUserName = imgs.get(0).attributes().get("alt");
                                }
                            }
                            // The first EmbeddedMediaImage element's src becomes both the download
                            // and the thumbnail URL.
                            ArrayList<Element> imageList1 = doc.getElementsByClass("EmbeddedMediaImage");
                            if (imageList1.size() > 0) {
                                szImageUrl = imageList1.get(0).attributes().get("src");
                            }

                            // An entry is produced only when an image URL was found; otherwise the
                            // method falls through to null.
                            if (!Utility.isNullOrEmpty(szImageUrl)) {
                                ArrayList<VideoHistoryModel> historyFileArrayList = new ArrayList<VideoHistoryModel>();
                                VideoHistoryModel videoModel = new VideoHistoryModel();
                                videoModel.video_source = "instagram";
                                videoModel.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;
                                videoModel.thumb_url = szImageUrl;
                                videoModel.video_url = szImageUrl;
                                videoModel.user_name = szUserName;
                                videoModel.title = szTitle;
                                videoModel.user_profile_url = szUserProfileUrl;
                                historyFileArrayList.add(videoModel);
                                return historyFileArrayList;
                            }

                        } else {
                            // A reel embed with no media JSON is logged as needing login and then
                            // returns null.
                            FirebaseUtils.logEvent(context, "URL_HACK_REEL_LOGIN");
                        }
                    }
                } catch (Exception ex) {
                }
                return null;
            }


            // Runs on the main thread and turns the background result into one callback, except
            // that "NEED_LOGIN" with no stored cookie shows a login prompt and broadcasts
            // ACTION_CLOSE_INDICATOR instead of calling onFetchCompleted.
            protected void onPostExecute(Object result) {
                if (result instanceof String) {
                    String szError = Utility.getSafeString(result);
                    if ("NEED_LOGIN".equals(szError)) {
                        // With no cookie the user can fix the failure by logging in, so the prompt
                        // is offered; with a cookie already stored, logging in again would not
                        // help, so it is a resolve failure.
                        if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                            // The dialog needs an Activity window; with any other context only the
                            // broadcast is sent.
                            if (context instanceof Activity) {
                                GlobalSetting.dialogLoginInsTip = new DialogLoginInsTip(context);
                                Activity activity = (Activity) context;
                                GlobalSetting.dialogLoginInsTip.showDialogView(activity.getWindow().getDecorView());
                            }
                            Intent intent = new Intent();
                            intent.setAction("ACTION_CLOSE_INDICATOR");
                            // The broadcast is sent whether or not the dialog was shown, so the
                            // loading indicator is closed in both cases.
                            context.sendBroadcast(intent);
                        } else {
                            onFetchCompleted.onError(Constant.ERROR_CODE_RESOLVE_FAIL);
                        }
                    } else if ("PAGE_NOT_EXIST".equals(szError)) {
                        onFetchCompleted.onError(Constant.ERROR_CODE_PAGE_NOT_EXIST);
                    } else if ("PAGE_PRIVATE_ACCOUNT".equals(szError)) {
                        onFetchCompleted.onError(Constant.ERROR_CODE_PRIVATE_ACCOUNT);
                    } else if ("PAGE_PRIVATE_PROFILE".equals(szError)) {
                        onFetchCompleted.onError(Constant.ERROR_CODE_PRIVATE_PROFILE);
                    }
                } else if (result instanceof ArrayList) {
                    // A list reaches the caller only when it has at least one entry; an empty list
                    // is a resolve failure.
                    ArrayList<VideoHistoryModel> mediaList = (ArrayList) result;
                    if (mediaList == null || mediaList.size() == 0) {
                        onFetchCompleted.onError(Constant.ERROR_CODE_RESOLVE_FAIL);
                    } else {
                        onFetchCompleted.onFetchCompleted(mediaList);
                    }
                } else {
                    // null from doInBackground, meaning a parse failure or no match, ends here as
                    // a resolve failure.
                    onFetchCompleted.onError(Constant.ERROR_CODE_RESOLVE_FAIL);
                }
            }
        }.execute();
    }

    /**
     * Result slot for recurstionJsonKeys: it holds the last dash_info object found and must be set
     * to null before each search, or a value from an earlier post would be read.
     */
    public static JSONObject mJsonDashInfo = null;

    /**
     * Depth-first search for a key named "dash_info", descending into nested objects and into
     * objects inside arrays; it logs every key it visits and stores the match in mJsonDashInfo.
     */
    public static void recurstionJsonKeys(JSONObject object) {
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Log.i("InstagramFetch", key);
            JSONObject obj = object.optJSONObject(key);
            // When the key is found its value is stored even if it is not an object, in which case
            // null is stored and the search at this level stops.
            if ("dash_info".equals(key)) {
                mJsonDashInfo = obj;
                // The return ends only the current level; an enclosing level keeps iterating, so a
                // dash_info found later elsewhere replaces the stored value.
                return;
            } else if (obj != null) {
                recurstionJsonKeys(obj);
            } else {
                // Values that are neither objects nor arrays, such as strings and numbers, are
                // passed over, and so are array elements that are not objects.
                JSONArray array = object.optJSONArray(key);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObj = array.optJSONObject(i);
                        if (itemObj != null) {
                            recurstionJsonKeys(itemObj);
                        }
                    }
                }
            }
        }
    }
}
