/*
 * Shows the media known to the cache manager in a list, with a switch that turns caching on or
 * off, a button that empties the cache, and two counters of cached items. onCreateView sorts the
 * media from the CacheManager singleton, binds them to an adapter and registers a progress
 * listener with that singleton; onDestroy detaches the listener. The cache-enabled setting is kept
 * as a string control flag through UtilityManager and is re-read on each check rather than cached
 * in a field. Turning the switch off also clears the cache, and the counters refresh after a clear
 * or when an item reports "100" percent.
 */
package com.galnetor.spiresign.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterListCache;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.interfaces.CacheDataListner;
import com.galnetor.spiresign.manager.CacheManager;
import com.galnetor.spiresign.manager.ContentManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.MediaElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentCache extends Fragment {

    private String DEBUG_TAG = "FragmentCache";
    private Button clearcache;
    private ListView listViewCache;
    /**
     * Sorted media handed to the adapter; stays null when the cache manager returned no list, and
     * both adapter creation and countItem check for that.
     */
    private ArrayList<MediaElement> listItems;
    private View view_fragment;
    private AdapterListCache adapterListCache;
    /**
     * Shows the "Cached Items:x/y" ratio that countItem computes from listItems.
     */
    private TextView txt_cachedItem;

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_fragment = inflater.inflate(R.layout.fragment_cache, container, false);

        txt_cachedItem = (TextView) view_fragment.findViewById(R.id.txt_totalCached);

        TextView txtCache = (TextView) view_fragment.findViewById(R.id.txt_cache_header);
        txtCache.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));

        clearcache = (Button) view_fragment.findViewById(R.id.btn_clearCache);

        listViewCache = (ListView) view_fragment.findViewById(R.id.listview_cache);
        // sortMedia reorders and drops entries inside the list it is given, so the list returned
        // by getMedia is changed in place.
        listItems = sortMedia(CacheManager.getSharedInstance().getMedia(getContext()));
        if (listItems != null) {
          adapterListCache = new AdapterListCache(getContext(), listItems);
          listViewCache.setAdapter(adapterListCache);
        }

        // With a zero total the counters keep their layout text until a clear or a finished
        // download calls countItem.
        if (CacheManager.getSharedInstance().getTotalCacheCount() != 0) {
            countItem();
        }

        Switch cacheSwitch = (Switch) view_fragment.findViewById(R.id.switch_cache);

        clearcache.setTypeface(UtilityManager.getSharedInstance().getFont(this.getActivity().getApplicationContext()));
        // Reads the stored flag, so the cover overlay and button state match storage before the
        // switch itself is set.
        changeButtonsState();

        cacheSwitch.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));

        // The switch is checked before its listener is attached, so showing the saved state does
        // not write the flag back or clear the cache.
        cacheSwitch.setChecked(
                UtilityManager.getSharedInstance().getControlFlag(this.getActivity().getApplicationContext(), Constants.KEY_CACHE_ENABLED).equals(Constants.KEY_TRUE));

        cacheSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                UtilityManager.getSharedInstance()
                        .setControlFlag(FragmentCache.this.getActivity().getApplicationContext(), Constants.KEY_CACHE_ENABLED, getBooleanString(isChecked));

                changeButtonsState();

                // Re-reads the flag just written instead of using isChecked; switching off empties
                // the cache right away.
                if (UtilityManager.getSharedInstance()
                        .getControlFlag(FragmentCache.this.getActivity().getApplicationContext(), Constants.KEY_CACHE_ENABLED)
                        .equals(Constants.KEY_FALSE)) {
                    clearCache();
                }
            }
        });

        clearcache.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clearCache();
            }
        });

        // update download progress of matching list entries
        CacheManager.getSharedInstance().initDataCacheListener(new CacheDataListner() {
            // Every entry whose name matches gets the new percentage, and countItem runs once for
            // each such entry that reaches exactly "100"; the list is redrawn even when nothing
            // matched.
            @Override public void postCacheData(String action, MediaElement resp) {

                // The adapter is null when getMedia returned null, so progress events are ignored.
                if (adapterListCache == null) {
                    return;
                }

                for (int i = 0; i < adapterListCache.getArrayData().size(); i++) {
                    MediaElement m = adapterListCache.getArrayData().get(i);
                    if (m.getName().equals(resp.getName())) {
                        m.setPercentage(resp.getPercentage());
                        if (resp.getPercentage() != null && resp.getPercentage().equals("100")) {
                            countItem();
                        }
                    }
                }
                adapterListCache.notifyDataSetChanged();
            }
        });

        return view_fragment;
    }

    /**
     * Does nothing once the fragment is detached, since it needs a context and string resources;
     * the adapter's entries are only redrawn, not removed.
     */
    public void clearCache() {
        if (getActivity() != null) {
            CacheManager.getSharedInstance().clearCache(getContext());
            if (adapterListCache != null) {
                adapterListCache.notifyDataSetChanged();
            }
            countItem();
            TextView txt_totalItem = (TextView) view_fragment.findViewById(R.id.txt_totalItem);
            txt_totalItem.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
            txt_totalItem.setText(getString(R.string.cache_msg_cached_item) + CacheManager.getSharedInstance().getTotalCacheCount());
        }
    }

    /**
     * Any stored value other than KEY_TRUE counts as off: the clear button is disabled and the
     * cover_cache_off overlay is shown over the screen.
     */
    private void changeButtonsState() {
        RelativeLayout rl = (RelativeLayout) view_fragment.findViewById(R.id.cover_cache_off);
        Button btn_clearCache = (Button) view_fragment.findViewById(R.id.btn_clearCache);

        btn_clearCache.setEnabled(UtilityManager.getSharedInstance()
                .getControlFlag(this.getActivity().getApplicationContext(), Constants.KEY_CACHE_ENABLED)
                .equals(Constants.KEY_TRUE));

        if (UtilityManager.getSharedInstance()
                .getControlFlag(this.getActivity().getApplicationContext(), Constants.KEY_CACHE_ENABLED)
                .equals(Constants.KEY_TRUE)) {
            rl.setVisibility(View.GONE);
        } else {
            rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the switch state to the string constants that the control flag stores.
     */
    private String getBooleanString(boolean bool) {

        return bool ? Constants.KEY_TRUE : Constants.KEY_FALSE;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onPause() {

        super.onPause();
    }

    @Override public void onDestroy() {
        Log.e(DEBUG_TAG, "Fragment destroyed");
        // the progress listener holds this fragment's views: released with it
        CacheManager.getSharedInstance().initDataCacheListener(null);
        super.onDestroy();

    }

    /**
     * Works in place: cacheable but uncached media first by ascending size, then cached media by
     * ascending size, then media neither cached nor cacheable in their original order, then later
     * duplicate ids removed. Example: A (uncached, cacheable, size 5), B (cached, 9), C (cached,
     * 2), D (uncached, not cacheable) becomes A, C, B, D.
     */
    private ArrayList<MediaElement> sortMedia(ArrayList<MediaElement> fullListCache) {
        if (fullListCache == null) {
            return null;
        }
        ArrayList<MediaElement> listNeverCache = new ArrayList<MediaElement>(); // save cached or not cacheable medias
        for (int i = 0; i < fullListCache.size(); i++) {
            MediaElement mediaElement = fullListCache.get(i);
            if (!mediaElement.isCached() && ContentManager.getSharedInstance().isMediaCacheable(mediaElement)) {
                continue;
            }
            // Everything already cached or not cacheable leaves the main list here, so only
            // cacheable, uncached media remain in it.
            listNeverCache.add(mediaElement);
            fullListCache.remove(mediaElement);
            // Stepping back keeps the index on the element that slid into the removed slot, so
            // none is skipped.
            i--;
        }

        ArrayList<MediaElement> listCached = new ArrayList<MediaElement>(); // save cached medias
        for (int i = 0; i < listNeverCache.size(); i++) {
            MediaElement mediaElement = listNeverCache.get(i);
            // Only cached media move on; what is left in listNeverCache is neither cached nor
            // cacheable.
            if (!mediaElement.isCached()) {
                continue;
            }
            listCached.add(mediaElement);
            listNeverCache.remove(mediaElement);
            i--;
        }

        Collections.sort(listCached, new Comparator<MediaElement>() {
            @Override public int compare(MediaElement p1, MediaElement p2) {

                // Ascending by size; Collections.sort is stable, so equal sizes keep their earlier
                // order.
                if (p2.getSize() > p1.getSize()) {
                    return -1;
                } else if (p2.getSize() < p1.getSize()) {
                    return 1;
                }
                return 0;
            }
        });
        for (int i = 0; i < listNeverCache.size(); i++) {
            listCached.add(listNeverCache.get(i));
        }

        Collections.sort(fullListCache, new Comparator<MediaElement>() {
            @Override public int compare(MediaElement p1, MediaElement p2) {

                if (p2.getSize() > p1.getSize()) {
                    return -1;
                } else if (p2.getSize() < p1.getSize()) {
                    return 1;
                }
                return 0;
            }
        });
        // The cached group, followed by the non-cacheable group, is appended after the sorted
        // uncached items.
        for (int i = 0; i < listCached.size(); i++) {
            fullListCache.add(listCached.get(i));
        }

        // remove later entries with a duplicate id
        for (int i = 0; i < fullListCache.size(); i++) {
            MediaElement m = fullListCache.get(i);
            // Compares each entry with every later one, keeping the first occurrence of an id, so
            // the earlier group's entry wins.
            for (int j = i + 1; j < fullListCache.size(); j++) {
                MediaElement m2 = fullListCache.get(j);
                if (m.getId().equals(m2.getId())) {
                    fullListCache.remove(m2);
                    // Steps back after a removal so the next entry is not skipped.
                    j--;
                }
            }
        }

        return fullListCache;
    }


    /**
     * Writes the cache manager's total to txt_totalItem, then counts listItems for txt_cachedItem;
     * the total text is set even when listItems is null.
     */
    private void countItem() {
        if (getActivity() != null) {
            TextView txt_totalItem = (TextView) view_fragment.findViewById(R.id.txt_totalItem);
            txt_totalItem.setText(getString(R.string.cache_msg_cached_item) + CacheManager.getSharedInstance().getTotalCacheCount());

            if (listItems == null) {
                return;
            }
            int totalCount = 0;
            int totalCountCached = 0;
            for (int i = 0; i < listItems.size(); i++) {

                MediaElement m = listItems.get(i);
                // Facebook, YouTube, live and web URL media are left out of both counts.
                if (m.getType() == MediaTypeEnum.mtFacebookLive ||
                        m.getType() == MediaTypeEnum.mtYoutubeLive ||
                        m.getType() == MediaTypeEnum.mtYoutube ||
                        m.getType() == MediaTypeEnum.mtFacebook ||
                        m.getType() == MediaTypeEnum.mtWebUrl) {
                    continue;
                }
                totalCountCached++;

                boolean cached;
                // Kiosk images only need to be present; other media count as cached only when the
                // stored file size equals the media size. Example: three counted items, two with
                // matching sizes, gives "Cached Items:2/3".
                if (m.getType() == MediaTypeEnum.mtKioskImage) {
                    cached = UtilityManager.getSharedInstance().isMediaPresent(getContext(), m.getName());
                } else {
                    cached = UtilityManager.getSharedInstance().getFileSize(getContext(), m.getName()) == m.getSize();
                }

                if (cached) {
                    totalCount++;
                }
            }

            txt_cachedItem.setText("Cached Items:" + totalCount + "/" + totalCountCached);
        }
    }
}
