/*
 * Stand-in for the phone's UI and dialer: the Context handed to the web app prints each broadcast
 * and each started activity, with its action, data and extras, as it happens, then passes it on
 * to Android.
 */
package phone;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

final class PhoneUi extends ContextWrapper {
	PhoneUi(Context base) {
		super(base);
	}

	@Override
	public void sendBroadcast(Intent intent) {
		print("broadcast", intent);
		// as on a phone, the broadcast carries the intent as it is now, not later changes to it
		super.sendBroadcast(new Intent(intent));
	}

	@Override
	public void startActivity(Intent intent) {
		print("activity", intent);
		super.startActivity(intent);
	}

	private static void print(String what, Intent intent) {
		System.out.println(">>> " + what + " " + intent.getAction()
				+ (intent.getData() == null ? "" : " " + intent.getData()) + " " + intent.getExtras());
	}
}
