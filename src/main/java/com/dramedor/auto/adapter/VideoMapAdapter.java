/*
 * Lists FileBrowser recordings as time labels, blue for a selected file and white otherwise, and
 * passes taps to an optional listener with the row's current layout position. The selection flag
 * is read during bind, so a change shows only after the row is bound again.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.auto.R;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.util.List;

public class VideoMapAdapter extends RecyclerView.Adapter{
	
	private OnVideoMapClickListener listener;
	private Context context;
	private List<FileBrowser> files;
	private RecyclerView recyclerView;
	
	
	
	public VideoMapAdapter(RecyclerView recyclerView,Context context,List<FileBrowser> files){
		this.context = context;
		this.files = files;
		this.recyclerView = recyclerView;
	}
	
	public VideoMapHolder inflateHolder(ViewGroup viewGroup, int type){
		return new VideoMapHolder(LayoutInflater.from(this.context).inflate(R.layout.activity_dvr_video_map_item,viewGroup,false));
	}
	
	public void bindHolder(final VideoMapHolder holder, final int position){
		if(listener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// The position is taken from the holder at tap time, not captured from the
					// bind call.
					int position = holder.getLayoutPosition();
					listener.onItemClick(holder.itemView, position);
				}
			});
		}
		holder.bind(position, getFile(position));
	}
	
	private FileBrowser getFile(int position){
		if (this.files != null){
			return this.files.get(position);
		}
		
		return null;
	}
	
	@Override
	public int getItemCount() {
		// files must be non-null here, even though getFile allows a null list.
		return this.files.size();
	}
	
	public void setOnItemClickListener(OnVideoMapClickListener listener){
		this.listener = listener;
	}
	class VideoMapHolder extends RecyclerView.ViewHolder{
		 TextView nameView;
		
		public VideoMapHolder(View itemView) {
			super(itemView);
			
			nameView = (TextView)itemView.findViewById(R.id.video_play_test_tv);
		}
		
		public void bind(int position, FileBrowser file){
			// Both colors are set, so a recycled row doesn't keep the previous row's highlight.
			if(file.isSelected()){
				nameView.setTextColor(Color.BLUE);
			}else{
				nameView.setTextColor(Color.WHITE);
			}
			// Keeps only the text after the first space of the creation time, so "day time"
			// becomes "time". With no space, indexOf returns -1, the start becomes 0, and the
			// whole string shows.
			nameView.setText(file.getCreateTime().substring(file.getCreateTime().indexOf(" ")+1));
		}
		
	}
	
	public interface OnVideoMapClickListener {  
		void onItemClick(View view, int position);		
		}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return this.inflateHolder(viewGroup, type);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindHolder((VideoMapHolder)holder,position);
	}
}
