/*
 * Lists ArticleComment entries on the detail page; each row is a CommentViewHolder inflated from
 * one layout and given the comment list.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.viewholder.CommentViewHolder;
import com.dramedor.auto.model.ArticleComment;

import java.util.List;

/**
 * 详情页的RecycleView数据适配器
 * 使用自定义的BaseListAdapter
 * 数据模型为ArticleComment
 */
public class DetailCommentAdapter extends BaseListAdapter {

    /**
     * 构造方法
     * @param view RecycleView对象
     * @param data 评论列表
     */
    public DetailCommentAdapter(RecyclerView view, List<ArticleComment> data) {
        super(view, data);
        // Sets the inherited data field that createHolder reads when it builds each
        // CommentViewHolder.
        this.data = data;
    }

    public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_rec_item, parent, false), data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so all comment rows share one holder type.
        return createHolder(parent, viewType);
    }
}
