/*
 * Shows the logged-in user's avatar, nickname, gender and bound mobile number, and lets each one
 * be changed. The avatar flow runs as a chain of activity results: camera (1003) or gallery
 * (1004), then the crop activity (1005), then UploadAvatarTask posts the cropped bitmap as a
 * multipart JPEG. Nickname editing (1002) and mobile binding (2334) are done in other activities,
 * and their results come back through onActivityResult. A gender change goes through RequestSender
 * and then handler, and gender is only updated once the server answers 200. finish always returns
 * the current values to the caller with RESULT_OK.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpModifyProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stored so the anonymous listeners can build intents without writing
     * IvpModifyProfileActivity.this.
     */
    private Activity activity;

    /**
     * Both come from the launching intent. avatarUrl is replaced by the server's "url" after a
     * successful upload. uploadUrl is the base endpoint that UploadAvatarTask adds query
     * parameters to.
     */
    private String avatarUrl, uploadUrl;
    private String nickname;
    private String mobileNo = "";
    /**
     * gender is the confirmed value (1 or 2 selects a sexOptions entry; anything else shows
     * blank). newGender holds the pending choice while submitGender's request is in flight.
     */
    private int gender, newGender;
    /**
     * Name of the file the camera writes into under CommonData.zoneDir. It must outlive the camera
     * round trip, so onSaveInstanceState keeps it in case the activity is recreated meanwhile.
     */
    private String photoFileName;

    private ImageView avatarView;
    private TextView nickView, sexView;
    private TextView mobileView;
    private TextView prizeView;
    private String[] sexOptions;
    private String[] photoFromOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ivp_common_activity_modify_profile);
        setTitle(R.string.imi_modify_profile_title);
        activity = this;
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nickView = (TextView) findViewById(R.id.tv_nick);
        sexView = (TextView) findViewById(R.id.tv_sex);
        mobileView = (TextView) findViewById(R.id.tv_bind_mobile);
        prizeView = (TextView) findViewById(R.id.tv_bind_getprize);
        findViewById(R.id.ll_avatar).setOnClickListener(this);
        findViewById(R.id.ll_nick).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.ll_bind_mobile).setOnClickListener(this);

        avatarUrl = getIntent().getStringExtra("avatarUrl");
        uploadUrl = getIntent().getStringExtra("uploadUrl");
        nickname = getIntent().getStringExtra("nickname");
        mobileNo = getIntent().getStringExtra("mobileNo");
        gender = getIntent().getIntExtra("gender", 0);
        // Restores the camera file name when the activity was rebuilt while the camera app was
        // open; otherwise the 1003 result could not find the photo.
        if (savedInstanceState != null) {
            photoFileName = savedInstanceState.getString("photoFileName");
        }
        sexOptions = getResources().getStringArray(R.array.imi_modify_profile_sex_array);

        photoFromOptions = getResources().getStringArray(R.array.ivp_photo_from_array);

        loadAvatar();

        nickView.setText(nickname);

        sexView.setText(getGenderText());
        // An empty number means nothing is bound yet, so the "unbind" label shows and the prize
        // hint stays visible. A bound number is shown masked, and showMaskedMobile hides the prize
        // hint.
        if (mobileNo.equalsIgnoreCase("")) {
            mobileView.setText(R.string.imi_modify_profile_unbind);
        } else {
            showMaskedMobile(mobileNo);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen when the stored user no longer has a positive uid. The finish override
        // still returns RESULT_OK with the current values.
        if (CommonData.getUserInfo(this).uid <= 0) {
            finish();
        }
    }

    /**
     * Runs on the AsyncTask background thread. It sends one multipart/form-data part named "pic"
     * that holds the bitmap as JPEG. It returns every response line joined without line breaks, or
     * null if any step throws. The session id travels in a "sessionId" request header.
     */
    private String uploadFile(String uploadUrl, String fileName, Bitmap bitmap) {
        DebugLog.debug("IvpModifyProfileActivity", "begin upload file: " + uploadUrl + "/"
                + fileName);
        String result = null;
        try {
            // The same boundary string has to appear in the Content-Type header, in each part
            // separator and in the closing marker.
            final String BOUNDARY = "----AndroidFormBoundary564656259aefd";

            HttpURLConnection conn = null;
            URL url = new URL(uploadUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("sessionId", CommonData.getUserInfo(this).sessionId);
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            conn.connect();

            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());

            // Layout written below: "--BOUNDARY", the part headers, a blank line, the JPEG bytes,
            // then CRLF and "--BOUNDARY--" to close the body.
            String splitter = "--" + BOUNDARY + "\r\n";
            String filePart = "Content-Disposition: form-data; name=\"pic\"; filename=\""
                    + fileName + "\"\r\n";
            String endOfStream = "\r\n" + "--" + BOUNDARY + "--\r\n";

            ds.write(splitter.getBytes());
            ds.write(filePart.getBytes());
            ds.write("Content-Type: image/jpeg\r\n\r\n".getBytes());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The bitmap is compressed at quality 75 into memory first, then copied to the
            // connection in 1024-byte chunks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            InputStream fis = new ByteArrayInputStream(bos.toByteArray());
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                ds.write(buffer, 0, count);
            }
            ds.write(endOfStream.getBytes());
            fis.close();
            ds.flush();

            // Reading the response stream is what finishes the request and returns the server's
            // JSON text.
            BufferedReader bd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            result = "";
            String line = null;
            while ((line = bd.readLine()) != null) {
                DebugLog.debug("IvpModifyProfileActivity", line);
                result += line;
            }
            bd.close();
            ds.close();
            DebugLog.debug("IvpModifyProfileActivity", "end upload file");
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Expects execute(url, fileName, bitmap). The upload URL comes from the uploadUrl field. A
     * loading dialog stays shown from onPreExecute until onPostExecute.
     */
    private class UploadAvatarTask extends AsyncTask<Object, Object, Object> {

        final LoadingDialog dialog = new LoadingDialog(IvpModifyProfileActivity.this);

        /**
         * Adds type=1, the current uid and a request stamp to uploadUrl, for example
         * "<uploadUrl>?type=1&userId=42&requeststamp=<stamp>".
         */
        protected String upload(Object... params) {
            String url = uploadUrl + "?type=1&userId="
                    + CommonData.getUserInfo(IvpModifyProfileActivity.this).uid
                    + "&requeststamp=" + ProtocolUtils.getRequestStamp();
            String result = uploadFile(url, (String) params[1], (Bitmap) params[2]);

            return result;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return upload(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            dialog.dismiss();

            if (result == null || result.equals("")) {
                showToast(getString(R.string.toast_common_net_error));
            } else {

                try {
                    JSONObject json = new JSONObject((String) result);
                    String code = json.getString("code");
                    // On 200 the server's new "url" replaces avatarUrl and the image reloads, so
                    // finish later returns the uploaded address. Malformed JSON is only printed,
                    // with no toast.
                    if (code.equals("200")) {
                        showToast(getString(R.string.toast_modify_profile_headprotrait_ok));
                        avatarUrl = json.getString("url");
                        loadAvatar();
                    } else if (code.equals("501") || code.equals("701")) {
                        showToast(getString(R.string.toast_common_server_error));
                    } else {
                        showToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            dialog.applyDimWindow();
        }

    }

    private void loadAvatar() {
        loadImageFromUrl(avatarView, avatarUrl, true);
    }

    /**
     * Sends newGender, not gender. gender itself changes only in handler when the server answers
     * 200, so a failed request leaves the display unchanged.
     */
    private void submitGender() {
        JSONObject actJson = ProtocolUtils.buildInfoJson(CommonData.getUserInfo(this).uid,
                newGender, 2);
        DebugLog.info("IvpModifyProfileActivity", "AAA actJson: " + actJson);
        // The body comes from ProtocolUtils.buildInfoJson with the uid, newGender and 2, and is
        // sent to the URL built for 1008.
        RequestSender.getInstance(this).setShowLoading(true)
                .sendRequest(ProtocolUtils.getOpenUrl(1008), actJson.toString(), new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        String result = data.toString();
                        Message msg = new Message();
                        if (TextUtils.isEmpty(result)) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                            msg.obj = result;
                        }
                        handler.sendMessage(msg);
                    }

                    @Override
                    public int onFailure() {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        return super.onFailure();
                    }

                    // When the callback reports an invalid session, the default handling runs
                    // first and then the login flow starts.
                    @Override
                    public void onSessionInvalid(final JSONObject data) {
                        super.onSessionInvalid(data);
                        doLogin();

                    }
                });
    }

    /**
     * Maps gender 1 to sexOptions[0] and 2 to sexOptions[1]. Example: gender 2 gives
     * sexOptions[1], and 0 or 3 gives "".
     */
    private String getGenderText() {
        return (gender > 0 && gender < 3) ? sexOptions[gender - 1] : "";
    }

    /**
     * Names files by the current millisecond time, for example "1700000000000.jpg". It is used
     * both for the camera output file and for the name of the uploaded part.
     */
    public String generateFileName() {
        Calendar calendar = Calendar.getInstance();
        return "" + calendar.getTimeInMillis() + ".jpg";
    }

    /**
     * Asks a crop activity for a square (1:1) crop scaled to 155×155. With return-data set, the
     * result bitmap comes back in the "data" extra, which the 1005 branch reads.
     */
    public void cropAvatar(Uri uri) {
        Intent intent0 = new Intent("com.android.camera.action.CROP");
        intent0.setDataAndType(uri, "image/*");
        intent0.putExtra("crop", "true");// 可裁剪
        intent0.putExtra("aspectX", 1);// 裁剪框比例
        intent0.putExtra("aspectY", 1);
        intent0.putExtra("outputX", 155);// 输出图片大小
        intent0.putExtra("outputY", 155);
        intent0.putExtra("return-data", true);
        startActivityForResult(intent0, 1005);
    }

    public void showMaskedMobile(String mobileNo) {
        // Replaces the characters at indices 3–6 with "xxxx". For example, "12345678901" becomes
        // "123xxxx8901".
        StringBuilder sb = new StringBuilder(mobileNo);
        DebugLog.info("IvpModifyProfileActivity", "before,mMobileNo: " + sb);
        // hide the middle digits of the number
        sb = sb.replace(3, 7, "xxxx");
        DebugLog.info("IvpModifyProfileActivity", "after,mMobileNo: " + sb);
        mobileView.setText(sb);
        prizeView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_avatar) {
            avatarOnClick(v);
        } else if (id == R.id.ll_nick) {
            nickOnClick(v);
        } else if (id == R.id.ll_sex) {
            sexOnClick(v);
        } else if (id == R.id.ll_bind_mobile) {
            // An already bound number can't be changed here; only an empty number opens the bind
            // screen, whose result arrives as 2334.
            if (!mobileNo.equalsIgnoreCase("")) {
                showToast(R.string.imi_modify_profile_binded);
            } else {
                Intent i = new Intent(activity, IvpBindMobileActivity.class);
                i.putExtra("mobile", mobileNo);
                startActivityForResult(i, 2334);
            }
        }
    }

    /**
     * Receives the result of submitGender on the UI-thread looper: what=0 for failure, what=1 with
     * the response text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(getString(R.string.toast_common_net_error));
                    break;
                case 1:
                    String result = (String) msg.obj;
                    DebugLog.debug("IvpModifyProfileActivity", "result = " + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String code = resultJson.getString("code");
                        if (code.equals("200")) {
                            // The pending choice becomes the confirmed gender only on success.
                            gender = newGender;
                            sexView.setText(getGenderText());
                        } else if (code.equals("501") || code.equals("701")) {
                            showToast(getString(R.string.toast_common_server_error));
                        } else if (code.equals("401") || code.equals("10032")) {
                            showToast(getString(R.string.toast_common_session_error));
                            doLogin();
                        } else {
                            showToast(resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void avatarOnClick(View v) {
        final Dialog dialog = new DialogBuilder.Builder(this).create();
        dialog.show();
        View root = LayoutInflater.from(this).inflate(R.layout.ivp_common_list_popview, null);
        ListView popListView = (ListView) root.findViewById(R.id.list);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.ivp_common_list_text_item, photoFromOptions);
        popListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Position 1 opens the gallery picker (1004). Any other position opens the camera
                // (1003), which writes to a freshly named file in CommonData.zoneDir.
                if (position == 1) {
                    Intent intent0 = new Intent(Intent.ACTION_PICK, null);
                    intent0.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent0, 1004);
                } else {
                    // Saved to the field because the 1003 result carries no file path and has to
                    // rebuild the same path from this name.
                    photoFileName = generateFileName();
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CommonData.zoneDir
                            + photoFileName)));
                    startActivityForResult(intent1, 1003);
                }
            }
        });
        popListView.setAdapter(arrayAdapter);

        dialog.setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri cropUri;
            switch (requestCode) {
                case 1002:
                    nickname = data.getStringExtra("nickname");
                    nickView.setText(nickname);
                    break;
                // The camera wrote to the file given as EXTRA_OUTPUT, so the photo is read from
                // that path and not from data, which may be null here.
                case 1003:
                    // take photo finished, start to crop
                    cropUri = Uri.fromFile(new File(CommonData.zoneDir + photoFileName));
                    cropAvatar(cropUri);
                    break;
                case 1004:
                    cropUri = data.getData();
                    cropAvatar(cropUri);
                    break;
                // The cropped bitmap from the "data" extra is uploaded under a new timestamp name;
                // it is not the camera file name.
                case 1005:
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                    new UploadAvatarTask().execute(uploadUrl, generateFileName(), bitmap);
                    break;
                // The bind screen returns the new number under "mobileNo", and it is shown masked
                // at once.
                case 2334:
                    mobileNo = data.getStringExtra("mobileNo");
                    DebugLog.info("IvpModifyProfileActivity", "273 MobileNo: " + mobileNo);
                    showMaskedMobile(mobileNo);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        final Intent intent = new Intent();
        intent.putExtra("avatarUrl", avatarUrl);
        intent.putExtra("nickname", nickname);
        intent.putExtra("gender", gender);
        intent.putExtra("mobileNo", mobileNo);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Limits nickname editing to once per calendar day for each user. It compares today's
     * yyyy-MM-dd with the date saved under "lastEditNick-<uid>", and a match shows the forbid
     * toast instead of opening the editor.
     */
    public void nickOnClick(View v) {
        int userId = CommonData.getUserInfo(this).uid;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String today = formatter.format(calendar.getTime());
        String lastEditDate = PrefsHelper.getString3("lastEditNick-" + userId, this);
        if (!today.equals(lastEditDate)) {
            Intent intent0 = new Intent(this, IvpEditNickActivity.class);
            intent0.putExtra("nickname", nickname);
            startActivityForResult(intent0, 1002);
        } else {
            showToast(R.string.imi_edit_nick_forbid);
        }
    }

    /**
     * Shows the gender choices with the current one pre-checked. List position p stands for gender
     * p+1, so position 0 is gender 1.
     */
    public void sexOnClick(View v) {

        final Dialog dialog = new DialogBuilder.Builder(this).create();
        dialog.show();
        View root = LayoutInflater.from(this).inflate(R.layout.ivp_common_list_popview, null);
        ListView popListView = (ListView) root.findViewById(R.id.list);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.ivp_common_list_checkedtext_item, sexOptions);
        popListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Choosing the gender already set sends nothing; a different choice is held in
                // newGender until the server confirms it.
                if (gender != position + 1) {
                    newGender = position + 1;
                    submitGender();
                }

            }
        });
        popListView.setAdapter(arrayAdapter);
        // Marks the row for the confirmed gender, for example gender 2 checks row 1.
        popListView.setItemChecked(gender - 1, true);

        dialog.setContentView(root);

    }
}
