/*
 * Supplies rows for a classic AdapterView that lists article attachments, with one row per
 * ArticleAttach in the given list. getView reuses recycled row views through a ViewHolder stored
 * as the view's tag, so the ImageView lookup happens only when a row is first inflated.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dramedor.auto.R;
import com.dramedor.auto.model.ArticleAttach;

import java.util.List;

/**
 * 查看文章附件的适配器
 */
public class ArticleAttachAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ArticleAttach> attachments;
    private Context context;

    public ArticleAttachAdapter(List<ArticleAttach> attachments, Context context) {
        // The list is kept by reference, so getCount follows later changes to it; it must not be
        // null because getCount calls size() directly.
        this.attachments = attachments;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.article_item_image, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_article_image);
            // The holder is attached as the tag so that a recycled convertView can skip
            // findViewById in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setImageResource(R.mipmap.head_icon);
        return convertView;
    }

    /**
     * Caches the single ImageView of a row between recyclings.
     */
    static class ViewHolder {
        ImageView image;
    }
}
