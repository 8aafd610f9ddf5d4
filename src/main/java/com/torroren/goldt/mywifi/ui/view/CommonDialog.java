/*
 * A non-cancellable consent dialog shows a message with an inline clickable agreement link and
 * agree and refuse buttons, and forwards each of these three taps to one optional listener.
 * onCreate inflates the layout, binds the views, then wires the buttons. Every handler reads the
 * listener field at click time, so it can be set before or after the dialog is shown, and while it
 * is null the taps do nothing.
 */
package com.torroren.goldt.mywifi.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;

public class CommonDialog extends Dialog {

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);// 设置自定义的style
    }

    TextView tvContent;
    TextView tvRefuse;
    TextView tvAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog);//设置Dialog布局文件
        setCanceledOnTouchOutside(false);//设置点击对话框外部是否能取消这个Dialog。默认是true。
        // initView must run before initEvent, because initEvent calls methods on tvAgree and
        // tvRefuse, which stay null until findViewById assigns them.
        initView();
        initEvent();
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        tvRefuse = findViewById(R.id.tv_refuse);
        tvAgree = findViewById(R.id.tv_agree);
        SpannableString agreement_ss = new SpannableString("《用户协议隐私政策》");
        // The span covers the whole string, from 0 to its length, so a tap anywhere on the
        // bracketed text calls onXieyiClick. The exclusive flags keep the text appended at either
        // edge outside the span.
        agreement_ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("点击策", "用户协议隐私政");
                if (onClickBottomListener != null) {
                    onClickBottomListener.onXieyiClick();
                }
            }
        }, 0, agreement_ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText("尊敬的用户，感谢您使用手机测速清理大师！在使用前请您务必 审阅");
        tvContent.append(agreement_ss);
        tvContent.append("内的所有条款，我们会在协议的允 许范围内合理安全地使用您的信 息。因功能需要，会提前向您申请 以下权限，您可以自主选择是否授 权：");
        // Without LinkMovementMethod the ClickableSpan receives no touch events, and the link
        // would not react.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initEvent() {
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }

            }
        });

        tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }


    public interface OnClickBottomListener {
        //点击同意按钮
        void onPositiveClick();

        //点击拒绝按钮
        void onNegtiveClick();

        //点击《用户协议隐私政策》
        void onXieyiClick();

    }

    //设置按钮监听
    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        // Setting a listener replaces any earlier one. Returning this allows chaining, as in new
        // CommonDialog(ctx).setOnClickBottomListener(l).show().
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * The field is public, so it can also be assigned directly, and the handlers see the new value
     * on the next tap.
     */
    public OnClickBottomListener onClickBottomListener;

}
