/*
 * Shows a bottom popup listing the downloadable variants of one media item: showView fills a
 * header from the first entry and binds a ListView to DownloadItemAdapter. Each video row whose
 * size is still unknown starts a background HTTP request for its file size. The result is written
 * to the model on the UI thread, and notifyDataSetChanged redraws the row. Tapping a row dismisses
 * the popup and passes that row's model to the IOnItemClickedCallback given to the constructor.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseNewAdapter;
import com.belraria.videodownloader.thirdpackage.customview.CircleImageView;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogDownload extends BasePopupView {
    public final String TAG = "DialogDownload";
    /**
     * Receives the tapped row's model; when null, tapping a row only dismisses the popup.
     */
    public IOnItemClickedCallback mOnItemClickedCallback;

    public interface IOnItemClickedCallback {

        void onItemClicked(VideoHistoryModel itemInfo);
    }

    public DialogDownload(Context ctx, IOnItemClickedCallback callback) {
        super(ctx);
        mOnItemClickedCallback = callback;
    }

    public class DownloadItemAdapter extends BaseNewAdapter {
        public ArrayList<VideoHistoryModel> mArrayVideoInfos;
        /**
         * Serialises the size-query threads started by getVideoSize, so the requests for one
         * adapter run one at a time.
         */
        public Object lock = new Object();

        public DownloadItemAdapter(Context ctx, ArrayList<VideoHistoryModel> arrayVideoInfos) {
            setInflater(ctx);
            mArrayVideoInfos = arrayVideoInfos;
        }

        @Override
        public int getCount() {
            return mArrayVideoInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            final VideoHistoryModel videoInfo = mArrayVideoInfos.get(position);
            View view = getView(R.layout.item_download);
            LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
            TextView tvQuality = (TextView) view.findViewById(R.id.tv_quality);
            TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
            ProgressBar pbSize = (ProgressBar) view.findViewById(R.id.pb_progress);
            ImageView imgHD = (ImageView) view.findViewById(R.id.img_hd);
            tvQuality.setText(videoInfo.video_quality);
            imgHD.setVisibility(View.INVISIBLE);
            if (videoInfo.isVideo()) {
                if (videoInfo.size > 0) {
                    pbSize.setVisibility(View.GONE);
                    tvSize.setText(videoInfo.getMbSizeDesc());
                } else if (videoInfo.size == -1) {
                    pbSize.setVisibility(View.GONE);
                    tvSize.setText("读取文件大小失败");
                } else {
                    pbSize.setVisibility(View.VISIBLE);
                    if (!videoInfo.is_query_size) {
                        videoInfo.is_query_size = true;
                        getVideoSize(videoInfo);
                    }
                }
                // Quality is read as width x height. "1280x720" splits into two parts, so the row
                // shows "720P" and height becomes 720. A value without exactly one 'x' keeps its
                // raw text, and height stays 0.
                String quality = Utility.getSafeString(videoInfo.video_quality);
                String[] arrVideoQuality = quality.split("[x]");
                int height = 0;
                if (arrVideoQuality.length == 2) {
                    tvQuality.setText(arrVideoQuality[1] + "P");
                    height = Utility.getSafeInt32(arrVideoQuality[1]);
                }
                // The HD badge appears only on the first row, and only when that height is at
                // least 720.
                if (position == 0 && height >= 720) {
                    imgHD.setVisibility(View.VISIBLE);
                }
            } else {
                // Non-video entries keep their image URLs comma-separated in video_url, so "a,b,c"
                // gives a count of 3 in the size text. Animated GIFs show the title in place of
                // the quality.
                pbSize.setVisibility(View.GONE);
                String imageUrls = videoInfo.video_url;
                String[] arrImages = imageUrls.split("[,]");
                tvSize.setText(String.format("共%d张图片", arrImages.length));
                String type = videoInfo.media_type;
                if (VideoHistoryModel.MEDIA_TYPE_ANIMATED_GIF.equals(type)) {
                    tvQuality.setText(videoInfo.title);
                }
            }
            llContainer.setTag(videoInfo);
            // The model travels through the view tag, and the popup is dismissed before the
            // callback runs.
            llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (null != mOnItemClickedCallback) {
                        VideoHistoryModel itemInfo = (VideoHistoryModel) v.getTag();
                        mOnItemClickedCallback.onItemClicked(itemInfo);
                    }
                }
            });
            return view;
        }

        /**
         * Reads the file length from the response headers, -1 if unknown.
         */
        public long handleFileLen(Map<String, List<String>> headers) {
            // Content-Length is used first. Only a negative value falls back to Content-Range,
            // which takes the text after the first '/', so "bytes 0-99/1000" gives 1000. Empty
            // Content-Length text gives -1, and non-numeric text makes Long.parseLong throw
            // NumberFormatException.
            long url_len = -1;
            if (null != headers && !headers.isEmpty()) {
                List<String> lenList = headers.get("Content-Length");
                if (null != lenList && !lenList.isEmpty()) {
                    String len = lenList.get(0);
                    url_len = TextUtils.isEmpty(len) ? -1 : Long.parseLong(len);
                    if (url_len < 0) {
                        url_len = -1;
                        lenList = headers.get("Content-Range");
                        if (null != lenList && !lenList.isEmpty()) {
                            len = lenList.get(0);
                            int index = len.indexOf("/");
                            len = len.substring(index + 1);
                            url_len = Long.parseLong(len);
                        }
                    }
                }
            }
            return url_len;
        }

        private void getPlayTime(VideoHistoryModel videoInfo) throws IOException {
            // Opens the URL with a fixed User-Agent header and reads duration, width and height as
            // strings into locals. Any exception is swallowed, and the finally block releases the
            // retriever in every case.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                if (videoInfo.video_url != null) {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                    mmr.setDataSource(videoInfo.video_url, headers);
                }

                //获取视频时间
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                //获取视频宽高
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (Exception e) {

            } finally {
                mmr.release();
            }

        }

        /**
         * Runs on a new thread per call and holds lock for the whole request. A 200 response
         * stores getContentLength, which is -1 when the server sends no usable length; any other
         * status or an IOException stores -1. The model is written only inside runOnUiThread, so
         * size is set on the same thread that getView reads it on.
         */
        private void getVideoSize(VideoHistoryModel videoInfo) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            URL url = new URL(videoInfo.video_url);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            // Identity encoding asks for an uncompressed body, so the reported
                            // length is the length of the file itself.
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            conn.setRequestProperty("Referer", videoInfo.video_url);
                            conn.setRequestProperty("Charset", "UTF-8");
                            conn.setRequestProperty("Connection", "Keep-Alive");
                            conn.setConnectTimeout(20 * 1000);
                            conn.setReadTimeout(10 * 1000);
                            conn.connect();
                            Log.i(TAG, "responseCode:" + conn.getResponseCode());
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                final long fileLength = conn.getContentLength();
                                conn.disconnect();
                                System.out.println(fileLength);
                                ((Activity) mCtx).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoInfo.size = fileLength;
                                        // 2 * 1024 * 1024 is 2,097,152 bytes. A 1,500,000-byte
                                        // file logs the event, and so does a length of -1.
                                        if (videoInfo.size < 2 * 1024 * 1024) {
                                            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_VIDEO_2M_LESS");
                                        }
                                        notifyDataSetChanged();
                                    }
                                });

                            } else {
                                conn.disconnect();
                                ((Activity) mCtx).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoInfo.size = -1;
                                        notifyDataSetChanged();
                                    }
                                });
                                return;
                            }
                        } catch (IOException e) {
                            ((Activity) mCtx).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoInfo.size = -1;
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            })).start();
        }


    }

    /**
     * Supplies the content that showDialogView wraps; each show calls it again, so each popup gets
     * a freshly inflated view.
     */
    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_view_download, null);
    }

    /**
     * showDialogView must run first, because it sets mView, which every lookup below reads.
     */
    public void showView(View parent, List<VideoHistoryModel> arrayVideoInfos) {
        showDialogView(parent);
        CircleImageView imgAvatar = (CircleImageView) mView.findViewById(R.id.img_avatar_url);
        // The header is filled only from the first entry; with an empty list it keeps the layout's
        // defaults.
        if (null != arrayVideoInfos && arrayVideoInfos.size() > 0) {
            VideoHistoryModel videoInfo = arrayVideoInfos.get(0);
            ImageView imgThumb = (ImageView) mView.findViewById(R.id.img_thumb);
            TextView tvTime = (TextView) mView.findViewById(R.id.tv_time);
            ImageLoadingUtils.loadingImage(imgThumb, videoInfo.thumb_url, videoInfo.local_file_path);
            // A time of 0 hides the duration label instead of formatting it.
            if (0 == videoInfo.time) {
                tvTime.setVisibility(View.INVISIBLE);
            } else {
                String time = videoInfo.getVideoTime();
                tvTime.setText(time);
            }

            TextView tvUserName = (TextView) mView.findViewById(R.id.tv_user_name);
            TextView tvTitle = (TextView) mView.findViewById(R.id.tv_title);
            ImageLoadingUtils.loadingImage(imgAvatar, videoInfo.user_profile_url, "");
            tvUserName.setText(videoInfo.user_name);
            tvTitle.setText(videoInfo.getTitle());

        }
        ListView lvItems = (ListView) mView.findViewById(R.id.lv_items);
        // The adapter gets its own ArrayList, so adding or removing items in the caller's list
        // later does not change the rows.
        DownloadItemAdapter adapter = new DownloadItemAdapter(mCtx, new ArrayList<VideoHistoryModel>(arrayVideoInfos));
        lvItems.setAdapter(adapter);
    }
}
