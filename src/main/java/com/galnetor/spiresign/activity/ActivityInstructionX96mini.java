/*
 * Shows device setup instructions as a titled text panel above a list of InstructionElement items
 * from DeveloperManager.getInstructionsArrayList. The panel opens on the general instruction text.
 * Tapping an item switches on its function value, loads a text file through
 * UtilityManager.ReadFromfile into the panel and sets a matching title string. Every path here
 * reads from the device_instructions root rather than a device subfolder.
 */
package com.galnetor.spiresign.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterInstructions;
import com.galnetor.spiresign.manager.DeveloperManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.InstructionElement;

import java.util.ArrayList;

public class ActivityInstructionX96mini extends AppCompatActivity {

    /**
     * The loaded file text and its heading; both are replaced on every tap.
     */
    private TextView txt_instruction, txt_info_title;
    private ListView listView;
    /**
     * Held as a field so the click handler can turn a row position back into its element.
     */
    private ArrayList<InstructionElement> listItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        txt_instruction = (TextView) findViewById(R.id.txt_instruction);
        txt_info_title = (TextView) findViewById(R.id.txt_info_title);
        // Opens on the same file and title that the general_instruction case loads.
        txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/general_instruction.txt", getApplicationContext()));
        txt_info_title.setText(getString(R.string.instruction_general_instruction));

        listView = (ListView) findViewById(R.id.list_instructions);
        // Uses the generic item list rather than the Emish one, so this screen has no bottom-bar
        // topic.
        listItems = DeveloperManager.getSharedInstance().getInstructionsArrayList(getApplicationContext());
        // Adapter and click handler share listItems, which keeps positions and indexes in step.
        AdapterInstructions adapterInstructions = new AdapterInstructions(getApplicationContext(), listItems);
        listView.setAdapter(adapterInstructions);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // The position i indexes listItems directly because the adapter was built on the
                // same list.
                listHandling(listItems.get(i));
            }
        });
    }

    /**
     * Maps each function value to a file path and a title resource; values without a case, such as
     * hidebottombar, leave the panel as it was.
     */
    private void listHandling(InstructionElement ele) {

        switch (ele.getFunction()) {
            case devicestartup:
                txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/setup_device.txt", getApplicationContext()));
                txt_info_title.setText(getString(R.string.instruction_device_startup));
                break;
            case activateDeveloperOption:
                txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/developer_option.txt", getApplicationContext()));
                txt_info_title.setText(getString(R.string.instruction_developeroption));
                break;
            case change_logo:
                txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/boot_logo.txt", getApplicationContext()));
                txt_info_title.setText(getString(R.string.instruction_changelogo));
                break;
            case firewallactivation:
                txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/firewall_activation.txt", getApplicationContext()));
                txt_info_title.setText(getString(R.string.instruction_firewall_activation));
                break;
            case uninstall_launcher:
                txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/uninstall_launcher.txt", getApplicationContext()));
                txt_info_title.setText(getString(R.string.instruction_uninstall_launcher));
                break;
            case register_device:
                txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/device_registration.txt", getApplicationContext()));
                txt_info_title.setText(getString(R.string.instruction_device_reg));
                break;
            // Reads the firmware text from the root file, where the Emish screen uses its own
            // subfolder copy.
            case install_firmware:
                txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/install_firmware.txt", getApplicationContext()));
                txt_info_title.setText(getString(R.string.instruction_firmware));
                break;
            case bootanimation_framemethod:
                txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/bootanimation_frame_method.txt", getApplicationContext()));
                // Scrolling is turned on only here, but it then stays on the TextView for every
                // item shown afterwards.
                txt_instruction.setMovementMethod(new ScrollingMovementMethod());
                txt_info_title.setText(getString(R.string.instruction_bootanimation_fm));
                break;
            // Identical to the opening content, so choosing it restores the first screen.
            case general_instruction:
                txt_instruction.setText(UtilityManager.getSharedInstance().ReadFromfile("device_instructions/general_instruction.txt", getApplicationContext()));
                txt_info_title.setText(getString(R.string.instruction_general_instruction));
                break;

        }


    }


}
