/*
 * Builds a confirm dialog with no title entirely in code: a centred message above two equally wide
 * buttons. The window is sized to 80% of the screen width when created and each time it is shown.
 * The cancel button and the OK button run their listener and the dismiss in opposite orders.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用确认对话框：一段提示文字 + 取消/确定两个按钮（代码构建）
 */
public class CustomDialog extends Dialog {

    private final String msg;
    private final String cancelText;
    private final String okText;
    private final View.OnClickListener cancelListener;
    private final View.OnClickListener okListener;

    public CustomDialog(Context context, String msg, String cancelText, String okText,
                        View.OnClickListener cancelListener, View.OnClickListener okListener) {
        super(context);
        this.msg = msg;
        this.cancelText = cancelText;
        this.okText = okText;
        this.cancelListener = cancelListener;
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so it is the first call after
        // super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp converted to pixels; for example, density 2.0 gives 32 px. The root's bottom
        // padding and the message's top padding use half of this value.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView message = new TextView(context);
        message.setText(msg);
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding / 2, 0, padding);
        root.addView(message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        Button cancel = new Button(context);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the cancel listener runs with the dialog
                // already closed.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button ok = new Button(context);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK listener runs while the dialog is still open, and the dialog then closes
                // even when no listener was given.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        resetSize();
    }

    @Override
    public void show() {
        super.show();
        // onCreate runs only on the first show, so sizing here applies the current screen width on
        // every later show, for example after rotation.
        resetSize();
    }

    /**
     * 对话框宽度设为屏幕宽度的80%（横竖屏切换后重新调用）
     */
    public void resetSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a screen 1080 px wide gives a dialog 864 px wide.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
