/*
 * Bridges native RTMP calls to Java listeners and keeps a shared, static record of the room's
 * published streams. Connection results arrive through red5_conn_callback and
 * chatfms_conn_callback. Room events arrive through chatservice_notify, which switches on the
 * command name, reads positional fields from the string array, updates mPlayList (keyed by user
 * id) and mCurrentUid, then calls whichever listener is registered. mCurrentUid names the user
 * whose stream the stream-info listener was last told to show; the downMic and participantLeft
 * branches use it to choose between switching to the next stream and reporting that the shown
 * stream went down. All state is static, so every caller shares one play list and one listener of
 * each kind, and registering a listener replaces the previous one.
 */
package com.welvidor.librtmpwrapper;

import android.os.Handler;

import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.entity.StreamInfo;

import java.util.HashMap;
import java.util.Iterator;

public class RtmpWrapper {
    private static String TAG = "RtmpWrapper";

    /**
     * Published streams keyed by user id; a user holds at most one entry, and a later put for the
     * same id replaces it.
     */
    private static HashMap<String, StreamInfo> mPlayList = new HashMap<String, StreamInfo>();
    /**
     * User id of the stream the stream-info listener was last pointed at, or null when none is
     * shown; it is compared against departing users to decide whether the view must move.
     */
    private static String mCurrentUid;
    private static Handler mHandler;

    private static ChatServiceListener mCSListener = null;
    private static StreamInfoListener mStreamInfoListener = null;
    private static ChatFmsConnListener mChatFmsListener = null;
    private static Red5ConnListener mRed5Listener = null;


    public static native int ivp_rtmp_init();
    public static native int ivp_rtmp_release(int handle);

    public static native int ivp_rtmp_connect_red5(int handle, String url, String app, String save_path,
                                                   String rtmpHost, String hostAddr, int hostPort, int heartbeat,
                                                   String hostToken, String rmd_hostip, int rmd_port, String rmd_ret, String extra_data);

    public static native int ivp_rtmp_connect_chatfms(int handle, String host, String app, String path, String name,
                                                      String ip, int port, String room_id, int user_id, String token,
                                                      String showtime_id, int step, String domain_name, String recv_domain,
                                                      String company_secret, String extra_url);

    public static native int ivp_rtmp_sendmsg(int handle, String msg, String data);
    public static native int ivp_rtmp_getstreaminfo(int handle, int uuid);
    public static native int ivp_rtmp_read(int handle);
    public static native int ivp_rtmp_write(int handle);


    /**
     * Logs the red5 connection outcome, where only code 1 counts as success, and forwards the raw
     * code to the red5 listener if one is registered; a null info is replaced with the text "null"
     * only for logging.
     */
    public static void red5_conn_callback(int code, String info) {
        if (info == null) {
            info = "null";
        }

        if (code == 1) {
            DebugLog.debug(TAG, "red5 conn successful..." + "info = " + info);
        }
        else {
            DebugLog.debug(TAG, "red5 conn failed..." + "info = " + info);
        }

        if (mRed5Listener != null) {
            mRed5Listener.onRed5ConnResult(code);
        }
    }

    /**
     * Empties the play list before reporting the chat-FMS connection code, so the listener never
     * sees streams left from an earlier connection.
     */
    public static void chatfms_conn_callback(int code, String info) {
        mPlayList.clear();

        if (mChatFmsListener != null) {
            mChatFmsListener.onFmsConnResult(code);
        }
    }

    public static void sendmsg_callback(int code, String info) {
    }

    public static void getstreaminfo_callback(int code, String[] info) {
    }

