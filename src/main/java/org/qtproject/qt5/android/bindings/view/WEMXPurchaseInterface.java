/*
 * Declares what a purchase and licensing handler must provide: checking the license file, showing
 * the purchase, device register, unregister, clear and information popups, consuming the PLC
 * license, supplying the user ID and querying the license server.
 */
package org.qtproject.qt5.android.bindings.view;

/**
 * @className : WEMXPurchaseInterface
 * @description : 구매 관련 인터페이스
 */

public interface WEMXPurchaseInterface {
    /**
     * The result of onCheckLicenseFile, which keeps an absent file apart from one that is present
     * but not valid.
     */
    enum FileCheck {
        INVALID,
        VALID,
        NOFILE
    };
    
    // Inner app purchase license
    public static final String  INAPP_LICENSE1   = "item_license_1";
    /**
     * The same string as the PLC_TESTER_PRO preference key in WEMXPreferences.
     */
    public static final String  PLC_TESTER_PRO   = "plc_tester_pro";
    
    public FileCheck            onCheckLicenseFile();
    public void                 onShowPurchaseLicensePopup(String productId, String title);
    public void                 onShowRegisterDevicePopup();
    public void                 onShowUnregisterDevicePopup();
    public void                 onShowClearDevicePopup();
    public void                 onShowInformation();
    public void                 onConsumePlcLicense();
    public String               getUserID();
    public void                 onCheckLicenseServer();
};
