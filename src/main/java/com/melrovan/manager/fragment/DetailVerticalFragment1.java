/*
 * Fills the upper part of a goods detail page for the item passed to setData: an image pager, the
 * title, prices, the mix notice, property rows and the activity sections. setData must run before
 * the view is created, since onCreateView calls fillData, which reads itemVO at once. Prices
 * depend on whether the user is logged in, so onResume runs fillPrice again and calls
 * hidePriceOrNot on each HuanBItemView. The activityType string picks which sections show: TUAN
 * the activity price with a struck-through original, FULL_REDUCE the reduction tiers, and HUAN_A
 * or HUAN_B the huangou block.
 */
package com.melrovan.manager.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.NalaApplication;
import com.melrovan.manager.R;
import com.melrovan.manager.entity.DetailItemVO;
import com.melrovan.manager.entity.DetailPropertyMap;
import com.melrovan.manager.entity.HuanBItem;
import com.melrovan.manager.entity.SuppliersData;
import com.melrovan.manager.utils.ImageLoaderUtil;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.CirclePageIndicatorView;
import com.melrovan.manager.widget.GoodsLineItemView;
import com.melrovan.manager.widget.HuanBItemView;

import java.util.ArrayList;
import java.util.List;

public class DetailVerticalFragment1 extends Fragment {
    private ViewPager picViewPager;
    private CirclePageIndicatorView indicatorView;
    private List<HuanBItem> huanBItemList;
    private TextView titleTv;
    private ImageView activityIv;
    private TextView supportMixTv;
    private ImageView supportMixIv;
    private LinearLayout huangouContainer;
    private View huangouLayout;
    private TextView huangouDescripTv;
    private TextView priceTv;
    private TextView oldPriceTv;
    private LinearLayout goodsIntroLayout;
    private DetailItemVO itemVO;
    private SuppliersData suppliers;
    private View fullReduceLayout;
    private TextView fullReduceTv1;
    private TextView fullReduceTv2;
    private TextView fullReduceTv3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_vertical1, null);
        initView(view);

        fillData();
        return view;
    }

    private void initView(View view) {
        picViewPager = (ViewPager) view.findViewById(R.id.detail_pic_viewpager);
        indicatorView = (CirclePageIndicatorView) view.findViewById(R.id.indicator);
        titleTv = (TextView) view.findViewById(R.id.detail_title_tv);
        activityIv = (ImageView) view.findViewById(R.id.detail_activity_image);
        supportMixTv = (TextView) view.findViewById(R.id.support_mix_tv);
        supportMixIv = (ImageView) view.findViewById(R.id.support_mix_iv);
        huangouContainer = (LinearLayout) view.findViewById(R.id.detail_huangou_container);
        huangouLayout = view.findViewById(R.id.detail_huangou_layout);
        huangouDescripTv = (TextView) view.findViewById(R.id.detail_huangou_descrip);
        priceTv = (TextView) view.findViewById(R.id.price_tv);
        oldPriceTv = (TextView) view.findViewById(R.id.old_price_tv);
        goodsIntroLayout = (LinearLayout) view.findViewById(R.id.goods_intro_layout);
        fullReduceLayout = view.findViewById(R.id.full_reduce_layout);
        fullReduceTv1 = (TextView) view.findViewById(R.id.full_reduce_tv1);
        fullReduceTv2 = (TextView) view.findViewById(R.id.full_reduce_tv2);
        fullReduceTv3 = (TextView) view.findViewById(R.id.full_reduce_tv3);
    }

    /**
     * Only stores the references, and nothing is drawn until onCreateView. huanBItemList and
     * suppliers may be null; itemVO is read without a null check.
     */
    public void setData(DetailItemVO itemVO, List<HuanBItem> huanBItemList, SuppliersData suppliers) {
        this.itemVO = itemVO;
        this.huanBItemList = huanBItemList;
        this.suppliers = suppliers;
    }

    /**
     * The property and huangou loops append views, so running this twice on the same view would
     * add every row twice; it runs once, from onCreateView.
     */
    private void fillData() {
        fillPicViewPager();
        setGoodsName(itemVO.title);

        fillPrice();

        //是否支持混批
        if (itemVO.isMix) {
            supportMixTv.setText(R.string.support_mix);
            supportMixIv.setImageResource(R.drawable.icon_mix);

        } else {
            supportMixTv.setText(R.string.not_support_mix);
            supportMixIv.setImageResource(R.drawable.icon_not_mix);
        }

        //商品介绍细节item
        List<DetailPropertyMap> propertiesList = itemVO.propertiesList;
        // Adds one GoodsLineItemView per property entry, in list order.
        for (int i = 0, size = propertiesList.size(); i < size; i++) {
            DetailPropertyMap propertyMap = propertiesList.get(i);
            GoodsLineItemView goodsIntroView = new GoodsLineItemView(getActivity());
            goodsIntroView.fillLineData(propertyMap);
            goodsIntroLayout.addView(goodsIntroView);
        }

        //活动信息，例如换b等
        if ("HUAN_A".equals(itemVO.activityType) || "HUAN_B".equals(itemVO.activityType)) {
            huangouDescripTv.setVisibility(View.VISIBLE);
            huangouDescripTv.setText(itemVO.activeDesc);
        } else {
            huangouDescripTv.setVisibility(View.GONE);
        }

        //换购商品
        if (huanBItemList != null && huanBItemList.size() > 0 && "HUAN_A".equals(itemVO.activityType)) {
            huangouContainer.setVisibility(View.VISIBLE);
            for (int i = 0, size = huanBItemList.size(); i < size; i++) {
                HuanBItem huanItem = huanBItemList.get(i);
                HuanBItemView huangouView = new HuanBItemView(getContext());
                huangouView.fillData(huanItem);
                // The first view sits flush left; each later one gets a 12 dp gap on its left.
                if (i == 0) {
                    huangouView.setPadding(0, 0, 0, 0);
                } else {
                    huangouView.setPadding(Utils.dp2px(12), 0, 0, 0);
                }
                huangouContainer.addView(huangouView);
            }
        } else {
            huangouLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Picks between the activity range (TUAN) and the normal min to max range, and passes the
     * result through fillPriceText. A range is shown only when max exceeds min: min 10 and max 12
     * uses formatPrice(10, 12), while equal values give a single ¥ amount from formatMoney.
     */
    private void fillPrice() {
        if ("TUAN".equals(itemVO.activityType)) {
            oldPriceTv.setVisibility(View.VISIBLE);
            // When logged in, the struck-through original shows maxPrice; logged out, it turns
            // INVISIBLE and so keeps its space in the layout.
            oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            if (itemVO.activeMaxPrice > itemVO.activeMinPrice) {
                String price = Utils.formatPrice(itemVO.activeMinPrice, itemVO.activeMaxPrice);
                fillPriceText(priceTv, Html.fromHtml("团购价：<font color='#bb1d2b'>" + price + "</font>"));
            } else {
                String price = Utils.formatMoney(itemVO.activeMinPrice);
                fillPriceText(priceTv, Html.fromHtml("团购价：<font color='#bb1d2b'>¥" + price + "</font>"));
            }

            if (NalaApplication.getInstance().isLogin()) {
                oldPriceTv.setText(Utils.formatMoney(itemVO.maxPrice));
                priceTv.setOnClickListener(null);
            } else {
                oldPriceTv.setVisibility(View.INVISIBLE);
            }
        } else {

            if (itemVO.maxPrice > itemVO.minPrice) {
                fillPriceText(priceTv, Html.fromHtml("批发价：<font color='#bb1d2b'>" + Utils.formatPrice(itemVO.minPrice, itemVO.maxPrice) + "</font>"));
            } else {
                fillPriceText(priceTv, Html.fromHtml("批发价：<font color='#bb1d2b'>¥" + Utils.formatMoney(itemVO.minPrice) + "</font>"));
            }
        }

        // Each tier shows only when its threshold is positive: full1 100 with reduce1 10 renders
        // as "满100减10". The layout and tier views are only made visible here, never hidden again.
        if ("FULL_REDUCE".equals(itemVO.activityType) && NalaApplication.getInstance().isLogin()) {
            fullReduceLayout.setVisibility(View.VISIBLE);
            if (itemVO.full1 > 0) {
                fullReduceTv1.setVisibility(View.VISIBLE);
                fullReduceTv1.setText("满" + itemVO.full1 + "减" + itemVO.reduce1);
            }
            if (itemVO.full2 > 0) {
                fullReduceTv2.setVisibility(View.VISIBLE);
                fullReduceTv2.setText("满" + itemVO.full2 + "减" + itemVO.reduce2);
            }
            if (itemVO.full3 > 0) {
                fullReduceTv3.setVisibility(View.VISIBLE);
                fullReduceTv3.setText("满" + itemVO.full3 + "减" + itemVO.reduce3);
            }
        }
    }

    /**
     * When logged out, the text passed in is ignored and a fixed prompt under the wholesale label
     * is shown instead.
     */
    private void fillPriceText(TextView priceTv, Spanned text) {
        if (!NalaApplication.getInstance().isLogin()) {
            String price = "登录后可见价格";
            priceTv.setText(Html.fromHtml("批发价：<font color='#bc1f2d'>" + price));
        } else {
            priceTv.setText(text);
        }
    }


    private void setGoodsName(String title) {
        // A null suppliers counts as not HK, so the plain title is shown.
        boolean isHkSupplier = suppliers != null && "HK".equals(suppliers.deliveryType);

        if (!isHkSupplier) {
            activityIv.setVisibility(View.GONE);
            titleTv.setText(title);
        } else {
            activityIv.setVisibility(View.VISIBLE);
            SpannableString spans = new SpannableString(title);
            // The 21 dp first-line margin leaves room for activityIv, which is a separate view
            // laid over the text, so drawLeadingMargin draws nothing.
            final int firstLinePaddingLeft = Utils.dp2px(21);
            // indent only the first line to leave room for the icon
            LeadingMarginSpan span = new LeadingMarginSpan.LeadingMarginSpan2() {
                @Override
                public int getLeadingMargin(boolean first) {
                    if (!first) {
                        return 0;
                    }
                    return firstLinePaddingLeft;
                }

                @Override
                public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline,
                                              int bottom, CharSequence text, int start, int end, boolean first,
                                              Layout layout) {
                }

                @Override
                public int getLeadingMarginLineCount() {
                    // Limits the margin to one line; getLeadingMargin also returns 0 for every
                    // line after the first.
                    return 1;
                }
            };

            // The span covers the whole title with flags 0.
            spans.setSpan(span, 0, spans.length(), 0);
            titleTv.setText(spans);
        }
    }


    /**
     * Builds all page views up front, one FIT_CENTER ImageView per URL with its image loaded by
     * ImageLoaderUtil. The adapter only attaches and detaches these views, and the indicator is
     * bound to the pager after the adapter is set.
     */
    private void fillPicViewPager() {
        List<View> viewList = new ArrayList<>();

        List<String> picUrlList = itemVO.picUrlList;
        for (int i = 0, size = picUrlList.size(); i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            String url = picUrlList.get(i);
            ImageLoaderUtil.displayImage(url, imageView);
            viewList.add(imageView);
        }
        PicViewPagerAdapter adapter = new PicViewPagerAdapter(viewList);
        picViewPager.setAdapter(adapter);
        indicatorView.setViewPager(picViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();

        //显示隐藏换b价格
        fillPrice();

        // Only children that are HuanBItemView get hidePriceOrNot; other children are skipped.
        int childCount = huangouContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = huangouContainer.getChildAt(i);
            if (view instanceof HuanBItemView) {
                HuanBItemView huanBItemView = (HuanBItemView) view;
                huanBItemView.hidePriceOrNot();
            }
        }
    }

    /**
     * The pages are the prebuilt views themselves: instantiateItem attaches the view at that
     * position and returns it as the key, destroyItem detaches it, and isViewFromObject compares
     * by identity.
     */
    class PicViewPagerAdapter extends PagerAdapter {
        private List<View> list;

        public PicViewPagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as no pages.
            return (list != null && list.size() > 0) ? list.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
