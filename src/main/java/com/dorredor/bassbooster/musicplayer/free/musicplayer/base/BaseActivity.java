package com.dorredor.bassbooster.musicplayer.free.musicplayer.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.android.client.b;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AdPolicy;

/**
 * Base for screens. It passes each lifecycle step on to b and switches between contentLayout and
 * statusLayout, which subclasses assign.
 */
public abstract class BaseActivity extends AppCompatActivity {
	
	// 标签全局View引用
	protected FrameLayout contentLayout = null;
	protected FrameLayout statusLayout = null;
	
	// 初始化
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 检测与初始化SDK
		b.a(this);
	}
	
	// 恢复状态
	@Override
	protected void onResume() {
		super.onResume();
		b.b(this);
	}
	
	// 中断状态
	@Override
	protected void onPause() {
		super.onPause();
		b.c();
	}
	
	// 启动状态
	@Override
	protected void onStart() {
		super.onStart();
		b.a();
		
		// 进入条件检测, 展示全屏广告
		if (AdPolicy.canShowAd()) {
			// Checked on every onStart, so coming back from another screen also asks AdPolicy
			// whether to show the full-screen ad.
			b.a("fullad");
		}
	}
	
	// 停止状态
	@Override
	protected void onStop() {
		super.onStop();
		b.b();
	}
	
	// 销毁状态
	@Override
	protected void onDestroy() {
		// 销毁SDK
		b.d();
		// Unlike the other hooks, which call super first, b.d() runs before super.onDestroy().
		super.onDestroy();
	}
	
	// 返回按钮响应
	public void onButtonBack(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// 关闭动画
		overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
	}
	
	// 空响应
	public void onEmptyClick() {
	
	}
	
	// 重试响应
	public void onRetry() {
	
	}
	
	// 展示内容,隐藏状态
	protected void showContent() {
		// Either layout stays null unless a subclass assigns it. The checks turn these calls into
		// no-ops for a missing layout.
		if (contentLayout != null) {
			contentLayout.setVisibility(View.VISIBLE);
		}
		if (statusLayout != null) {
			statusLayout.setVisibility(View.GONE);
		}
	}
	
	// 展示状态,隐藏内容
	protected void showStatus() {
		if (this.statusLayout != null) {
			this.statusLayout.setVisibility(View.VISIBLE);
		}
		if (this.contentLayout != null) {
			this.contentLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Leaves neither layout visible.
	 */
	protected void hideAll() {
		if (this.contentLayout != null) {
			this.contentLayout.setVisibility(View.GONE);
		}
		if (this.statusLayout != null) {
			this.statusLayout.setVisibility(View.GONE);
		}
	}
	
	// 等待页面的点击拦截
	public void onLoadingIntercept(View v) {
	
	}
	
	protected void showToast(int resId) {
		TextView textView = new TextView(this);
		textView.setText(resId);
		textView.setTextColor(Color.parseColor("#00ffff"));
		// setTextSize(float) reads its value as sp: 14sp.
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER);
		
		// A Toast with a custom view replaces the default look with a centred cyan label.
		Toast toast = new Toast(this);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
