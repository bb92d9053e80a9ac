package com.galnetor.spiresign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterDevices;
import com.galnetor.spiresign.constantFiles.DevicesEnum;

import java.util.ArrayList;

/**
 * Lists the supported boxes. The Emish box opens its own instructions; every other box opens
 * the general (X96 mini) instructions.
 */
public class ActivityDevices extends AppCompatActivity {

    private ListView listView;
    private ArrayList<String> listItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);

        listItems = new ArrayList<String>();
        for (DevicesEnum device : DevicesEnum.values()) {
            listItems.add(device.name());
        }
        listView = (ListView) findViewById(R.id.list_devices);
        listView.setAdapter(new AdapterDevices(getApplicationContext(), listItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                if (DevicesEnum.values()[i] == DevicesEnum.EMISH_ANDROID_BOX) {
                    startActivity(new Intent(ActivityDevices.this, ActivityInstructionEmishX800.class));
                } else {
                    startActivity(new Intent(ActivityDevices.this, ActivityInstructionX96mini.class));
                }
            }
        });
    }
}
