/*
 * RecyclerView adapter that lists local music in one of four modes chosen by the type string:
 * "music" shows a flat song list, while "artist", "album" and "folder" show one row per map key
 * with its song count. The type fixes the view type code (1000 to 1003), which picks the layout
 * and holder in onCreateViewHolder, and onBindViewHolder then dispatches on the holder class. Flat
 * mode reads songs; grouped modes read groupedSongs through keys, a positional snapshot of its key
 * set. Taps go to the item or group listener when one is set, and the song PlaylistPlayer reports
 * as current is highlighted.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.localmusic;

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
import java.util.Map;

public class LocalMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Map<String, ArrayList<Music>> groupedSongs = null;
    /**
     * Snapshot of groupedSongs' keys taken in the map constructor and in setGroups; row n binds
     * the n-th key, so row order follows the map's iteration order, and the snapshot has to be
     * retaken whenever the map is replaced.
     */
    private Object[] keys = null;
    /**
     * Set only by the song-list constructor and refreshCurrentSong; the map constructor leaves it
     * null, so grouped adapters never read it.
     */
    private Music currentSong = null;
    /**
     * Must be "music", "artist", "album" or "folder" for rows to bind; any other value yields view
     * type 0, for which onCreateViewHolder returns null, and getItemCount counts groupedSongs.
     */
    private String type;

    // 单曲所用的列表
    private ArrayList<Music> songs = null;

    private ItemClickListener itemClickListener = null;
    private GroupClickListener groupClickListener = null;

    /**
     * Reads the current song once; later track changes show only after refreshCurrentSong.
     */
    public LocalMusicAdapter(String type, ArrayList<Music> songs) {
        this.type = type;
        this.songs = songs;
        this.currentSong = PlaylistPlayer.getInstance().getCurrentSong();
    }

    /**
     * groupedSongs must be non-null here, since its key set is read immediately.
     */
    public LocalMusicAdapter(String type, Map<String, ArrayList<Music>> groupedSongs) {
        this.type = type;
        this.groupedSongs = groupedSongs;
        this.keys = groupedSongs.keySet().toArray();
    }

    /**
     * Rebinds every row, but currentSong keeps its old value.
     */
    public void setSongs(ArrayList<Music> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void refreshCurrentSong() {
        this.currentSong = PlaylistPlayer.getInstance().getCurrentSong();
        notifyDataSetChanged();
    }

    /**
     * keys is rebuilt before notifying, so the rebind sees the new order.
     */
    public void setGroups(Map<String, ArrayList<Music>> groupedSongs) {
        this.groupedSongs = groupedSongs;
        this.keys = groupedSongs.keySet().toArray();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These codes mirror getItemViewType; e.g. type "album" gives 1002 and an AlbumViewHolder.
        if (viewType == 1000) {
            return new MusicViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_local_music_item_music, parent, false));
        } else if (viewType == 1001) {
            return new ArtistViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_local_music_item_artist, parent, false));
        } else if (viewType == 1002) {
            return new AlbumViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_local_music_item_album, parent, false));
        } else if (viewType == 1003) {
            return new FolderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_local_music_item_folder, parent, false));
        } else {
            // Reached only for a view type outside 1000 to 1003, such as the 0 produced by an
            // unknown type string.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicViewHolder) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            // Only bound in "music" mode, where getItemCount is 0 while songs is null, so songs is
            // non-null here.
            final Music song = songs.get(position);
            ImageLoader.loadRoundedImage(App.getInstance(), musicViewHolder.cover, song.getCover());
            musicViewHolder.title.setText(song.getTitle());
            musicViewHolder.subtitle.setText(song.getSinger());
            musicViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // position is the value captured at bind time; every setter calls
                        // notifyDataSetChanged, so rows are rebound after the data changes.
                        itemClickListener.onSongClick(song, position);
                    }
                }
            });
            if (currentSong != null) {
                // Songs are matched by id with equals, so a different Music instance for the same
                // track still highlights.
                if (currentSong.getId().equals(song.getId())) {
                    musicViewHolder.title.setTextColor(Color.parseColor("#00ffff"));
                    musicViewHolder.subtitle.setTextColor(Color.parseColor("#00ffff"));
                } else {
                    musicViewHolder.title.setTextColor(Color.parseColor("#ffffff"));
                    // #96ffffff carries alpha 0x96, 150 of 255, so the subtitle is white at about
                    // 59% opacity.
                    musicViewHolder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
                }
            }
        } else if (holder instanceof ArtistViewHolder) {
            ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
            final String key = (String) keys[position];
            final ArrayList<Music> groupSongs = groupedSongs.get(key);
            // The cover comes from the group's first song, so every group list needs at least one
            // song; keys must also be Strings for the cast above.
            ImageLoader.loadRoundedImage(App.getInstance(), artistViewHolder.cover, groupSongs.get(0).getCover());
            artistViewHolder.title.setText(key);
            // The placeholder in the format string is filled with the group size, e.g. a group of
            // 12 songs gives 12; album and folder rows reuse this same artist string.
            artistViewHolder.subtitle.setText(String.format(artistViewHolder.subtitle.getContext().getString(R.string.local_music_artist_item_subtitle), groupSongs.size()));
            artistViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupClickListener != null) {
                        groupClickListener.onGroupClick(type, key, groupSongs);
                    }
                }
            });
        } else if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            final String key = (String) keys[position];
            final ArrayList<Music> groupSongs = groupedSongs.get(key);
            // Albums use loadImage while artists use loadRoundedImage.
            ImageLoader.loadImage(App.getInstance(), albumViewHolder.cover, groupSongs.get(0).getCover());
            albumViewHolder.title.setText(key);
            albumViewHolder.subtitle.setText(String.format(albumViewHolder.subtitle.getContext().getString(R.string.local_music_artist_item_subtitle), groupSongs.size()));
            albumViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupClickListener != null) {
                        groupClickListener.onGroupClick(type, key, groupSongs);
                    }
                }
            });
        } else if (holder instanceof FolderViewHolder) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            final String key = (String) keys[position];
            final ArrayList<Music> groupSongs = groupedSongs.get(key);
            // Folder rows load no image into cover; only the title and count are set.
            folderViewHolder.title.setText(key);
            folderViewHolder.subtitle.setText(String.format(folderViewHolder.subtitle.getContext().getString(R.string.local_music_artist_item_subtitle), groupSongs.size()));
            folderViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupClickListener != null) {
                        groupClickListener.onGroupClick(type, key, groupSongs);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // type is the same for every position, so the adapter only ever produces one view type.
        if (type.equals("music")) {
            return 1000;
        } else if (type.equals("artist")) {
            return 1001;
        } else if (type.equals("album")) {
            return 1002;
        } else if (type.equals("folder")) {
            return 1003;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // In grouped modes the row count is the number of map keys, e.g. an "artist" map with 5
        // keys gives 5 rows; songs is ignored then.
        return type.equals("music") ? (songs == null ? 0 : songs.size())
                : (groupedSongs == null ? 0 : groupedSongs.size());
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setGroupClickListener(GroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }


    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree;
     * the ids must exist in the matching item layout.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public TextView title;
        public TextView subtitle;
        public ImageView cover;

        public MusicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_music_rootView);
            cover = itemView.findViewById(R.id.item_music_cover);
            title = itemView.findViewById(R.id.item_music_title);
            subtitle = itemView.findViewById(R.id.item_music_subtitle);
        }
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public TextView title;
        public TextView subtitle;
        public ImageView cover;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_artist_rootView);
            cover = itemView.findViewById(R.id.item_artist_cover);
            title = itemView.findViewById(R.id.item_artist_title);
            subtitle = itemView.findViewById(R.id.item_artist_subtitle);
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public TextView title;
        public TextView subtitle;
        public ImageView cover;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_album_rootView);
            cover = itemView.findViewById(R.id.item_album_cover);
            title = itemView.findViewById(R.id.item_album_title);
            subtitle = itemView.findViewById(R.id.item_album_subtitle);
        }
    }

    /**
     * cover is looked up here, but onBindViewHolder never sets it for folder rows.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public TextView title;
        public TextView subtitle;
        public ImageView cover;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_folder_rootView);
            cover = itemView.findViewById(R.id.item_folder_cover);
            title = itemView.findViewById(R.id.item_folder_title);
            subtitle = itemView.findViewById(R.id.item_folder_subtitle);
        }
    }

}
