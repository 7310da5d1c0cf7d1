package com.melrovan.manager.utils;

/**
 * Text formatting helpers.
 */
public class StringUtils {

    /**
     * Two-decimal amount without a currency sign, e.g. 12.5 gives "12.50"; same rules as
     * Utils.formatMoney.
     */
    public static String formatPrice(double price) {
        return Utils.formatMoney(price);
    }
}
