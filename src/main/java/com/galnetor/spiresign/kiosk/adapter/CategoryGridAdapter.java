/*
 * Fills a sticky-header grid of kiosk shops, where each cell shows a shop's name and icon and each
 * header shows the first character of a shop name. Text and image sizes are read as strings from
 * control flags every time a cell or header is bound. When a flag is absent a fixed default is
 * used, so cells follow the current settings each time they are populated.
 */
package com.galnetor.spiresign.kiosk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.onecode.stickyheadergrid.adapter.StickyGridAdapter;
import com.onecode.stickyheadergrid.viewholder.BaseViewHolder;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.kiosk.manager.KSUtilityManager;
import com.galnetor.spiresign.manager.ContentManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.KioskShopElement;

public class CategoryGridAdapter extends StickyGridAdapter<KioskShopElement, CategoryGridAdapter.ViewHolder, CategoryGridAdapter.HeaderViewHolder> {

    private String DEBUG_TAG="CategoryGridAdapter";
    /**
     * Kept so every bind can read control flags and load icons.
     */
    Context context;
    public CategoryGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override protected HeaderViewHolder headerViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override protected void populateHeader(KioskShopElement shop, HeaderViewHolder holder) {

        UtilityManager.getSharedInstance().getControlFlag(context,KSConstants.KEY_TEXTSIZE);
        String strTitleTextSize = UtilityManager.getSharedInstance().getControlFlag(context,KSConstants.KEY_TITLE_TEXTSIZE);
        // A missing flag falls back to "15", which is parsed as a float and applied in scaled
        // pixels by setTextSize(float).
        if (strTitleTextSize == null) strTitleTextSize = "15";

        holder.title.setTextSize(Float.parseFloat(strTitleTextSize));

        // The header text is only the first character of the name, matching the grouping key used
        // by getHeaderId.
        holder.title.setText(shop.getName().substring(0, 1));
    }

    @Override public long getHeaderId(int position) {

        // Items whose names share a first character get the same header id, so they are grouped
        // under one header.
        return KSUtilityManager.getSharedInstance().getId(getItem(position).getName().substring(0, 1));
    }

    @Override protected ViewHolder viewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override protected void populate(KioskShopElement shop, ViewHolder holder) {
        holder.name.setText(shop.getName());

        String strTextSize = UtilityManager.getSharedInstance().getControlFlag(context,KSConstants.KEY_TEXTSIZE);
        if (strTextSize == null) strTextSize = "10";
        holder.name.setTextSize(Float.parseFloat(strTextSize));

        // The text box width depends on the image size flag, so name and icon stay aligned.
        setTextview(holder.name);
        setImageSize(holder.imageView);
        // The background image gets the same square size as the icon.
        setImageSize(holder.bg_image);

        // setImage reports whether the file could be shown; when it returns false, the bundled
        // placeholder is shown instead.
        boolean bIsSetOK = ContentManager.getSharedInstance().setImage(context, shop.getIconFilename(), holder.imageView);
        if (!bIsSetOK)
            holder.imageView.setImageResource(R.mipmap.placeholder);
    }
    private void setImageSize(ImageView imageView) {

        String strValue = UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_IMAGE_SIZE);
        if (strValue == null) strValue = "50";

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Width and height both take the flag in pixels, so the image is square; the default "50"
        // gives 50 by 50.
        layoutParams.width = Integer.parseInt(strValue);
        layoutParams.height = Integer.parseInt(strValue);
        imageView.setLayoutParams(layoutParams);
    }
    private void setTextview(TextView textview) {
        String strValue = UtilityManager.getSharedInstance().getControlFlag(context,KSConstants.KEY_IMAGE_SIZE);
        if (strValue == null) strValue = "50";
        ViewGroup.LayoutParams layoutParams = textview.getLayoutParams();
        // The height is two line heights, leaving room for names that wrap onto a second line.
        layoutParams.height = textview.getLineHeight()*(2);
        // The width is the image size plus 5 pixels, e.g. the default "50" gives 55.
        layoutParams.width = Integer.parseInt(strValue)+5;

        textview.setLayoutParams(layoutParams);

    }

    @Override public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override protected int headerLayout() {
        return R.layout.adapter_grid_header;
    }

    @Override protected int layout() {
        return R.layout.adapter_grid;
    }

    public static class HeaderViewHolder extends BaseViewHolder {
        TextView title;
        View root;
        public HeaderViewHolder(View view) {
            super(view);
            root = view;
            title = (TextView) view.findViewById(R.id.adapter_example_header_title);
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        TextView name;
        ImageView imageView;
        ImageView bg_image;
        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txt_itemName);
            imageView = (ImageView) view.findViewById(R.id.img_item);
            bg_image = (ImageView) view.findViewById(R.id.bg_image);
        }

    }
}
