/*
 * Loads the offline shop elements from KSDataManager and binds them to a ListView through
 * KSAdapterShopList. The list is rebuilt with a new adapter in onCreate and again in every
 * onResume, so returning from the map screen shows current data. Tapping a row opens
 * ActivityMapPostion with that row's shop id and map file name.
 */
package com.galnetor.spiresign.kiosk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.adapter.KSAdapterShopList;
import com.galnetor.spiresign.kiosk.manager.KSDataManager;
import com.galnetor.spiresign.model.KioskShopElement;

import java.util.ArrayList;

/*
* In the activity we take all offline shop elements and render them in a list
* if we choose any item we show the shop's position on the map
* */
public class ShopListActivity extends AppCompatActivity {
    private String DEBUG_TAG = "ShopListActivity";
    private ListView listView;
    private KSAdapterShopList shopListAdapter;
    /**
     * The adapter and the click listener both read this field. Replacing it in refreshData keeps
     * click positions matched to the rows on screen.
     */
    private ArrayList<KioskShopElement> arrayListShopElement;
    private TextView txt_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        Log.e(DEBUG_TAG, "onCreate");
        listView = (ListView) findViewById(R.id.shopList);
        txt_back = (TextView) findViewById(R.id.txt_back);
        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshData();
        // Called once, after the first refreshData. Any change it makes to the stored data appears
        // in the list at the next onResume.
        KSDataManager.getSharedInstance().updateDBrecordIfNecessary(getApplicationContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ActivityMapPostion.class);
                // The id is turned into a String before it is put in the extra, so the receiving
                // activity must read it as a String.
                intent.putExtra("id", "" + arrayListShopElement.get(position).getId());
                intent.putExtra("map_filename", arrayListShopElement.get(position).getMapFilename());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(DEBUG_TAG, "onResume");
        refreshData();
    }

    private void refreshData() {

        arrayListShopElement = KSDataManager.getSharedInstance().getOfflineData(getApplicationContext());
        // A null result becomes an empty list, so the adapter can call size() safely and the
        // screen shows no rows.
        if (arrayListShopElement == null)
            arrayListShopElement = new ArrayList<KioskShopElement>();

        shopListAdapter = new KSAdapterShopList(getApplicationContext(), arrayListShopElement);
        listView.setAdapter(shopListAdapter);
    }



}
