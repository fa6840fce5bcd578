/*
 * Lays out share targets as icon-and-label cells built from ShareIconInfo entries and passes taps
 * to an optional listener. onCreateViewHolder inflates the cell, and onBindViewHolder routes to
 * bindHolder, which attaches the click handler and fills the icon and label.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.model.ShareIconInfo;

import java.util.List;

public class ShareIconAdapter extends RecyclerView.Adapter{
	
	private OnItemClickListener listener;
	private Context context;
	private List<ShareIconInfo> shareIcons;
	private RecyclerView recyclerView;
	
	public ShareIconAdapter(RecyclerView recyclerView,Context context,List<ShareIconInfo> shareIcons){
		this.context = context;
		this.shareIcons = shareIcons;
		this.recyclerView = recyclerView;
	}
	
	public ShareIconHolder inflateHolder(ViewGroup viewGroup, int type){
		return new ShareIconHolder(LayoutInflater.from(this.context).inflate(R.layout.popdialog_share_icon,viewGroup,false));
	}
	
	public void bindHolder(final ShareIconHolder holder, final int position){
		// Only rows bound after setOnItemClickListener get a click handler.
		if(listener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// The position comes from the holder when tapped, so it follows the row's
					// current place in the layout.
					int position = holder.getLayoutPosition();
					listener.onItemClick(holder.itemView, position);
				}
			});
		}
		holder.bind(position, getShareIcon(position));
	}
	
	private ShareIconInfo getShareIcon(int position){
		if (this.shareIcons != null){
			return this.shareIcons.get(position);
		}
		
		return null;
	}
	
	@Override
	public int getItemCount() {
		// shareIcons must be non-null here, even though getShareIcon allows a null list.
		return this.shareIcons.size();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	class ShareIconHolder extends RecyclerView.ViewHolder{
		 ImageView icon;
		 TextView text;
		
		public ShareIconHolder(View itemView) {
			super(itemView);
			
			icon = (ImageView)itemView.findViewById(R.id.pop_share_icon);
			text = (TextView)itemView.findViewById(R.id.pop_share_icon_text);
		}
		
		/**
		 * getImgResource is used as a drawable resource id and getImgInfo as the label. A null
		 * entry throws here.
		 */
		public void bind(int position, ShareIconInfo shareIcon){
			icon.setImageResource(shareIcon.getImgResource());
			text.setText(shareIcon.getImgInfo());
		}
		
	}
	
	public interface OnItemClickListener {  
		void onItemClick(View view, int position);		
		}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return this.inflateHolder(viewGroup, type);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindHolder((ShareIconHolder)holder,position);
	}
}
