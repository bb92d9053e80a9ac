/*
 * Downloads the JSON files behind every excel-type media item of the current stream, saves each
 * under a name built from its display name and id, and reads them back as XLElement rows. Progress
 * is kept in two stored control flags, done and in progress, plus two in-memory counters. cacheRSS
 * serves as one step of a polling cycle. While done is true it counts calls and, once the count
 * passes maxTime, clears both flags through updateForRSS. When done is false and nothing is in
 * progress it starts downloadRSS; while in progress it sets done once every feed file exists.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;
import android.util.Log;

import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.interfaces.NetworkListener;
import com.galnetor.spiresign.model.FormationElement;
import com.galnetor.spiresign.model.MediaElement;
import com.galnetor.spiresign.model.PanelElement;
import com.galnetor.spiresign.model.StreamElement;
import com.galnetor.spiresign.model.XLElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XLManager {

	private static XLManager sharedInstance;
	private Context main_context;

	private String KEY_IS_RSS_DONE = "IS_RSS_DONE";
	private String KEY_IS_RSS_IN_PROGRESS = "IS_RSS_IN_PROGRESS";

	private  String DEBUG_TAG = "XLManager";

	/**
	 * Number of download callbacks counted in the current batch; reset to 0 before each batch
	 * starts.
	 */
	private int currentFeed = 0;

	/**
	 * Counts cacheRSS calls made while done is true: the log shows 10, 9 … 0, and on the eleventh
	 * call time reaches 11 and exceeds maxTime, so both flags are cleared and the count restarts.
	 */
	private int time = 0;
	private int maxTime = 10;



	public static XLManager getSharedInstance() {
		if(sharedInstance == null){
			sharedInstance = new XLManager();
		}
		return sharedInstance;
	}


	/**
	 * Done is set true, so the first cacheRSS calls only count down. The in-progress flag is
	 * written only when it was never stored, keeping any value left from before.
	 */
	public void initRSS(Context context)
	{
		Log.d(DEBUG_TAG, "initExcel");
		UtilityManager.getSharedInstance().setControlFlag(context, KEY_IS_RSS_DONE,Constants.KEY_TRUE);
		if(UtilityManager.getSharedInstance().getControlFlag(context, KEY_IS_RSS_IN_PROGRESS)==null){	
			UtilityManager.getSharedInstance().setControlFlag(context, KEY_IS_RSS_IN_PROGRESS,Constants.KEY_FALSE);	

		}
	}



	/**
	 * Clearing both flags makes the next cacheRSS call start a fresh download of every feed.
	 */
	public void updateForRSS(Context context)
	{
		Log.d(DEBUG_TAG, "updateForExcel");
		UtilityManager.getSharedInstance().setControlFlag(context, KEY_IS_RSS_DONE,Constants.KEY_FALSE);
		UtilityManager.getSharedInstance().setControlFlag(context, KEY_IS_RSS_IN_PROGRESS,Constants.KEY_FALSE);
	}


	public void cacheRSS(Context context) {

		if (WebApiManager.getSharedInstance().getServerResponse(context) == null) {
			return;
		}

		StreamElement streamElement = WebApiManager.getSharedInstance()
				.getServerResponse(context).getStream();
		if (streamElement == null) {
			return;
		}

		
		final ArrayList<MediaElement> array_rss = getRssElements(context, streamElement);

		// With no excel items nothing happens, and the countdown does not advance.
		if (array_rss.size() == 0) {
			return;
		}

		// Both flags must already be stored, by initRSS or updateForRSS, because equals is called
		// on the value read back.
		if (UtilityManager.getSharedInstance()
				.getControlFlag(context, KEY_IS_RSS_DONE).equals(Constants.KEY_TRUE)) {

			Log.d(DEBUG_TAG, "RSS redownload in="+(maxTime-time));
			time++;
			if(time>maxTime){
				this.updateForRSS(context);
				time = 0;
			}	
		} else {

			Log.d(DEBUG_TAG, "2nd Stage");
			if (!UtilityManager.getSharedInstance()
					.getControlFlag(context, KEY_IS_RSS_IN_PROGRESS)
					.equals(Constants.KEY_TRUE)) {

				Log.d(DEBUG_TAG, "Download Excel");
				UtilityManager.getSharedInstance().setControlFlag(context,
						KEY_IS_RSS_IN_PROGRESS, Constants.KEY_TRUE);

				currentFeed = 0;
				downloadRSS(context, array_rss);
			} else {
				// Only file presence is checked, so a feed saved by an earlier cycle counts as
				// done even while its newest download is still running.
				if(checkAllFeedsDone(context, streamElement))
				{
					UtilityManager.getSharedInstance().setControlFlag(context,
							KEY_IS_RSS_DONE,Constants.KEY_TRUE);	
				}
			}
		}

	}

	/**
	 * A feed counts as done when reading its file returns non-null; the content is not examined.
	 */
	public boolean isFeedFileDone(Context context, MediaElement media) {
		String filePath = getFeedFilename(media);
		String fileContent = UtilityManager.getSharedInstance()
				.readFromFile(filePath, context);

		if (fileContent == null) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null when no file exists. If the JSON is malformed, the exception is caught and the
	 * rows parsed so far are returned, possibly none. Each field is set only when its key is
	 * present and not null.
	 */
	public ArrayList<XLElement> getFeedForMedia(Context context,
			MediaElement media) {
		if (!isFeedFileDone(context, media)) {
			return null;
		}

		ArrayList<XLElement> xlArray = new ArrayList<XLElement>();
		String filePath = getFeedFilename(media);
		String fileContent = UtilityManager.getSharedInstance()
				.readFromFile(filePath, context);

		try {

			JSONObject JsonObj = new JSONObject(fileContent);
			JSONArray jsonArray = JsonObj.getJSONArray("data");

			for (int j = 0; j < jsonArray.length(); ++j) {
				JSONObject jo1 = jsonArray.getJSONObject(j);

				XLElement xlElement = new XLElement();

				if (!jo1.isNull("ID")) {
					xlElement.setId(jo1.getString("ID"));
				}

				if (!jo1.isNull("CityName")) {
					xlElement.setCityName(jo1.getString("CityName"));
				}

				if (!jo1.isNull("BusinessName")) {
					xlElement.setBusinessName(jo1.getString("BusinessName"));
				}

				if (!jo1.isNull("Phone-Number-1")) {
					xlElement.setPhoneNumber_1(jo1.getString("Phone-Number-1"));
				}

				if (!jo1.isNull("Phone-Number-2")) {
					xlElement.setPhoneNumber_2(jo1.getString("Phone-Number-2"));
				}
				
				
				xlArray.add(xlElement);

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return xlArray;

	}

	/**
	 * Returns true when the stream has no excel items, since the loop never runs.
	 */
	public Boolean checkAllFeedsDone(Context context,StreamElement streamElement) {
		
		ArrayList<MediaElement> array_rss = getRssElements(context, streamElement);
		
		
		for(int i = 0;i<array_rss.size();i++){		
			// check if it still not downloaded
			if(!isFeedFileDone(context, array_rss.get(i))){
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks formations, then panels, then media in order, keeping every mtExcel item, including
	 * web_URL items retyped during parsing.
	 */
	private ArrayList<MediaElement> getRssElements(Context context,StreamElement streamElement) {

		ArrayList<MediaElement> array_rss = new ArrayList<MediaElement>();

		// loop of formations
		for (int i = 0; i < streamElement.getArray_formations().size(); i++) {
			// get formation
			FormationElement formationElement = streamElement
					.getArray_formations().get(i);
			// main loop for panelElements

			for (int j = 0; j < formationElement.getArray_panels().size(); j++) {
				PanelElement panelElement = formationElement.getArray_panels()
						.get(j);

				for (int k = 0; k < panelElement.getArray_mediaElement().size(); k++) {
					MediaElement mediaElement = panelElement
							.getArray_mediaElement().get(k);

					if (mediaElement.getType() == MediaTypeEnum.mtExcel) {
						// need to parse file
						array_rss.add(mediaElement);
					}
				}
			}
		}

		return array_rss;
		
		

	}

	/**
	 * Starts every download at once, each with its own DownloadManager. The batch ends when the
	 * counter reaches the size taken here. Failures and non-null successes both count; a success
	 * with a null response is not counted, so the batch then ends only through checkAllFeedsDone.
	 */
	private void downloadRSS(Context context, ArrayList<MediaElement> array_rss) {

		final int TOTAL_FEEDS = array_rss.size();

		for (int i = 0; i < array_rss.size(); i++) {

			final MediaElement media = array_rss.get(i);
			DownloadManager downloadManager = new DownloadManager();
			downloadManager.downloadFileViaGetter(context, media.getUrl(),
					new NetworkListener() {

						@Override
						public void onFailure(Context context, String message) {
							Log.d(DEBUG_TAG, "download failure=");

							currentFeed++;

							// If the last callback is a failure, both flags become false, so the
							// next cacheRSS call downloads every feed again.
							if (currentFeed == TOTAL_FEEDS) {
								UtilityManager.getSharedInstance()
										.setControlFlag(context, KEY_IS_RSS_DONE,
												Constants.KEY_FALSE);
								UtilityManager.getSharedInstance()
										.setControlFlag(context,
												KEY_IS_RSS_IN_PROGRESS,
												Constants.KEY_FALSE);

							}
						}

						@Override
						public void onSuccess(Context context, String response,
								String filePath) {
							Log.d(DEBUG_TAG, "download success=" + response);
							

							if (response != null ) {
								currentFeed++;

								// Writing under the same name replaces the copy saved by an
								// earlier cycle.
								String fileName = getFeedFilename(media);
								UtilityManager.getSharedInstance().writeToFile(
										fileName, response, context);

								if (currentFeed == TOTAL_FEEDS) {
									Log.d(DEBUG_TAG, "cahce done");
									UtilityManager.getSharedInstance()
											.setControlFlag(
													context,
													KEY_IS_RSS_DONE,
													Constants.KEY_TRUE);
									UtilityManager.getSharedInstance()
											.setControlFlag(
													context,
													KEY_IS_RSS_IN_PROGRESS,
													Constants.KEY_FALSE);
								}
							}
						}

						@Override
						public void onStart(Context context) {

						}

						@Override
						public void OnUpdateProgress(Context context,
								int progress) {

						}
					});
		}

	}
	
	

	/**
	 * A display name "Prices" with id "7" gives "Prices_7.txt"; items with equal display name and
	 * id share one file.
	 */
	private String getFeedFilename(MediaElement media) {
		return media.getDisplayName() + "_" + media.getId() + ".txt";
	}	
}
