/*
 * A plain holder for one settings row, filled through setters and read through getters; the icon
 * has a setter only and is never read back here.
 */
package org.qtproject.qt5.android.bindings.view;

import android.graphics.drawable.Drawable;

/**
 * @className : WEMXSettingItem
 * @description : Setting 리스트 한 줄의 정보 (toggle value 1 = off, 2 = on)
 */
public class WEMXSettingItem {
    private Drawable mIcon;
    private String mTitle;
    private boolean mHasButton = false;
    /**
     * Starts at 0, which is neither 1 (off) nor 2 (on), until setValue is called.
     */
    private int mValue = 0;
    private boolean mEnable = true;

    public void setIconDrawable(Drawable icon) {
        mIcon = icon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setHasButton(boolean hasButton) {
        mHasButton = hasButton;
    }

    public boolean isButton() {
        return mHasButton;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean getEnable() {
        return mEnable;
    }
}
