package org.qtproject.qt5.android.bindings.view;

import android.content.Intent;

/**
 * @className : WEMXIntentResultListener
 * @description : startIntentSenderForResult 결과를 받는 인터페이스
 */
public interface WEMXIntentResultListener {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
