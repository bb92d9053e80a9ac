/*
 * Inflates the cache list layout and keeps a reference to its list view.
 */
package com.galnetor.spiresign.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterListCache;
import com.galnetor.spiresign.model.MediaElement;

import java.util.ArrayList;

public class CacheListActivity extends AppCompatActivity {
    private ListView listView;
    private AdapterListCache adapterListCache;
    private ArrayList<MediaElement> mediaElements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_list);

        listView = (ListView)findViewById(R.id.cache_list);
    }
}
