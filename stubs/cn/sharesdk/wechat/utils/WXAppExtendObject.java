// Stand-in for ShareSDK's WeChat app-extend message object: a type only.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
}
