/*
 * Manages one status overlay that an Activity embeds. The constructor inflates a hidden layout
 * once and loads a rotate animation, and initBoard hands that same view to the caller for
 * placement. showBoard reveals or hides the overlay with a title and an optional spinning image.
 * showHideDialog turns each MessageEnum value into a showBoard call, using string resources, live
 * server data or the connected client name. The view references, the rotation flag and the single
 * Animation instance are shared across calls, so showBoard must only run after construction, and
 * on the UI thread like any view change.
 */
package com.galnetor.spiresign.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.MessageEnum;
import com.galnetor.spiresign.manager.SCCommunicationManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.manager.WebApiManager;

public class InfoBoard {

    /**
     * showBoard looks txtTitle up only when the board turns from hidden to visible, so it stays
     * null until the first enabled call.
     */
    private TextView txtTitle, txt_number;
    /**
     * Looked up lazily in the same way as txtTitle; this is the view that carries the rotate
     * animation.
     */
    private ImageView image;
    private View layoutView;

    private Activity activity;
    /**
     * Set to true by an enabled showBoard call and to false by a hiding one; while it is false,
     * the next enabled call starts the animation again.
     */
    private boolean isRotating = false;
    /**
     * Loaded once from R.anim.rotate and reused for every start on the image.
     */
    private Animation performAnimation;


    /**
     * Inflates the board right away so that layoutView exists before any showBoard call; the
     * activity reference is kept as long as this object lives.
     */
    public InfoBoard(Activity activity) {
        this.activity = activity;
        performAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
        initBoard(activity);
    }

    /**
     * The first call inflates and styles the layout, and later calls return the same view and
     * ignore their argument. The view is inflated without a parent and starts GONE, so the caller
     * must add it to a container, and nothing shows until an enabled showBoard call.
     */
    public View initBoard(Activity activity) {

        if (layoutView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            layoutView = inflater.inflate(R.layout.layout_infoboard, null, false);
            layoutView.setVisibility(View.GONE);

            TextView textView = layoutView.findViewById(R.id.info_title);
            // The custom font is set once at inflation, so later setText calls keep it.
            textView.setTypeface(UtilityManager.getSharedInstance().getFont(activity.getApplicationContext()));

        }

        return layoutView;
    }

    /**
     * With isEnable false the board is hidden, isRotating is reset and the other arguments are
     * ignored. With isEnable true the board is shown, its text is set and the spiral is shown or
     * hidden. A null Boolean argument throws on unboxing, and a null readingPart throws in the
     * enabled branch.
     */
    public void showBoard(String title, String readingPart, Boolean isEnable, Boolean showSpiral) {
        if (isEnable) {
            // View lookups happen only on this transition; a board that is already visible reuses
            // the references found earlier.
            if (layoutView.getVisibility() == View.GONE || layoutView.getVisibility() == View.INVISIBLE) {
                layoutView.setVisibility(View.VISIBLE);
                txtTitle = layoutView.findViewById(R.id.info_title);
                image = layoutView.findViewById(R.id.infoboard_img_spiral);
            }

            // For example, title "Status" with readingPart "loading" gives "Status : loading",
            // while an empty readingPart leaves just "Status".
            if (!readingPart.isEmpty() && !readingPart.equals("")) {
                txtTitle.setText(title + " : " + readingPart);
            } else {
                txtTitle.setText(title);
            }

            if (showSpiral) {
                image.setVisibility(View.VISIBLE);
                // Starting is skipped when an animation is already attached, so repeated calls
                // with showSpiral true do not restart the spin.
                if (image.getAnimation() == null) {
                    image.startAnimation(performAnimation);
                }
            } else {
                // Clearing before hiding detaches the animation, so a later call with showSpiral
                // true sees getAnimation() as null and starts it again.
                image.clearAnimation();
                image.setVisibility(View.GONE);
            }

            // This runs after the spiral step. On the first enabled call since construction or
            // since the last hide, the animation is started on the image even when showSpiral is
            // false.
            if (!isRotating) {
                image.startAnimation(performAnimation);
            }

            // In this branch isEnable is true, so isRotating stays true until the next hiding
            // call.
            isRotating = isEnable;

        } else {

            isRotating = false;
            layoutView.setVisibility(View.GONE);

        }
    }

