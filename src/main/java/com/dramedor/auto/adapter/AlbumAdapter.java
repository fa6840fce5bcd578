/*
 * Shows one grid cell per album, where albums and albumNames are parallel lists read at the same
 * position. Each cell loads the album's first file as a cropped cover through Glide, shows the
 * album name and its file count, and hides the file-type badge for the album whose name matches
 * the image string resource. A tap passes the position, that first file and the name to the
 * listener given at construction.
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

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> albumNames;
    /**
     * Each inner list must hold at least one file, since binding reads element 0 for the cover and
     * the click payload. albumNames needs an entry at every index this list has.
     */
    private List<List<FileBrowser>> albums;
    private OnAlbumClickListener listener;

    public AlbumAdapter(Context context, List<List<FileBrowser>> albums,
                        List<String> albumNames, OnAlbumClickListener listener) {
        this.context = context;
        this.albumNames = albumNames;
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_album_cover, parent, false);
        return new AlbumHolder(view);
    }

    private List<FileBrowser> getAlbum(int pos) {
        return albums.get(pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final List<FileBrowser> album = getAlbum(position);
        final AlbumHolder holder = (AlbumHolder) viewHolder;
        final String albumName = albumNames.get(position);
        // An empty album throws IndexOutOfBoundsException here before anything is drawn.
        final FileBrowser firstFile = album.get(0);

        Glide.with(this.context)
                .load(firstFile.filePath)
                .asBitmap()
                .placeholder(R.drawable.empty_photo)
                .centerCrop()
                .dontAnimate()
                .into(holder.cover);
        holder.typeName.setText(albumName);
        // Joining with an empty string turns the count into text; passing the bare int to setText
        // would make it look up a string resource id instead.
        holder.count.setText(album.size() + "");
        // Only the album whose name equals the text of R.string.image hides the badge. Both
        // branches set visibility, so a recycled holder never keeps the previous cell's state.
        if (this.context.getString(R.string.image).equals(albumName)) {
            holder.typeIcon.setVisibility(View.GONE);
        } else {
            holder.typeIcon.setVisibility(View.VISIBLE);
        }

        // position, firstFile and albumName are fixed at bind time. The listener is checked on
        // every tap, so a null listener just ignores taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAlbumClick(view, position, firstFile, albumName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from albums, not albumNames.
        return albums.size();
    }

    public class AlbumHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView cover;
        ImageView typeIcon;
        TextView typeName;
        TextView count;

        public AlbumHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cover = (ImageView) itemView.findViewById(R.id.iv_media_image);
            typeName = (TextView) itemView.findViewById(R.id.tv_album_type_name);
            count = (TextView) itemView.findViewById(R.id.tv_album_type_count);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_file_type);
        }
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(View view, int position, FileBrowser firstFile, String albumName);

    }

}
