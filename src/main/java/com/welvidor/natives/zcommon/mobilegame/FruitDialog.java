/*
 * Shows one fruit machine prompt from a single layout, making one block visible in onCreate
 * according to type. The block is either the VIP block with a center image chosen from count, a
 * text tip, or the reconnect block with confirm and cancel buttons. Confirm reports choice 1 and
 * cancel reports choice 0 to the listener, and both then dismiss the dialog. Any type the switch
 * does not handle, including the default -1, leaves the layout's own visibility in place.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/**
 * 水果机提示框，根据type不一样显示不一样布局
 * type=0:VIP提示
 * type=2:奖品错误
 * type=3、5:重连提示
 * type=4:新版本提示
 */
public class FruitDialog extends Dialog {
    private Context context;
    /**
     * Read only for type 0. Only the four-argument constructor sets it, so it is 0 otherwise.
     */
    private int count;
    private ImageView vipCenterImage;
    private TextView tipsText;
    private TextView confirmButton;
    private TextView cancelButton;
    private LinearLayout vipTipsLayout;
    private LinearLayout reconnLayout;

    private FruitDialogListener listener;
    private int type = -1;

    public FruitDialog(Context context, int theme, int type) {
        super(context, theme);
        this.context = context;
        this.type = type;
    }

    public FruitDialog(Context context, int theme, int type, int count) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.count = count;
    }

    /**
     * This is the only constructor that sets the listener, which both reconnect buttons call when
     * tapped.
     */
    public FruitDialog(Context context, int theme, int type,
            FruitDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_fruit_dialog);
        vipTipsLayout = (LinearLayout) findViewById(R.id.ll_vip_tips);
        reconnLayout = (LinearLayout) findViewById(R.id.ll_reconn);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        confirmButton = (TextView) findViewById(R.id.tv_reconn_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_reconn_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onChoice(1);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onChoice(0);
                dismiss();
            }
        });
        vipCenterImage = (ImageView) findViewById(R.id.iv_vip_center);
        // type is read only here, once, when the dialog is first created.
        switch (type) {

        case 0:
            // Hidden blocks use INVISIBLE, not GONE, so they keep their space in the layout.
            vipTipsLayout.setVisibility(View.VISIBLE);
            FruitGameHelper.setVipBackground(vipCenterImage, count);
            tipsText.setVisibility(View.INVISIBLE);
            reconnLayout.setVisibility(View.INVISIBLE);
            break;
        case 2:
            // Types 2 and 4 share the tip text view and differ only in the string they set.
            tipsText.setText(R.string.imi_fruit_prize_error);
            tipsText.setVisibility(View.VISIBLE);
            vipTipsLayout.setVisibility(View.INVISIBLE);
            reconnLayout.setVisibility(View.INVISIBLE);
            break;
        // Types 3 and 5 show the same reconnect view.
        case 3:
            reconnLayout.setVisibility(View.VISIBLE);
            vipTipsLayout.setVisibility(View.INVISIBLE);
            tipsText.setVisibility(View.INVISIBLE);
            break;
        case 4:
            tipsText.setText(R.string.imi_fruit_new_version);
            tipsText.setVisibility(View.VISIBLE);
            vipTipsLayout.setVisibility(View.INVISIBLE);
            reconnLayout.setVisibility(View.INVISIBLE);
            break;
        case 5:
            reconnLayout.setVisibility(View.VISIBLE);
            vipTipsLayout.setVisibility(View.INVISIBLE);
            tipsText.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }

    }

    public interface FruitDialogListener {
        public void onChoice(int choice);
    }
}