    /**
     * Maps each MessageEnum value to board content. Returns true when the board was shown or
     * the message is accepted unchanged. Returns false when the board was hidden or the value
     * has no case.
     */
    public boolean showHideDialog(Context mContext, MessageEnum message) {
        // A null message throws before any case runs, as switching on a null enum does in Java.
        switch (message) {
            case M1:
                // Only M1, M3, M4, M33 and M34 pass true for showSpiral and so show the rotating
                // image; every other shown message hides it.
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_initializing_title), mContext.getResources().getString(R.string.main_activity_msg_initializing_desc), true, true);
                return true;
            case M2:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_macaddress_error_title), mContext.getResources().getString(R.string.main_activity_msg_macaddress_error_desc), true, false);
                return true;
            case M3:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_resources_check_title), mContext.getResources().getString(R.string.main_activity_msg_resources_check_desc), true, true);
                return true;
            case M4:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_updating_stream_title), mContext.getResources().getString(R.string.main_activity_msg_updating_stream_desc), true, true);
                return true;
            case M5:
                // M5, M7 and M12 show identical no-internet text; other groups of values also
                // share one title and description.
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_internet_title), mContext.getResources().getString(R.string.main_activity_msg_no_internet_desc), true, false);
                return true;
            case M6:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_subscription_expire_check_title), mContext.getResources().getString(R.string.main_activity_msg_subscription_expire_check_desc), true, false);
                return true;
            case M7:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_internet_title), mContext.getResources().getString(R.string.main_activity_msg_no_internet_desc), true, false);
                return true;
            case M8:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_stream_empty_title), mContext.getResources().getString(R.string.main_activity_msg_stream_empty_desc), true, false);
                return true;
            case M9:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_stream_empty_title), mContext.getResources().getString(R.string.main_activity_msg_stream_empty_desc), true, false);
                return true;
            case M10:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_formation_empty_title), mContext.getResources().getString(R.string.main_activity_msg_no_formation_empty_desc), true, false);
                return true;
            case M11:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_valid_formation_title), mContext.getResources().getString(R.string.main_activity_msg_no_valid_formation_desc), true, false);
                return true;
            case M12:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_internet_title), mContext.getResources().getString(R.string.main_activity_msg_no_internet_desc), true, false);
                return true;
            case M13:
                showBoard("", "", false, false);
                // One of the hiding messages, along with M22, M35 and M36; break leads to the final
                // return false.
                break;
            case M14:
            case M15:
            case M16:
            case M30:
                // These values leave the board exactly as it is and still report true.
                return true;
            case M17:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_stream_empty_title), mContext.getResources().getString(R.string.main_activity_msg_stream_empty_desc), true, false);
                return true;
            case M18:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_formation_empty_title), mContext.getResources().getString(R.string.main_activity_msg_no_formation_empty_desc), true, false);
                return true;
            case M19:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_valid_formation_title), mContext.getResources().getString(R.string.main_activity_msg_no_valid_formation_desc), true, false);
                return true;
            case M20:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_offline_media_title), mContext.getResources().getString(R.string.main_activity_msg_no_offline_media_desc), true, false);
                return true;
            case M21:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_formation_empty_title), mContext.getResources().getString(R.string.main_activity_msg_no_formation_empty_desc), true, false);
                return true;
            case M22:
                showBoard("", "", false, false);
                break;
            case M23:
                // The reading part is the activation code from the cached server response, shown
                // as "title : code". An empty code shows only the title, and a null code throws
                // inside showBoard.
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_activation_code), WebApiManager.getSharedInstance().getServerResponse(mContext).getInfo().getActivationCode(), true, false);
                return true;
            case M24:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_subscription_expire_title), mContext.getResources().getString(R.string.main_activity_msg_subscription_expire_desc), true, false);
                return true;
            case M25:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_stream_empty_title), mContext.getResources().getString(R.string.main_activity_msg_stream_empty_desc), true, false);
                return true;
            case M26:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_stream_empty_title), mContext.getResources().getString(R.string.main_activity_msg_stream_empty_desc), true, false);
                return true;
            case M27:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_formation_empty_title), mContext.getResources().getString(R.string.main_activity_msg_no_formation_empty_desc), true, false);
                return true;
            case M28:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_valid_formation_title), mContext.getResources().getString(R.string.main_activity_msg_no_valid_formation_desc), true, false);
                return true;
            case M29:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_no_panel_formation_title), mContext.getResources().getString(R.string.main_activity_msg_no_panel_formation_desc), true, false);
                return true;
            case M31:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_subscription_expire_check_title), mContext.getResources().getString(R.string.main_activity_msg_subscription_expire_check_desc), true, false);
                return true;
            case M32:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_request_failure_title), mContext.getResources().getString(R.string.main_activity_msg_request_failure_desc), true, false);
                return true;
            case M33:
                // The stream name is appended to the title after a space: title "Received" with
                // stream "Lobby" gives "Received Lobby".
                String stream = WebApiManager.getSharedInstance().getServerResponse(mContext).getStream().getStreamName();

                showBoard(mContext.getResources().getString(R.string.main_activity_msg_notification_received_title) + " " + stream, mContext.getResources().getString(R.string.main_activity_msg_notification_received_desc), true, true);
                return true;
            case M34:
                showBoard(mContext.getResources().getString(R.string.main_activity_msg_notification_received_title), mContext.getResources().getString(R.string.main_activity_msg_notification_received_desc), true, true);
                return true;
            case M35:
                showBoard("", "", false, false);
                break;
            case M36:
                showBoard("", "", false,false);
                break;
            case SCM:
                // With no connected client the board is not touched, yet true is still returned;
                // with a client, its client name becomes the reading part.
                if (SCCommunicationManager.getSharedInstance().getConnectedClient() !=null){
                    showBoard(mContext.getResources().getString(R.string.main_activity_msg_notification_SCM_connect), SCCommunicationManager.getSharedInstance().getConnectedClient().getClientName(),true,false);
                }
                return true;
        }

        // Reached through break by the hiding cases and by any value that has no case.
        return false;
    }
}
