package com.fennovel.app.modules.device;

/** Host of the photo and video pages (MediaBaseFragment). */
public class MediaVideoDetailsActivity extends PlainDeviceActivity {
	/** Set when the user confirms a delete; MediaBaseFragment reads and clears it. */
	public boolean isClickToCel;

	@Override
	protected String getTitleKey() {
		// The navigation title is this key looked up in LanguageUtil.
		return "screens_media_title";
	}
}
