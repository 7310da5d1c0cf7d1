/*
 * Sends POST requests through OkHttp to a base URL joined with a relative path and hands a
 * ResponseData to an IRequestCallBack on the main thread, tagged with the caller's int so one
 * callback can serve several requests. Form requests pass through addDefaultRequestParams and then
 * buildParams, which also appends an MD5 sign field. File uploads and raw bodies go straight to
 * the core request method without defaults or signature. Transport failures, non-200 statuses,
 * empty bodies and application error codes all arrive through the same callback with isErrorCaught
 * set. Delivery is dropped when the callback is an Activity or Fragment whose Activity is gone or
 * finishing.
 */
package com.melrovan.manager.http;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.melrovan.manager.NalaApplication;
import com.melrovan.manager.utils.MD5;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager {

    /**
     * Main-looper handler that moves OkHttp's background callbacks onto the UI thread before
     * calling back.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static final String SIGN_CODE_BEGIN = "service.example?&";

    /**
     * Read once at class load from the manager.url system property. Paths passed to request are
     * appended with no separator, so with this default they should not start with a slash.
     */
    private static final String MANAGER_URL = System.getProperty("manager.url", "https://api.service.example/");

    /**
     * Builds a fresh OkHttpClient on every call and enqueues asynchronously, so this returns
     * before any response; the callback runs later on the main thread.
     */
    public static void request(final String url, RequestBody requestBody, final int tag, final IRequestCallBack callBack) {
        Request request = new Request.Builder()
                .url(MANAGER_URL + url)
                .post(requestBody)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the callback when it is an Activity that is finishing, or a
                        // Fragment whose Activity is null or finishing, so UI code isn't touched
                        // after it goes away.
                        if (callBack instanceof Activity) {
                            Activity activity = (Activity) callBack;
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                        } else if (callBack instanceof Fragment) {
                            Activity activity = ((Fragment) callBack).getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                        }
                        // Transport failures carry no result code or JSON, only a message chosen
                        // from the exception type.
                        ResponseData res = new ResponseData();
                        res.setErrorCaught(true);
                        res.setErrorMessage(getErrorMessage(e));
                        callBack.callback(res, tag);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseData res = new ResponseData();
                int code = response.code();
                // Only exactly 200 is parsed; any other status, including other 2xx codes, becomes
                // an error whose message ends with the numeric code, e.g. 500.
                if (code == 200) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        res.setErrorCaught(true);
                        res.setErrorMessage("数据异常");
                    } else {
                        String content = null;
                        // A failed read leaves content null, which the empty check below turns
                        // into the same fixed error as a missing body.
                        try {
                            content = body.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(content)) {
                            res.setErrorCaught(true);
                            res.setErrorMessage("数据异常");
                        } else {
                            // Application-level success or failure is decided inside
                            // bindResponseData from the JSON code field.
                            res.bindResponseData(content);
                        }
                    }
                } else {
                    res.setErrorCaught(true);
                    res.setErrorMessage("服务异常 - " + code);
                }
                // res is fully filled in before posting, so the main thread only reads it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack instanceof Activity) {
                            Activity activity = (Activity) callBack;
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                        } else if (callBack instanceof Fragment) {
                            Activity activity = ((Fragment) callBack).getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                        }
                        callBack.callback(res, tag);
                    }
                });
            }
        });
    }

    /**
     * Form-parameter entry point: a null params becomes an empty set, which still gets the default
     * fields and a signature.
     */
    public static void request(String url, RequestParams params, final int tag, IRequestCallBack callBack) {
        if (params == null) {
            params = new RequestParams();
        }
        // Re-creates the handler if the static field has been cleared; it is otherwise set at
        // class load.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        RequestBody postParams = buildParams(params, url);
        request(url, postParams, tag, callBack);
    }

    /**
     * Uploads the file as multipart part Filedata, always labeled image/jpg whatever its contents,
     * without default parameters or sign.
     */
    public static void request(String url, File file, final int tag, IRequestCallBack callback) {
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("Filedata", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file))
                .build();
        request(url, requestBody, tag, callback);
    }

    /**
     * Maps the exception class to a fixed user-facing message; any other IOException gets the
     * generic one.
     */
    private static String getErrorMessage(IOException e) {
        if (e instanceof UnknownHostException) {
            return "无法连接，请检查网络";
        } else if (e instanceof SocketTimeoutException) {
            return "连接超时，请稍后再试";
        } else if (e instanceof ConnectException) {
            return "无法连接服务器，请稍后再试";
        } else {
            return "网络错误，请稍后再试";
        }
    }

    /**
     * Each key=value pair goes into the form and into a signature list. The list is sorted in
     * String order, each entry is followed by ?&, SIGN_CODE_BEGIN is put in front and the whole
     * string is MD5-hashed. With only a=1 and b=2, the hashed text is the prefix plus a=1?&b=2?&.
     * Values enter the signature unencoded, and sign itself is added after hashing, so it is never
     * part of it.
     */
    private static RequestBody buildParams(RequestParams params, String url) {
        FormBody.Builder formBody = new FormBody.Builder();
        ConcurrentHashMap<String, String> urlParams = addDefaultRequestParams(params).getUrlParams();
        String[] signParams = new String[urlParams.size()];
        int pos = 0;
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            signParams[pos] = key + "=" + value;
            formBody.add(key, value);
            pos++;
        }
        // Sorting makes the signature independent of the map's iteration order, which a
        // ConcurrentHashMap does not fix.
        Arrays.sort(signParams, 0, signParams.length, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        StringBuffer orgSignParams = new StringBuffer();
        for (String s : signParams) {
            orgSignParams.append(s);
            orgSignParams.append("?&");
        }
        String sign = MD5.hexdigest(SIGN_CODE_BEGIN + orgSignParams.toString());
        formBody.add("sign", sign);
        Log.d("NALA", "requestingUrl=" + MANAGER_URL + url);
        return formBody.build();
    }

    /**
     * Adds fields to the caller's params object in place and returns that same object.
     */
    private static RequestParams addDefaultRequestParams(RequestParams params) {
        NalaApplication application = NalaApplication.getInstance();
        PackageManager pm = application.getPackageManager();
        String packageName = application.getPackageName();
        // version, with -debug removed, and androidchannel share one try, so any failure, such as
        // missing manifest meta-data, silently drops whichever of them was not yet added.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            params.put("version", packageInfo.versionName.replace("-debug", ""));

            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            params.put("androidchannel", channelName);
        } catch (Exception e) {
        }

        // source is always sent; token is added only when the application holds a non-empty one,
        // so anonymous requests are signed without it.
        params.put("source","android");

        String token = application.getToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        return params;
    }
}
