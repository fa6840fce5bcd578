/*
 * Builds article list rows for a RecyclerView, picking a video or an image holder for each row
 * from the Article's type. getItemViewType reads the type from the shared data list, RecyclerView
 * passes that value to onCreateViewHolder, and createHolder inflates the matching layout and gives
 * the holder the same list.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.viewholder.ArticleVideoHolder;
import com.dramedor.auto.viewholder.ArticleViewHolder;
import com.dramedor.auto.viewholder.BaseViewHolder;
import com.dramedor.auto.model.Article;

import java.util.List;

/**
 * 文章列表的适配器
 * 这里使用BaseViewHolder和BaseListAdapter
 * 按文章类型创建视频或图片的ViewHolder
 * 来实现列表数据的加载
 */
public class ArticleAdapter2 extends BaseListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ArticleAdapter2(RecyclerView view, List<Article> articles) {
        super(view, articles);
        // Stores the list in the inherited data field, which both getItemViewType and every holder
        // built in createHolder read.
        data = articles;
    }

    /**
     * 创建viewHolder
     * @param parent 父布局
     * @param viewType 1为视频，2为图片，其他返回null
     * @return ViewHolder
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // Example: an Article whose getType() returns 1 gets the video layout and holder, and one
        // returning 2 gets the image layout and holder.
        if (viewType == 1) {
            return new ArticleVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.article_fragment_item_video, parent, false), data);
        } else if (viewType == 2) {
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.article_fragment_item_image, parent, false), data);
        }
        return null;
    }

    /**
     * 覆写父类方法
     * 主要是为了实现多样数据的类型
     * data为空时返回图片类型
     * @param position 位置
     * @return 文章类型
     */
    @Override
    public int getItemViewType(int position) {
        if (data != null) {
            // position must be a valid index into data, or get throws; the value returned by
            // getType() goes straight to onCreateViewHolder as viewType.
            Article article = (Article)data.get(position);
            return article.getType();
        }
        return 2;
    }
}
