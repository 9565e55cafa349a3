/*
 * Shows a list of promoted apps, each with an icon, a title, a subtitle and an install button that
 * opens the store. navThis passes a starting list as a Serializable extra, and onBaseCreate reads
 * it into mArrayDatas, which ItemAdapter reads directly. initData attaches the adapter and then
 * asks DataViewModel for ad config 2 through a ProgressDlg. When that returns a List, the shared
 * list is replaced, sorted and redrawn, and Firebase events mark the request and the kind of
 * response.
 */
package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.base.BaseNewAdapter;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.vo.SelfAdsInfoModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@ContentView(R.layout.activity_self_app)
public class SelfAppActivity extends BaseFragmentActivity {

    public static void navThis(Context pCtx, ArrayList<SelfAdsInfoModel> arraySelfAds)
    {
        Intent intent = new Intent(pCtx, SelfAppActivity.class);
        // The list goes in as a Serializable extra. Passing null leaves mArrayDatas null, and
        // getCount would then fail.
        intent.putExtra("arraySelfAds", arraySelfAds);
        pCtx.startActivity(intent);
    }

    @ViewInject(R.id.lv_data)
    public ListView lv_data;

    /**
     * Shared by the adapter and the request callback. It is refilled in place with clear and
     * addAll, so the existing adapter sees new contents without being rebuilt.
     */
    public ArrayList<SelfAdsInfoModel> mArrayDatas = null;

    /**
     * Has no list of its own; every method indexes the outer mArrayDatas.
     */
    public class ItemAdapter extends BaseNewAdapter {

        public ItemAdapter(Context pCtx)
        {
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
            SelfAdsInfoModel model = mArrayDatas.get(i);
            // Recycled rows are reused as they are. The child views are looked up again on every
            // call.
            if(view == null)
                view = getView(R.layout.item_self_app);

            ImageView img_icon = view.findViewById(R.id.img_icon);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_subtitle = view.findViewById(R.id.tv_subtitle);
            Button btn_install = view.findViewById(R.id.btn_install);

            ImageLoadingUtils.loadingImageWithVideoUrl(img_icon,model.icon_url);
            tv_title.setText(Utility.getSafeString(model.title));
            tv_subtitle.setText(Utility.getSafeString(model.subtitle));
            // The row's model is stored in the button's tag so the shared click handler can read
            // the right entry's nav_url when tapped.
            btn_install.setTag(model);
            btn_install.setOnClickListener(v -> {
                FirebaseUtils.logEvent(mCtx,"HOUSE_APPWALL_CLICK");
                SelfAdsInfoModel info = (SelfAdsInfoModel)v.getTag();
                ViewUtils.openMarket(mCtx,info.nav_url);
            });

            return view;
        }
    }

    public ItemAdapter mAdapterItem = null;
    private  void thread_selfAdsConfig()
    {
        FirebaseUtils.logEvent(mCtx,"HOUSE_APPWALL_REQ");
        ProgressDlg dlg = new ProgressDlg(mCtx);
        dlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... strings) {

                // Whatever selfAdsConfig(2) returns is passed to onMainExecute as backobj.
                return DataViewModel.sharedInstance().selfAdsConfig(2);
            }
            @Override
            public void onMainExecute(Object backobj) {
                // A result that is not a List, including null, leaves the list and its display
                // unchanged and logs nothing further.
                if(backobj instanceof List)
                {
                    FirebaseUtils.logEvent(mCtx,"HOUSE_APPWALL_GETRESPONSE");
                    mArrayDatas.clear();
                    mArrayDatas.addAll((Collection<? extends SelfAdsInfoModel>) backobj);
                    // The order comes from SelfAdsInfoModelSort. It is applied before
                    // notifyDataSetChanged, so rows appear already sorted.
                    Collections.sort(mArrayDatas, new SelfAdsInfoModel.SelfAdsInfoModelSort());
                    mAdapterItem.notifyDataSetChanged();

                    // The empty or non-empty event is logged after the refresh, so it reflects
                    // what the list now shows.
                    if(mArrayDatas.size() == 0)
                        FirebaseUtils.logEvent(mCtx,"HOUSE_APPWALL_GETRESPONSE_NULL");
                    else
                    {
                        FirebaseUtils.logEvent(mCtx,"HOUSE_APPWALL_GETRESPONSE_SOME");
                        FirebaseUtils.logEvent(mCtx,"HOUSE_APPWALL_DISPLAY");
                    }
                }
            }
        },false);
    }

    @Override
    public void initControl() {
        setStatusTitle(getResources().getString(R.string.self_app));
    }

    @Override
    public void initData() {
        mAdapterItem = new ItemAdapter(mCtx);
        lv_data.setAdapter(mAdapterItem);

        // Runs after the adapter is attached, so the callback's notifyDataSetChanged reaches the
        // ListView.
        thread_selfAdsConfig();
    }

    @Override
    public void onBaseCreate() {
        x.view().inject(SelfAppActivity.this);
        // Reads the list that navThis put under "arraySelfAds". The adapter and the request
        // callback both depend on it being non-null.
        mArrayDatas = (ArrayList<SelfAdsInfoModel>)mIntent.getSerializableExtra("arraySelfAds");
    }
}
