/*
 * Fetches the device's stream configuration from the server, saves the raw JSON to a local file,
 * and parses that file into a ServerResponseElement tree held by one lazily created shared
 * instance. downloadStreamData builds the request parameters and passes them to DownloadManager.
 * Its callbacks lead to responseHandler on success or to onFailureHandler, which sets the update
 * control flag back to true and notifies the DataListener. responseHandler saves the text and
 * calls updateServerResponse, which rereads the file through parseJsonIntoStream, refreshes cache
 * status and resets the stream. getServerResponse loads from the file on first use.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;
import android.util.Log;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.constantFiles.StreamState;
import com.galnetor.spiresign.interfaces.DataListener;
import com.galnetor.spiresign.interfaces.NetworkListener;
import com.galnetor.spiresign.model.FormationElement;
import com.galnetor.spiresign.model.FormationInfoElement;
import com.galnetor.spiresign.model.MediaElement;
import com.galnetor.spiresign.model.PanelElement;
import com.galnetor.spiresign.model.PanelInfoElement;
import com.galnetor.spiresign.model.ResponseInfoElement;
import com.galnetor.spiresign.model.ServerResponseElement;
import com.galnetor.spiresign.model.StreamElement;
import com.galnetor.spiresign.model.UpdateInfoElement;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApiManager {
	private static WebApiManager sharedInstance = null;  
	/**
	 * Name of the file the accepted response is written to and read back from; every parse that
	 * feeds serverResponse starts from this file.
	 */
	private static String serverResponseFileName =  Constants.KEY_FILE_NAME+ ".txt";
	/**
	 * Last parsed response; null until a load runs, and null again after a load whose file was
	 * missing or did not parse.
	 */
	private ServerResponseElement serverResponse;
	/**
	 * True between the request's onStart callback and its success or failure callback.
	 */
	boolean isDownloadinProgress ;
	public boolean isNotificationFlag;
	private String DEBUG_TAG = "WebApiManager";

	public static WebApiManager getSharedInstance() {
		if(sharedInstance == null){
			sharedInstance = new WebApiManager();
			sharedInstance.isDownloadinProgress = false;
			sharedInstance.isNotificationFlag = false;
		}
		
		return sharedInstance;
	}

	
	
	/**
	 * Works from the saved file, not the network, so it can rebuild the tree offline; a missing or
	 * unparseable file sets the field to null.
	 */
	public ServerResponseElement updateServerResponse(Context context) {
		Log.e(DEBUG_TAG, "update Stream");
		sharedInstance.serverResponse = parseJsonIntoStream(context,UtilityManager.getSharedInstance().readFromFile(serverResponseFileName, context));	
		Log.e(DEBUG_TAG, "stream update successful");
		//if any file not loaded start for cache media files 
		if(sharedInstance.serverResponse!=null){						
			// Cache status is refreshed only when parsing produced a response.
			CacheManager.getSharedInstance().updateCacheStatus(context);
			
			if(sharedInstance.serverResponse.getStream()!=null){
				// A response without a stream name has no stream, hence the null check before the
				// reset.
				sharedInstance.serverResponse.getStream().reset();
			}			
		}		
		return serverResponse;
	}

	/**
	 * Without connectivity it fails at once through onFailureHandler, so the update flag is set to
	 * true and no request is made.
	 */
	public void downloadStreamData(final Context context, final DataListener listener )
	{			
		if(!ActivityManager.getSharedInstance().getInternetConnectivity())
		{
			onFailureHandler(context,listener,context.getResources().getString(R.string.msg_no_internet));;
			return;
		}
		Log.d(DEBUG_TAG, "downloading");
		final HashMap<String,String> params = new HashMap<String, String>();

		// Any exception while gathering device details is swallowed, so the request still goes out
		// with whichever parameters were added before it.
		try
		{		

			params.put("latitude", "33.33");
			params.put("longitude", "34.34");
			params.put("mac_address", ActivityManager.getSharedInstance().getMacAddress(context));

			params.put("app_version", ""+ActivityManager.getSharedInstance().getAppVersion());
			params.put("opt_sys_version", ActivityManager.getSharedInstance().getOsVersion());
			params.put("device_token", UtilityManager.getSharedInstance().getDeviceToken());

			params.put("api_key", "key_value");
			params.put("device_model", UtilityManager.getSharedInstance().deviceModel());
			params.put("total_storage", UtilityManager.getSharedInstance().getTotalInternalMemorySize());
			params.put("remaining_storage", UtilityManager.getSharedInstance().getAvailableInternalMemorySize());
									
		}
		catch(Exception ex)
		{
		}

		// The URL comes from UtilityManager; each of the four callbacks below forwards to this
		// class or to the caller's listener.
		DownloadManager.getSharedInstance().serverRequestMethod(context, UtilityManager.getSharedInstance()
                                .getUrl(context), params , new NetworkListener() {

			@Override
			public void onSuccess(Context context, String response,
					String filePath) {
				Log.d(DEBUG_TAG, " "+response);
				isDownloadinProgress = false;
				responseHandler(context,response,filePath,listener);
			}

			@Override
			public void onStart(Context context) {
				Log.e(DEBUG_TAG, "UpdateFlag set to false");
				// The update flag is cleared when the request starts and set to true again only
				// through onFailureHandler, so a successful, accepted response leaves it false.
				UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_UPDATE_FLAG , Constants.KEY_FALSE);
				
				isDownloadinProgress = true;
				listener.onStart();
			}

			@Override
			public void OnUpdateProgress(Context context,int progress) {
				Log.d(DEBUG_TAG, " progress="+progress);
			}

			@Override
			public void onFailure(Context context, String message) {
				Log.d(DEBUG_TAG, " "+message);
				isDownloadinProgress = false;
				// The network's message is only logged; the listener always gets the fixed timeout
				// text.
				onFailureHandler(context,listener,context.getResources().getString(R.string.msg_request_timeout));
			}
		});
	}

	/**
	 * Shared by the no-internet, network-failure and bad-response paths, so each failure marks an
	 * update as needed again before the listener hears of it.
	 */
	private void onFailureHandler(Context context,DataListener listener, String msg)
	{
		Log.e(DEBUG_TAG, "failure response");
		UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_UPDATE_FLAG , Constants.KEY_TRUE);
		listener.onFailure(msg);
	}

	/**
	 * Only a status_message of exactly "OK" with a response that parses is accepted, so a saved
	 * response is never replaced by one that does not parse. The response must be written to the file
	 * first, because updateServerResponse reads that file rather than this string. Exceptions from
	 * the listener's onSuccess also end up in the exception branch.
	 */
	private void responseHandler(Context context,String response,String path, DataListener listener)
	{

		Log.e(DEBUG_TAG, "Success response");
		try
		{
			JSONObject object = new JSONObject(response);		
			Log.e(DEBUG_TAG, object+"");
			if(object.has("status_message"))
			{
				// On success the response is parsed twice: here only as a check, with the result
				// thrown away, and again by updateServerResponse from the saved copy.
				if(object.getString("status_message").equals("OK") && parseJsonIntoStream(context,response)!=null)
				{
					UtilityManager.getSharedInstance().writeToFile(serverResponseFileName, response,context);	
					Log.e(DEBUG_TAG, "Status is OK");
					//update stream						
					listener.onSuccess(updateServerResponse(context),path);										
				}
				else
				{
					onFailureHandler(context,listener,context.getResources().getString(R.string.msg_server_error));
				}
			}
			else
			{
				// A response without a status_message key counts as a server error, the same as a
				// non-OK status.
				onFailureHandler(context,listener,context.getResources().getString(R.string.msg_server_error));
			}

		}
		catch(Exception ex)
		{
			onFailureHandler(context,listener,context.getResources().getString(R.string.msg_server_exception));
		}		
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Image" gives mtUndefined; a null argument throws
	 * NullPointerException from the string switch.
	 */
	public MediaTypeEnum getTypeFromString(String typeString)
	{
		switch (typeString) {
		case "image":
			return MediaTypeEnum.mtImage;
		case "video":
			return MediaTypeEnum.mtVideo;
		case "ppt":
			return MediaTypeEnum.mtPPt;
		case "web_URL":
			return MediaTypeEnum.mtWebUrl;

		case "pdf":
			return MediaTypeEnum.mtPDF;

		case "Prezzi":
			return MediaTypeEnum.mtPrezzi;

		case "RSS_feed":
			return MediaTypeEnum.mtRSSFeed;

		case "google_slide":
			return MediaTypeEnum.mtGoogleSlides;

		case "excel":
			return MediaTypeEnum.mtExcel;
		case "facebook_video":
			return MediaTypeEnum.mtFacebook;
		case "youtube_video":
			return MediaTypeEnum.mtYoutube;
		case "facebook_live":
			return MediaTypeEnum.mtFacebookLive;
		case "youtube_live":
			return MediaTypeEnum.mtYoutubeLive;
			
		default:
			break;
		}
		return MediaTypeEnum.mtUndefined;
	}

	/**
	 * "not-streaming" maps to the same state as "subscription-expired", and any unknown code falls
	 * back to ACTIVATION.
	 */
	public StreamState getEventCodeFromString(String eventCodeString)
	{
		switch (eventCodeString) {
		case "activation":
			return StreamState.ACTIVATION;
		case "streaming":
			return StreamState.STREAMING;
		case "subscription-expired":
			return StreamState.SUBSCRIPTION_EXPIRED;
		case "not-streaming":
			return StreamState.SUBSCRIPTION_EXPIRED;
		default:
			break;
		}

		return StreamState.ACTIVATION;
	}

	/**
	 * Returns null for null input or any JSONException; a missing required key throws
	 * JSONException, so it also yields null. NumberFormatException from the numeric fields is not
	 * caught here and reaches the caller.
	 */
	public ServerResponseElement parseJsonIntoStream(Context context, String json)
	{ 
		Log.e(DEBUG_TAG, "parse json response="+json);
		if(json==null){
			return null;
		}

		try
		{
			ServerResponseElement serverResponse = new ServerResponseElement();

			ArrayList<FormationElement> array_formations = new ArrayList<FormationElement>();
			ArrayList<PanelElement> array_panels = new ArrayList<PanelElement>();


			JSONObject mainObject = new JSONObject(json);		


			// info
			JSONObject infoObject = mainObject.getJSONObject("info");
			// event, ActivationCode, eventMessage and uploadUrl are required; deviceName and
			// userEmail are read only when present.
			ResponseInfoElement info = new ResponseInfoElement();
			info.setEventCode(getEventCodeFromString(infoObject.getString("event")));
			info.setActivationCode(infoObject.getString("ActivationCode"));
			info.setEventMessage(infoObject.getString("eventMessage"));					
			info.setBaseUrl(infoObject.getString("uploadUrl"));

			if(infoObject.has("deviceName")){
				info.setDeviceName(infoObject.getString("deviceName"));
				
			}
			if(infoObject.has("userEmail")){
				if(infoObject.getString("userEmail")!=null){
					info.setUserInfo(infoObject.getString("userEmail"));
				}
			}

			serverResponse.setInfo(info);						


			// update info
			if(mainObject.has("UpdateInfo"))
			{
				// getString and getJSONArray throw when a key is missing, so once UpdateInfo is
				// present, update_url, latestVersion and change_log are all required.
				JSONObject updateInfoObject = mainObject.getJSONObject("UpdateInfo");

				UpdateInfoElement updateInfo = new UpdateInfoElement();

				if (updateInfoObject.getString("update_url")!=null){
					updateInfo.setUrl(updateInfoObject.getString("update_url"));					
				}
				if(updateInfoObject.getString("latestVersion")!=null){
					// The version loses its dots and is divided by 100: "1.2.3" becomes 123, then
					// 1.23, stored as "1.23"; "2.10" gives 2.1, stored as "2.1".
					updateInfo.setLatestversion(Double.parseDouble(updateInfoObject.getString("latestVersion").replace(".",""))/100+"");						
				}		

				ArrayList<String> change_log = new ArrayList<String>();

				if(updateInfoObject.getJSONArray("change_log")!=null){
					for(int k = 0;k<updateInfoObject.getJSONArray("change_log").length();k++){
						Log.d(DEBUG_TAG, updateInfoObject.getJSONArray("change_log").getJSONObject(k).getString("log"));

						updateInfoObject.getJSONArray("change_log").getJSONObject(k).getString("log");				
						// Each change_log entry's log text is collected in array order.
						change_log.add(updateInfoObject.getJSONArray("change_log").getJSONObject(k).getString("log"));

					}
				}

				updateInfo.setArrayListChangeLog(change_log);
				serverResponse.setUpdateInfo(updateInfo);
			}

			// The stream object itself is required, but without a name the response returns with
			// info only and getStream() stays null.
			if(!mainObject.getJSONObject("stream").has("name")){
				return serverResponse;
			}

			//new Stream Element
			StreamElement stream = new StreamElement();
			stream.setStreamName(mainObject.getJSONObject("stream").getString("name"));

			if(mainObject.getJSONObject("stream").has("streamLength")){
				stream.setStreamLength(mainObject.getJSONObject("stream").getString("streamLength"));	
			}

			serverResponse.setStream(stream);

			//formation list
			JSONArray contentsJsonArray = mainObject.getJSONObject("stream").getJSONArray("formations");

			//new formation element (1st step)
			for(int i = 0;i<contentsJsonArray.length();i++)			
			{

				FormationElement formation = new FormationElement();
				FormationInfoElement formationInfo = new FormationInfoElement();

				//get JSONObject from JSONArray contentsJsonArray
				JSONObject jsoObject = contentsJsonArray.getJSONObject(i);

				JSONArray jsoArray = (jsoObject.getJSONArray("panels"));

				formationInfo.setTotalWeight_x(jsoObject.getJSONObject("formation_info").getString("total_weightX"));
				formationInfo.setTotalWeight_y(jsoObject.getJSONObject("formation_info").getString("total_weightY"));
				formationInfo.setFormationLength(jsoObject.getJSONObject("formation_info").getString("FormationLength"));
				formationInfo.setDeviderWidthPx(jsoObject.getJSONObject("formation_info").getString("dividerWidthPX"));
				formationInfo.setName(jsoObject.getJSONObject("formation_info").getString("name"));

				formation.setInfo(formationInfo);

				// A fresh list per formation keeps formations from sharing panels.
				array_panels = new ArrayList<PanelElement>();

				//new panel element (2nd step)
				for(int j=0; j<jsoArray.length();j++)
				{
					JSONArray contents = jsoArray.getJSONObject(j).getJSONArray("contents");
					PanelElement panel = new PanelElement();
					PanelInfoElement panelInfo = new PanelInfoElement();

					// Panel weights arrive as strings and are parsed to ints; text such as "2.5"
					// throws NumberFormatException.
					panelInfo.setWeightX(Integer.parseInt(jsoArray.getJSONObject(j).getJSONObject("panel_info").getString("weightX")));
					panelInfo.setWeightY(Integer.parseInt(jsoArray.getJSONObject(j).getJSONObject("panel_info").getString("weightY")));

					panel.setInfo(panelInfo);

					ArrayList<MediaElement> array_media = new ArrayList<MediaElement>();
					int b = 0;

					//new array_media (3rd step)
					while(b <=contents.length()-1){				
						MediaElement el = new MediaElement();
						// The source field fills both the name and the URL; the URL may be
						// rewritten below.
						el.setName(contents.getJSONObject(b).getString("source"));
						el.setDisplayName(contents.getJSONObject(b).getString("name"));
						el.setType(getTypeFromString(contents.getJSONObject(b).getString("type")));			
						el.setUrl(contents.getJSONObject(b).getString("source"));
						
						
						if(el.getType() == MediaTypeEnum.mtImage  || el.getType() == MediaTypeEnum.mtVideo   || el.getType() == MediaTypeEnum.mtPDF ){
							// For image, video and pdf the source is joined directly after
							// uploadUrl with no separator added, so a base ending in a slash plus
							// "a.jpg" gives that base followed by "a.jpg".
							el.setUrl(info.getBaseUrl() + el.getUrl());		
						}
						
						// A web_URL item whose address contains ".json" is retyped as excel, which
						// is the type XLManager collects as feeds.
						if(el.getType() == MediaTypeEnum.mtWebUrl && el.getUrl().contains(".json")){
							el.setType(getTypeFromString("excel"));
						}

						el.setCached(false);						
						el.setDuration(contents.getJSONObject(b).getString("duration"));
						// A JSON null size is read as the text "null", and in that case the size
						// is left unset.
						if(!contents.getJSONObject(b).getString("size").equals("null")){
							el.setSize(contents.getJSONObject(b).getString("size"));	
						}


						el.setId(contents.getJSONObject(b).getString("id"));					
						array_media.add(el);					
						b++;
					}
					panel.setArray_mediaElement(array_media);
					array_panels.add(panel);
				}

				formation.setArray_panels(array_panels);
				array_formations.add(formation);
			}
			
			// stream was already attached to serverResponse above, so setting the formations here
			// completes the returned tree.
			stream.setArray_formations(array_formations);			
			return serverResponse;
		}
		catch(JSONException e){
			Log.e(DEBUG_TAG, "exception="+e.toString());
			e.printStackTrace();
		}
		return null; 
	}

	/**
	 * Loads lazily from the saved file; if that yields null, the next call tries again.
	 */
	public ServerResponseElement getServerResponse(Context context){
		if(serverResponse==null){
			sharedInstance.serverResponse = updateServerResponse(context);			
		}
		return sharedInstance.serverResponse;
	}
}
