/*
 * Shows a single dialog in one of two variants, a praise prompt or an update prompt, picked by
 * isPraise at construction. That flag selects the header image, the body text and the labels of
 * both main buttons. Each of the three buttons calls its Callback method when a callback was
 * supplied, then closes the dialog.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;

public class SystemDialog extends Dialog {

    // 是否好评标记
    private boolean isPraise = false;
    // 回调接口
    private Callback callback = null;
    // 两个按钮
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * 构造函数
     */
    public SystemDialog(@NonNull Context context, boolean isPraise, Callback callback) {
        super(context);
        this.isPraise = isPraise;
        this.callback = callback;
        // isPraise must be assigned before this call, because the overridden setContentView reads
        // it; with the order reversed, the default false would always show the update variant.
        setContentView(R.layout.layout_system_dialog);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置内容
        super.setContentView(layoutResID);

        // Header图
        ImageView header = findViewById(R.id.header);
        header.setImageResource(isPraise ? R.mipmap.icon_praise_header : R.mipmap.icon_update_header);

        // 取消按钮
        View cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the dialog closes either way.
                if (callback != null) callback.onCancel();
                dismiss();
            }
        });

        // 内容
        TextView body = findViewById(R.id.body);
        int bodyResId = isPraise ? R.string.system_dialog_praise_body : R.string.system_dialog_update_body;
        body.setText(bodyResId);

        // 两个按钮
        positiveButton = findViewById(R.id.positive);
        negativeButton = findViewById(R.id.negative);
        int positiveResId = isPraise ? R.string.system_dialog_praise_positive : R.string.system_dialog_update_positive;
        int negativeResId = isPraise ? R.string.system_dialog_praise_negative : R.string.system_dialog_update_negative;
        positiveButton.setText(positiveResId);
        negativeButton.setText(negativeResId);

        // Positive
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onPositive();
                dismiss();
            }
        });

        // Negative
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onNegative();
                dismiss();
            }
        });

    }


    // 回调接口
    public interface Callback {
        /**
         * Only the three buttons call these methods; closing the dialog in any other way calls
         * none of them.
         */
        void onPositive();
        void onNegative();
        void onCancel();
    }


}
