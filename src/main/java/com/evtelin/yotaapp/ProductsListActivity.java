/*
 * Shows the products of one category, named by the id extra, as a list of pictures and names, and
 * opens a product's web page on tap. onCreate builds the adapter over the shared listData.
 * onResume sends the productsList request until a category has loaded. Its handler replaces
 * productList, sets the title and refills listData in place before notifying the adapter. listData
 * and productList are filled in the same order, which getView relies on to pair a row with its
 * Product.
 */
package com.evtelin.yotaapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;
import com.evtelin.xlistview.XListView;
import com.evtelin.yotaapp.activity.WebActivity;
import com.evtelin.yotaapp.bean.MealCategory;
import com.evtelin.yotaapp.bean.Product;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsListActivity extends BaseActivity {

    ListView listview;
    SimpleAdapter adapter;
    /**
     * The adapter keeps this exact list; getData clears and refills it rather than replacing it,
     * so notifyDataSetChanged sees the new rows.
     */
    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    List<Product> productList = new ArrayList<Product>();
    private String id;
    /**
     * Stays null until a response yields a category; onResume uses that to decide whether to
     * request again.
     */
    MealCategory mealCategory = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_product_list);
        id = this.getIntent().getStringExtra("id");
        this.setBackShow(true);
        this.initView();
    }

    private void request() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        // The Handler is created in onResume on the main thread, so the list and title are updated
        // on that thread when the reply arrives.
        AppUtil.postRequest(AppUtil.cmd.productsList.name(), param, activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jsonObject;
                try {
                    // Malformed JSON or a missing body throws JSONException, which is only
                    // printed, leaving the list as it was.
                    jsonObject = new JSONObject((String) msg.obj);
                    mealCategory = MealCategory.jsonTransform(jsonObject.getJSONObject("body").optJSONObject("category"));
                    if (mealCategory != null) {
                        // A category may still hold a null product array; getData treats that as
                        // no rows.
                        productList = mealCategory.getProductsArray();
                        setTitle(mealCategory.getName());
                    }
                    // getData runs even without a category, rebuilding rows from whatever
                    // productList already holds.
                    getData();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化VIEW相关
     */
    private void initView() {
        listview = (ListView) activity.findViewById(R.id.listView);
        // The layout's list is an XListView with both pull-to-refresh and pull-to-load turned off,
        // so rows come only from request.
        XListView xview = (XListView) listview;
        xview.setPullLoadEnable(false);
        xview.setPullRefreshEnable(false);

        // Built over an empty list, since productList stays empty until the request returns.
        // SimpleAdapter binds only productName; the picture is set in getView.
        adapter = new SimpleAdapter(activity, getData(), R.layout.activity_products_row,
                new String[]{"productName"}, new int[]{R.id.productName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Product product = productList.get(position);
                // The Product is stored as the row's tag, so the click listener reads it from the
                // view instead of looking it up by position.
                view.setTag(product);
                ImageView productPic = (ImageView) view.findViewById(R.id.productPic);
                DisplayMetrics metric = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
                ViewGroup.LayoutParams picvgl = productPic.getLayoutParams();
                // The height keeps a 710:380 width-to-height ratio over the screen width less
                // 20dp. For a 1080-pixel screen where dip2px gives 60: (1080 - 60) * 380 / 710 =
                // 545.9, cast down to 545.
                picvgl.height = (int) ((metric.widthPixels - AppUtil.dip2px(activity, 20.0F)) * (380.0 / 710));
                productPic.setLayoutParams(picvgl);
                FinalBitmapUtil.FinalBitmapCreate(activity).display(productPic, productList.get(position).getPic());
                return view;
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                Product product = (Product) view.getTag();
                Intent mainIntent = new Intent(activity, WebActivity.class);
                mainIntent.putExtra("title", "");
                // The address is a fixed prefix plus the product id and a trailing slash; the
                // title is left empty.
                mainIntent.putExtra("url", "https://api.shop.example/product/" + product.getId() + "/");
                activity.startActivity(mainIntent);
            }
        });
    }

    /**
     * Rebuilds listData from productList with one map per product, keyed productName as the
     * adapter's from-array expects; a null productList yields an empty list.
     */
    protected List<Map<String, Object>> getData() {
        listData.clear();
        if (productList != null) {
            for (Product product : productList) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("productName", product.getAliasName());
                listData.add(map);
            }
        }
        return listData;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end use the same name, so this page is timed from resume to pause.
        MobclickAgent.onPageStart("productsIndex");
        // Requests only while no category has loaded. Returning after a success does not fetch
        // again, while a failed or empty response is retried on the next resume.
        if (mealCategory == null) this.request();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("productsIndex");
    }

}
