/*
 * Lists local search results in one of two modes: mode 1 shows single songs, and mode 2 shows one
 * row per singer from a map of singer name to that singer's songs. In limited mode at most four
 * rows are shown, and setLimited(false) shows all of them. Singer rows are addressed by position
 * through singerKeys, an array copied from the map's key set, so rows follow that array's order.
 * Taps go to an OnSearchItemClickListener with the mode number and only the arguments that mode
 * fills.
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
import java.util.Map;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
    private ArrayList<Music> songs = null;
    private Map<String, ArrayList<Music>> singerSongs = null;
    /**
     * Snapshot of singerSongs' keys taken when the map is set; row n shows the singer at
     * singerKeys[n], so the array must be refreshed whenever the map changes.
     */
    private Object[] singerKeys = null;

    private OnSearchItemClickListener clickListener = null;

    private Music currentSong = null;

    /**
     * 1 for songs, 2 for singers; any other value shows no rows.
     */
    private int mode;

    /**
     * When true, getItemCount caps the row count at four.
     */
    private boolean limited = true;

    public SearchAdapter(ArrayList<Music> songs, boolean isLimited) {
        this.songs = songs;
        this.limited = isLimited;
        mode = 1;
    }

    /**
     * Unlike setData, this constructor needs a non-null map, since its key set is read without a
     * catch.
     */
    public SearchAdapter(Map<String, ArrayList<Music>> singerSongs, boolean isLimited) {
        this.singerSongs = singerSongs;
        this.singerKeys = this.singerSongs.keySet().toArray();
        this.limited = isLimited;
        mode = 2;
    }

    /**
     * Replaces the whole state in one call and rebinds the visible rows; the mode argument decides
     * whether songs or singerSongs is read.
     */
    public void setData(Music currentSong, ArrayList<Music> songs, Map<String, ArrayList<Music>> singerSongs, int mode) {
        this.currentSong = currentSong;
        this.mode = mode;
        this.songs = songs;
        this.singerSongs = singerSongs;
        // Song mode may pass a null map. The exception is only logged, and singerKeys keeps its
        // previous keys.
        try {
            this.singerKeys = this.singerSongs.keySet().toArray();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public void setCurrentSong(Music currentSong) {
        this.currentSong = currentSong;
        notifyDataSetChanged();
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
        notifyDataSetChanged();
    }

    public void setClickListener(OnSearchItemClickListener l) {
        this.clickListener = l;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // Row count by mode, with null data counting as zero. Example: in mode 1 with 10 songs,
        // limited gives 4 rows and unlimited gives 10; with 3 songs both give 3. Mode 2 applies
        // the same rule to the number of singer keys.
        if (mode == 1)
            if (limited) {
                if (songs == null) {
                    return 0;
                } else if (songs.size() >= 4)
                    return 4;
                else
                    return songs.size();
            } else
                return songs != null ? songs.size() : 0;
        else if (mode == 2)
            if (limited) {
                if (singerKeys == null) {
                    return 0;
                } else if (singerKeys.length >= 4)
                    return 4;
                else
                    return singerKeys.length;
            } else
                return singerKeys != null ? singerKeys.length : 0;
        else
            return 0;
    }

    public SearchViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_search_item, parent, false));
    }

    /**
     * Only positions below getItemCount are bound, so in limited mode only the first four songs or
     * singers are read.
     */
    public void bindItem(SearchViewHolder holder, final int position) {
        if (mode == 1) {
            final Music music = songs.get(position);

            ImageLoader.loadRoundedImage(App.getInstance(), holder.cover, music.getCover());
            holder.title.setText(music.getTitle());
            holder.subtitle.setText(music.getSinger());

            // Song rows are matched by id with equals, so the current song's id must be non-null;
            // with no current song the colors are not set.
            if (currentSong != null) {
                if (currentSong.getId().equals(music.getId())) {
                    holder.title.setTextColor(Color.parseColor("#00ffff"));
                    holder.subtitle.setTextColor(Color.parseColor("#00ffff"));
                } else {
                    holder.title.setTextColor(Color.parseColor("#ffffff"));
                    holder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
                }
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // Mode 1 passes only the song; the list and singer arguments are null.
                        clickListener.onSearchItemClick(1, position, music, null, null);
                    }
                }
            });
        } else if (mode == 2) {
            // Each singer's list must hold at least one song, since its first song supplies the
            // cover and the singer name, and the subtitle formats the list's size into a string
            // resource.
            final ArrayList<Music> songsOfSinger = singerSongs.get(singerKeys[position]);
            final Music first = songsOfSinger.get(0);

            ImageLoader.loadRoundedImage(App.getInstance(), holder.cover, first.getCover());
            holder.title.setText(first.getSinger());
            holder.subtitle.setText(String.format(holder.subtitle.getContext().getString(R.string.search_singer_sub_message), songsOfSinger.size()));

            // Singer rows are never highlighted; the colors are set on every bind, so a recycled
            // song row loses its highlight.
            holder.title.setTextColor(Color.parseColor("#ffffff"));
            holder.subtitle.setTextColor(Color.parseColor("#96ffffff"));

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // Mode 2 passes no song, only the singer's full song list and name.
                        clickListener.onSearchItemClick(2, position, null, songsOfSinger, first.getSinger());
                    }
                }
            });
        }
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title, subtitle;

        public SearchViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(android.support.v4.R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
