/*
 * Lets the user pick a sleep-timer length, either from presets (off, 10, 20, 30 or 60 minutes) or
 * by typing a value clamped to 0 to 720. It opens with the stored preset and the stored
 * extra-action flag. Toggling extra action is saved right away, while the preset is saved only
 * when the positive button is pressed, which also starts SleepTimer with the minutes converted to
 * milliseconds. The text watcher is removed when the dialog closes.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.SleepTimer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

public class TimerDialog extends Dialog {
	
	// 标签
	private ImageView offTag;
	private ImageView tag10;
	private ImageView tag20;
	private ImageView tag30;
	private ImageView tag60;
	private EditText minutesInput;
	private ImageView extraTag;    // 附加操作标签
	
	// 当前使用设定的分钟数和标签
	private int minutes = 0;
	private boolean extraAction = false;
	/**
	 * Always one of "0", "10", "20", "30" or "60", saved under "_tag_timer_"; "0" is the off
	 * choice.
	 */
	private String selectedTag = "0";
	
	// 监听器
	private TextWatcher minutesWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// do nothing
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s == null) {
				return;
			}
			try {
				if (s.equals("")) {
					return;
				}
				// If the field is empty or the number does not fit, parseInt throws, and the catch
				// below leaves minutes at its previous value.
				int value = Integer.parseInt(s.toString());
				// Example: typing 900 sets minutes to 720 and rewrites the field to "720". That
				// rewrite fires this watcher once more with an in-range value, so it stops there.
				// A leading minus sign gives 0.
				if (value < 0) {
					value = 0;
					minutesInput.setText("0");
				} else if (value > 720) {
					value = 720;
					minutesInput.setText("720");
				}
				// Typing changes minutes but not selectedTag, so the saved tag remains the last
				// tapped or stored option.
				minutes = value;
			} catch (NumberFormatException e) {
			}
		}
	};
	
	// 构造函数
	public TimerDialog(@NonNull Context context) {
		// Inflating here, in the constructor, means all views and stored settings are in place
		// before the dialog is shown.
		super(context);
		setContentView(R.layout.layout_timer_dialog);
	}
	
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// 去掉原标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		super.setContentView(layoutResID);
		
		// 标签引用
		offTag = findViewById(R.id.tagNotOpen);
		tag10 = findViewById(R.id.tagMinutes_10);
		tag20 = findViewById(R.id.tagMinutes_20);
		tag30 = findViewById(R.id.tagMinutes_30);
		tag60 = findViewById(R.id.tagMinutes_60);
		minutesInput = findViewById(R.id.editText);
		extraTag = findViewById(R.id.tagExtraAction);
		
		// 加载设置
		loadSettings();
		
		// 绑定监听器
		bindListeners();
	}
	
	// 加载设置，并配置选中状态据此设置完成的时间
	private void loadSettings() {
		// On first use nothing is stored, so the default "0" opens the dialog with the timer off.
		selectedTag = SettingsStore.getInstance().getString(getContext().getApplicationContext(), "_tag_timer_", "0");
		selectTag(selectedTag);
		// The extra action defaults to on when no value has been stored.
		extraAction = SettingsStore.getInstance().getBoolean(getContext().getApplicationContext(), "_tag_timer_extra_action_", true);
		updateExtraTag();
	}
	
	// 选中某个时长标签
	private void selectTag(String tag) {
		// 隐藏所有
		offTag.setVisibility(View.GONE);
		tag10.setVisibility(View.GONE);
		tag20.setVisibility(View.GONE);
		tag30.setVisibility(View.GONE);
		tag60.setVisibility(View.GONE);
		
		// 展示选择的
		if (tag.equals("0")) {
			minutes = 0;
			offTag.setVisibility(View.VISIBLE);
		} else if (tag.equals("10")) {
			minutes = 10;
			tag10.setVisibility(View.VISIBLE);
		} else if (tag.equals("20")) {
			minutes = 20;
			tag20.setVisibility(View.VISIBLE);
		} else if (tag.equals("30")) {
			minutes = 30;
			tag30.setVisibility(View.VISIBLE);
		} else if (tag.equals("60")) {
			minutes = 60;
			tag60.setVisibility(View.VISIBLE);
		} else {
			// Any stored tag other than the five known values falls back to off, with 0 minutes
			// and the off mark shown.
			minutes = 0;
			offTag.setVisibility(View.VISIBLE);
		}
	}
	
	// 更新标签
	private void updateExtraTag() {
		extraTag.setSelected(extraAction);
	}
	
	// 绑定监听器
	private void bindListeners() {
		
		// 切换附加操作开关
		extraTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved right away, so neither the negative button nor closing the dialog undoes
				// the toggle.
				extraAction = !extraAction;
				updateExtraTag();
				SettingsStore.getInstance().put(getContext().getApplicationContext(), "_tag_timer_extra_action_", extraAction);
			}
		});
		
		// 不开启
		findViewById(R.id.layoutNotOpen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each preset tap resets minutes through selectTag, replacing any value typed
				// earlier.
				selectedTag = "0";
				selectTag("0");
			}
		});
		
		// 10分钟
		findViewById(R.id.layoutMinutes_10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTag = "10";
				selectTag("10");
			}
		});
		
		// 20分钟
		findViewById(R.id.layoutMinutes_20).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTag = "20";
				selectTag("20");
			}
		});
		
		// 30分钟
		findViewById(R.id.layoutMinutes_30).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTag = "30";
				selectTag("30");
			}
		});
		
		// 60分钟
		findViewById(R.id.layoutMinutes_60).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTag = "60";
				selectTag("60");
			}
		});
		
		// Negative 不选并关闭
		findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without saving the preset or starting the timer; only the extra-action
				// toggle has been stored already.
				dismiss();
			}
		});
		
		// Positive
		findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存数据
				SettingsStore.getInstance().put(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
				// 定时器开始
				SleepTimer.getInstance().setDuration(minutes*60*1000);
				// The duration just set is minutes in milliseconds: 30 gives 1,800,000, and the
				// 720 cap gives 43,200,000, well within int range. start is called even when
				// minutes is 0.
				SleepTimer.getInstance().start();
				// 关闭
				dismiss();
			}
		});
		
		// 输入框监听器
		minutesInput.addTextChangedListener(minutesWatcher);
	}
	
	@Override
	public void dismiss() {
		// Removes the watcher before closing, so later changes to the field no longer update
		// minutes. The null check covers a field that was never found.
		if (minutesInput != null) {
			if (minutesWatcher != null) {
				minutesInput.removeTextChangedListener(minutesWatcher);
			}
		}
		super.dismiss();
	}
}
