package com.melrovan.manager.umeng;

import com.umeng.message.UmengMessageHandler;

/**
 * Push message handler set on the PushAgent by NalaApplication. Notification messages are shown
 * by the SDK's default handling; custom messages are ignored.
 */
public class UmengCustomMessageHandler extends UmengMessageHandler {

    public UmengCustomMessageHandler() {
        super();
    }
}
