/*
 * A plain device screen titled by common_navagation, with a static helper that starts it carrying
 * a given bundle as its extras.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Navigation to one device (extra imei). */
public class NavigationActivity extends PlainDeviceActivity {
	public static void start_(Context context, Bundle bundle) {
		context.startActivity(new Intent(context, NavigationActivity.class).putExtras(bundle));
	}

	@Override
	protected String getTitleKey() {
		return "common_navagation";
	}
}
