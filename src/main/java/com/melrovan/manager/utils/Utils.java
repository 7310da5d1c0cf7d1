package com.melrovan.manager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melrovan.manager.NalaApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static helpers shared by the screens: toasts, status bar, money text and small conversions.
 */
public class Utils {

    /**
     * Short toast through the application context.
     */
    public static void showToast(String msg) {
        Toast.makeText(NalaApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lets the content draw behind a transparent (API 21+) or translucent (API 19-20) status bar.
     * Returns false below API 19, where nothing changes; callers then hide their status bar
     * spacer.
     */
    public static boolean immerseStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return true;
        }
        return false;
    }

    /**
     * Dark status bar icons, available from API 23. Returns false below that; callers then give
     * their spacer a dark background so the light icons stay readable.
     */
    public static boolean setDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return true;
        }
        return false;
    }

    /**
     * Status bar height in px; 24dp when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int height = res.getDimensionPixelSize(id);
            if (height > 0) {
                return height;
            }
        }
        return Math.round(24 * res.getDisplayMetrics().density);
    }

    /**
     * Plain two-decimal amount without "¥", rounded half up: 8 gives "8.00", 1234.5 gives
     * "1234.50". No grouping separators and always a "." whatever the locale, so the text can go
     * into JSON as a number.
     */
    public static String formatMoney(double money) {
        return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Price text with "¥": "¥10.00" when both ends are equal, otherwise "¥10.00-¥20.00".
     */
    public static String formatPrice(double minPrice, double maxPrice) {
        String lowText = formatMoney(minPrice);
        String highText = formatMoney(maxPrice);
        if (lowText.equals(highText)) {
            return "¥" + lowText;
        }
        return "¥" + lowText + "-¥" + highText;
    }

    /**
     * dp to px with the system display density.
     */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the price only when logged in; otherwise a prompt to log in takes its place.
     */
    public static void fillPriceText(TextView priceTv, String price) {
        NalaApplication application = NalaApplication.getInstance();
        if (!application.isLogin()) {
            priceTv.setText("登录后可见价格");
        } else {
            priceTv.setText(price);
        }
    }
}
