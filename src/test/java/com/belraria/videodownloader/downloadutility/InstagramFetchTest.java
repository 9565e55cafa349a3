/*
 * Feeds InstagramFetch.handleHtml a hand-built HTTP 200 response whose page embeds a graphql
 * shortcode_media with is_video and a video_url but no dash_info, and checks that the first model
 * passed to the completion callback carries that URL.
 */
package com.belraria.videodownloader.downloadutility;

import static org.junit.Assert.assertEquals;

import com.belraria.videodownloader.Device;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The logged-in post page in its graphql shape, which the Instagram stand-in doesn't serve. */
@RunWith(RobolectricTestRunner.class)
public class InstagramFetchTest {

    /** A video post with a direct video_url and no dash_info anywhere gives that video. */
    @Test
    public void graphqlVideoWithoutDashInfo() throws Exception {
        // The cookie string is set before handleHtml runs, so this call sees the same logged-in
        // cookie the other tests use.
        GlobalSetting.COOKIE_INS = "csrftoken=c1; sessionid=s1";
        String url = "https://www.instagram.com/p/CvIdeoPost1/";
        String page = "<html><head><title>alice.films on Instagram</title></head><body>"
                + "<script type=\"text/javascript\">window.__additionalDataLoaded('/p/CvIdeoPost1/',{\"graphql\":{\"shortcode_media\":"
                + "{\"is_video\":true,\"video_url\":\"https://cdn.example/video.mp4\",\"display_resources\":[{\"src\":\"https://cdn.example/video.jpg\"}]}}});"
                + "</script></body></html>";
        // The response's request points at the same post URL that is passed to handleHtml, so both
        // sources agree.
        Response response = new Response.Builder().request(new Request.Builder().url(url).build()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(MediaType.get("text/html"), page)).build();
        // Both callbacks append to one list, a model list on success or an int code on error, so
        // its first element shows which path ran.
        List<Object> result = new ArrayList<>();
        InstagramFetch.handleHtml(RuntimeEnvironment.getApplication(), url, response, new IOnFetchCompleted() {
            @Override
            public void onFetchCompleted(ArrayList<VideoHistoryModel> list) {
                result.add(list);
            }

            @Override
            public void onError(int code) {
                result.add(code);
            }
        });
        // handleHtml may finish asynchronously, so the test waits until something has been added
        // before reading slot 0.
        Device.await(() -> !result.isEmpty());
        // An error code in slot 0 would end here with a ClassCastException rather than an
        // assertion message.
        assertEquals("https://cdn.example/video.mp4", ((List<VideoHistoryModel>) result.get(0)).get(0).video_url);
    }
}
