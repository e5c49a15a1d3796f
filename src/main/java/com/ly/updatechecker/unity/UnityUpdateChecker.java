/*
 * Exposes the update checker to a Unity game through a lazily created singleton whose methods each
 * delegate to one UpdateChecker. Config load results come back asynchronously as UnitySendMessage
 * calls to the Unity object named UpdateChecker. init must run before any other method:
 * mUpdateChecker stays null until then, so every delegating call would throw NullPointerException.
 */
package com.ly.updatechecker.unity;

import android.app.Application;

import com.ly.updatechecker.OnConfigLoadListener;
import com.ly.updatechecker.UpdateChecker;
import com.unity3d.player.UnityPlayer;

public class UnityUpdateChecker {

    private UpdateChecker mUpdateChecker;

    /**
     * volatile, so the double-checked locking in getInstance hands other threads only a fully
     * constructed instance.
     */
    private static volatile UnityUpdateChecker sInstance;

    public static UnityUpdateChecker getInstance(){
        if(sInstance == null) {
            synchronized (UnityUpdateChecker.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if(sInstance == null) {
                    sInstance = new UnityUpdateChecker();
                }
            }
        }
        return sInstance;
    }

    private UnityUpdateChecker() {};

    // Init UpdateChecker
    public void init(Application application) {
        init(application, false);
    }
    /**
     * The listener is set before the checker's own init runs. On success it sends the config text
     * to OnConfigLoad; on failure it sends the exception's toString to OnConfigFailure, both as
     * plain string messages. Calling init again installs a new listener.
     */
    public void init(Application application, boolean needReward) {
        mUpdateChecker = UpdateChecker.getInstance();

        mUpdateChecker.setOnConfigLoadListener(new OnConfigLoadListener() {
            @Override
            public void onConfigLoad(String configData) {
                UnityPlayer.UnitySendMessage("UpdateChecker", "OnConfigLoad", configData);
            }

            @Override
            public void onFailure(Exception e) {
                UnityPlayer.UnitySendMessage("UpdateChecker",
                        "OnConfigFailure", e.toString());
            }
        });

        mUpdateChecker.init(application, needReward);
    }

    // 设置语言
    public void setLanguage(String language) {
        mUpdateChecker.setLanguage(language);
    }
    public void setUpdateRewardDefault(boolean isReward) {
        mUpdateChecker.setUpdateRewardDefault(isReward);
    }

    public int getUpdateType() {
        return mUpdateChecker.getUpdateType();
    }
    public String getUpdatePackageName() {
        return mUpdateChecker.getUpdatePackageName();
    }
    public int getInterval() {
        return mUpdateChecker.getInterval();
    }

    // Get update dialog info
    public String getUpdateTitle() {
        return mUpdateChecker.getUpdateTitle();
    }
    public String getUpdateContent() {
        return mUpdateChecker.getUpdateContent();
    }
    public String getUpdatePositiveBtnText() {
        return mUpdateChecker.getUpdatePositiveBtnText();
    }
    public String getUpdateNegativeBtnText() {
        return mUpdateChecker.getUpdateNegativeBtnText();
    }

    // Reward Box
    public boolean hasReward() {
        return mUpdateChecker.hasReward();
    }
    public void consumeReward() {
        mUpdateChecker.consumeReward();
    }
    // Get reward box info
    public String getRewardTitle() {
        return mUpdateChecker.getRewardTitle();
    }
    /**
     * rewardCount is passed through unchanged to build the reward text.
     */
    public String getRewardContent(int rewardCount) {
        return mUpdateChecker.getRewardContent(rewardCount);
    }
    public String getRewardBtnText() {
        return mUpdateChecker.getRewardBtnText();
    }

    // Load config
    public void loadConfig() {
        // Returns nothing; the outcome reaches Unity only through the listener installed in init.
        mUpdateChecker.loadConfig();
    }

    // Update push state flags
    public void setUpdatePushShow(boolean pushShow) {
        mUpdateChecker.setUpdatePushShow(pushShow);
    }
    public void setUpdatePushOk(boolean pushOk) {
        mUpdateChecker.setUpdatePushOk(pushOk);
    }
    public void setUpdatePushCancel(boolean pushCancel) {
        mUpdateChecker.setUpdatePushCancel(pushCancel);
    }
    public void setUpdatePushExit(boolean pushExit) {
        mUpdateChecker.setUpdatePushExit(pushExit);
    }
}
