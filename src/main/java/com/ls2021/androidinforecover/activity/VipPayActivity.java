/*
 * Membership purchase screen built as one RecyclerView with three row types: a header, one row per
 * plan, and a footer. onCreate registers the binders and shows the header and footer, then sends
 * request 53 to load the plans. The reply fills specsList, selects the first plan and rebuilds the
 * rows. Tapping a plan row moves the selection to it. The pay button needs a selected plan and
 * sends request 54 with that plan's id. specsList and selectedSpecs are shared by the click
 * handlers, the background call and the reply handling.
 */
package com.ls2021.androidinforecover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.adapter.multitype.MultiTypeAdapter;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.util.entity.VipFootEntity;
import com.ls2021.androidinforecover.util.entity.VipFootViewBinder;
import com.ls2021.androidinforecover.util.entity.VipHeadEntity;
import com.ls2021.androidinforecover.util.entity.VipHeadViewBinder;
import com.ls2021.androidinforecover.util.entity.VipSpecViewBinder;
import com.ls2021.androidinforecover.util.entity.VipSpecsEntity;
import com.ls2021.androidinforecover.util.network.http.HttpException;
import com.ls2021.androidinforecover.widgets.DialogMaker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通会员: the user header, one row per plan from the server and the footer in one list.
 */
public class VipPayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private RecyclerView rv_vip;
    private Button btn_pay;

    private MultiTypeAdapter adapter;
    /**
     * The same entity objects sit both in this list and in the adapter's items, so changing
     * isSelected changes the rows once the adapter is notified.
     */
    private List<VipSpecsEntity> specsList = new ArrayList<>();
    /**
     * This stays null until plans arrive or a row is tapped, and the pay button checks it before
     * sending anything.
     */
    private VipSpecsEntity selectedSpecs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("开通会员");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        btn_pay = findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);

        rv_vip = findViewById(R.id.rv_vip);
        rv_vip.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter();
        adapter.register(VipHeadEntity.class, new VipHeadViewBinder());
        VipSpecViewBinder specViewBinder = new VipSpecViewBinder();
        specViewBinder.setItemClickListener(new VipSpecViewBinder.onItemClickListener() {
            @Override
            public void onupdate(VipSpecsEntity entity) {
                // Only the tapped plan stays selected.
                for (VipSpecsEntity specs : specsList) {
                    // The check uses identity (==), which works because the binder hands back one
                    // of the very objects stored in specsList.
                    specs.isSelected = specs == entity;
                }
                selectedSpecs = entity;
                // A full refresh redraws every row, so the highlight on the previously selected
                // plan is cleared too.
                adapter.notifyDataSetChanged();
            }
        });
        adapter.register(VipSpecsEntity.class, specViewBinder);
        adapter.register(VipFootEntity.class, new VipFootViewBinder());
        rv_vip.setAdapter(adapter);
        // Until the plans arrive, the list shows only the header and footer, with zero plan rows.
        showItems();

        DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
        // Code 53 loads the plans, and code 54 places an order; both must match the cases in
        // doInBackground and onSuccess.
        request(53);
    }

    /**
     * The rows are always ordered header, plans, footer. For example, 3 plans give 5 items, with
     * the plans at positions 1 to 3.
     */
    private void showItems() {
        List<Object> items = new ArrayList<>();
        items.add(new VipHeadEntity());
        items.addAll(specsList);
        items.add(new VipFootEntity());
        // A new list is built on every call, so this replaces the adapter's items instead of
        // adding to them.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_pay:
                // If the server returned no plans, selectedSpecs stays null and the toast is
                // shown.
                if (selectedSpecs == null) {
                    Toast.makeText(this, "请选择会员套餐", Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                    request(54);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 53:
                return action.getPaySpecs();
            case 54:
                // selectedSpecs is read on the background side but was set on the main thread
                // before request(54) was called.
                return action.payOrder(selectedSpecs.getId());
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // The dialog is dismissed before the null check, so it closes even when there is no
        // result.
        if (result == null)
            return;
        try {
            // One parse serves both request codes, so a body that is not JSON ends in the catch
            // block for either of them.
            JSONObject object = new JSONObject((String) result);
            switch (requestCode) {
                case 53:
                    if (object.getInt("code") == 200) {
                        JSONArray data = object.getJSONArray("data");
                        // The list is cleared first, so a repeated reply replaces the plans
                        // instead of duplicating them.
                        specsList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            VipSpecsEntity specs = new VipSpecsEntity();
                            // The opt getters fill in defaults for missing fields, so a plan
                            // without specsDay gets 0 days and one without id gets "".
                            specs.setId(obj.optString("id"));
                            specs.setSpecsName(obj.optString("specsName"));
                            specs.setSpecsMoney(obj.optInt("specsMoney"));
                            specs.setSpecsDay(obj.optInt("specsDay"));
                            specsList.add(specs);
                        }
                        // The first plan starts selected.
                        if (specsList.size() > 0) {
                            selectedSpecs = specsList.get(0);
                            selectedSpecs.isSelected = true;
                        }
                        showItems();
                    } else {
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 54:
                    // Any answer but code 200 shows the server's message, and the user stays non-VIP.
                    if (object.getInt("code") == 200) {
                        // Success only shows a toast; the screen stays open and nothing is stored
                        // here.
                        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (Exception e) {
            // A parse error leaves the current rows and selection unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
        // Loading plans and placing an order both show the same failure toast.
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
    }
}
