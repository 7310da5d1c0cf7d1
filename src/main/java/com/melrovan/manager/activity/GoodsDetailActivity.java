/*
 * Product detail screen that can hand off to the app with package "com.mzdk.app". initView reads
 * the item id first. jumpToNalaApp then opens that app's deep link and finishes if the app is
 * installed and the value stored under REMEMBER_JUMP is JUMP_CONFIRM; otherwise it requests the
 * detail data. A successful response builds GoodsDetailData and adds two stacked fragments inside
 * the drag layout. It then asks about jumping only while no choice is stored.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.GoodsDetailData;
import com.melrovan.manager.fragment.DetailVerticalFragment1;
import com.melrovan.manager.fragment.DetailVerticalFragment2;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.DetailDragLayout;
import com.melrovan.manager.widget.JumpDetailAlertDialog;

/**
 * 商品详情
 */

public class GoodsDetailActivity extends BaseActivity{

    /**
     * Implemented in fillData and passed to DetailDragLayout, which reports which of the two
     * screens is showing.
     */
    public interface LayoutSwitchInterface {
        void onPageSwitch(int viewPosition); //第一屏/第二屏

        void requireSwitchBottomPage(int singlePosition); //是否必须跳到这一屏
    }

    public static final String GOODS_ITEMID = "GOODS_ITEM_NUM_ID";

    private static final int HTTP_TAG_DETAIL_INFO = 0x1;

    /**
     * Preference key read in two places: any non-empty value suppresses the dialog in fillData,
     * and only JUMP_CONFIRM makes onCreate jump straight away.
     */
    public static final String REMEMBER_JUMP = "rememberJumpNala";

    public static final String JUMP_CONFIRM = "goAhead";

    public static final String JUMP_FORBID = "dontJump";

    private String itemNumId;

    private DetailDragLayout dragLayout;

    private GoodsDetailData detailData;

    private DetailVerticalFragment1 mFragment1;

    private DetailVerticalFragment2 mFragment2;

    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // Must run first so itemNumId is set before the jump URI or the detail request uses it.
        initView();
        jumpToNalaApp();
    }

    private void jumpToNalaApp() {
        PreferenceHelper helper = new PreferenceHelper(this);
        boolean nalaInstalled = Utils.isInstalled(this,"com.mzdk.app");
        String jumpTag = helper.getString(REMEMBER_JUMP);
        if(nalaInstalled && JUMP_CONFIRM.equals(jumpTag)) {//可以直跳转
            doJumpToNala();
            finish();
        } else {
            refreshData();
        }
    }

    public void doJumpToNala() {
        Uri uri = Uri.parse("nala://outside/param1_detail_param2_"+itemNumId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void initView() {
        errorView = findViewById(R.id.detail_error_layout);
        Intent intent = getIntent();
        itemNumId = intent.getStringExtra(GOODS_ITEMID);

        dragLayout = (DetailDragLayout) findViewById(R.id.draglayout);
    }

    private void refreshData() {
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.put("itemNumId",itemNumId);
        HttpManager.request("app/item/detailV5",params, HTTP_TAG_DETAIL_INFO,this);
    }

    public void fillData() {

        // New fragments are built for each successful response. They are added with
        // commitAllowingStateLoss so a response that arrives after state was saved does not throw.
        // The second screen loads its page only when the drag layout reports position 1.
        mFragment1 = new DetailVerticalFragment1();
        mFragment2 = new DetailVerticalFragment2();
        mFragment1.setData(detailData.getItemVO(),detailData.getHuanBItemList(),detailData.getSuppliers());
        mFragment2.setUrl(detailData.getItemVO().moduleDetailUrl);
        getSupportFragmentManager().beginTransaction().add(R.id.first,mFragment1)
                .add(R.id.second,mFragment2).commitAllowingStateLoss();

        dragLayout.setLayoutSwitchIntf(new LayoutSwitchInterface() {
            @Override
            public void onPageSwitch(int viewPosition) {
                if(viewPosition == 1) {
                    mFragment2.lazyLoad();
                }
            }

            @Override
            public void requireSwitchBottomPage(int singlePosition) {

            }
        });

        //执行一次询问是否直接跳转
        PreferenceHelper helper = new PreferenceHelper(this);
        boolean nalaInstalled = Utils.isInstalled(this,"com.mzdk.app");
        String jumpTag = helper.getString(REMEMBER_JUMP);
        // The dialog appears only when the package is installed and no choice has been stored yet.
        if(nalaInstalled && TextUtils.isEmpty(jumpTag)) {
            JumpDetailAlertDialog alertDialog = new JumpDetailAlertDialog(this);
            alertDialog.show();
        }
    }

    @Override
    public void callback(ResponseData responseData, int tag) {
        // Responses that reach a finishing activity are dropped before any view work.
        if(isFinishing()) {
            return;
        }
        super.callback(responseData,tag);
        if(tag == HTTP_TAG_DETAIL_INFO) {
            // An error or null JSON shows the error layout with the response's message. Success
            // hides it and builds the detail data from the "model" object.
            if(responseData.isErrorCaught() || responseData.getJsonResult() == null) {
                errorView.setVisibility(View.VISIBLE);
                TextView errorTv = (TextView)errorView.findViewById(R.id.detail_error_tv);
                errorTv.setText(responseData.getErrorMessage());
            } else {
                errorView.setVisibility(View.GONE);
                detailData = new GoodsDetailData(responseData.getJsonResult().optBaseJSONObject("model"));
                fillData();
            }
        }
    }
}
