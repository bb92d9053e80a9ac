/*
 * Shows a dialog for one kiosk shop with a gallery button and a map button. Each button reports
 * its action, together with the shop's list position, to a listener supplied by the caller. Button
 * backgrounds come from kiosk icon files when KSActivityManager returns a path for them; otherwise
 * the layout's backgrounds stay. Cancelling the dialog and pressing either button all report a
 * touch through the touch listener, but only the two buttons also report an action.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.UIDialogEnum;
import com.galnetor.spiresign.interfaces.UIDialogManagerListner;
import com.galnetor.spiresign.kiosk.constants.KSIconSelectorEnum;
import com.galnetor.spiresign.kiosk.interfaces.KSTouchAckListner;
import com.galnetor.spiresign.kiosk.manager.KSActivityManager;
import com.galnetor.spiresign.model.KioskShopElement;

public class UIDialogManager {

    private String DEBUG_TAG = "UIDialogManager";
    private static UIDialogManager sharedInstance = null;

    public static UIDialogManager getSharedInstance() {

        if (sharedInstance == null) {
            sharedInstance = new UIDialogManager();
        }

        return sharedInstance;
    }

    /**
     * position is passed back unchanged with the chosen action so the caller can tell which shop
     * was picked. kioskShopElement is only read to build the title.
     */
    public void showKioskShopSelectionDialog(final Context context, KioskShopElement kioskShopElement, final int position, final KSTouchAckListner touchListner, final UIDialogManagerListner uiDialogManagerListner) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context,R.style.AlertDialogStyle);
        View kio_shop_select_layout = LayoutInflater.from(context).inflate(R.layout.dialog_kiosk_shopdetailselection, null);
        alert.setTitle(kioskShopElement.getName() + ": " + kioskShopElement.getFloorname());
        alert.setView(kio_shop_select_layout);
        alert.setCancelable(false);

        Button btn_gallery = (Button) kio_shop_select_layout.findViewById(R.id.btn_kioskGallery);
        Button btn_map = (Button) kio_shop_select_layout.findViewById(R.id.btn_kioskMapDetail);

        String gallery_icon = KSActivityManager.getSharedInstance().getKioskIconPath(context, KSIconSelectorEnum.ks_dialog_gallery_icon);
        String map_icon = KSActivityManager.getSharedInstance().getKioskIconPath(context, KSIconSelectorEnum.ks_dialog_map_icon);

        // The icon file is decoded, wrapped as a drawable and set as the button background.
        // Without a path, the button keeps the background from the layout.
        if (gallery_icon != null) {
            Bitmap bm = BitmapFactory.decodeFile(gallery_icon);
            Drawable d = new BitmapDrawable(bm);
            btn_gallery.setBackground(d);
        }

        if (map_icon != null) {
            Bitmap bm = BitmapFactory.decodeFile(map_icon);
            Drawable d = new BitmapDrawable(bm);
            btn_map.setBackground(d);
        }


        final AlertDialog alertDialog = alert.create();
        // The builder was marked non-cancelable, but this later setting on the created dialog is
        // the one in effect, so the dialog can be cancelled.
        alertDialog.setCancelable(true);

        // Cancelling reports a touch but no action, so the caller sees activity without any
        // navigation.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                touchListner.onTouchRecieved(context);

            }
        });


        // The touch is reported first, then the action, and the dialog is dismissed last.
        // Dismissing does not run the cancel listener, so the touch is not reported a second time.
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                touchListner.onTouchRecieved(context);
                uiDialogManagerListner.UIDialogManagerActionInterface(UIDialogEnum.openGallery, position);

                alertDialog.dismiss();

            }
        });
        // Follows the same order as the gallery button, with openMapDetail as the action.
        btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                touchListner.onTouchRecieved(context);
                uiDialogManagerListner.UIDialogManagerActionInterface(UIDialogEnum.openMapDetail, position);
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }


}
