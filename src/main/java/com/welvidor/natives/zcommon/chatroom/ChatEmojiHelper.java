package com.welvidor.natives.zcommon.chatroom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.helper.WebScriptHelper;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ChatEmojiHelper {

    private static String pendingFileName;

    public ChatEmojiHelper() {

    }

    public static List<GiftInfo> giftInfoList = new ArrayList<GiftInfo>();
    public static final String[] emojiPlaceholders = {
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "",
            "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", ""
    };

    private static char[] charTable = {};

    private static int[] singleCharIndices = new int[]{
            10, 16, 20, 23
    };

    private static int[] pairedCharIndices = {};

    private static int[] tripleCharIndices = new int[]{
            45,
    };

    private static char[] secondaryChars = {};

    private static char[] tertiaryChars = {
            ' ', ' ', ' ', ' ', ' ',
            ' ', ' ', ' ', ' ', ' ',
            ' ', ' ', ' ', ' ', ' ',
            ' ', ' ', ' ', ' ', ' ',
            ' ', ' ', ' ', ' ', ' ',
            ' ', ' ', ' ', ' ', ' ',
            ' ', ' ', ' ', ' ', ' ',
            ' ', ' ', ' ', ' ', ' ',
            ' ', ' ', ' ', ' ', ' ',
            '\u4e86'
    };

    public static final String[] emojiFileNames = {
            "emo_000_nosebleed.png", "emo_001_panic.png", "emo_002_agony.png", "emo_003_drooling.png", "emo_004_depressed.png",
            "emo_005_chuckle.png", "emo_006_sweating.png", "emo_007_flashing.png", "", "emo_009_giggle.png",
            "", "emo_011_smile.png", "emo_012_kiss2.png", "emo_013_angry.png", "emo_014_mischief.png",
            "emo_015_surprised.png", "emo_016_embarassed.png", "", "", "emo_019_apathy.png",
            "emo_020_frustrated.png", "emo_021_laugh.png", "emo_022_leer.png", "emo_023_pity.png", "emo_024_present.png",
            "emo_025_kiss.png", "emo_026_like.png", "", "emo_028_victory.png", "emo_029_hamburger.png",
            "emo_030_moon.png", "emo_032_applause.png", "emo_033_applause.png", "emo_034_applause.png", "emo_035_applause.png",
            "emo_036_applause.png", "emo_037_applause.png", "emo_038_applause.png", "emo_039_applause.png", "emo_040_applause.png",
            "emo_041_applause.png", "emo_042_applause.png", "emo_043_applause.png", "emo_044_applause.png", "emo_045_applause.png",
            "emo_046_applause.png"
    };

    public static final String[] vipEmojiPlaceholders = {
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", ""
    };

    /**
     * 下载礼物的线程池
     */
    private static ExecutorService downloadExecutor = Executors.newFixedThreadPool(5);

    public static final String[] reservedPlaceholders = {
            "", "", "", "", "", "\u556a\u556a\u556a", "", "", "", ""};
    public static final String[] emptyPlaceholders = {
            "", "", "", "", "", "", "", "", "", ""};

    public static SpannableString buildEmojiSpan(Context context, int placeholderIndex) {
        TypedArray expressionIcons = context.getResources().obtainTypedArray(R.array.emoji_images);
        Drawable icon = expressionIcons.getDrawable(placeholderIndex);
        icon.setBounds(0, 0, dpToPx(context, 16), dpToPx(context, 16));
        ImageSpan span = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        SpannableString spannable = new SpannableString(emojiPlaceholders[placeholderIndex]);
        spannable.setSpan(span, 0, emojiPlaceholders[placeholderIndex].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static SpannableString buildEmojiText(Context context, String inputText) {
        char[] chars = inputText.toCharArray();
        int length = chars.length;
        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (int i = 0; i < length; ++i) {
            char current = chars[i];
            if (current == '`') { // 单个字符判定
                if (i < length - 1) { // 至少要有两个字符
                    int next = i + 1;
                    char nextChar = chars[next];
                    int matchIndex = -1;
                    for (int j = 0; j < singleCharIndices.length; ++j) {
                        if (nextChar == charTable[singleCharIndices[j]]) {
                            matchIndex = singleCharIndices[j];
                            SpannableString emojiSpan = buildEmojiSpan(context, matchIndex);
                            builder.append(emojiSpan);
                            i = next;
                            break;
                        }
                    }
                    if (matchIndex == -1) {
                        if (i < length - 2) { // 至少要有三个字符
                            int nextNext = next + 1;
                            for (int j = 0; j < pairedCharIndices.length; ++j) {
                                if (nextChar == charTable[pairedCharIndices[j]]) {
                                    matchIndex = pairedCharIndices[j];
                                    if (chars[nextNext] == secondaryChars[matchIndex]) {
                                        SpannableString emojiSpan = buildEmojiSpan(context, matchIndex);
                                        builder.append(emojiSpan);
                                        i = nextNext;
                                        break;
                                    } else {
                                        matchIndex = -1;
                                    }
                                }
                            }
                            if (matchIndex == -1) {
                                if (i < length - 3) { // 至少要有四个字符
                                    for (int j = 0; j < tripleCharIndices.length; ++j) {
                                        if (nextChar == charTable[tripleCharIndices[j]]) {
                                            matchIndex = tripleCharIndices[j];
                                            if (chars[nextNext] == secondaryChars[matchIndex]) {
                                                if (chars[nextNext + 1] == tertiaryChars[matchIndex]) {
                                                    SpannableString emojiSpan = buildEmojiSpan(context, matchIndex);
                                                    builder.append(emojiSpan);
                                                    i = nextNext + 1;
                                                    break;
                                                } else {
                                                    matchIndex = -1;
                                                }
                                            } else {
                                                matchIndex = -1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (matchIndex == -1) {
                        builder.append(current);
                    }
                } else { // 末尾的 ` 原样保留
                    builder.append(current);
                }
            } else if (current == '@') {
                String subText = inputText.substring(i, i + 5 < length ? i + 5 : length);
                for (int i1 = 0; i1 < vipEmojiPlaceholders.length; i1++) {
                    if (subText.indexOf(vipEmojiPlaceholders[i1]) == 0) {
                        SpannableString vipEmojiSpan = buildVipEmojiSpan(context, i1);
                        builder.append(vipEmojiSpan);
                        i = i + vipEmojiPlaceholders[i1].length() - 1;
                        break;
                    } else if (i1 == vipEmojiPlaceholders.length - 1) {
                        builder.append(current);
                    }
                }
            } else {
                builder.append(current);
            }
        }
        return SpannableString.valueOf(builder);
    }

    private static String formatGifName(int placeholderIndex) {
        return "" + String.format("", placeholderIndex + 1) + ".gif";
    }

    private static String escapeHtml(char c) {
        return TextUtils.htmlEncode(String.valueOf(c));
    }

    public static String resolveEmojiText(String inputText) {
        char[] chars = inputText.toCharArray();
        int length = chars.length;

        String output = "";

        for (int i = 0; i < length; i++) {
            char current = chars[i];

            if (current == '`') {
                if (i < length - 1) {
                    int next = i + 1;
                    char nextChar = chars[next];
                    int matchIndex = -1;
                    for (int j = 0; j < singleCharIndices.length; j++) {
                        if (nextChar == charTable[singleCharIndices[j]]) {
                            matchIndex = singleCharIndices[j];
                            output += WebScriptHelper.buildEmotionImg("" + emojiFileNames[matchIndex]);
                            i = next;
                            break;
                        }
                    }
                    if (matchIndex == -1) {
                        if (i < length - 2) {
                            int nextNext = next + 1;
                            for (int j = 0; j < pairedCharIndices.length; ++j) {
                                if (nextChar == charTable[pairedCharIndices[j]]) {
                                    matchIndex = pairedCharIndices[j];
                                    if (chars[nextNext] == secondaryChars[matchIndex]) {
                                        output += WebScriptHelper.buildEmotionImg("" + emojiFileNames[matchIndex]);
                                        i = nextNext;
                                        break;
                                    } else {
                                        matchIndex = -1;
                                    }
                                }
                            }
                            if (matchIndex == -1) {
                                if (i < length - 3) {
                                    for (int j = 0; j < tripleCharIndices.length; ++j) {
                                        if (nextChar == charTable[tripleCharIndices[j]]) {
                                            matchIndex = tripleCharIndices[j];
                                            if (chars[nextNext] == secondaryChars[matchIndex]) {
                                                if (chars[nextNext + 1] == tertiaryChars[matchIndex]) {
                                                    output += WebScriptHelper.buildEmotionImg("" + emojiFileNames[matchIndex]);
                                                    i = nextNext + 1;
                                                    break;
                                                } else {
                                                    matchIndex = -1;
                                                }
                                            } else {
                                                matchIndex = -1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (matchIndex == -1) {
                        output += escapeHtml(current);
                    }
                } else {
                    output += escapeHtml(current);
                }
            } else {
                output += escapeHtml(current);
            }
        }

        if (output.contains("@")) {
            for (int i = 0; i < vipEmojiPlaceholders.length; i++) {
                output = output.replace(vipEmojiPlaceholders[i], WebScriptHelper.buildVipEmotionImg(formatGifName(i)));
            }
        }

        return output;
    }

    public static SpannableString buildVipEmojiSpan(Context context, int placeholderIndex) {
        TypedArray expressionIcons = context.getResources().obtainTypedArray(R.array.ivp_vip_expression_icon_array);
        Drawable icon = expressionIcons.getDrawable(placeholderIndex);
        icon.setBounds(0, 0, dpToPx(context, 16), dpToPx(context, 16));
        ImageSpan span = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        SpannableString spannable = new SpannableString(vipEmojiPlaceholders[placeholderIndex]);
        spannable.setSpan(span, 0, vipEmojiPlaceholders[placeholderIndex].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static boolean fileExists(String absolutePath) {
        File file = new File(absolutePath);
        return file.exists();
    }

    public static int dpToPx(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    public static String downloadGiftEmoji(Context context, int giftId) {
        if (CommonData.pngDir == null || CommonData.pngDir.equals("")) {
            return null;
        }

        String fileName = giftId + ".png";
        String filePath = CommonData.pngDir + fileName;
        String url = CommonData.pngUrl + fileName;
        for (int i = 0; i < giftInfoList.size(); i++) {
            if (giftInfoList.get(i).getGiftId() == giftId) {
                if (fileExists(filePath)) {
                    return giftId + ".png";
                }
                pendingFileName = fileName;
                EmojiDownloadTask task = new EmojiDownloadTask(url, giftId);
                Future<?> submit = downloadExecutor.submit(task);
                try {
                    Object result = submit.get();
                    if (result.toString().equals("1")) {
                        return giftId + ".png";
                    } else {
                        return null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String downloadEmoji(Context context, int giftId) {
        String fileName = giftId + ".png";
        String filePath = CommonData.pngDir + fileName;
        String url = CommonData.pngUrl + fileName;
        boolean fileExists = fileExists(filePath);
        if (!fileExists) {
            pendingFileName = fileName;
            EmojiDownloadTask task = new EmojiDownloadTask(url, giftId);
            Future<?> submit = downloadExecutor.submit(task);
            try {
                Object result = submit.get();
                if (result.toString().equals("1")) {
                    return giftId + ".png";
                } else {
                    return null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            return giftId + ".png";
        }
        return null;
    }

    private static class EmojiDownloadTask implements Callable {
        private final String pendingUrl;
        private final int pendingGiftId;

        EmojiDownloadTask(String pendingUrl, int pendingGiftId) {
            this.pendingUrl = pendingUrl;
            this.pendingGiftId = pendingGiftId;
        }

        @Override
        public Object call() throws Exception {
            try {
                URL pngUrl = new URL(pendingUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) pngUrl.openConnection();
                urlConnection.setRequestProperty("User-Agent",
                        System.getProperty("http.agent"));
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                String temp = CommonData.pngDir + pendingGiftId + "_temptemp.png";
                File tempFile = new File(temp);
                tempFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    fileOutputStream.flush();
                }
                fileOutputStream.close();
                File pngFile = new File(CommonData.pngDir
                        + pendingGiftId + ".png");
                if (tempFile.renameTo(pngFile)) {
                    return "1";
                } else return "0";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }
    }

}
