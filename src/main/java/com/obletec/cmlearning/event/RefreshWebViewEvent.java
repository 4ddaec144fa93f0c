package com.obletec.cmlearning.event;

/**
 * 刷新WebView事件
 */
public class RefreshWebViewEvent {
}
