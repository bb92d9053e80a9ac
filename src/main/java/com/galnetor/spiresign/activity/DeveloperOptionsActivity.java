/*
 * Hosts FragmentDeveloperOptions in the do_content_layout container, with a back button that
 * finishes the activity.
 */
package com.galnetor.spiresign.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.fragment.FragmentDeveloperOptions;

public class DeveloperOptionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_options);


        Button btn_back = (Button)findViewById(R.id.btn_DOback);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentDeveloperOptions  developerOptions = new FragmentDeveloperOptions();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // replace swaps out whatever fragment is already in the container. Each onCreate,
        // including one after a configuration change, therefore installs a new instance.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.do_content_layout, developerOptions);
        fragmentTransaction.commit();

    }
}
