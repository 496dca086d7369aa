/*
 * Gives every screen one lifecycle pattern: each callback runs the framework step first and then
 * the matching b call, except onDestroy, which calls b.d before the framework. On every onStart it
 * may also request "fullad", when AdPolicy allows it. It also provides a back handler with a
 * closing animation, null-tolerant switching between the loading and failed panels, and a
 * custom-styled short toast.
 */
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
 * Base for screens. It passes each lifecycle step on to b and switches between loadingLayout and
 * loadFailedLayout, which subclasses assign.
 */
public abstract class BaseActivity extends AppCompatActivity {
	
	// 标签全局View引用
	protected FrameLayout loadingLayout = null;
	protected FrameLayout loadFailedLayout = null;
	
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
	
	// 绑定视图
	public void bindViews() {
	
	}
	
	// 设置视图与监听
	public void setupViews() {
	
	}
	
	// 展示加载中,隐藏加载失败
	protected void showLoading() {
		// Either panel may be left null by a subclass; a null panel is skipped rather than
		// dereferenced, so a screen can use just one of them.
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		if (loadFailedLayout != null) {
			loadFailedLayout.setVisibility(View.GONE);
		}
	}
	
	// 展示加载失败,隐藏加载中
	protected void showLoadFailed() {
		if (this.loadFailedLayout != null) {
			this.loadFailedLayout.setVisibility(View.VISIBLE);
		}
		if (this.loadingLayout != null) {
			this.loadingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides both panels, leaving neither the loading nor the failed state visible.
	 */
	protected void hideAll() {
		if (this.loadingLayout != null) {
			this.loadingLayout.setVisibility(View.GONE);
		}
		if (this.loadFailedLayout != null) {
			this.loadFailedLayout.setVisibility(View.GONE);
		}
	}
	
	// 等待页面的点击拦截
	public void onLoadingIntercept(View v) {
	
	}
	
	/**
	 * Uses a TextView as the toast's custom view in place of the default toast layout: cyan text,
	 * centred, for the short duration. resId must be a string resource.
	 */
	protected void showToast(int resId) {
		TextView textView = new TextView(this);
		textView.setText(resId);
		textView.setTextColor(Color.parseColor("#00ffff"));
		// setTextSize(float) reads its value as sp: 14sp.
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER);
		
		Toast toast = new Toast(this);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
