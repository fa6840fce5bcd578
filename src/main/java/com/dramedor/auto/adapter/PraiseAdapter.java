/*
 * Adapter for the praise list that builds each row from the praise_rec_item layout and binds it
 * through a PraiseViewHolder. Everything other than row creation comes from BaseListAdapter. The
 * data list is passed to the base constructor and also assigned to the inherited data field.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.model.ArticleIntro;
import com.dramedor.auto.viewholder.BaseViewHolder;
import com.dramedor.auto.viewholder.PraiseViewHolder;

import java.util.List;

public class PraiseAdapter extends BaseListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPraiseViewHolder(parent, viewType);
    }

    public PraiseAdapter(RecyclerView rv, List<ArticleIntro> data) {
        super(rv, data);
        this.data = data;
    }

    public BaseViewHolder createPraiseViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.praise_rec_item, parent, false);
        return new PraiseViewHolder(view, data);
    }
}
