/*
 * Announces a user entering the chat room. enterRoom parses the entry message and queues badge,
 * medal and car image downloads in a fresh GiftDownloader. Its callback runs showEnterRoom, which
 * builds a markup line from the downloaded badges, a rich-level icon and a car icon, and appends
 * that line to both message web views of RoomData. When a parent view was given and the user owns
 * a car, showCarAnimation also overlays a car banner on the activity for three seconds. levelId,
 * carId and badgeSourceId are written by prepareFiles and read later by showEnterRoom, so the
 * callback sees whatever the latest prepareFiles stored.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.helper.GiftDownloader;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.entity.FileDownloadInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.BadgeResources;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.FileUtils2;
import com.welvidor.natives.zcommon.util.VoidCallback;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarEnterAnimation
{

    private Activity activity;
    private ViewGroup parentView;
    public FrameLayout enterContainer;
    private LinearLayout carEnterView;
    private ImageView carImageView;
    private TextView nicknameView;
    private GiftDownloader fileDownloader;
    private RoomData chatRoomState;
    private int levelId;
    private int carId;
    private int badgeSourceId;
    /**
     * Car icon markup for the announcement, set only when a matching car PNG exists on disk;
     * whether it is empty decides which string resource showEnterRoom uses.
     */
    private String carIconPath = "";
    private boolean noBadges = true;
    /**
     * Created with the constructing thread's looper, so the delayed hide runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Use this constructor to get the car banner, because showEnterRoom shows it only when
     * parentView is non-null.
     */
    public CarEnterAnimation(Activity ac, ViewGroup parent, RoomData chatRoomState)
    {
        this.activity = ac;
        this.parentView = parent;
        this.chatRoomState = chatRoomState;
    }

    /**
     * Without a parent view only the text announcement is appended and the car banner is never
     * shown.
     */
    public CarEnterAnimation(Activity ac, RoomData chatRoomState)
    {
        this.activity = ac;
        this.chatRoomState = chatRoomState;
    }

    /**
     * Posted by showCarAnimation; it hides the banner instead of removing it, so the inflated view
     * can be shown again later.
     */
    private Runnable hideCarRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            carEnterView.setVisibility(View.GONE);
        }
    };

    /**
     * Replaces each literal backslash-u escape that has four hex digits with the char of that
     * value; for example, backslash-u0041 becomes A. Each match replaces every identical
     * occurrence at once, and later finds of the same escape then change nothing. Because only
     * four-digit escapes match, each one yields a single UTF-16 char.
     */
    public static String unescapeUnicode(String orig)
    {
        String prefix = "\\u";
        Matcher m = Pattern.compile("(\\" + prefix + "(\\p{XDigit}{4}))").matcher(orig);
        while (m.find())
        {
            int codePoint = Integer.parseInt(m.group(2), 16);
            char r = (char) codePoint;
            orig = orig.replace(m.group(1), r + "");
        }
        return orig;
    }

    /**
     * Runs from the downloader callback after prepareFiles has queued the files, and reads the
     * carId and levelId fields that prepareFiles set.
     */
    private void showEnterRoom(String userName, int userId)
    {
        DebugLog.debug("EnterAnimation", "getTextById carId>>" + carId + "levelId>>" + levelId + "userName>>"
                + userName);

        String badgesStr = "";
        String levelStr = "";
        // The rich-level icon is left out for other users at level 11 or below, while the current
        // user always gets the check. The asset name uses levelId + 1, so levelId 12 looks up
        // imi_a_richlevel_13.png, and the icon is added only if that asset exists.
        if (levelId <= 11 && userId != CommonData.getUserInfo(activity).uid)
        {

        }
        else
        {
            int m = levelId + 1;
            if (FileUtils2.assetExists(activity, "/assets/imifun/img/richlevel/imi_a_richlevel_" + m + ".png"))
            {
                levelStr = WebScriptHelper.buildRichLevelIcon("imi_a_richlevel_" + m + ".png");
            }
        }
        // Only entries of type 1, the badges queued by prepareFiles and setBadges, that also have
        // state 1 are added, each followed by a space; car files are type 0 and are skipped.
        for (int i = 0; i < fileDownloader.downloads.size(); i++)
        {
            FileDownloadInfo info = fileDownloader.downloads.get(i);
            if (info.getType() == 1 && info.getState() == 1)
                badgesStr = badgesStr + WebScriptHelper.buildBadgeImg(info.getPath()) + " ";
        }

        int tempId = 0;
        // A car id above zero takes precedence. With no car, users above level 11 fall back to a
        // car image named after their level; for example, levelId 14 uses 14.png from the car PNG
        // directory.
        if (carId > 0)
        {
            if (fileExists(CommonData.carPngDir + carId + ".png"))
                carIconPath = WebScriptHelper.buildCarIconImg(carId + ".png");
            if (!fileExists(CommonData.carSwfDir + carId + ".swf"))
                tempId = 0;
            else
                tempId = carId;
        }
        else
        {
            if (carId == 0 && levelId > 11)
            {
                if (fileExists(CommonData.carPngDir + levelId + ".png"))
                    carIconPath = WebScriptHelper.buildCarIconImg(levelId + ".png");

                if (levelId > 17)
                {
                    if (fileExists(CommonData.carSwfDir + levelId + ".swf"))
                    {
                        tempId = levelId;
                    }
                }
            }
        }

        DebugLog.debug("EnterAnimation", "mCarIcon>>" + carIconPath);
        DebugLog.debug("EnterAnimation", "tempId>>" + tempId);
        StringBuilder result;
        // A non-empty icon selects the with-car string, which takes the icon as a fourth format
        // argument.
        if (!carIconPath.equals(""))
        {
            result = new StringBuilder(activity.getString(R.string.imi_room_enter_room_with_car, badgesStr, levelStr,
                    WebScriptHelper.buildPersonLink(userName, userId), carIconPath));

        }
        else
        {
            result = new StringBuilder(activity.getString(R.string.imi_room_enter_room_no_car, badgesStr, levelStr,
                    WebScriptHelper.buildPersonLink(userName, userId)));
        }
        DebugLog.debug("EnterAnimation", "result>>" + result.toString());
        // The same line goes to both the public message view and the currently shown message view.
        WebScriptHelper.appendSeedToWebView(chatRoomState.publicMsgWebView, result.toString(), true, activity);
        WebScriptHelper.appendSeedToWebView(chatRoomState.msgShowingWebView, result.toString(), true, activity);

        // The banner needs both a parent view and a car id above zero, so level fallback cars
        // appear only in the text line.
        if (parentView != null && carId > 0)
        {
            if (fileExists(CommonData.carPngDir + carId + ".png"))
                showCarAnimation(userName, CommonData.carPngDir + carId + ".png");
        }
    }

    /**
     * Inflates the banner and attaches it to the activity on first use, then reuses it; each call
     * rebinds the nickname and icon and restarts the hide timer.
     */
    private void showCarAnimation(String nickName, String iconUrl)
    {
        if (carEnterView == null)
        {
            carEnterView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ivp_common_user_car_enter,
                    null);
            FrameLayout.LayoutParams lpCar = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lpCar.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // The bottom margin scales with CommonData.density, e.g. a scale of 2 gives 100 px.
            lpCar.bottomMargin = (int) (CommonData.density * 50);
            nicknameView = (TextView) carEnterView.findViewById(R.id.tv_nickname);
            carImageView = (ImageView) carEnterView.findViewById(R.id.iv_car);
            activity.addContentView(carEnterView, lpCar);
        }
        nicknameView.setText(nickName);
        ImageLoader.bind(carImageView, iconUrl);
        carEnterView.setVisibility(View.VISIBLE);
        // Removing the pending hide first means a second entry within three seconds keeps the
        // banner up until three seconds after the latest call.
        handler.removeCallbacks(hideCarRunnable);
        handler.postDelayed(hideCarRunnable, 3000);

    }

    /**
     * Takes a comma-separated list of numeric badge ids; null, an empty string or the literal text
     * null queues nothing.
     */
    private void setBadges(String badges)
    {
        DebugLog.error("EnterAnimation", "==> setBadges: " + badges);
        if (badges == null || badges.equals("") || badges.equals("null"))
        {
            return;
        }

        int badgeId;
        String[] badge = badges.split("\\,");
        for (int i = 0; i < badge.length; i++)
        {
            try
            {
                badgeId = Integer.parseInt(badge[i]);
            }
            catch (Exception e)
            {
                Log.e("EnterAnimation", e.getMessage());
                // A non-numeric entry stops the loop, so "12,x,15" queues only 12; ids before the
                // bad entry stay queued.
                break;
            }

            // skip excluded badge ids
            if (badgeId == 11001 || badgeId == 11002 || badgeId == 11004)
            {
                continue;
            }
            FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
            fileDownloadInfo.setPath(CommonData.badgePngDir + badgeId + ".png");
            fileDownloadInfo.setUrl(CommonData.badgePngUrl + badgeId + ".png");
            fileDownloadInfo.setType(1);
            fileDownloadInfo.setState(0);
            fileDownloader.downloads.add(fileDownloadInfo);
            noBadges = false;
        }

    }

    /**
     * Expects msg to be split by '|' into at least 15 fields: field 1 is the level, field 6 the
     * badge source and field 14 the car id. Fewer fields or non-numeric values throw before
     * downloadAll is reached.
     */
    private void prepareFiles(String msg, String badges, String userName, int userId)
    {
        DebugLog.debug("EnterAnimation", "loadFiles msg>>" + msg + "baggeIds>>" + badges);
        String[] data = msg.split("\\|");
        levelId = Integer.parseInt(data[1]);
        carId = Integer.parseInt(data[14]);
        badgeSourceId = Integer.parseInt(data[6]);

        // A positive effect code adds one more badge image, queued ahead of the listed badges.
        int specBadge = BadgeResources.getEffectCode(badgeSourceId);
        if (specBadge > 0)
        {
            FileDownloadInfo dlInfo = new FileDownloadInfo();
            dlInfo.setPath(CommonData.badgePngDir + specBadge + ".png");
            dlInfo.setUrl(CommonData.badgePngUrl + specBadge + ".png");
            dlInfo.setType(1);
            dlInfo.setState(0);
            fileDownloader.downloads.add(dlInfo);
        }

        // badges
        setBadges(badges);

        // An owned car queues both its PNG and its SWF as type 0, so neither appears in the badge
        // string.
        if (carId > 0)
        {
            FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
            fileDownloadInfo.setPath(CommonData.carPngDir + carId + ".png");
            fileDownloadInfo.setUrl(CommonData.carPngUrl + carId + ".png");
            fileDownloadInfo.setType(0);
            fileDownloadInfo.setState(0);
            fileDownloader.downloads.add(fileDownloadInfo);

            FileDownloadInfo carDownInfo = new FileDownloadInfo();
            carDownInfo.setPath(CommonData.carSwfDir + carId + ".swf");
            carDownInfo.setUrl(CommonData.carSwfUrl + carId + ".swf");
            carDownInfo.setType(0);
            carDownInfo.setState(0);
            fileDownloader.downloads.add(carDownInfo);
        }
        else
        {
            // Without a car, users above level 11 get the level-named car PNG that showEnterRoom
            // uses as the fallback icon.
            if (carId == 0 && levelId > 11)
            {
                FileDownloadInfo lvInfo = new FileDownloadInfo();
                lvInfo.setPath(CommonData.carPngDir + levelId + ".png");
                lvInfo.setUrl(CommonData.carPngUrl + levelId + ".png");
                lvInfo.setType(0);
                lvInfo.setState(0);
                fileDownloader.downloads.add(lvInfo);
            }
        }

        // The medal is queued as type 1, so it is shown among the badges once downloaded.
        int level = BadgeResources.getMedalCode(levelId);
        if (level > 0)
        {
            FileDownloadInfo levelDownloadInfo = new FileDownloadInfo();
            levelDownloadInfo.setPath(CommonData.badgePngDir + level + ".png");
            levelDownloadInfo.setUrl(CommonData.badgePngUrl + level + ".png");
            levelDownloadInfo.setType(1);
            levelDownloadInfo.setState(0);
            fileDownloader.downloads.add(levelDownloadInfo);
        }
        // Must come last, because every file has to be queued before the batch starts.
        fileDownloader.downloadAll();
    }

    private boolean fileExists(String path)
    {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Creates a new downloader on each call, so each announcement sees only its own queued files.
     * The unescaped name is used for both the download step and the callback.
     */
    public void enterRoom(String msg, String badges, String userName, int userId)
    {
        final String unescaped = unescapeUnicode(userName);
        fileDownloader = new GiftDownloader(activity.getApplicationContext(), new VoidCallback()
        {
            @Override
            public void perform()
            {
                showEnterRoom(unescaped, userId);
            }
        });
        prepareFiles(msg, badges, unescaped, userId);
    }

}
