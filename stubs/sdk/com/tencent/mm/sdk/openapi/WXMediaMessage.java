// Stand-in for the WeChat open SDK: plain, every call succeeds; see README.
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	/**
	 * Unchecked here; the SDK caps it at 32 KB.
	 */
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
