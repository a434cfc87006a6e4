package org.qtproject.qt5.android.bindings.view;

/**
 * @className : WEMXEventListener
 * @description : 화면 전환 요청을 받는 인터페이스 (TYPE_HMX_LIST, TYPE_SETTING, TYPE_PREVIOUS, TYPE_RESTART)
 */
public interface WEMXEventListener {
    public void onSelect(int type);
}
