/*
 * Adapts a list of images for a RecyclerView, creating an ArticleImageViewHolder from one layout
 * for every row and giving each holder the shared data list.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.viewholder.ArticleImageViewHolder;
import com.dramedor.auto.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 图片浏览的适配器
 */
public class ArticleRecImageAdapter extends BaseListAdapter {
    /**
     * Suppresses the unchecked warnings that come from taking a raw List and storing it in the
     * inherited data field.
     */
    @SuppressWarnings("unchecked")
    public ArticleRecImageAdapter(RecyclerView view, List data) {
        super(view, data);
        this.data = data;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ArticleImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.article_rec_image_item, parent, false), data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same holder type.
        return createHolder(parent, viewType);
    }
}
