// Stand-in for ShareSDK's Platform: a named share target that reports each share to its listener.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** Keeps the share in ShareSDK.getShared() and reports its result on the main thread. */
	public void share(final ShareParams sp) {
		final int result;
		final String reason;
		if (sp == null || TextUtils.isEmpty(sp.getText())) {
			result = ShareSDK.OUTCOME_ERROR;
			reason = "nothing to share: no text";
		} else if (!ShareSDK.isOnline()) {
			result = ShareSDK.OUTCOME_ERROR;
			reason = "no active network";
		} else {
			// In this stub the result is whatever ShareSDK.setOutcome last set, and no platform is
			// contacted, unlike ShareSDK, which hands the share to the platform's app or web API.
			result = ShareSDK.getOutcome();
			reason = "share failed";
		}
		ShareSDK.keep(new ShareSDK.Shared(name, sp, result));
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result == ShareSDK.OUTCOME_COMPLETE) {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else if (result == ShareSDK.OUTCOME_CANCEL) {
					l.onCancel(Platform.this, ACTION_SHARE);
				} else {
					l.onError(Platform.this, ACTION_SHARE, new Exception(reason));
				}
			}
		});
	}

	public static class ShareParams {
		private String title, text, imageUrl, url, titleUrl, site, siteUrl;
		private int shareType;

		public void setTitle(String s) { title = s; }
		public void setText(String s) { text = s; }
		public void setImageUrl(String s) { imageUrl = s; }
		public void setUrl(String s) { url = s; }
		public void setTitleUrl(String s) { titleUrl = s; }
		public void setSite(String s) { site = s; }
		public void setSiteUrl(String s) { siteUrl = s; }
		public void setShareType(int t) { shareType = t; }

		public String getTitle() { return title; }
		public String getText() { return text; }
		public String getImageUrl() { return imageUrl; }
		public String getUrl() { return url; }
		public String getTitleUrl() { return titleUrl; }
		public String getSite() { return site; }
		public String getSiteUrl() { return siteUrl; }
		public int getShareType() { return shareType; }
	}
}
