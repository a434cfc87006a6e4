/*
 * checkAccess stores the callback and binds to the Play Store's licensing service. Once connected,
 * onServiceConnected sends one checkLicense request with a fresh random nonce and this package's
 * name. The service answers on verifyLicense, which checks the signature, unbinds and passes the
 * code to handleResponse. There the policy records the code and then picks between allow and
 * dontAllow. Every answer goes to mCallback as it stands at that moment. A second checkAccess made
 * before the first answer arrives therefore sends both answers to the newer callback.
 */
package com.ixmevex.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.google.android.vending.licensing.ILicenseResultListener;
import com.google.android.vending.licensing.ILicensingService;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks the Google Play licensing service whether this app is licensed. The answer goes through the
 * policy, and the callback hears allow or dontAllow. A LICENSED answer counts only when its
 * signature verifies against the app's public key; a failed bind counts as RETRY.
 */
public class WEMXLicenseChecker implements ServiceConnection {
	private static final String TAG = "WEMXLicenseChecker";

	private Context mContext;
	private Policy mPolicy;
	private String mPublicKey;
	private LicenseCheckerCallback mCallback;

	public WEMXLicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		mContext = context;
		mPolicy = policy;
		mPublicKey = encodedPublicKey;
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		mCallback = callback;
		// setPackage makes the intent explicit, so only the Play Store package may take the bind.
		Intent serviceIntent = new Intent("com.android.vending.licensing.ILicensingService");
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)) {
			Log.d(TAG, "checkAccess() : could not bind to the licensing service");
			// A failed bind is answered at once, inside checkAccess, through the same policy path
			// a server answer takes.
			handleResponse(Policy.RETRY);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ILicensingService.Stub.asInterface(service).checkLicense(new SecureRandom().nextLong(),
				mContext.getPackageName(), new ILicenseResultListener() {
			@Override
			public void verifyLicense(int responseCode, String signedData, String signature) {
				// Only LICENSED is verified; if the signature check fails, the code becomes
				// NOT_LICENSED before the policy sees it.
				if (responseCode == Policy.LICENSED && !isSigned(signedData, signature))
					responseCode = Policy.NOT_LICENSED;
				mContext.unbindService(WEMXLicenseChecker.this);
				handleResponse(responseCode);
			}
		});
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	private void handleResponse(int response) {
		Log.d(TAG, "handleResponse() : " + response);
		// The policy records the response first, because allowAccess decides from what has been
		// recorded.
		mPolicy.processServerResponse(response);
		if (mPolicy.allowAccess())
			mCallback.allow(response);
		else
			mCallback.dontAllow(response);
	}

	private boolean isSigned(String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// Any failure here is caught and reported as unsigned, such as a malformed key, bad
			// Base64 or null signedData.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.d(TAG, "isSigned() : " + e);
			return false;
		}
	}
}
