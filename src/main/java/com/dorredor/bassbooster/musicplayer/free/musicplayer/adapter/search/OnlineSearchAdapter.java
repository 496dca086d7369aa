/*
 * Shows online search results as rows with title, singer, rounded cover and a download button
 * whose selected state follows the song's downloaded flag. A row tap calls onSongPlay and a
 * download tap calls onSongDownload on a single OnSongActionListener, each with the bound
 * position, the song and the adapter's list. The current song starts as null, so no row is
 * highlighted until setCurrentSong is called. setSongs and setCurrentSong both rebind all visible
 * rows.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.search;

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
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.image.ImageLoader;

import java.util.ArrayList;

/**
 * Lists online results. A tap on the row asks to play the song, and a tap on the download button
 * asks to download it.
 */
public class OnlineSearchAdapter extends RecyclerView.Adapter<OnlineSearchAdapter.OnlineSearchViewHolder> {

    /**
     * Held by reference, not copied, and this same object is handed to the listener as the full
     * list.
     */
    private ArrayList<Music> songs = null;

    /**
     * Null until setCurrentSong is called; while null, bindItem leaves text colors as they are.
     */
    private Music currentSong = null;

    private OnSongActionListener clickListener = null;

    public OnlineSearchAdapter(ArrayList<Music> songs) {
        this.songs = songs;
    }

    public void setSongs(ArrayList<Music> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void setCurrentSong(Music currentSong) {
        this.currentSong = currentSong;
        notifyDataSetChanged();
    }

    public void setOnSongActionListener(OnSongActionListener l) {
        this.clickListener = l;
    }

    @Override
    public OnlineSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(OnlineSearchViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return songs == null ? 0 : songs.size();
    }

    public OnlineSearchViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_online_search_item, parent, false));
    }

    /**
     * Called for each visible row; songs is non-null here because getItemCount reports zero rows
     * for a null list.
     */
    public void bindItem(OnlineSearchViewHolder holder, final int position) {
        final Music music = songs.get(position);

        holder.title.setText(music.getTitle());
        holder.subtitle.setText(music.getSinger());
        ImageLoader.loadRoundedImage(App.getInstance(), holder.cover, music.getCover());

        // Both branches set the selected state, so a recycled row never keeps the download state
        // of the song it showed before.
        if (music.isDownloaded()) {
            holder.downloadButton.setSelected(true);
        } else {
            holder.downloadButton.setSelected(false);
        }

        // Matches by id with equals, so the current song's id must be non-null; rows that do not
        // match get the default colors.
        if (currentSong != null) {
            if (currentSong.getId().equals(music.getId())) {
                holder.title.setTextColor(Color.parseColor("#00ffff"));
                holder.subtitle.setTextColor(Color.parseColor("#00ffff"));
            } else {
                holder.title.setTextColor(Color.parseColor("#ffffff"));
                holder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
            }
        }

        // The listener is looked up when tapped, so it may be set or replaced after binding;
        // position is the index at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onSongPlay(position, music, songs);
                }
            }
        });

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The download button reports the same position and full list as a row tap.
                    clickListener.onSongDownload(position, music, songs);
                }
            }
        });
    }

    /**
     * Caches the row's views, including the download button, once per inflated layout.
     */
    class OnlineSearchViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title, subtitle;
        public ImageView downloadButton;

        public OnlineSearchViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(android.support.v4.R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            downloadButton = itemView.findViewById(R.id.download);
        }
    }
}
