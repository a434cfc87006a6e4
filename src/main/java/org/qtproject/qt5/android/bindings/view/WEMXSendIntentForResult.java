package org.qtproject.qt5.android.bindings.view;

import android.content.Intent;
import android.content.IntentSender;

/**
 * @className : WEMXSendIntentForResult
 * @description : 구매 화면 IntentSender를 Activity에서 실행하도록 넘기는 인터페이스
 */
public interface WEMXSendIntentForResult {
    public void onSendIntent(IntentSender intentSender, int requestCode, Intent fillInIntent,
                             Integer flagsMask, Integer flagsValues, Integer extraFlags);
}
