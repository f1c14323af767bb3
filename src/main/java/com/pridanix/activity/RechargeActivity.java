/*
 * Shows an order's goods name and price above a selectable list of payment methods, then hands the
 * order to a payer that matches the chosen method. The role and the order arrive as Parcelables
 * inside two nested Bundles in the launching Intent and are read in onCreate. The list adapter and
 * the pay button share selectedIndex: tapping a row stores its position and redraws the check
 * marks, and pressing the button reads the method at that position. The payer created by the last
 * press is kept so that onResume can forward to it.
 */
package com.pridanix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.PayWay;
import com.pridanix.bean.UserParam;
import com.pridanix.pay.AliPayRecharge;
import com.pridanix.pay.RechargeBase;
import com.pridanix.pay.WechatRecharge;
import com.pridanix.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RechargeActivity extends BaseActivity {

    private Button rechargeButton;
    private ListView payListView;
    private TextView priceView;
    private TextView goodsNameView;

    /**
     * Both are assigned in onCreate from the launching Intent. initData reads orderInfo's amount
     * and goods name, so orderInfo must already be set when that runs.
     */
    private GameRoleInfo roleInfo;
    private OrderInfo orderInfo;

    /**
     * Position of the chosen row in the pay-way list. It starts at 0, so the first method is
     * checked and used until the user taps another row.
     */
    private int selectedIndex = 0;
    /**
     * Holds the payer created by the most recent press of the pay button, or null if the button
     * has not been pressed yet.
     */
    private RechargeBase payer;

    /**
     * Rows shown by the adapter. initLayout replaces this list with the one from UserParam.
     */
    private ArrayList<PayWay> payWays = new ArrayList<PayWay>();

    @Override
    protected void initLayout() {
        setContentView("whale_recharge_layout");
        titleView.setText(getString(ResUtil.getStringId(this, "ordercomfirn")));
        payWays = UserParam.getPayWays();

        // Only the value 2 opens the identity screen, which is tagged with from set to pay. This
        // screen still finishes laying itself out underneath it.
        int isNeedCertified = UserParam.getNeedIdentify();
        if (isNeedCertified == 2) {
            Intent i = new Intent(RechargeActivity.this, IdentifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "pay");
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    @Override
    protected void initListener() {

        // 调用支付
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list from UserParam again rather than using the payWays field, so
                // selectedIndex is applied to whatever that call returns at the moment of the
                // click.
                String payChannel = UserParam.getPayWays().get(selectedIndex).getPayWay();
                // Only the types weixin and alipay start a payment; any other type matches no
                // case, and the button does nothing. Both branches pass the method's channel under
                // pay_channel.
                switch (UserParam.getPayWays().get(selectedIndex).getType()) {
                    case "weixin":
                        HashMap<String, Object> wechatData = new HashMap<String, Object>();
                        wechatData.put("pay_channel", payChannel);
                        payer = new WechatRecharge();
                        payer.pay(RechargeActivity.this, roleInfo, orderInfo, wechatData);
                        break;
                    case "alipay":
                        HashMap<String, Object> aliData = new HashMap<String, Object>();
                        aliData.put("pay_channel", payChannel);
                        payer = new AliPayRecharge();
                        payer.pay(RechargeActivity.this, roleInfo, orderInfo, aliData);
                        break;
                }
            }

        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        payListView = (ListView) findViewById(ResUtil.getId(this, "lv_pay"));
        goodsNameView = (TextView) findViewById(ResUtil.getId(this, "goods_name"));
        priceView = (TextView) findViewById(ResUtil.getId(this, "price"));
        rechargeButton = (Button) findViewById(ResUtil.getId(this, "recharge_btn"));
    }

    @Override
    protected void initData() {
        final PayWayAdapter adapter = new PayWayAdapter(this);
        payListView.setAdapter(adapter);
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Storing the position and then notifying the adapter makes getView redraw every
                // row, which moves the check mark to the tapped row.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });

        // 显示商品信息
        double money = orderInfo.getAmount();
        // The amount is divided by 100 as a double, so 650 is shown as ¥6.5 and 600 as ¥6.0.
        priceView.setText("¥"+money/100);
        goodsNameView.setText(orderInfo.getGoodsName());
    }

    /**
     * Binds payWays to list rows. Each row shows an icon, a name, and a checked or unchecked mark
     * that depends on selectedIndex.
     */
    private class PayWayAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public PayWayAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return payWays.size();
        }

        @Override
        public Object getItem(int position) {
            return payWays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            PayWayViewHolder holder;
            // A recycled row already carries its holder in its tag, so the child views are looked
            // up only when a row is inflated for the first time.
            if (view == null) {
                view = inflater.inflate(ResUtil.getLayoutId(RechargeActivity.this, "whale_pay_item"), null);
                holder = new PayWayViewHolder();
                holder.iconView = (ImageView) view.findViewById(ResUtil.getId(RechargeActivity.this,
                        "pay_icon"));
                holder.nameView = (TextView) view.findViewById(ResUtil.getId(RechargeActivity.this,
                        "pay_way"));
                holder.checkView = (ImageView) view.findViewById(ResUtil.getId(RechargeActivity.this,
                        "pay_check"));
                view.setTag(holder);
            } else {
                holder = (PayWayViewHolder) view.getTag();
            }
            holder.iconView.setImageDrawable(getResources()
                    .getDrawable(ResUtil.getDrawableId(RechargeActivity.this,
                            payWays.get(position).getIcon())));

            holder.nameView.setText(payWays.get(position).getName());
            // The mark is set in both branches, so a recycled row never keeps the check of the row
            // it showed before.
            if (position == selectedIndex) {
                holder.checkView.setImageDrawable(getResources().getDrawable(
                        ResUtil.getDrawableId(RechargeActivity.this,
                                "qg_choose_pay_way_selected")));
            } else {
                holder.checkView.setImageDrawable(getResources().getDrawable(
                        ResUtil.getDrawableId(RechargeActivity.this,
                                "qg_choose_pay_way_null")));
            }
            return view;
        }

    }

    public final class PayWayViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView checkView;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Expects the extras bundle_role and bundle_order, each a Bundle that holds the roleInfo
        // or orderInfo Parcelable; a launch without them fails here.
        Bundle roleBundle = (Bundle) getIntent().getExtras().get("bundle_role");
        Bundle orderBundle = (Bundle) getIntent().getExtras().get("bundle_order");

        this.roleInfo = roleBundle.getParcelable("roleInfo");
        this.orderInfo = orderBundle.getParcelable("orderInfo");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays null until the pay button has been pressed once, so resuming before any payment
        // forwards nothing.
        if(payer!=null){
            payer.onResume();
        }
    }
}
