/*
 * A plain holder for one project-list row: callers fill it through setters and read it back
 * through getters, with no logic beyond parsing the price. The icon, time and time colour have
 * setters only, so here they are stored but never read.
 */
package org.qtproject.qt5.android.bindings.view;

import android.graphics.drawable.Drawable;

/**
 * @className : WEMXHMXListItem
 * @description : HMX 리스트 한 줄의 정보. The row and its button are enabled until set otherwise.
 */
public class WEMXHMXListItem {
    private Drawable mMainIcon;
    private String mTitle;
    private String mTime;
    private int mTitleColor;
    private int mTimeColor;
    private String mButton;
    private String mDirectory;
    private int mButtonType;
    private String mPreload;
    private String mPrice;
    /**
     * A row starts as not running.
     */
    private boolean mRunning = false;
    private boolean mBtnEnable = true;
    private boolean mEnable = true;

    public void setMainIcon(Drawable icon) {
        mMainIcon = icon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTimeColor(int color) {
        mTimeColor = color;
    }

    public void setButton(String button) {
        mButton = button;
    }

    public String getButton() {
        return mButton;
    }

    public void setDirectory(String directory) {
        mDirectory = directory;
    }

    public String getDirectory() {
        return mDirectory;
    }

    public void setButtonType(int type) {
        mButtonType = type;
    }

    public int getButtonType() {
        return mButtonType;
    }

    public void setPreload(String preload) {
        mPreload = preload;
    }

    public String getPreload() {
        return mPreload;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    /**
     * The price string as a number; a missing or non-numeric price counts as 0 (free).
     */
    public int getPrice() {
        // Integer.parseInt throws NumberFormatException for null as well as for bad text. So
        // "1200" gives 1200, and null, "", "1,200" or any value beyond int range all give 0, while
        // "-5" still gives -5.
        try {
            return Integer.parseInt(mPrice);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setRunning(boolean running) {
        mRunning = running;
    }

    public boolean getRunning() {
        return mRunning;
    }

    /**
     * Sets the flag that getBtnEnable reads.
     */
    public void setBtnEanble(boolean enable) {
        mBtnEnable = enable;
    }

    public boolean getBtnEnable() {
        return mBtnEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean getEnable() {
        return mEnable;
    }
}
