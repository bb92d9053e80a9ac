/*
 * Lists log files with their name and a readable size, plus save, email, delete and upload buttons
 * on each row. A button press does not act on the file itself. It calls performItemClick on the
 * parent list with the row position and an action id, so the list's item click listener decides
 * what to do. The static helpers turn a byte count into text such as "1.46 Kb".
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.manager.UtilityManager;

import java.io.File;
import java.text.DecimalFormat;

public class AdapterLog extends BaseAdapter {

    private LayoutInflater lInflater;
    private Context _ctnx;

    private File[] fileData;

    public AdapterLog(Context context, File[] data) {
        _ctnx = context;
        fileData = data;
        // Unlike the other adapters, the inflater comes straight from the passed context.
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {

        return fileData.length;
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return fileData[position];
    }

    // id по позиции
    @Override
    public long getItemId(int position) {

        // Every row reports id -1; the button handlers pass their own action ids to
        // performItemClick instead.
        return -1;
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // parent is final so the button listeners can reach it later to report clicks.
        View view = lInflater.inflate(R.layout.item_log, parent, false);
        TextView tvName = (TextView) view.findViewById(R.id.txt_list);
        TextView tvSize = (TextView) view.findViewById(R.id.txt_size);

        // File.length() is read each time the row is drawn, so a file that grows shows its new
        // size after a redraw.
        tvSize.setText(AdapterLog.bytesToHuman(fileData[position].length()));
        tvName.setText(fileData[position].getName());


        // определяем кнопки
        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        Button btnEmail = (Button) view.findViewById(R.id.btn_email);
        Button btnDelete = (Button) view.findViewById(R.id.btn_delete_log);
        Button btnUpload = (Button) view.findViewById(R.id.btn_upload);

        tvName.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));


        // each button reports its action to the list as the item id
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, R.id.log_save);
            }
        });

        // The parent is cast to ListView, so this adapter must sit in a ListView or the click
        // throws ClassCastException.
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, R.id.log_email);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, R.id.log_delete);
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, R.id.log_upload);
            }
        });


        return view;
    }

    /**
     * "#.##" prints at most two decimals and no trailing zeros; for example, 1.0 becomes "1" and
     * 1.46484375 becomes "1.46".
     */
    public static String floatForm (double d) {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Picks the largest binary unit that is not above size. For example, 1500 gives 1500/1024 =
     * 1.4648..., shown as "1.46 Kb", and 1048576 gives "1 Mb". Sizes below 1024, negatives
     * included, are printed in bytes.
     */
    public static String bytesToHuman (long size) {

        long Kb = 1  * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;

        if (size <  Kb)                 return floatForm(        size     ) + " byte";
        if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
        if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
        if (size >= Gb)                 return floatForm((double)size / Gb) + " Gb";

        return "???";
    }
}
