/*
 * Splits the history row's comma-joined local paths into pager pages and builds each page only
 * when the pager asks for it. Paths ending in the image or GIF media type get an ImageView; every
 * other path gets a VideoView with a MediaController. Live video pages are kept in mVideos by
 * position: instantiateItem adds them and destroyItem removes them, so the page listener can start
 * the selected page's video and pause the rest. initControl and initData rely on vp_preview from
 * onBaseCreate, and the adapter relies on mPaths from initControl.
 */
package com.belraria.videodownloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.vo.VideoHistoryModel;

/**
 * Shows the files of a finished history row, one page each (every item of a several-item row):
 * a photo as an image, anything else in a player. Opened from an Activity it is started for the
 * result QR_PREVIEW_BACK, and closing it returns RESULT_OK (MainActivity then shows its last tab).
 */
public class MultiplyPreviewActivity extends BaseFragmentActivity {
    public ViewPager vp_preview;
    public String[] mPaths;
    /**
     * Holds the video pages that exist right now, keyed by pager position. Pages the pager has
     * dropped are removed, so only live players are ever started or paused.
     */
    private final SparseArray<VideoView> mVideos = new SparseArray<>();

    public static void navThis(Context ctx, VideoHistoryModel model) {
        Intent intent = new Intent(ctx, MultiplyPreviewActivity.class);
        intent.putExtra("videoHistory", model);
        // From an Activity the screen returns a result. From any other Context there is no caller
        // to return to, and Android needs FLAG_ACTIVITY_NEW_TASK to start an Activity from outside
        // an Activity's task.
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, Constant.QR_PREVIEW_BACK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    @Override
    public void onBaseCreate() {
        setContentView(R.layout.activity_multiply_preview);
        vp_preview = findViewById(R.id.vp_preview);
    }

    @Override
    public void initControl() {
        VideoHistoryModel model = (VideoHistoryModel) mIntent.getSerializableExtra("videoHistory");
        // The regex [,] is one literal comma, so "a.mp4,b.jpg" gives two pages with the title
        // "1/2". A path with no comma gives one page, and the title falls back to the row's own
        // title.
        mPaths = model.local_file_path.split("[,]");
        setStatusTitle(mPaths.length > 1 ? "1/" + mPaths.length : model.getTitle());
        vp_preview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setStatusTitle((position + 1) + "/" + mPaths.length);
                // Only the players the pager still holds are visited. A swipe from page 1 to page
                // 2 pauses page 1's video, if it is still held, and starts page 2's.
                for (int i = 0; i < mVideos.size(); i++) {
                    if (mVideos.keyAt(i) == position) {
                        mVideos.valueAt(i).start();
                    } else {
                        mVideos.valueAt(i).pause();
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        vp_preview.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPaths.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                String path = mPaths[position];
                View page;
                // Only the path's ending chooses the page type, compared with the model's image
                // and GIF media-type constants. Any other ending, an unknown one included, is
                // handed to the video player.
                if (path.endsWith(VideoHistoryModel.MEDIA_TYPE_IMAGE) || path.endsWith(VideoHistoryModel.MEDIA_TYPE_ANIMATED_GIF)) {
                    ImageView image = new ImageView(mCtx);
                    ImageLoadingUtils.loadingImage(image, "", path);
                    page = image;
                } else {
                    VideoView video = new VideoView(mCtx);
                    video.setVideoPath(path);
                    video.setMediaController(new MediaController(mCtx));
                    // The listener does not fire for the page shown first, so a video on the
                    // current page is started here when its page is built.
                    if (position == vp_preview.getCurrentItem()) {
                        video.start();
                    }
                    mVideos.put(position, video);
                    page = video;
                }
                // The view itself is returned as the page object, which is what isViewFromObject
                // compares.
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
                // Dropping the player here keeps the page listener from starting or pausing a view
                // that is no longer in the pager.
                mVideos.remove(position);
            }
        });
    }

    @Override
    public void finish() {
        // Setting the result here covers every path that closes the screen through finish, the
        // back key included.
        setResult(RESULT_OK);
        super.finish();
    }
}
