/*
 * Receives each finished request's ResponseData together with the caller's tag.
 */
package com.melrovan.manager.http;

public interface IRequestCallBack {
    void callback(ResponseData responseData, int tag);
}
