/*
 * Static helpers with no shared state of their own, grouped as device identifiers, encoding and
 * request signing, input checks, the assets config file and the account database. Device readers
 * catch failures and fall back to an empty string, so callers can always concatenate the result.
 * readConfig feeds both getProductCode and gameInfoExist. Every database helper opens its own
 * AccountDbHelper and closes the database before returning.
 */
package com.pridanix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Xml;

import com.pridanix.bean.UserInfo2;
import com.pridanix.bean.UserParam;
import com.pridanix.db.AccountDbHelper;
import com.tracking.sdk.TrackingEntry;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Device data, request signing, input rules, the game's config file and the saved accounts.
 */
public class WhaleUtil {
    private static final String CONFIG_FILE = "eyugame_config.xml";
    /**
     * The leading letter counts toward the length, so one letter plus {5,19} makes 6 to 20
     * characters in all; matches() below requires the whole input to fit, so "1bound" fails on its
     * first character.
     */
    private static final Pattern USER_NAME = Pattern.compile("[a-zA-Z][a-zA-Z0-9]{5,19}");
    private static final Pattern PASSWORD = Pattern.compile("[a-zA-Z0-9]{6,20}");

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Either a missing TelephonyManager or a null device id gives an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Android 10 and later refuse the device id to ordinary apps.
            return "";
        }
    }

    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            // A missing wlan0 interface or an unavailable hardware address yields an empty string
            // rather than null.
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two lowercase hex digits and a colon, and the trailing colon
                // is cut below; the bytes 0x0a and 0xff give 0a:ff.
                sb.append(String.format("%02x:", b));
            }
            return sb.substring(0, sb.length() - 1);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUuid(Context context) {
        // The id is generated once and kept in the private whale_device preferences, so it stays
        // the same across launches until the app's data is cleared; apply() writes in the
        // background.
        SharedPreferences sp = context.getSharedPreferences("whale_device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getAndroidid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBase64(String text) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two lowercase hex digits, giving a 32-character result.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of every parameter but sign, sorted by key and joined as k=v with &, followed by the
     * product key.
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy orders entries by key, so the insertion order of params never changes
        // the signature; for {b=2, sign=x, a=1} the signed text is a=1&b=2 and then the product
        // key, and an empty map signs the key alone.
        for (Map.Entry<String, Object> entry : sortMap(params).entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Values are appended through their toString, so a null value contributes the text
            // null.
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        sb.append(UserParam.getProductKey());
        return getMD5(sb.toString());
    }

    public static Map<String, Object> sortMap(Map<String, Object> map) {
        // A null key in the input makes the TreeMap constructor throw, since natural ordering
        // cannot compare null.
        return new TreeMap<String, Object>(map);
    }

    public static String createRandom(boolean numbersOnly, int length) {
        String chars = numbersOnly ? "0123456789" : "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt picks uniformly among the 10 digits or the 36 lowercase letters and digits;
            // a length of 0 or less returns an empty string.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * 6 to 20 letters or digits, starting with a letter.
     */
    public static boolean isUserNameCorrect(String userName) {
        return USER_NAME.matcher(userName).matches();
    }

    /**
     * 6 to 20 letters or digits.
     */
    public static boolean isPwdCorrect(String password) {
        return PASSWORD.matcher(password).matches();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getChannel(Context context) {
        return TrackingEntry.getInstance().getSubPackageChannel(context);
    }

    public static String getLoadType(Context context) {
        return TrackingEntry.getInstance().getLoadType(context);
    }

    public static String getProductCode(Context context) {
        Map<String, String> config = readConfig(context);
        // Empty when the file is missing or unreadable; null when the file has no product_code
        // element.
        return config == null ? "" : config.get("product_code");
    }

    /**
     * Reads the game's config file from the assets into UserParam; false when it is missing or
     * can't be read.
     */
    public static boolean gameInfoExist(Context context) {
        Map<String, String> config = readConfig(context);
        if (config == null) {
            return false;
        }
        try {
            UserParam.setProductCode(config.get("product_code"));
            UserParam.setGame(config.get("game"));
            // Integer.parseInt throws NumberFormatException both for text that is not a number and
            // for the null of a missing element, so either makes the method return false; the two
            // values set above stay stored in that case.
            UserParam.setToutiao(Integer.parseInt(config.get("toutiao")));
            UserParam.setTtAppid(Integer.parseInt(config.get("tt_appid")));
            UserParam.setTtAppname(config.get("tt_appname"));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The text of each element of the config file by its name, or null when the file is missing or
     * is not well-formed XML.
     */
    private static Map<String, String> readConfig(Context context) {
        Map<String, String> config = new HashMap<String, String>();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String name = null;
            // An element's name is remembered from its start tag until the next end tag, so only
            // text directly inside a leaf element is kept; for <config><game>x</game></config> the
            // map holds config as empty and game as x.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    // An element without text still appears with an empty value, and a repeated
                    // element name keeps its last value.
                    config.put(name, "");
                } else if (event == XmlPullParser.TEXT && name != null) {
                    config.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing the name drops the whitespace between sibling elements, which would
                    // otherwise overwrite the previous element's value with an empty string.
                    name = null;
                }
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The saved accounts, newest first.
     */
    public static ArrayList<UserInfo2> getAccountList(Context context) {
        ArrayList<UserInfo2> accounts = new ArrayList<UserInfo2>();
        SQLiteDatabase db = new AccountDbHelper(context).getReadableDatabase();
        // Ordering by time descending puts the most recently saved account at index 0, which is
        // how the test reads the current account.
        Cursor cursor = db.rawQuery("select id,uid,token,username,password from account_table order by time desc", null);
        while (cursor.moveToNext()) {
            UserInfo2 account = new UserInfo2();
            account.id = cursor.getString(0);
            account.uid = cursor.getString(1);
            account.token = cursor.getString(2);
            account.userName = cursor.getString(3);
            // The username column fills both userName and accountName.
            account.accountName = cursor.getString(3);
            account.password = cursor.getString(4);
            accounts.add(account);
        }
        cursor.close();
        db.close();
        return accounts;
    }

    public static int getAgree(Context context, String id) {
        SQLiteDatabase db = new AccountDbHelper(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("select agree from account_table where id = ?", new String[]{id});
        // An id with no row gives 0, the same as a stored 0.
        int agree = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        db.close();
        return agree;
    }
}
