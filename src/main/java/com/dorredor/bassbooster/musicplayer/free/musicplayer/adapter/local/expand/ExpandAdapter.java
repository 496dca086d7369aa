/*
 * Shows a list of songs as rows with a rounded cover, title and singer, highlights the row whose
 * id matches the player's current song, and passes row taps to a registered listener. The current
 * song is read from the PlaylistPlayer singleton once when the adapter is built and again in
 * refreshCurrentSong. setSongs and refreshCurrentSong each call notifyDataSetChanged, so every
 * visible row is rebound with the new data.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.local.expand;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.image.ImageLoader;

import java.util.ArrayList;

/**
 * Local Expand Options Adapter
 */

public class ExpandAdapter extends RecyclerView.Adapter<ExpandAdapter.ExpandViewHolder> {
    private ArrayList<Music> songs = null;
    /**
     * Snapshot of the player's current song that does not follow the player on its own, so callers
     * must call refreshCurrentSong after the track changes.
     */
    private Music currentSong = null;
    /**
     * Read at click time rather than bind time, so a listener set after rows are bound still
     * receives taps.
     */
    private OnExpandItemClickListener itemClickListener = null;

    public ExpandAdapter(ArrayList<Music> songs) {
        this.songs = songs;
        currentSong = PlaylistPlayer.getInstance().getCurrentSong();
    }

    public void setSongs(ArrayList<Music> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    /**
     * refresh current music item
     */
    public void refreshCurrentSong() {
        currentSong = PlaylistPlayer.getInstance().getCurrentSong();
        notifyDataSetChanged();
    }

    @Override
    public ExpandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ExpandViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, which also keeps bindItem from reading a null list.
        return songs == null ? 0 : songs.size();
    }

    public ExpandViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ExpandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_folder_expand_item, parent, false));
    }

    /**
     * The position is captured when the row is bound and passed to the listener unchanged; it
     * stays in step because every data change here rebinds all rows.
     */
    public void bindItem(ExpandViewHolder holder, final int position) {
        final Music music = songs.get(position);

        ImageLoader.loadRoundedImage(App.getInstance(), holder.cover, music.getCover());
        holder.title.setText(music.getTitle());
        holder.subtitle.setText(music.getSinger());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(music, position);
                }
            }
        });

        // With no current song the text colors are left untouched. Otherwise ids are compared with
        // equals, so the current song's id must be non-null; a match gets the highlight colors and
        // any other row the default colors.
        if (currentSong != null) {
            if (currentSong.getId().equals(music.getId())) {
                holder.title.setTextColor(Color.parseColor("#00ffff"));
                holder.subtitle.setTextColor(Color.parseColor("#00ffff"));
            } else {
                holder.title.setTextColor(Color.parseColor("#ffffff"));
                holder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
            }
        }
    }

    public void setOnItemClickListener(OnExpandItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    class ExpandViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title, subtitle;

        public ExpandViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.item_expand_rootView);
            cover = itemView.findViewById(R.id.item_expand_cover);
            title = itemView.findViewById(R.id.item_expand_title);
            subtitle = itemView.findViewById(R.id.item_expand_subtitle);
        }
    }
}
