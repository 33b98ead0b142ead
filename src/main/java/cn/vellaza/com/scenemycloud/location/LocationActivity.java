/*
 * Two-step picker on one list. It first shows the province names; a tap switches the same list to
 * that province's cities, and a tap on a city returns a City to the caller and closes. The
 * province field alone tells the steps apart: null means the province list is showing.
 */
package cn.vellaza.com.scenemycloud.location;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.vellaza.com.scenemycloud.R;

/**
 * 选择所在地: 先选省份, 再选城市
 */
public class LocationActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final int RESULT_CITY = 10010;
    private ListView listview;
    private TextView tv_title;
    private String[] provinces, cities;
    private String province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initView();
        showProvinces();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the city list returns to the province list; back from the province
                // list leaves without setting a result.
                if (province != null) {
                    showProvinces();
                } else {
                    finish();
                }
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        provinces = getResources().getStringArray(R.array.location_provinces);
    }

    private void showProvinces() {
        // Clearing province is what puts onItemClick back into province mode.
        province = null;
        tv_title.setText("选择省份");
        listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, provinces));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (province == null) {
            province = provinces[position];
            TypedArray cityArrays = getResources().obtainTypedArray(R.array.location_cities);
            // location_cities must list one string-array resource per province, in the same order
            // as location_provinces. If an entry is missing, getResourceId yields 0 and
            // getStringArray throws.
            cities = getResources().getStringArray(cityArrays.getResourceId(position, 0));
            cityArrays.recycle();
            tv_title.setText(province);
            listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        } else {
            // With a province set and cities[position] tapped, the Intent carries a city extra
            // holding both names, sent with result code RESULT_CITY.
            setResult(RESULT_CITY, new Intent().putExtra("city", new City(province, cities[position])));
            finish();
        }
    }
}
