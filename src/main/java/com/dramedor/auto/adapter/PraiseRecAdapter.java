/*
 * Lists ArticleIntro entries in a RecyclerView, building every row as a PraiseCancelViewHolder
 * over praise_rec_item and handing it the inherited data list; all other adapter behavior comes
 * from BaseListAdapter.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.model.ArticleIntro;
import com.dramedor.auto.viewholder.BaseViewHolder;
import com.dramedor.auto.viewholder.PraiseCancelViewHolder;

import java.util.List;

public class PraiseRecAdapter extends BaseListAdapter {

	public PraiseRecAdapter(RecyclerView recyclerView, List<ArticleIntro> list) {
		super(recyclerView, list);
		this.data = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPraiseViewHolder(parent, viewType);
	}

	/**
	 * viewType is not consulted, so every row gets the same holder and layout.
	 */
	public BaseViewHolder createPraiseViewHolder(ViewGroup parent, int viewType){
		return new PraiseCancelViewHolder(
				LayoutInflater.from(parent.getContext())
				.inflate(R.layout.praise_rec_item, parent, false),
				data);
	}

}
