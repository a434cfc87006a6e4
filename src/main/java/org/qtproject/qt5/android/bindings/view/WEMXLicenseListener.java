package org.qtproject.qt5.android.bindings.view;

/**
 * @className : WEMXLicenseListener
 * @description : 라이선스 상태가 바뀌었을 때 호출되는 인터페이스
 */
public interface WEMXLicenseListener {
    public void onChanged();
}
