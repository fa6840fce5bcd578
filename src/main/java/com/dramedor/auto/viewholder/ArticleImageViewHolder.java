/*
 * View holder for a single attachment image. findViews caches the ImageView, and bindItem loads
 * the attachment's URL into it through Glide. setUpViews and onClick are empty, so the image
 * reacts to no taps here.
 */
package com.dramedor.auto.viewholder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;
import com.dramedor.auto.model.ArticleAttach;

import java.util.List;

public class ArticleImageViewHolder extends BaseViewHolder
{
    private ImageView imageView;

    public ArticleImageViewHolder(View itemView, List list)
    {
        super(itemView, list);
    }

    @Override
    public void findViews(View itemView)
    {
        imageView = (ImageView) itemView.findViewById(R.id.article_image_item);
    }

    @Override
    public void bindItem(int position, Object obj)
    {
        ArticleAttach attach = (ArticleAttach) obj;
        // A null attachment skips loading. Otherwise Glide shows a solid-colour placeholder until
        // the image arrives and caches the downloaded source on disk.
        if (null != attach)
        {
            String url = attach.getUrl();
            Glide.with((Context) context).load(url).placeholder(new ColorDrawable(0xFF555555)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }
    }

    @Override
    protected void setUpViews()
    {

    }

    @Override
    public void onClick(View v)
    {

    }
}
