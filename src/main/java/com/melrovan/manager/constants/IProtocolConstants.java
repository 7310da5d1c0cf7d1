/*
 * Lists the seller app's request paths, one constant per server action, next to a base address.
 * Each path is relative and has no leading slash, while BASE_URL ends with a slash. Callers pass a
 * constant to HttpManager.request with parameters or a file. For example, the reserve refund
 * screen loads its data through PLATFORM_ORDER_RESERVE_REFUND_APPLY, uploads images through
 * UPLOAD_PICTURE, and submits through PLATFORM_ORDER_REFUND_UPLOAD or ORDER_REFUND_UPLOAD
 * depending on the order type.
 */
package com.melrovan.manager.constants;

/**
 * Fields in an interface are implicitly public static final, so these are compile-time constants
 * shared by every class that names them.
 */
public interface IProtocolConstants {
    /**
     * Root address of the API, ending in a slash. The other constants are paths relative to it,
     * such as "uploadPic/picYunUpload".
     */
    String BASE_URL = "https://api.seller.example/";

    /** 登录 **/
    String SELLER_LOGIN = "sellerApp/platformLogin/submit";

    /** 商家入驻管家信息 **/
    String SELLER_USER_INFO = "sellerApp/platformUser/info";

    /** 商家权限 **/
    String SELLER_AUTH = "sellerApp/platform/getBtnList";

    /** 商家订单数量统计 **/
    String SELLER_HOME_ORDER_COUNT = "sellerApp/platform/purchase/saleDelegate/orderCount";

    /** 现货 **/
    String PLATFORM_ORDER_LIST = "sellerApp/platform/purchase/order/saleDelegateBatchIndex";

    /** 现货-今天 **/
    String PLATFORM_ORDER_LIST_TODAY = "sellerApp/platform/purchase/order/saleDelegateBatchIndex/today";

    /** 现货-昨天 **/
    String PLATFORM_ORDER_LIST_YESTERDAY = "sellerApp/platform/purchase/order/saleDelegateBatchIndex/yesterday";

    /** 预订 **/
    String RESERVE_SELLER = "sellerApp/platform/purchase/reserveOrder/batchIndex";

    /** 预订订单详细 **/
    String RESERVE_DETAIL_SELLER = "sellerApp/platform/purchase/reserveOrder/batchDetail";

    /** 仓库列表 **/
    String PLATFORM_ADDRESS_LIST = "sellerApp/platform/purchase/address/list";

    /** 分享期现货订单详情 **/
    String PLATFORM_ORDER_DETAIL = "sellerApp/platform/purchase/order/batchDetail";

    /** 退款详情 **/
    String PLATFORM_ORDER_REFUND_DETAIL = "sellerApp/platform/purchase/refund/detail";

    /** 预订退款申请 **/
    String PLATFORM_ORDER_RESERVE_REFUND_APPLY = "sellerApp/platform/purchase/reserveOrder/refund";

    /** 分享期退款申请 **/
    String ORDER_REFUND_APPLY = "sellerApp/purchase/order/refundApply";

    /** 分享期退款申请(删除商品状态判断) **/
    String PLATFORM_ORDER_REFUND_APPLY = "sellerApp/platform/purchase/order/refund";

    /** 预定退款申请 **/
    String PLATFORM_ORDER_REFUND_UPLOAD = "sellerApp/platform/purchase/order/refund/upload";

    /** 退款凭证上传 **/
    String ORDER_REFUND_UPLOAD = "sellerApp/purchase/order/refund/upload";

    /** 供应链首页 账单提现列表 **/
    String PLATFORM_BILL_LIST = "sellerApp/platform/purchase/dealInfo/index";

    /** 预定供应链首页 账单提现列表 **/
    String PLATFORM_BILL_RESERVE_LIST = "sellerApp/platform/purchase/reserveOrder/dealInfo";

    /** ERP 物流修改地址 **/
    String ERP_ADDRESS_MODIFY = "sellerApp/platform/purchase/address/save4Erp";

    /** 尾款支付审核提交 **/
    String TAIL_PAY_AUDIT = "sellerApp/platform/purchase/reserveOrder/allowTailPay";

    /** 确认收货时获取物流公司名称 **/
    String LOGISTICS_GET = "logistics/get";

    /** 预定供应链 订单改价审核-提交 **/
    String AUDIT_MODIFY_PRICE_RESERVE = "sellerApp/platform/purchase/reserveOrder/batchAdjustPriceUpload";

    /** 现货供应链 订单改价审核-提交 **/
    String AUDIT_MODIFY_PRICE_PURCHASE = "sellerApp/platform/purchase/order/batchAdjustPriceUpload";

    /** 改价订单审核-删除商品 **/
    String MODIFY_PRICE_DELETE_SKU = "sellerApp/platform/purchase/order/purchaseSubOrderCancel";

    /** 订单改价审核-操作记录 **/
    String OPERATION_LOGS = "sellerApp/platform/purchase/order/batchDetail/operationLogs";

    /** 检查版本更新 **/
    String CHECK_UPDATE = "sellerApp/update/check";

    /** 现货期-预订退款-获取邮费金额  **/
    String PLATFORM_POSTAGE_PRICE = "sellerApp/platform/order/getPostagePrice";

    /** 上传图片 **/
    String UPLOAD_PICTURE = "uploadPic/picYunUpload";

    /** 商品详情 **/
    String GOODS_DETAIL = "app/item/detailV5";
    /** 退款列表 **/
    String PLATFORM_ORDER_TUIKUAN_LIST = "sellerApp/platform/purchase/refund/index";
}
