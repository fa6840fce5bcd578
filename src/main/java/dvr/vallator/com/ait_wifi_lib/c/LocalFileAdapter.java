/*
 * Adapts a list of LocalMediaFile entries to rows that show only a thumbnail, which Glide loads
 * from each file's path on local storage. getView reuses convertView and finds child views through
 * LocalFileViewFinder. That finder caches them in a SparseArray kept as the row's tag, so each id
 * is searched once for each row view.
 */
package dvr.vallator.com.ait_wifi_lib.c;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import dvr.vallator.com.ait_wifi_lib.R;
import dvr.vallator.com.ait_wifi_lib.bean.LocalMediaFile;

import java.io.File;
import java.util.List;

public class LocalFileAdapter extends ArrayAdapter {
	List<LocalMediaFile> localFiles;
	private LayoutInflater inflater;
	private int layoutResId;
	public Context context;

	/**
	 * objects must contain only LocalMediaFile items; the list is stored unchecked and each
	 * element is cast when it is read.
	 */
	public LocalFileAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		this.context = context;
		this.layoutResId = resource;
		localFiles = objects;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return localFiles.size();
	}
	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public Object getItem(int i) {
		return getLocalFile(i);
	}

	public LocalMediaFile getLocalFile(int position) {
		return localFiles.get(position);
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= convertView;
        LocalMediaFile lf;
        if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.local_file_item, parent,false);
        }
       
        ImageView iv_fileThumb = LocalFileViewFinder.findCachedView(view, R.id.fileThumb);
        // Disabled so the user cannot toggle it from the row.
        CheckBox select_icon = LocalFileViewFinder.findCachedView(view, R.id.select_icon);
        select_icon.setEnabled(false);
        lf = localFiles.get(position);

        // Builds a file Uri from getPath; the placeholder shows while loading and when the file
        // cannot be decoded.
        Glide.with(context)
        .load(Uri.fromFile(new File(lf.getPath())))
		.centerCrop()
		.placeholder(R.drawable.image_download_fail_icon)
		.crossFade()
		.into(iv_fileThumb);

        return view;
    }

	public static class LocalFileViewFinder {
		/** Finds a child view by id, caching it in a SparseArray kept as the parent view's tag. */
		@SuppressWarnings("unchecked")
		public static <T extends View> T findCachedView(View parentView, int id) {
			@SuppressWarnings("unchecked")
			SparseArray<View> holder = (SparseArray<View>) parentView.getTag();
			// The row's tag must be this SparseArray or null; any other tag makes the cast above
			// throw.
			if (holder == null) {
				holder = new SparseArray<View>();
				parentView.setTag(holder);
			}
			View childView = holder.get(id);
			// A missing id stores null, so the lookup runs again on the next call.
			if (childView == null) {
				childView = parentView.findViewById(id);
				holder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
