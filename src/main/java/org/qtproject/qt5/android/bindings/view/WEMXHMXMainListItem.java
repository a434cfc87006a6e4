package org.qtproject.qt5.android.bindings.view;

import android.graphics.drawable.Drawable;

/**
 * @className : WEMXHMXMainListItem
 * @description : HMX Main 리스트 한 줄의 정보
 */
public class WEMXHMXMainListItem {
    private Drawable mMainIcon;
    private String mTitle;

    public void setMainIcon(Drawable icon) {
        mMainIcon = icon;
    }

    public Drawable getMainIcon() {
        return mMainIcon;
    }

    /**
     * No icon of its own: the settings button shows the background its layout gives it.
     */
    public Drawable getSettingIcon() {
        return null;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
