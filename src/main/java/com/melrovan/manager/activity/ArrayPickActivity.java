/*
 * Single-choice list picker started for a result. The caller passes a title, a String array and
 * the currently selected value as extras, and onCreate binds the array to a list whose rows mark
 * the selected entry. A tap returns the chosen string under ARRAY_RESULT with RESULT_OK and closes
 * the screen. If the array extra is missing or empty, it shows a toast and finishes without
 * setting a result, so the caller receives RESULT_CANCELED.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.utils.Utils;

/**
 * 选择数组内容Activity
 */
public class ArrayPickActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    public static final String EXTRA_TITLE = "extraTitle";

    public static final String ARRAY_DATA = "extraArrayData";

    //已经选中的数据
    public static final String PICK_SELECTED = "pickSelected";

    public static final String ARRAY_RESULT = "outArrayResult";

    private ListView mListView;
    //数据
    private String[] dataArray;

    private BaseAdapter adapter;

    /**
     * Compared with equals against each array entry; when it is null or empty, no row is marked.
     */
    private String selectedStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_array_pick);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        selectedStr = intent.getStringExtra(PICK_SELECTED);
        if(!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        dataArray = intent.getStringArrayExtra(ARRAY_DATA);
        if(dataArray != null && dataArray.length > 0) {
            adapter = getAdapter();
            mListView.setAdapter(adapter);
        } else {
            Utils.showToast("抱歉，加载数据失败");
            finish();
        }
    }

    /**
     * Rows are recycled through the ViewHolder tag, so getView resets the marker's visibility on
     * every bind; otherwise a reused view would keep the previous row's marker.
     */
    private BaseAdapter getAdapter() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return dataArray.length;
            }

            @Override
            public Object getItem(int position) {
                return dataArray[position];
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.item_array_pick,null);
                    holder = new ViewHolder();
                    holder.tv = (TextView) convertView.findViewById(R.id.pick_tv);
                    holder.flagTv = convertView.findViewById(R.id.pick_flag);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.tv.setText(dataArray[position]);
                // Example: with data {"A","B"} and selectedStr "B", only row 1 shows the marker;
                // INVISIBLE rather than GONE keeps the marker's space so row text stays aligned.
                if(!TextUtils.isEmpty(selectedStr) && selectedStr.equals(dataArray[position])) {
                    holder.flagTv.setVisibility(View.VISIBLE);
                }else {
                    holder.flagTv.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result extra carries the picked string itself, not its index; the adapter refresh is
        // visible only briefly because finish follows.
        selectedStr = dataArray[position];
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.putExtra(ARRAY_RESULT,selectedStr);
        setResult(RESULT_OK,intent);
        finish();
    }

    class ViewHolder {
        TextView tv;
        View flagTv;
    }
}
