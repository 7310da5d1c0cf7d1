/*
 * Holds a WebView that loads the URL from setUrl only when lazyLoad is first called; onCreateView
 * and setUrl must both come before lazyLoad.
 */
package com.melrovan.manager.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melrovan.manager.R;

public class DetailVerticalFragment2 extends Fragment {
    private String tuwenUrl;
    private WebView webview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_vertical2, null);
        webview = (WebView) view.findViewById(R.id.tuwen_webView);
        return view;
    }

    public void setUrl(String tuwenUrl) {
        this.tuwenUrl = tuwenUrl;
    }

    private boolean hasLoaded = false;
    /**
     * Later calls do nothing, even if setUrl has changed the URL since.
     */
    public void lazyLoad(){
        if (!hasLoaded){
            hasLoaded = !hasLoaded;
            webview.loadUrl(tuwenUrl);
        }
    }
}
