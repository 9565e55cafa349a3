/*
 * Lists articles in a ListView whose ItemAdapter reads mArrayDatas, which starts empty and is
 * filled once by a background query. lv_data must be injected by onBaseCreate before initControl
 * sets its click handler and initData attaches the adapter and starts the load. The query runs in
 * the progress dialog's background step, and its result is appended in the main step before the
 * adapter is told to redraw. A result that is not an ArrayList leaves the list empty.
 */
package com.belraria.videodownloader.activity.article;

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
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.vo.ArticleModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The articles of the app's backend, newest first. Tapping one opens it.
 */
@ContentView(R.layout.activity_article)
public class ArticleActivity extends BaseFragmentActivity {

    public static void navThis(Context pCtx) {
        pCtx.startActivity(new Intent(pCtx, ArticleActivity.class));
    }

    @ViewInject(R.id.lv_data)
    public ListView lv_data;

    /**
     * Shared by the adapter and the click handler. Only the main-thread callback appends to it.
     */
    public ArrayList<ArticleModel> mArrayDatas = new ArrayList<>();

    public class ItemAdapter extends BaseNewAdapter {

        public ItemAdapter(Context pCtx) {
            setInflater(pCtx);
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
            // Row views are reused, so every field of the row is set again for each position.
            ArticleModel model = mArrayDatas.get(i);
            if (view == null)
                view = getView(R.layout.item_article);

            ImageView img_cover = view.findViewById(R.id.img_cover);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_time = view.findViewById(R.id.tv_time);

            ImageLoadingUtils.loadingImage(img_cover, model.cover_pic_url);
            tv_title.setText(model.title);
            tv_time.setText(model.getPublishTime());
            return view;
        }
    }

    public ItemAdapter mAdapterItem = null;

    @Override
    public void initControl() {
        setStatusTitle(getResources().getString(R.string.menu_article));
        // Position i indexes mArrayDatas directly; this lines up because no header views are added
        // here.
        lv_data.setOnItemClickListener((adapterView, view, i, l) -> {
            ArticleDetailActivity.navThis(mCtx, mArrayDatas.get(i));
        });
    }

    @Override
    public void initData() {
        mAdapterItem = new ItemAdapter(mCtx);
        lv_data.setAdapter(mAdapterItem);

        // Position 1 is the article list (2 is the lock screen's); size -1 loads them all.
        mProgressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... params) {
                return DataViewModel.sharedInstance().queryArticleList(getPackageName(), 1, -1, 1);
            }

            @Override
            public void onMainExecute(Object object) {
                // The instanceof check keeps a null or non-list result away from the cast, so a
                // failed load shows an empty list.
                if (object instanceof ArrayList) {
                    // The cast is unchecked: the elements are taken to be ArticleModel, and a
                    // wrong element type would only fail later, when getView reads it.
                    mArrayDatas.addAll((Collection<? extends ArticleModel>) object);
                    mAdapterItem.notifyDataSetChanged();
                }
            }
        }, true);
    }

    @Override
    public void onBaseCreate() {
        // Injection sets the content view from @ContentView and fills the @ViewInject fields.
        // lv_data is null until this runs.
        x.view().inject(ArticleActivity.this);
    }
}
