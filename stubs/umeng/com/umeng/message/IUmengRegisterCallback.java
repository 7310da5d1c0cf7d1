// Stand-in for the Umeng SDK, which no package registry serves here.
package com.umeng.message;

/**
 * Result of {@link PushAgent#register(IUmengRegisterCallback)}, delivered on the main thread.
 */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
