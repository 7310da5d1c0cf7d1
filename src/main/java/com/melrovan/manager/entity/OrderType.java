/*
 * Plain enum of eight order-kind constants with no fields or methods.
 */
package com.melrovan.manager.entity;

public enum OrderType {
    ORDER_DETAIL,
    TUIKUAN_APPLY,
    TUIKUAN_ORDER,
    TUIKUAN_ORDER_DETAIL,
    PLATFORM_ORDER_DETAIL,
    PLATFORM_TUIKUAN_APPLY,
    TUIKUAN_RESERVE_APPLY,
    PLATFORM_TUIKUAN_RESERVE_APPLY
}
