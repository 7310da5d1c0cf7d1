package com.melrovan.manager.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads network images into ImageViews: downloaded with OkHttp on its background threads, decoded
 * with BitmapFactory there, and set on the main thread. Call displayImage from the main thread.
 */
public class ImageLoaderUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The URL each view waits for. A recycled row asks for a new URL, so a late image for its old
     * URL is dropped instead of landing there.
     */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    /**
     * A null or empty URL leaves the view as it is, and so does one that fails to load.
     */
    public static void displayImage(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            PENDING.remove(imageView);
            return;
        }
        PENDING.put(imageView, url);
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] data = response.body().bytes();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(PENDING.get(imageView))) {
                            PENDING.remove(imageView);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
