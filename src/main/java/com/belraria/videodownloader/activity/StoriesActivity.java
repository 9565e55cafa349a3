/*
 * Shows the story items passed in as a Serializable extra, one row each with a thumbnail, the user
 * name and a download button. The list is read in onBaseCreate so that initControl's adapter can
 * count and bind it; initData has nothing to do. A download tap does no work here: it sends a
 * broadcast carrying the row's item, and whichever receiver is registered for that action does the
 * download.
 */
package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.base.BaseNewAdapter;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.util.ArrayList;

/**
 * Lists a user's story items. Each row's download button hands its item to MainActivity's
 * download path through the ACTION_START_DOWNLOAD_INS_M broadcast, as the story page does.
 */
public class StoriesActivity extends BaseFragmentActivity {
    /**
     * Set once from the intent extra. The adapter reads it directly, so it must be non-null by the
     * time the list is shown.
     */
    public ArrayList<VideoHistoryModel> mArrayDatas;

    /** The only caller passes true; what the flag selects is not visible, so it is not used. */
    public static void navThis(Context ctx, ArrayList<VideoHistoryModel> arrayItems, boolean bFlag) {
        Intent intent = new Intent(ctx, StoriesActivity.class);
        intent.putExtra("arrayItems", arrayItems);
        ctx.startActivity(intent);
    }

    @Override
    public void onBaseCreate() {
        setContentView(R.layout.activity_stories);
        mArrayDatas = (ArrayList<VideoHistoryModel>) mIntent.getSerializableExtra("arrayItems");
    }

    @Override
    public void initControl() {
        setStatusTitle(getString(R.string.stories));
        ListView lv_data = findViewById(R.id.lv_data);
        lv_data.setAdapter(new BaseNewAdapter() {
            {
                setInflater(mCtx);
            }

            @Override
            public int getCount() {
                return mArrayDatas.size();
            }

            @Override
            public Object getItem(int i) {
                return mArrayDatas.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Recycled rows are bound again in full below (image, title and button tag), so a
                // reused row never keeps another item's data.
                if (view == null)
                    view = getView(R.layout.item_stories);
                VideoHistoryModel model = mArrayDatas.get(i);
                ImageLoadingUtils.loadingImage((ImageView) view.findViewById(R.id.img_thumb), model.thumb_url);
                ((TextView) view.findViewById(R.id.tv_title)).setText(Utility.getSafeString(model.user_name));
                View btn_download = view.findViewById(R.id.btn_download);
                // The click reads the item back from this tag, which is reset on every bind, so a
                // recycled row sends the item it now shows.
                btn_download.setTag(model);
                btn_download.setOnClickListener(v -> {
                    // This is an implicit broadcast addressed only by its action string. If no
                    // receiver is registered for that action, the tap has no effect.
                    Intent intent = new Intent("ACTION_START_DOWNLOAD_INS_M");
                    intent.putExtra("videoInfo", (VideoHistoryModel) v.getTag());
                    sendBroadcast(intent);
                });
                return view;
            }
        });
    }

    @Override
    public void initData() {
    }
}
