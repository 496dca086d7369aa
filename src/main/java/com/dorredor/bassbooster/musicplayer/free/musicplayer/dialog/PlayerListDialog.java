/*
 * Shows the player's current queue in a borderless panel pinned to the bottom of the screen, full
 * width and half the screen height. Everything happens in the overridden setContentView, which
 * onCreate triggers: it styles the window, reads the playlist and current song once from
 * PlaylistPlayer, closes at once if the list is null or empty, and then attaches the adapter. Rows
 * highlight the current song by id; tapping a row tells the player to play that position and
 * closes the panel, and the delete button removes the song from the list that getPlaylist
 * returned.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.CustomLinearLayoutManager;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.screen.ScreenUtils;

import java.util.ArrayList;

public class PlayerListDialog extends Dialog {
	
	/**
	 * This is the very list object returned by getPlaylist, so deletions made by the adapter act
	 * on that object.
	 */
	private ArrayList<Music> songs = null;
	private Music currentSong;
	private RecyclerView recyclerView;
	
	public PlayerListDialog(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_player_list);
	}
	
	/**
	 * requestWindowFeature has to come before super.setContentView, because Android refuses window
	 * features once content has been added.
	 */
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 设置内容
		super.setContentView(layoutResID);
		
		// 调整窗口为底部显示
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// With the later setLayout call, the window spans the full width and half the screen
		// height by integer division; for example, a screen height of 1921 gives 960.
		getWindow().setAttributes(lp);
		
		// 设置窗口动画
		getWindow().setWindowAnimations(R.style.playerListDialogStyle);
		
		// 去除背景色
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// 大小( 屏幕的一半高度 )
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(getContext())/2);
		
		// 列表
		recyclerView = findViewById(R.id.recyclerView);
		
		// 获取播放队列数据
		songs = PlaylistPlayer.getInstance().getPlaylist();
		// Closing and returning here means setupAdapter never runs, so an empty queue never gets
		// an adapter.
		if (songs == null) {
			dismiss();
			return;
		} else if (songs.size() <= 0) {
			dismiss();
			return;
		}
		
		// 获取当前播放歌曲
		currentSong = PlaylistPlayer.getInstance().getCurrentSong();
		
		// 配置列表
		setupAdapter();
	}
	
	// 配置Adapter
	private void setupAdapter() {
		// The adapter reads the songs and currentSong fields directly, so both have to be assigned
		// before this call, which setContentView does.
		PlayerListAdapter adapter = new PlayerListAdapter();
		CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}
	
	
	
	// 歌曲队列适配器
	class PlayerListAdapter extends RecyclerView.Adapter {
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because createItemHolder is the only place this adapter creates
			// holders.
			bindItem((ItemViewHolder) holder, position);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}
		
		public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
			return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_list_item, parent, false));
		}
		
		/**
		 * The Music item is captured when the row is bound, for use by delete, while the tap
		 * handler reads the row's position only when it is clicked.
		 */
		public void bindItem(ItemViewHolder vh, int position) {
		
			// 获取当前歌曲信息
			final Music song = songs.get(position);
			
			vh.titleView.setText(song.getTitle());
			
			// 当前播放高亮
			if (currentSong != null) {
				// Songs are matched by id because Music does not override equals. When currentSong
				// is null, no colour is set and rows keep the layout's colour.
				if (currentSong.getId().equals(song.getId())) {
					vh.titleView.setTextColor(Color.parseColor("#00ffff"));
				} else {
					vh.titleView.setTextColor(Color.parseColor("#ffffff"));
				}
			}
			
			// 监听点击曲目切换歌曲
			vh.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's current place, as for delete: rows after a removed one are not rebound.
					PlaylistPlayer.getInstance().setPosition(vh.getLayoutPosition());
					dismiss();
				}
			});
			
			// 监听删除
			vh.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove(Object) drops the first element that equals song, which is the same
					// object here, since Music has no equals of its own. For example, deleting B
					// from [A, B, C] removes index 1, the adapter is told index 1 went away, and C
					// moves up to index 1.
					songs.remove(song);
					notifyItemRemoved(vh.getLayoutPosition());
				}
			});
			
			
		}
		
		
		@Override
		public int getItemCount() {
			// Guards against a null list, even though setContentView closes the panel before
			// setupAdapter when the list is null.
			return songs == null ? 0 : songs.size();
		}
		
		class ItemViewHolder extends RecyclerView.ViewHolder {
			public RelativeLayout rootView;
			public ImageView deleteButton;
			public TextView titleView;
			
			public ItemViewHolder(View itemView) {
				super(itemView);
				// 保存引用
				rootView = itemView.findViewById(R.id.rootView);
				deleteButton = itemView.findViewById(R.id.button_delete);
				// The title is looked up by the support library's title id rather than an app id,
				// so the item layout must give its title view that id.
				titleView = itemView.findViewById(android.support.v4.R.id.title);
			}
		}
	}
	
	
}
