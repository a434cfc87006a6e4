package org.qtproject.qt5.android.bindings.view;

/**
 * @className : WEMXHideListener
 * @description : 화면 숨김과 앱 실행을 요청하는 인터페이스
 */
public interface WEMXHideListener {
    public void    onHide();
    public boolean isActivityFinishing();
    public void    startApp(boolean unlicensed);
}