    /**
     * Dispatches one room event by exact, case-sensitive command name. cmd must not be null, since
     * cmd.equals would throw, while a null info is logged and ignored. Each branch reads fixed
     * positions in info without length checks, so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void chatservice_notify(String cmd, String[] info) {
        int i = 0;

        if (info == null) {
            DebugLog.error(TAG, "chatservice_notify..." + String.format("method = %s, info == null", cmd));
            return;
        }

        DebugLog.debug(TAG, "chatservice_notify..." + String.format("method = %s, params = %d", cmd, (info == null ? 0 : info.length)));

        // info[1] carries the show-box value, and four slots of four fields follow from index 2:
        // nickname, stream name, user id, position. Slot i uses info[2+4i] to info[5+4i], so the
        // array needs at least 18 entries; for i = 1 that is nick info[6], stream info[7], uid
        // info[8], pos info[9]. The list is rebuilt from scratch, and slots with an empty stream
        // name are skipped.
        if (cmd.equals("getStreamInfo")) {
            mCurrentUid = null;
            mPlayList.clear();
            String cur_userid = info[3];
            for (i = 0; i < 4; i ++) {
                String stream_name = info[3+i*4];
                if (stream_name.isEmpty()) {
                    continue;
                }
                String nick_name = info[2+i*4];
                String user_id = info[4+i*4];
                String stream_pos = info[5+i*4];
                StreamInfo si = new StreamInfo(user_id, nick_name, stream_name, stream_pos);

                mPlayList.put(user_id, si);
            }

            if (mStreamInfoListener != null) {
                mStreamInfoListener.onGetStreamInfo(cur_userid);
                if (mStreamInfoListener != null) {
                    mStreamInfoListener.onSetShowBox(info[1]);
                    // The current user becomes the user id of the first slot, info[4], whether or
                    // not that slot held a stream.
                    mCurrentUid = info[4];
                }
            }
        }
        else if (cmd.equals("sendMsg")) {
            if (mCSListener != null) {
                mCSListener.onSendMsg(info[0]);
            }
        }
        else if (cmd.equals("videoStartAndStop")) {
            // The test passes only when info[1] is exactly "stopBroad"; any other value, including
            // "startBroad", changes nothing.
            if (!info[1].equals("startBroad") && info[1].equals("stopBroad")) {
                String user_id = info[0];
                // Removing through the iterator lets the entry go while the map is being
                // traversed, without a ConcurrentModificationException; since keys are unique, at
                // most one entry matches.
                Iterator<HashMap.Entry<String, StreamInfo>> it = mPlayList.entrySet().iterator();
                while(it.hasNext()){
                    HashMap.Entry<String,StreamInfo> entry = it.next();
                    String key = entry.getKey();
                    if (key.equals(user_id)) {
                        StreamInfo si = entry.getValue();
                        it.remove();

                        DebugLog.error(TAG, String.format("==>[stopBroad] del stream: nick=%s, sn=%s, uid=%s, pos=%s",
                                si.getNickName(), si.getStreamName(), si.getUserId(), si.getStreamPosition()));
                        if (mStreamInfoListener != null) {
                            mStreamInfoListener.onDownMic(si.getUserId(), si.getStreamName());
                            // mCurrentUid is cleared for any stopped user found in the list,
                            // whether or not that user was the current one.
                            mCurrentUid = null;
                        }
                    }
                }
            }
        }
        else if (cmd.equals("creatStream")) {
            // Slots here start at index 0 with the same four-field order, so slot i uses info[4i]
            // to info[4i+3] and 16 entries are needed; for i = 2 that is nick info[8], stream
            // info[9], uid info[10], pos info[11]. Existing entries are left untouched, and the
            // listener is told only about a new entry whose stream name is "0", which also becomes
            // current.
            for (i = 0; i < 4; i++) {
                String stream_name = info[1+i*4];
                if (stream_name.isEmpty()) {
                    continue;
                }

                String nick_name = info[ 0+i*4];
                String user_id = info[2+i*4];
                String stream_pos = info[3+i*4];

                StreamInfo si = mPlayList.get(user_id);
                if (si == null) {
                    si = new StreamInfo(user_id, nick_name, stream_name, stream_pos);
                    mPlayList.put(user_id, si);
                    if (mStreamInfoListener != null && stream_name.equals("0")) {
                        mStreamInfoListener.onGetStreamInfo(stream_name);
                        mCurrentUid = user_id;
                    }
                }
            }
        }
        else if (cmd.equals("changeVideo")) {
            // info[3] names the user to show. Nothing happens unless that user is already in the
            // play list, and the listener receives that entry's stored stream name.
            String pre_userid = info[0];
            String cur_userid = info[3];
            StreamInfo si = mPlayList.get(cur_userid);
            if (si != null) {
                String cur_sn = si.getStreamName();
                if (mStreamInfoListener != null) {
                    mStreamInfoListener.onChangeVideo(cur_sn);
                    mCurrentUid = cur_userid;
                }
            }
        }
        else if (cmd.equals("setParticipantStatus")) {
            // The user is dropped from the list whatever happens next. Only when that user was the
            // current one do info[5] and info[6] give the next stream name and user: a different
            // user with stream name "0" is switched to; otherwise the listener hears that the
            // removed stream went down, and nothing is current.
            if (info[1].equals("downMic")) {
                String userId = info[0];
                StreamInfo si = mPlayList.get(userId);

                mPlayList.remove(userId);

                if (mStreamInfoListener != null && mCurrentUid != null && mCurrentUid.equals(userId)) {
                    String nextSN = info[5];
                    String nextUid = info[6];

                    if (nextUid != null && !nextUid.equals(userId) && nextSN.equals("0")) {
                        mStreamInfoListener.onChangeVideo(nextSN);
                        mCurrentUid = nextUid;
                    }
                    else {
                        if (si != null) {
                            mStreamInfoListener.onDownMic(userId, si.getStreamName());
                        }
                        mCurrentUid = null;
                    }
                }
            }
        }
        else if (cmd.equals("participantLeft")) {
            String uid = info[0];
            String user = info[1];

            // A non-numeric uid only skips the listener call; the stream cleanup below still runs.
            try {
                if (mCSListener != null) {
                    mCSListener.onParticipantLeft(Integer.parseInt(uid), user);
                }
            }
            catch (NumberFormatException e) {
                DebugLog.error(TAG, String.format("participantLeft exception uid=%s", uid));
                e.printStackTrace();
            }

            StreamInfo si = mPlayList.get(uid);

            mPlayList.remove(uid);

            // Same hand-over as the downMic branch, with the next stream name and user at info[3]
            // and info[4].
            if (mStreamInfoListener != null && mCurrentUid != null && mCurrentUid.equals(uid)) {
                String nextSN = info[3];
                String nextUid = info[4];

                if (nextUid != null && !nextUid.equals(uid) && nextSN.equals("0")) {
                    mStreamInfoListener.onChangeVideo(nextSN);
                    mCurrentUid = nextUid;
                }
                else {
                    if (si != null) {
                        mStreamInfoListener.onDownMic(uid, si.getStreamName());
                    }
                    mCurrentUid = null;
                }
            }
        }
        else if (cmd.equals("participantJoined")) {
            String uid = info[0];
            String user = info[1];

            if (mCSListener != null) {
                try {
                    int _uid = Integer.parseInt(uid);
                    mCSListener.onParticipantJoined(_uid, user);
                }
                catch (NumberFormatException e) {
                    DebugLog.error(TAG, String.format("participantJoined exception uid=%s, info=%s", uid, user));
                    e.printStackTrace();
                }
            }
        }
        else if (cmd.equals("userExist")) {

            String uid = info[0];

            DebugLog.debug(TAG, String.format("userExist uid=%s", uid));

            if (mCSListener != null) {
                try {
                    int _uid = Integer.parseInt(uid);
                    // Zero and negative ids are parsed but not reported.
                    if (_uid > 0) {
                        mCSListener.onUserExist(_uid);
                    }
                }
                catch (NumberFormatException e) {
                    DebugLog.error(TAG, String.format("userExist exception uid=%s", uid));
                    e.printStackTrace();
                }
            }
        }
        else if (cmd.equals("setShowBox")) {
            if (mStreamInfoListener != null) {
                mStreamInfoListener.onSetShowBox(info[0]);
            }

            DebugLog.error(TAG, "setShowBox Method notify: " + cmd);
        }
        else {
            DebugLog.error(TAG, "Not Support Method notify: " + cmd);
        }
    }

    public static interface ChatServiceListener {
        public void onParticipantLeft(int uid, String info);
        public void onParticipantJoined(int uid, String info);
        public void onUserExist(int uid);
        public void onSendMsg(String msg);
    }

    /**
     * Receives the stream changes worked out in chatservice_notify. onChangeVideo and onDownMic
     * carry stream names taken from the play list or the event, and onSetShowBox carries the raw
     * show-box field.
     */
    public static interface StreamInfoListener {
        public void onChangeVideo(String sn);
        public void onDownMic(String uid, String sn);
        public void onGetStreamInfo(String uid);
        public void onSetShowBox(String img_url);
    }

    public static interface Red5ConnListener {
        public void onRed5ConnResult(int conn_rsp);
    }

    public static interface ChatFmsConnListener {
        public void onFmsConnResult(int conn_rsp);
    }

    public static void setChatServiceListener(ChatServiceListener listener) {
        mCSListener = listener;
    }

    public static void setStreamInfoListener(StreamInfoListener listener) {
        mStreamInfoListener = listener;
    }

    public static void setChatFmsConnListener(ChatFmsConnListener listener) {
        mChatFmsListener = listener;
    }

    public static void setRed5ConnListener(Red5ConnListener listener) {
        mRed5Listener = listener;
    }

    /**
     * Drops only the chat-FMS listener; the other listeners and the play list are kept.
     */
    public static void onRelease() {
        mChatFmsListener = null;
    }
}
