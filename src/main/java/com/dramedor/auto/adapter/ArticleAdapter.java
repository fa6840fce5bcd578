/*
 * Shows a list of articles as cards in a RecyclerView and passes item taps and long presses to
 * optional listeners. The list given to the constructor is kept by reference, and the adapter
 * changes it in place when articles are added. prependArticles and appendArticles skip any
 * incoming article whose id is already present, while addArticles adds everything. Each of these
 * calls notifyDataSetChanged, so every visible card is bound again.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramedor.auto.R;
import com.dramedor.auto.model.Article;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	private LayoutInflater inflater;
	private List<Article> articles;
	private Context context;
	private OnArticleClickListener clickListener;
	private OnArticleLongClickListener longClickListener;

	public ArticleAdapter(Context context, List<Article> articles, OnArticleClickListener listener){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.articles = articles;
		this.clickListener = listener;
	}
	
	/**
	 * The long-click listener may be null. The first constructor leaves it unset, and long presses
	 * then do nothing beyond being consumed.
	 */
	public ArticleAdapter(Context context, List<Article> articles, OnArticleClickListener listener,OnArticleLongClickListener longClickListener){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.articles = articles;
		this.clickListener = listener;
		this.longClickListener = longClickListener;
	}
	
	/**
	 * The loop walks the batch from its end and inserts each kept item at index 0, so the batch
	 * keeps its order. For example, existing [B] and incoming [A,B,C] give [A,C,B]. Items are
	 * checked only against the current list, so ids repeated inside the batch both get in.
	 */
	public void prependArticles(List<Article> article){
		List<Article> dupArticle = new ArrayList<Article>();
		for (int i=article.size()-1;i>=0;i--){
			Article arti = article.get(i);
			if(!containsArticle(articles, arti)){
				dupArticle.add(0, arti);
			}
		}
		this.articles.addAll(0,dupArticle);
		notifyDataSetChanged(); 
	}
	
	public void appendArticles(List<Article> article){
		List<Article> dupArticle = new ArrayList<Article>();
		for (int i=0;i<article.size();i++){
			Article arti = article.get(i);
			if(!containsArticle(articles, arti)){
				dupArticle.add(arti);
			}
		}
		this.articles.addAll(dupArticle);
		notifyDataSetChanged(); 
	}
	
	/**
	 * Linear scan comparing getId() with equals, so ids must be non-null on list items. Returns
	 * false for an empty list.
	 */
	public static boolean containsArticle(List<Article> articles, Article article){
		boolean contains = false;
		for (Article arti:articles){
			if (arti.getId().equals(article.getId())){
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	
	/**
	 * Unlike the two methods above, this does no duplicate check.
	 */
	public void addArticles(List<Article> articles){
		this.articles.addAll(articles);
		notifyDataSetChanged(); 
	}
	
	public ArticleHolder inflateHolder(ViewGroup viewGroup, int type){
		return new ArticleHolder(inflater.inflate(R.layout.article_item_card, viewGroup, false));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return this.inflateHolder(viewGroup, type);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder arg0, final int position) {
		final Article article = this.articles.get(position);
		ArticleHolder holder = (ArticleHolder)arg0;
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (ArticleAdapter.this.clickListener != null){
					ArticleAdapter.this.clickListener.onItemClick(view, position, article);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (ArticleAdapter.this.longClickListener != null){
					ArticleAdapter.this.longClickListener.onItemLongClick(view, position, article);
				}
				// Returning true consumes the long press even when no listener is set, so no
				// normal click follows it.
				return true;
			}
		});
		Glide.with(context)
				.load(article.getCoverImage())
				.into(holder.cover);
		// Appending "" turns the numeric counts into text. Passing the int directly to setText
		// would be treated as a string resource id.
		holder.clickCount.setText(article.getClickCount()+"");
		holder.praiseCount.setText(article.getPraiseCount()+"");
		holder.commentCount.setText(article.getCommentCount()+"");
		// Type 1 shows the play overlay on the cover. Every other type hides it with GONE.
		if (article.getType() == 1){
			holder.playIcon.setVisibility(View.VISIBLE);
		}else{
			holder.playIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return this.articles.size();
	}
	
	class ArticleHolder extends RecyclerView.ViewHolder{
		ImageView cover;
		TextView clickCount;
		TextView praiseCount;
		TextView commentCount;
		ImageView playIcon;
		View itemView;
		public ArticleHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			cover = (ImageView)itemView.findViewById(R.id.iv_article_image);
			clickCount = (TextView)itemView.findViewById(R.id.tv_click_count);
			praiseCount = (TextView)itemView.findViewById(R.id.tv_praise_count);
			commentCount = (TextView)itemView.findViewById(R.id.tv_comment_count);
			playIcon = (ImageView)itemView.findViewById(R.id.iv_article_play);
		}
	}
	
	public interface OnArticleClickListener{
		void onItemClick(View view, int position,Article article);
		
	}
	public interface OnArticleLongClickListener{
		void onItemLongClick(View view, int position,Article article);
		
	}

}
