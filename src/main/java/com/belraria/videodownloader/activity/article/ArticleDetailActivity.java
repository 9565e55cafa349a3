/*
 * Reads the article from the intent in onBaseCreate, after xUtils has set the layout and the three
 * views, and then fills them in initData. The title bar shows the article section's name, not the
 * article's own title. The content string is parsed as HTML into styled text, so its tags show as
 * formatting rather than as markup.
 */
package com.belraria.videodownloader.activity.article;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.vo.ArticleModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One article: its title, cover and content (HTML).
 */
@ContentView(R.layout.activity_article_detail)
public class ArticleDetailActivity extends BaseFragmentActivity {

    /**
     * The article travels as a Serializable extra under "article".
     */
    public static void navThis(Context pCtx, ArticleModel pModel) {
        Intent intent = new Intent(pCtx, ArticleDetailActivity.class);
        intent.putExtra("article", pModel);
        pCtx.startActivity(intent);
    }

    @ViewInject(R.id.tv_title)
    public TextView tv_title;
    @ViewInject(R.id.img_cover)
    public ImageView img_cover;
    @ViewInject(R.id.tv_content)
    public TextView tv_content;

    public ArticleModel mArticleModel = null;

    @Override
    public void initControl() {
        setStatusTitle(getResources().getString(R.string.menu_article));
    }

    @Override
    public void initData() {
        tv_title.setText(mArticleModel.title);
        ImageLoadingUtils.loadingImage(img_cover, mArticleModel.cover_pic_url);
        // No image getter is passed, so img tags in the content are not loaded and show only as a
        // placeholder.
        tv_content.setText(Html.fromHtml(mArticleModel.content));
    }

    @Override
    public void onBaseCreate() {
        x.view().inject(ArticleDetailActivity.this);
        // Read after injection. initData needs it to be non-null, so this screen must be opened
        // through navThis with an article.
        mArticleModel = (ArticleModel) mIntent.getSerializableExtra("article");
    }
}
