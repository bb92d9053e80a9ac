/*
 * Fetches kiosk shop data from a server, caches the raw response in a private file, parses it into
 * shop elements and keeps a local database of shops in step with it. The cached file is the single
 * source for offline reads: every read path parses it again, then overlays the map coordinates
 * stored in the database, so database coordinates win over those in the server response. Download
 * methods write the response to the file before anything reads it back, and parsing also stores
 * the organization's name, logo, icon names, icon URLs and entrance position as control flags.
 * Those flags and the parsed shops are later turned into a list of media files to download, each
 * marked as cached or not. A fixed legend list and an upload of the current shop coordinates
 * complete the data this manager provides.
 */
package com.galnetor.spiresign.kiosk.manager;

import android.content.Context;
import android.util.Log;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.interfaces.NetworkListener;
import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.kiosk.interfaces.KSDataListener;
import com.galnetor.spiresign.kiosk.model.KSLegendListElement;
import com.galnetor.spiresign.kiosk.model.KSPicElement;
import com.galnetor.spiresign.manager.DownloadManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.KioskShopElement;
import com.galnetor.spiresign.model.MediaElement;
import com.galnetor.spiresign.wifiScan.DatabaseHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSDataManager {

    /**
     * Lazily created single instance returned by getSharedInstance; it holds no per-call state,
     * since every method takes its Context as an argument.
     */
    private static KSDataManager _shared;
    private String DEBUG_TAG = KSDataManager.class.getSimpleName();
    /**
     * Name of the private app file that holds the last raw server response; passiveDownload and
     * downloadStreamData write it, and getOfflineData, onFailureHandler and
     * updateDBrecordIfNecessary read or open it.
     */
    private static String serverResponseFileName = KSConstants.KEY_FILE_NAME + ".txt";

    /**
     * Creates the instance on first call and returns the same object on every later call.
     */
    public static KSDataManager getSharedInstance() {
        if(_shared == null){
            _shared = new KSDataManager();
        }
        return _shared;
    }

    /*
      * Passive download is used to update the kiosk shops data.
      */
    public void passiveDownload(final Context _mContext,final KSDataListener listner) {
        /*
          * If kiosk is disabled now, then stop downloading data.
          */
        if (UtilityManager.getSharedInstance().getControlFlag(_mContext, Constants.KEY_KIOSK_VISIBILITY) == null) {
            listner.onFailure("Kiosk Disabled");
            return;
        }

        if (UtilityManager.getSharedInstance().getControlFlag(_mContext, Constants.KEY_KIOSK_VISIBILITY).equals(Constants.KEY_FALSE)) {
            listner.onFailure("Kiosk Disabled");
            return;
        }

        // Unlike downloadStreamData, a missing network is reported straight to the listener with
        // no fallback to the cached file.
        if (!KSActivityManager.getSharedInstance().isNetworkAvailable(_mContext)) {
            listner.onFailure(_mContext.getResources().getString(R.string.msg_no_internet));
            return;
        }

        String url = KSUtilityManager.getSharedInstance().readUrl(_mContext);
        Log.d(DEBUG_TAG, "kiosk_url" + url);
            DownloadManager.getSharedInstance().downloadFileViaGetter(_mContext,url, new NetworkListener() {
                @Override
                public void onStart(Context context) {
                }

                @Override
                public void OnUpdateProgress(Context context, int progress) {

                }

                @Override
                public void onSuccess(Context context, String success, String calledAPI) {
                    Log.d(DEBUG_TAG, "success=" + success);
                    // With a null context the response is neither reported nor saved, because
                    // writeToFile needs a context.
                    if (context == null) {
                        return;
                    }
                    // The listener is told of success with a null list, before the response is
                    // written to the file; it learns only that a download finished and must read
                    // the data later, for example through getOfflineData.
                    listner.onSuccess(null, calledAPI);
                    // Only the raw text is saved here: nothing is parsed and the database is not
                    // touched, so shop records change only on a later processResponse call.
                    KSUtilityManager.getSharedInstance().writeToFile(serverResponseFileName, success, context);

                }

                @Override
                public void onFailure(Context context, String error) {
                    Log.d(DEBUG_TAG, "failure");
                    listner.onFailure(context.getResources().getString(R.string.msg_request_timeout));
                }
            });


    }


    /**
     * This method uploads the positions of all items on the map to the server.
     * @param _mContext
     */
    public void uploadKioskMapData(final Context _mContext,final KSDataListener listner){

        Log.d(DEBUG_TAG,"upload kiosk map data");

        // Coordinates come from getOfflineData, so each shop sends its database position where one
        // exists, otherwise the position parsed from the cached response.
        ArrayList<KioskShopElement> allShopData = getOfflineData(_mContext);

        JSONArray itemsArray = new JSONArray();

        for (int i = 0; i < allShopData.size(); i++) {
            try {
                KioskShopElement shopElement = allShopData.get(i);
                // Each shop becomes one object such as
                // {"item_id":"12","item_x_coord":...,"item_y_coord":...}; the id is turned into a
                // string by concatenating it with an empty string, and a shop whose put fails is
                // left out while the loop goes on.
                JSONObject jObj = new JSONObject().put("item_id",""+shopElement.getId())
                        .put("item_x_coord",shopElement.getPositionX())
                        .put("item_y_coord",shopElement.getPositionY());
                itemsArray.put(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jData = null;
        try
        {
            // Wraps the array as {"items":[...]}, the body that is sent below.
            jData = new JSONObject().put("items",itemsArray);
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        Log.d(DEBUG_TAG,""+jData.toString());

        HashMap<String, String> data = new HashMap<String, String>();

        try {
            // The whole JSON text is sent as the value of a single request field named "data".
            data.put("data", jData.toString());

        }catch(Exception e){

        }

        // The target address is read from a control flag, not from readUrl, so it can differ from
        // the download URL.
        String uri = UtilityManager.getSharedInstance().getControlFlag(_mContext, KSConstants.KEY_CUSTOM_KIOSK_DATA_URL);

        DownloadManager.getSharedInstance().serverRequestMethod(_mContext, uri, data, new NetworkListener() {
            @Override
            public void onStart(Context context) {
                Log.e("WebApiManager", "UpdateFlag set to false");
            }

            @Override
            public void OnUpdateProgress(Context context, int progress) {
                Log.d(DEBUG_TAG," progress="+progress);
            }

            @Override
            public void onSuccess(Context context, String success, String calledAPI) {
                Log.d(DEBUG_TAG, "success= " + success);
                // The server's response body, not the called API, is passed as the listener's
                // second argument here.
                listner.onSuccess(null,success);
            }

            @Override
            public void onFailure(Context context, String error) {
                Log.d(DEBUG_TAG, "failure= " + error);
                listner.onFailure(error);
            }
        });

    }

    /*
     * Stream data for kiosk.
     */
    public void downloadStreamData(final Context _mContext,final KSDataListener listener) {

        // Without network the listener is served from the cached file when one exists, through
        // onFailureHandler, instead of failing at once.
        if (!KSActivityManager.getSharedInstance().isNetworkAvailable(_mContext)) {
            onFailureHandler(_mContext, listener, _mContext.getResources().getString(R.string.msg_no_internet));
            return;
        }

        String url = KSUtilityManager.getSharedInstance().readUrl(_mContext);
	    Log.d(DEBUG_TAG,""+url);
            DownloadManager.getSharedInstance().downloadFileViaGetter(_mContext,url, new NetworkListener() {
                @Override
                public void onStart(Context context) {
                }

                @Override
                public void OnUpdateProgress(Context context, int progress) {

                }

                @Override
                public void onSuccess(Context context, String success, String calledAPI) {
                    Log.d(DEBUG_TAG, "success=" + success);
                    if (context == null) {
                        return;
                    }

                    // The response is saved first and then read back, so the list handed to the
                    // listener is parsed from exactly the text a later getOfflineData will read.
                    KSUtilityManager.getSharedInstance().writeToFile(serverResponseFileName, success, context);
                    // processResponse both parses and syncs the database, so the listener receives
                    // shops whose coordinates already come from the stored records where those
                    // exist.
                    listener.onSuccess(processResponse(context, KSUtilityManager.getSharedInstance().readFromFile(serverResponseFileName, context)), calledAPI);

                }

                @Override
                public void onFailure(Context context, String error) {
                    Log.d(DEBUG_TAG, "failure");
                    // A failed request also falls back to cached data, with the timeout message
                    // passed along as the listener's second argument.
                    onFailureHandler(context, listener, context.getResources().getString(R.string.msg_request_timeout));
                }
            });

    }

    /**
     * Rebuilds the shop table from the cached response only when getkioskRecord returns null; in
     * that case updateDatabase inserts every parsed shop. The returned list is discarded, as only
     * the database write matters here.
     */
    public void updateDBrecordIfNecessary(Context _mContext){
        DatabaseHandler dbHandler = new DatabaseHandler(_mContext);
        if(dbHandler.getkioskRecord() == null){
            processResponse(_mContext, KSUtilityManager.getSharedInstance().readFromFile(serverResponseFileName, _mContext));
        }

    }

    /**
     * Delivers the locally stored data if a saved server response exists, otherwise reports the failure.
     *
     * @param appContext
     * @param listener
     * @param message
     */
    private void onFailureHandler(Context appContext, KSDataListener listener, String message) {
        // A null context ends the call without calling the listener at all.
        if (appContext == null) {
            return;
        }

        // openFileInput throws FileNotFoundException when no response has been cached yet, which
        // leads to onFailure; an existing file, even if its content fails to parse, leads to
        // onSuccess with whatever getOfflineData returns, possibly an empty list.
        try (FileInputStream fis = appContext.openFileInput(serverResponseFileName)) {
            if (fis != null) {
                listener.onSuccess(getOfflineData(appContext), message);
            } else {
                listener.onFailure(message);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onFailure(message);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * This method return locally stored data.
     *
     * @param appContext
     * @return
     */
    public ArrayList<KioskShopElement> getOfflineData(Context appContext) {
        // Returns an empty list for a null context; otherwise parses the cached file and overlays
        // database coordinates, without writing to the database.
        if (appContext == null) {
            return new ArrayList<KioskShopElement>();
        }
        return updateShopListWithDBCoordinates(appContext,
                parseResponse(appContext, KSUtilityManager.getSharedInstance().readFromFile(serverResponseFileName, appContext)));
    }

    public boolean isMediaCached(Context _mContext,MediaElement media){

        // A file that is not present locally is never cached, whatever its type.
        if(UtilityManager.getSharedInstance().isMediaPresent(_mContext,media.getName())){//  check file exist locally


            // Kiosk images count as cached as soon as the file exists; their recorded size is "0"
            // (see getMediaElementFor and the logo entry), so a size check could not be used for
            // them.
            if(media.getType() == MediaTypeEnum.mtKioskImage){ // return cache for kiosk images
                return true;
            } else if(UtilityManager.getSharedInstance().getFileSize(_mContext,media.getName()) == media.getSize()){ // for other media check file size
                return true;
            } else { //other media has differnt file size
                return false;
            }
        } else {
               return false;
        }

    }


    public String getOrganizationLogoFilename(Context mContext){
        return UtilityManager.getSharedInstance().getControlFlag(mContext,KSConstants.KEY_ORGANIZATION_LOGO_FILE);
    }

    /**
     * Linear search over freshly parsed offline data that returns the first shop whose numeric id
     * matches, or null. shopID is parsed inside the loop, so a non-numeric id throws
     * NumberFormatException when at least one shop exists and goes unnoticed when the list is
     * empty.
     */
    public KioskShopElement getShopElementWithID(Context _mContext,String shopID){
        ArrayList<KioskShopElement> allShops = getOfflineData(_mContext);
        for(int i=0;i<allShops.size();i++){
            KioskShopElement currentElement = allShops.get(i);
            if(currentElement.getId() == Integer.parseInt(shopID)){
                return currentElement;
            }
        }
        return null;
    }

    /*
    * Method is used to prepare data to be downloaded for kiosk screen.
    * @param App context
   */
    public ArrayList<MediaElement> getKioskMediaList(Context _mContext){

        // The media list is built from the cached response, so it reflects the last saved
        // download.
        ArrayList<KioskShopElement> data  = getOfflineData(_mContext);
        if(data == null){
            return new ArrayList<MediaElement>();
        }
        ArrayList<MediaElement> mediaList = new ArrayList<MediaElement>();

        //organization logo
        MediaElement logoMedia = new MediaElement();
        logoMedia.setName(getOrganizationLogoFilename(_mContext));
        logoMedia.setDisplayName(logoMedia.getName());
        logoMedia.setUrl(UtilityManager.getSharedInstance().getControlFlag(_mContext,KSConstants.KEY_ORGANIZATION_LOGO_URL));
        logoMedia.setType(MediaTypeEnum.mtKioskImage);
        logoMedia.setSize("0");
        mediaList.add(logoMedia);

        //gallery icon
        mediaList.add(getMediaElementFor(_mContext,KSConstants.KEY_KIOSK_SELECTION_DIALOG_GALLERY_ICON,KSConstants.KEY_KIOSK_SELECTION_DIALOG_GALLERY_ICON_URL));
        //map button icon
        mediaList.add(getMediaElementFor(_mContext,KSConstants.KEY_KIOSK_SELECTION_DIALOG_MAP_ICON,KSConstants.KEY_KIOSK_SELECTION_DIALOG_MAP_ICON_URL));
        //shop icon
        mediaList.add(getMediaElementFor(_mContext,KSConstants.KEY_KIOSK_MAPPOINTER_ICON,KSConstants.KEY_KIOSK_MAPPOINTER_ICON_URL));
        //customer pointer icon
        mediaList.add(getMediaElementFor(_mContext,KSConstants.KEY_KIOSK_MAPENTRANCE_POINTER_ICON,KSConstants.KEY_KIOSK_MAPENTRANCE_POINTER_ICON_URL));


        for(int i = 0 ; i < data.size();i++){
            KioskShopElement shopData = data.get(i);

            // Each shop adds three images, its floor map, legend and profile icon, followed by all
            // of its pictures; shops on the same floor repeat the same map and legend names, which
            // the pass below removes.
            MediaElement media = new MediaElement();
            media.setName(shopData.getMapFilename());
            media.setDisplayName(media.getName());
            media.setUrl(shopData.getIconMap());
            media.setSize(shopData.getMapFileSize());
            media.setType(MediaTypeEnum.mtImage);
            mediaList.add(media); //add item to the list

            MediaElement legendMedia = new MediaElement();
            legendMedia.setName(shopData.getLegendFilename());
            legendMedia.setDisplayName(legendMedia.getName());
            legendMedia.setUrl(shopData.getLegendUrl());
            legendMedia.setSize(shopData.getLegendFileSize());
            legendMedia.setType(MediaTypeEnum.mtImage);
            mediaList.add(legendMedia); //add item to the list

            MediaElement iconMedia = new MediaElement();
            iconMedia.setName(shopData.getIconFilename());
            iconMedia.setDisplayName(iconMedia.getName());
            iconMedia.setUrl(shopData.getIconName());
            iconMedia.setSize(shopData.getIconSize());
            iconMedia.setType(MediaTypeEnum.mtImage);
            mediaList.add(iconMedia); //add item to the list

            for(int j = 0 ; j < shopData.getArray_pics().size();j++){
                KSPicElement picData = shopData.getArray_pics().get(j);
                MediaElement picMedia = new MediaElement();
                picMedia.setName(picData.getPicFileName());
                picMedia.setDisplayName(picMedia.getName());
                picMedia.setSize(picData.getPicSize());
                picMedia.setUrl(picData.getPicURL());
                picMedia.setType(MediaTypeEnum.mtImage);
                mediaList.add(picMedia); //add item to the list
            }


        }

        // remove entries with duplicate file names
        for (int i=0; i < mediaList.size();i++) {
            MediaElement tempMedia = mediaList.get(i);

            for(int j = i+1 ; j < mediaList.size();j++) {
                MediaElement matchMedia = mediaList.get(j);
                if(tempMedia.getName().equalsIgnoreCase(matchMedia.getName())){
                    mediaList.remove(matchMedia);
                    j--;
                }
            }
        }

        // Runs after de-duplication, so each distinct file is checked against the disk only once.
        for(int i = 0 ; i < mediaList.size();i++){
            MediaElement element = mediaList.get(i);
            if(isMediaCached(_mContext,element)){
                element.setCached(true);
            } else {
                element.setCached(false);
            }
        }


     return mediaList;
    }



    /**
     * This method will parse the response and store the shops in the database.
     *
     * @param appContext
     * @return
     */
    private ArrayList<KioskShopElement> processResponse(Context appContext, String data) {
        ArrayList<KioskShopElement> shopList = parseResponse(appContext,data);
        return updateDatabase(appContext, shopList);
    }

    /*
    * Parse server response.
    *
   */
    private ArrayList<KioskShopElement> parseResponse(Context appContext, String data) {

        try {
            Log.d(DEBUG_TAG, "Start parse");

            // A null text, such as when no file has been cached, gives an empty list without
            // logging a parse error.
            if (data == null)
                return new ArrayList<KioskShopElement>();

            JSONObject jtotalObject = new JSONObject(data);

            // Any status other than "success", compared without regard to case, falls through to
            // the empty list at the end.
            String status = jtotalObject.getString("status_message");
            if (status.equalsIgnoreCase("success")) {
                Log.d(DEBUG_TAG, "status success");
                ArrayList<KioskShopElement> shopList = new ArrayList<KioskShopElement>();

                JSONObject dataObject = jtotalObject.getJSONObject("data");

                //organization data
                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_TITLE_VALUE,dataObject.getString("org_name"));

                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_ORGANIZATION_LOGO_FILE,dataObject.getString("org_logo_name"));
                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_ORGANIZATION_LOGO_URL, dataObject.getString("org_logo_url"));

                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_SELECTION_DIALOG_GALLERY_ICON, dataObject.getString("org_gallery_icon_name"));
                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_SELECTION_DIALOG_MAP_ICON,dataObject.getString("org_map_icon_name"));
                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_MAPPOINTER_ICON,dataObject.getString("org_sc_location_icon_name"));
                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_MAPENTRANCE_POINTER_ICON,dataObject.getString("org_customer_location_icon_name"));

                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_SELECTION_DIALOG_GALLERY_ICON_URL, dataObject.getString("org_gallery_icon_url"));
                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_SELECTION_DIALOG_MAP_ICON_URL,dataObject.getString("org_map_icon_url"));
                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_MAPPOINTER_ICON_URL,dataObject.getString("org_sc_location_icon_url"));
                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_MAPENTRANCE_POINTER_ICON_URL,dataObject.getString("org_customer_location_icon_url"));

                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_MAPENTRANCE_X,dataObject.getString("org_customer_icon_x_coord"));
                UtilityManager.getSharedInstance().setControlFlag(appContext,KSConstants.KEY_KIOSK_MAPENTRANCE_Y,dataObject.getString("org_customer_icon_y_coord"));

                /*
                * Parse shops data.
                */
                JSONArray categoryArray = dataObject.getJSONArray("cats");
                for (int i = 0; i < categoryArray.length(); i++) {
                    // items_quantity is read as a string and parsed; only categories with a
                    // positive count have their items read, and a non-numeric value throws
                    // NumberFormatException, which the JSONException catch below does not handle.
                    int item_quantity = Integer.parseInt(categoryArray.getJSONObject(i).getString("items_quantity"));
                    if( item_quantity > 0){
                        JSONArray kioskArr = categoryArray.getJSONObject(i).getJSONArray("items");
                        // Items are added per category with no check on id, so an item listed
                        // under two categories appears twice in the result.
                        for (int j = 0; j < kioskArr.length(); j++) {
                            JSONObject kioskObject = kioskArr.getJSONObject(j);

                            KioskShopElement element = new KioskShopElement();
                            // Every field read with getString here is required: if one is missing,
                            // a JSONException ends the whole parse and the method returns an empty
                            // list.
                            element.setId(Integer.parseInt(kioskObject.getString("item_id")));
                            element.setName(kioskObject.getString("item_name"));
                            element.setIconFilename(kioskObject.getString("item_profile_pic_name"));
                            element.setIconName(kioskObject.getString("item_icon_url"));
                            element.setIconSize(kioskObject.getString("item_profile_pic_size"));
                            element.setFloor_id(kioskObject.getString("floor_id"));
                            element.setFloorname(kioskObject.getString("floor_name"));
                            element.setMapFilename(kioskObject.getString("floor_map_name"));
                            element.setIconMap(kioskObject.getString("floor_map_url"));
                            element.setMapFileSize(kioskObject.getString("floor_map_size"));
                            element.setLegendFilename(kioskObject.getString("floor_legend_name"));
                            element.setLegendUrl(kioskObject.getString("floor_legend_url"));
                            element.setLegendFileSize(kioskObject.getString("floor_legend_size"));

                            // Coordinates are optional in the response; when absent, the element
                            // keeps whatever default KioskShopElement has until database values
                            // are applied.
                            if(kioskObject.has("item_x_coord"))
                                element.setPositionX(kioskObject.getString("item_x_coord"));
                            if(kioskObject.has("item_y_coord"))
                                element.setPositionY(kioskObject.getString("item_y_coord"));


                            /*
                             * section to parse all the photo containe in that kiosk element
                             */
                            ArrayList<KSPicElement> photoArr = new ArrayList<KSPicElement>();
                            // "pics" is required even when empty; each picture's fields are read
                            // the same way as the shop fields.
                            JSONArray kioskPhotos = kioskObject.getJSONArray("pics");
                            for (int k = 0; k < kioskPhotos.length(); k++) {
                                JSONObject photoObject = kioskPhotos.getJSONObject(k);
                                KSPicElement  picElement = new KSPicElement();
                                picElement.setPicID(photoObject.getString("pic_id"));
                                picElement.setPicName(photoObject.getString("pic_label"));
                                picElement.setPicFileName(photoObject.getString("pic_name"));
                                picElement.setPicURL(photoObject.getString("pic_url"));
                                picElement.setPicSize(photoObject.getString("pic_size"));
                                photoArr.add(picElement);
                            }

                            element.setArray_pics(photoArr);
                            shopList.add(element);

                        }
                    }

                }

                Log.d(DEBUG_TAG, "Parse Complete=" + shopList.size());
                // The list is sorted by name, without regard to case, before it is returned, so
                // callers and media lists see shops in alphabetical order.
                return sortList(shopList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<KioskShopElement>();
    }


    /**
     * Overwrites X and Y on each shop with those of the first database record that has the same
     * id, and changes the list in place. Shops with no record keep their parsed coordinates, and a
     * null table leaves the whole list unchanged.
     */
    private ArrayList<KioskShopElement> updateShopListWithDBCoordinates(Context _mContext,ArrayList<KioskShopElement> shopList){
        DatabaseHandler dbHandler = new DatabaseHandler(_mContext);
        ArrayList<KioskShopElement> dbList =  dbHandler.getkioskRecord();

        if(dbList == null){
            return shopList;
        }
        for (int i = 0; i < shopList.size(); i++) {
            KioskShopElement shopelement = shopList.get(i);

            for(int j = 0; j < dbList.size(); j++){
                KioskShopElement dbElement = dbList.get(j);
                if(shopelement.getId() == dbElement.getId()){
                    shopelement.setPositionX(dbElement.getPositionX());
                    shopelement.setPositionY(dbElement.getPositionY());
                    break;
                }
            }
        }
        return shopList;
    }

    /**
     * Inserts new shops into the database and updates existing ones, keeping their stored coordinates.
     * @param data
     * @param _mContext
     */
    private ArrayList<KioskShopElement> updateDatabase(Context _mContext,ArrayList<KioskShopElement> data){

        // Reads the existing records once; each shop in the new data is matched against this
        // snapshot by id.
        DatabaseHandler dbHandler = new DatabaseHandler(_mContext);
        ArrayList<KioskShopElement> dbList =  dbHandler.getkioskRecord();

        // A null result is treated as an empty table, so every parsed shop is inserted as a new
        // record.
        if(dbList == null){
            //all new elements
            for (int i = 0; i < data.size(); i++) {
                KioskShopElement element = data.get(i);
                dbHandler.insertKoiskRecord(element);
            }
            dbHandler.close();
            return data;
        }



        for (int i = 0; i < data.size(); i++) {
            KioskShopElement element = data.get(i);



            boolean newEntry = true;
            for(int j = 0; j < dbList.size(); j++){
                KioskShopElement dbElement = dbList.get(j);
                if(element.getId() == dbElement.getId()){
                    newEntry = false;
                    // updateShop is given the element before its coordinates are replaced, so
                    // anything it writes comes from the server copy; the next two lines then give
                    // the returned element the coordinates already stored.
                    dbHandler.updateShop(element);
                    element.setPositionX(dbElement.getPositionX());
                    element.setPositionY(dbElement.getPositionY());
                    break;
                }
            }

                // Shops with no matching id are inserted; records whose ids are absent from the
                // new data are never deleted here.
                if(newEntry){
                    dbHandler.insertKoiskRecord(element);


                }


        }

        dbHandler.close();
        return data;

    }

    /**
     * Delegates to DatabaseHandler; afterwards getkioskRecord decides whether
     * updateDBrecordIfNecessary rebuilds the table from the cached response.
     */
    public void clearDatabase(Context _mContext){
        DatabaseHandler dbHandler = new DatabaseHandler(_mContext);
        dbHandler.clearDatabase();
    }

    /**
     * This method will sort the list according to name value in shop elements.
     *
     * @param list
     * @return
     */
    private ArrayList<KioskShopElement> sortList(ArrayList<KioskShopElement> list) {
        // Sorts in place by name without regard to case and returns the same list object.
        Collections.sort(list, new Comparator<KioskShopElement>() {
            @Override
            public int compare(KioskShopElement lhs, KioskShopElement rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        return list;
    }

    /**
     * Builds a kiosk image entry whose file name and URL are read from the control flags under the
     * two keys given; the size is "0" because isMediaCached never checks size for this type.
     */
    private MediaElement getMediaElementFor(Context mContext,String fileKey,String urlKey){
        MediaElement media = new MediaElement();
        media.setName(UtilityManager.getSharedInstance().getControlFlag(mContext,fileKey));
        media.setDisplayName(media.getName());
        media.setUrl(UtilityManager.getSharedInstance().getControlFlag(mContext,urlKey));
        media.setType(MediaTypeEnum.mtKioskImage);
        media.setSize("0");
        return media;
    }

    /**
     * Returns a fixed list of seven map legend entries in this order, each with a title, a
     * drawable resource and a hex text color; a new element is created for each entry so that the
     * items in the list stay separate objects.
     */
    public ArrayList<KSLegendListElement> getMapLegendData(){
        ArrayList<KSLegendListElement>  legendArr = new ArrayList<KSLegendListElement>();
        KSLegendListElement  element = new KSLegendListElement();

        element.setTitle("Main Entrance");
        element.setIconResId(R.drawable.main_entrance_legend_icon);
        element.setTextColor("#5CCC3C");
        legendArr.add(element);
        element = new KSLegendListElement();

        element.setTitle("Stairs");
        element.setIconResId(R.drawable.stairs_legend_icon);
        element.setTextColor("#B16D39");
        legendArr.add(element);
        element = new KSLegendListElement();

        element.setTitle("Cargo Lift");
        element.setIconResId(R.drawable.cargo_lift_legend_icon);
        element.setTextColor("#203ABA");
        legendArr.add(element);
        element = new KSLegendListElement();

        element.setTitle("Elevator Lift");
        element.setIconResId(R.drawable.elevator_legend_icon);
        element.setTextColor("#B830C2");
        legendArr.add(element);
        element = new KSLegendListElement();

        element.setTitle("Capsule Lift");
        element.setIconResId(R.drawable.capsule_lift_legend_icon);
        element.setTextColor("#000000");
        legendArr.add(element);
        element = new KSLegendListElement();

        element.setTitle("Emergency Exit");
        element.setIconResId(R.drawable.emergency_exit_legend_icon);
        element.setTextColor("#C4322C");
        legendArr.add(element);
        element = new KSLegendListElement();

        element.setTitle("Corridor");
        element.setIconResId(R.drawable.corridor_legend_icon);
        element.setTextColor("#68D9BA");
        legendArr.add(element);

        return legendArr;
    }

}
