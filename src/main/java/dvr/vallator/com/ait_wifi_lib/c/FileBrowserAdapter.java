/*
 * Adapts a list of FileBrowser entries to list rows that show each file's name, creation time and
 * a thumbnail that Glide loads from thumbPath. getView reuses convertView and looks up child views
 * through FileBrowserViewFinder. That finder caches them in a SparseArray stored as the row's tag,
 * so findViewById runs once per id for each row view. The adapter reads the caller's list
 * directly, so its count and rows follow that list.
 */
package dvr.vallator.com.ait_wifi_lib.c;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dvr.vallator.com.ait_wifi_lib.R;
import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.util.List;

public class FileBrowserAdapter extends ArrayAdapter {
	List<FileBrowser> fileBrowsers;
	private LayoutInflater inflater;
	private int layoutResId;
	public Context context;

	/**
	 * objects must contain only FileBrowser items; the list is stored unchecked and each element
	 * is cast when it is read.
	 */
	public FileBrowserAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		this.context = context;
		this.layoutResId = resource;
		fileBrowsers = objects;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return fileBrowsers.size();
	}
	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so the ids cannot tell rows apart.
		return 0;
	}
	@Override
	public Object getItem(int i) {
		return getFileBrowser(i);
	}

	public FileBrowser getFileBrowser(int position) {
		return fileBrowsers.get(position);
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= convertView;
        if(view==null){
			// Inflated against parent but not attached, because the ListView adds the row itself.
			view = LayoutInflater.from(context).inflate(R.layout.file_item, parent,false);
        }
       
        ImageView iv_fileThumb = FileBrowserViewFinder.findCachedView(view, R.id.fileThumb);
        TextView tv_fileName = FileBrowserViewFinder.findCachedView(view, R.id.fileName);
        TextView tv_createTime = FileBrowserViewFinder.findCachedView(view, R.id.createTime);
        CheckBox select_icon = FileBrowserViewFinder.findCachedView(view, R.id.select_file_cb);
        // Disabled so the user cannot toggle it from the row.
        select_icon.setEnabled(false);
        FileBrowser fb = fileBrowsers.get(position);

        tv_createTime.setText(fb.getCreateTime());
        tv_fileName.setText(fb.getFileName());
        // The placeholder shows while loading and for a null path. Glide clears any earlier
        // request on the recycled ImageView before it starts this one.
        Glide.with(context)
        .load(fb.getThumbPath())
		.centerCrop()
		.placeholder(R.drawable.image_download_fail_icon)
		.crossFade()
		.into(iv_fileThumb);

        return view;
    }

	public static class FileBrowserViewFinder {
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
			// A missing id stores null, so findViewById runs again on the next call.
			if (childView == null) {
				childView = parentView.findViewById(id);
				holder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
