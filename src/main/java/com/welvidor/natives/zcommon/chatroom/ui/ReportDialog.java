/*
 * Lets the user report another user in a room. onCreate sets the layout, and initViews then fills
 * in the avatar, a level badge and the nickname, wires the close, cancel and OK buttons, and
 * tracks the chosen reason. OK sends the chosen button's text as the reason, together with the
 * target and the reporting user. Only a response code of "200" shows a toast and closes the
 * dialog, so any other result leaves it open.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDialog extends Dialog implements View.OnClickListener {
    private BaseActivity2 context;
    private String roomId;
    private int targetUid;
    private String nickname;
    private String avatarUrl;
    /**
     * Id of the selected reason button; the radio group listener updates it.
     */
    private int checkedId;
    private int level;
    private int userLevel;
    private boolean isHost;

    public ReportDialog(BaseActivity2 context, int theme, String roomId, int targetUid,
                        String nickname, String avatarUrl, int level, int userLevel, boolean isHost) {
        super(context, theme);
        this.context = context;
        this.roomId = roomId;
        this.targetUid = targetUid;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.level = level;
        this.userLevel = userLevel;
        this.isHost = isHost;
    }

    private void initViews() {
        loadAvatar((ImageView) findViewById(R.id.iv_userinfo_avatar), avatarUrl);
        TextView userNick = (TextView) findViewById(R.id.tv_nick);
        // When isHost, level is used as a host level icon, otherwise as a rich level icon.
        // userLevel is not read here.
        if (isHost) {
            userNick.setCompoundDrawablesWithIntrinsicBounds(BadgeResources.getHostLevelIcon(level), 0, 0, 0);
        } else {
            userNick.setCompoundDrawablesWithIntrinsicBounds(BadgeResources.getRichLevelIcon(level), 0, 0, 0);
        }
        userNick.setText(nickname);
        findViewById(R.id.iv_report_close).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_report);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ReportDialog.this.checkedId = checkedId;
                DebugLog.debug("ReportDialog", "radioButtonId =" + checkedId);
            }
        });
        // Gives a default reason until the user picks one, since a check made by the layout itself
        // happens before the listener above is attached.
        checkedId = R.id.radioButton_1;
    }

    /**
     * Uses the loader's shared circular options.
     */
    public void loadAvatar(ImageView view, String url) {
        ImageLoader.bindWithOptions(view, url, ImageLoader.circularOptions);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_report_close || v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {
            // checkedId must be the id of a RadioButton in this layout, which the default and the
            // listener both provide.
            String reportReason = ((RadioButton) findViewById(checkedId)).getText().toString();
            String url = ProtocolUtils.getOpenUrl(2203);
            // The reporting user's uid and nickname come from CommonData for this activity.
            JSONObject params = ProtocolUtils.buildEmceeMsgJson(targetUid, nickname, CommonData
                            .getUserInfo(context).uid, CommonData.getUserInfo(context).nickName, roomId,
                    reportReason);
            DebugLog.debug("ReportDialog", params.toString());
            RequestSender.getInstance(context).sendRequest(url, params.toString(), new RequestSender.ResponseCallback() {

                @Override
                public void onSuccess(JSONObject js) {
                    String jsonString = js.toString();
                    try {
                        // optString turns a numeric 200 into "200" and returns an empty string
                        // when code is missing. Either form of 200 therefore matches, and a
                        // missing code leaves the dialog open.
                        JSONObject object = new JSONObject(jsonString);
                        if (object.optString("code").equals("200")) {
                            Toast.makeText(context, R.string.ivp_common_room_report_success,
                                    Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must follow setContentView, since every findViewById there needs the inflated
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_room_report);
        initViews();
    }
}
