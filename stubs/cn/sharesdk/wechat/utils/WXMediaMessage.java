// Stand-in for ShareSDK's WeChat message type: only the field the app reads.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
