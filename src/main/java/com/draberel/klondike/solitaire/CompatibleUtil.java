/*
 * Reads user settings from the private SharedPreferences files "user_setting" and "version", and
 * saves or loads game state, statistics and a rating log as marshalled Parcel files in the app's
 * private storage. The instance holds only the context, and each getter reopens the preferences
 * and falls back to a fixed default when a key is absent. Every file reader returns null on any
 * failure instead of throwing, and it always closes the stream and recycles the parcel. The
 * readers undo exactly what writeValueToFile writes: one writeValue call, then the marshalled
 * bytes.
 */
package com.draberel.klondike.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;

import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.model.GameStat;
import com.draberel.klondike.solitaire.model.RtLog;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CompatibleUtil {
    private Context mContext;

    /**
     * Main preferences file holding settings, ad-block state, unlock sets and launch counters;
     * getSP opens it with mode 0, which is MODE_PRIVATE.
     */
    private static String SP_NAME = "user_setting";

    private static String VERSION_SP_NAME = "version";
    /**
     * Seven days in milliseconds (604,800,000), computed in int arithmetic, which still fits,
     * before widening to long; isNoAd compares the time since blktime against it.
     */
    private static final long BLOCK_DURATION = 7 * 24 * 60 * 60 * 1000;

    /**
     * Returned as it is by getLockCardBack when no card_back_set is stored, so callers receive
     * this shared array itself.
     */
    static final String[] CARD_BACK_LOCK_IMG_LIST = {"cardback10", "cardback11",
            "cardback7", "cardback19", "cardback22", "cardback23", "cardback24"};

    static final String[] GAME_BACK_LOCK_IMG_LIST = {"bg9", "bg10",
            "bg20", "bg21"};

    public CompatibleUtil(Context context){
        mContext = context;
    }

    private SharedPreferences getSP(){
        return mContext.getSharedPreferences(SP_NAME, 0);
    }

    private SharedPreferences getVersionSP() {
        return mContext.getSharedPreferences(VERSION_SP_NAME, 0);
    }

    /**
     * True only for an install that has been updated (last update time differs from first install
     * time) and has not yet recorded the restore flag. A never-updated install sets the flag at
     * once, so a later update does not report a restore. A missing package yields false.
     */
    public boolean shouldRestoreData(){
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);

            if (packageInfo.lastUpdateTime == packageInfo.firstInstallTime) {
                setHasRestoreData();
                return false;
            }

            return !hasRestoreData();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasRestoreData(){
        return getSP().getBoolean("restore_data_4.3.9", false);
    }

    public void setHasRestoreData() {
        getSP().edit().putBoolean("restore_data_4.3.9", true).commit();
    }

    /**
     * With no blktime stored (-1) the adblk flag alone decides. Otherwise the block counts only
     * while less than BLOCK_DURATION has passed: blocked 3 days ago gives true, 8 days ago gives
     * false.
     */
    public boolean isNoAd(){
        boolean adBlk = getSP().getBoolean("adblk", false);
        long blkTime = getSP().getLong("blktime", -1);
        long current = System.currentTimeMillis();
        long diff = current - blkTime;
        if (blkTime == -1) {
            return adBlk;
        }
        return adBlk && (diff < BLOCK_DURATION);
    }

    public long getBlockAdTime() {
        return getSP().getLong("blktime", -1);
    }

    public boolean isDraw3On(){
        return getSP().getBoolean("draw3", false);
    }

    public boolean isSoundOn(){
        return getSP().getString("sound_value", "1").equals("1");
    }

    public boolean isTimeMoveOn(){
        return getSP().getBoolean("timemoves", true);
    }

    public boolean isLockOrientationOn(){
        // Any stored orientation other than "0" counts as locked; isLockPort narrows this to "1"
        // only.
        return !getSP().getString("orientation", "0").equals("0");
    }

    public boolean isLockPort(){
        return getSP().getString("orientation", "0").equals("1");
    }

    public boolean isTapMoveOn(){
        return getSP().getBoolean("tapmove", true);
    }

    public boolean isHintOn(){
        return getSP().getBoolean("autoHint", true);
    }

    public boolean isVictoryAnimOn(){
        return getSP().getBoolean("victoryAnim", true);
    }

    public boolean isLeftHand(){
        return getSP().getBoolean("leftHand", false);
    }

    public String getBackground(){
        return getSP().getString("background", "desktopback17");
    }

    public String getCardBack(){
        return getSP().getString("cardback", "card_back25");
    }

    public int getCardFace(){
        return getSP().getInt("new_card_file", 4);
    }

    /**
     * Without a stored card_back_set the default lock list is returned. Otherwise only entries
     * containing "card_back" are kept, with underscores removed, so "card_back25" becomes
     * "cardback25". A set with no matches gives an empty array, not the defaults.
     */
    public String[] getLockCardBack() {
        List<String> backList = new ArrayList<>();
        Set<String> set = getSP().getStringSet("card_back_set", null);
        if (set == null) {
            return CARD_BACK_LOCK_IMG_LIST;
        }

        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String cardBack = iterator.next();
            if (cardBack.contains("card_back")) {
                backList.add(cardBack.replace("_", ""));
            }
        }

        return backList.toArray(new String[backList.size()]);
    }

    /**
     * Reads the same card_back_set as getLockCardBack but keeps the entries containing
     * "desktopback" and renames that part to "bg", so "desktopback17" becomes "bg17".
     */
    public String[] getLockBgName() {
        List<String> backList = new ArrayList<>();
        Set<String> set = getSP().getStringSet("card_back_set", null);
        if (set == null) {
            return GAME_BACK_LOCK_IMG_LIST;
        }

        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String cardBack = iterator.next();
            if (cardBack.contains("desktopback")) {
                backList.add(cardBack.replace("desktopback", "bg"));
            }
        }

        return backList.toArray(new String[backList.size()]);
    }

    /**
     * Reads the whole file into one buffer sized by available(), unmarshalls it into a Parcel and
     * reads a single value. Any exception, including a missing file, leaves stat null.
     */
    public GameStat readGameStatFromFile() {
        FileInputStream in = null;

        GameStat stat = null;
        Parcel p = Parcel.obtain();
        try {
            in = mContext.openFileInput("stat.dat");
            byte[] buff = new byte[in.available()];
            in.read(buff);

            p.unmarshall(buff, 0, buff.length);
            // unmarshall leaves the position at the end of the data, so the parcel is rewound
            // here; without this, readValue would read nothing.
            p.setDataPosition(0);

            stat = (GameStat) p.readValue(GameStat.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
            p.recycle();
        }

        return stat;
    }

    public void saveGameStatToFile(GameStat stat) {
        writeValueToFile("stat.dat", stat);
    }

    /**
     * Same read path as readGameStatFromFile but for game.dat; the finally block still closes the
     * stream and recycles the parcel after the returned value has been read.
     */
    public Solitaire readGameFromFile() {
        FileInputStream in = null;
        Parcel p = Parcel.obtain();
        try {
            in = mContext.openFileInput("game.dat");
            byte[] buff = new byte[in.available()];
            in.read(buff);

            p.unmarshall(buff, 0, buff.length);
            p.setDataPosition(0);

            return (Solitaire) p.readValue(Solitaire.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
            p.recycle();
        }

        return null;
    }

    public void saveGameToFile(Solitaire game) {
        writeValueToFile("game.dat", game);
    }

    /**
     * Writes in the form the readers take: writeValue, then the marshalled parcel.
     */
    private void writeValueToFile(String name, Object value) {
        FileOutputStream out = null;
        Parcel p = Parcel.obtain();
        try {
            out = mContext.openFileOutput(name, Context.MODE_PRIVATE);
            p.writeValue(value);
            out.write(p.marshall());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
            p.recycle();
        }
    }

    /**
     * Closes a stream that may never have been opened (null); a failing close is only printed.
     */
    private static void close(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the FLAG_TEN preference first, then entries 8 and 9 of the rating log's relaxed list,
     * and falls back to the rted flag only if neither is set.
     */
    public boolean isOldUserRted() {
        if (getSP().getBoolean("FLAG_TEN", false)) {
            return true;
        }

        RtLog log = readRtLogFromFile();
        if (log != null) {
            List<Boolean> relax = log.getRelaxedList();
            if (relax.get(9) || relax.get(8)) {
                return true;
            }
        }

        return getSP().getBoolean("rted", false);
    }

    public boolean isOldUserSuggested() {
        return getSP().getBoolean("feedback", false);
    }

    public RtLog readRtLogFromFile() {
        FileInputStream in = null;
        Parcel p = Parcel.obtain();
        try {
            in = mContext.openFileInput("RtLog.dat");
            byte[] buff = new byte[in.available()];
            in.read(buff);

            p.unmarshall(buff, 0, buff.length);
            p.setDataPosition(0);

            return (RtLog) p.readValue(RtLog.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
            p.recycle();
        }

        return null;
    }

    public int getLaunchCount() {
        return getSP().getInt("LAUNCH_CNT", 0);
    }

    public long getFirstLaunchTime() {
        return getSP().getLong("firstin", 0);
    }

    /**
     * When neither magic number is stored, each call returns a new random value from 0 to 5 that
     * is not saved. Otherwise magicStickNum is returned, which is -1 if only magicInitNum was
     * stored.
     */
    public int getMagicNum() {
        int init = getSP().getInt("magicInitNum", -1);
        int stick = getSP().getInt("magicStickNum", -1);
        if (init == -1 && stick == -1) {
            return new Random().nextInt(6);
        }

        return stick;
    }

    public int getRtWinCount() {
        return getSP().getInt("WIN_TOTAL_CNT", 0);
    }

    public int getRtVersionCode() {
        return getSP().getInt("version_code", -1);
    }

    /**
     * Both version getters read the separate version preferences file and default to 1 when unset.
     */
    public int getInstallVersionCode() {
        return getVersionSP().getInt("install_version", 1);
    }

    public int getLastVersionCode() {
        return getVersionSP().getInt("last_version", 1);
    }
}
