/*
 * Shows province names as text cells and reports taps to an optional listener. Each bind attaches
 * the click handler when a listener is set, then writes the name at that position into the cell.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.auto.R;

import java.util.List;

public class ProvinceIconAdapter extends RecyclerView.Adapter{
	
	private ProvinceItemClickListener listener;
	private Context context;
	private List<String> provinces;
	private RecyclerView recyclerView;
	
	
	
	public ProvinceIconAdapter(RecyclerView recyclerView,Context context,List<String> provinces){
		this.context = context;
		this.provinces = provinces;
		this.recyclerView = recyclerView;
	}
	
	public ProvinceIconHolder inflateHolder(ViewGroup viewGroup, int type){
		return new ProvinceIconHolder(LayoutInflater.from(this.context).inflate(R.layout.popdialog_province_icon,viewGroup,false));
	}
	
	public void bindHolder(final ProvinceIconHolder holder, final int position){
		// The listener must be set before rows bind. Rows bound earlier get no click handler until
		// they are bound again.
		if(listener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// The position is read from the holder at tap time, so it is the row's current
					// layout position, not the bind-time value.
					int position = holder.getLayoutPosition();
					listener.onItemClick(holder.itemView, position);
				}
			});
		}
		holder.bind(position, getProvince(position));
	}
	
	/**
	 * Returns null for a null list, but getItemCount calls provinces.size(), so the list must be
	 * non-null anyway.
	 */
	private String getProvince(int position){
		if (this.provinces != null){
			return this.provinces.get(position);
		}
		
		return null;
	}
	
	@Override
	public int getItemCount() {
		return this.provinces.size();
	}
	
	public void setOnItemClickListener(ProvinceItemClickListener listener){
		this.listener = listener;
	}
	class ProvinceIconHolder extends RecyclerView.ViewHolder{
		 TextView nameView;
		
		public ProvinceIconHolder(View itemView) {
			super(itemView);
			
			nameView = (TextView)itemView.findViewById(R.id.pop_province_icon);
		}
		
		public void bind(int position, String provinces){
			nameView.setText(provinces);
		}
		
	}
	
	public interface ProvinceItemClickListener {  
		void onItemClick(View view, int position);		
		}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return this.inflateHolder(viewGroup, type);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindHolder((ProvinceIconHolder)holder,position);
	}
}
