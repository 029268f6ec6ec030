/*
 * Fetches a sale-event JSON document at most once per local calendar day and hands each event and
 * its items to a registered listener. The document is cached with the day it was fetched in a
 * small key=value file in the app cache directory. downloadDC stores the listener and loads that
 * file if it exists. It then either parses the cached "event" text, when the stored "dc" day
 * equals today, or issues an HTTP GET whose success callback saves the content and then parses it.
 * The in-memory cache map is shared by readCacheFile, downloadDCSuccess and writeCacheFile, so the
 * file mirrors whatever keys the map holds.
 */
package com.talvolia.tools.client.dc;

import android.app.Activity;
import android.app.Application;

import com.talvolia.tools.client.SKManager;
import com.talvolia.tools.client.SkGameInterface;
import com.talvolia.tools.client.utils.SKLog;
import com.talvolia.tools.client.utils.SkyHttpRquest;
import com.talvolia.tools.client.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkyDCManager extends SKManager{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static SkyDCManager _instance=null;
	/**
	 * Holds "dc", the yyyy-MM-dd day of the last successful download, and "event", the raw JSON
	 * text; readCacheFile fills it from the file and writeCacheFile writes all of it back.
	 */
	HashMap<String, String> cache = new HashMap<String, String>();
	/**
	 * Replaced on each downloadDC call, so a download still in flight reports its events to the
	 * latest listener.
	 */
	SkyDCRegisterListener m_listener = null;

	public void downloadDC(SkyDCRegisterListener dclistener)
	{
		m_listener = dclistener;
		Activity act = SkGameInterface.getMainActivity();
		Application app = act.getApplication();
		SKLog.debug("getCacheDir:" + app.getCacheDir().getAbsolutePath());

		Date                now = new Date();
		// The day key uses the device's default time zone and is compared as plain text with the
		// stored "dc" value, so a change of local day triggers a new download.
		SimpleDateFormat    sfd = new SimpleDateFormat("yyyy-MM-dd");
		String              nowText = sfd.format(now);
		SKLog.debug("now:" + nowText);

		String filePath = app.getCacheDir().getAbsolutePath() + "/ban.tga";
		File file = new File(filePath);
		// On first run an empty file is created and nothing is read, so the cache stays empty and
		// the download path below runs.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			readCacheFile(filePath);
		}

		// Already downloaded today: reuse the cached event data
		if (cache.containsKey("dc")) {
			String value = cache.get("dc");
			if (value.equals(nowText)) {
				SKLog.debug("ignore download~ once~ ");
				String content = cache.get("event");
				parse(content);
				return;
			}
		}

		// On success the content is cached before it is parsed; the start and failure callbacks do
		// nothing, so a failed download registers no events and leaves the file unchanged.
		SkyHttpRquest req = new SkyHttpRquest();
		req.doRequest("GET",
				"http://dc.service.example:8057/PAY/ANDROID/DQ/SkySaleEvent.json",
				"", SkGameInterface.getMainActivity(), 3,
				new SkyHttpRquest.IDownloadDCListener() {
					@Override
					public void onDownloadStart() {
					}
					@Override
					public void onDownloadSuccess(String content) {
						//cache result
						downloadDCSuccess(content);
						parse(content);
					}

					@Override
					public void onDownloadFailed(String strErrorCode) {
					}
				});

	}

	private void DeleteDCFile(File file) {
		if (file != null) {
			file.delete();
			SkGameInterface.showToast("删除失败");
		}
	}
	
	/**
	 * Turns a JSON object of event name to event object into a map of name to SaleEvent. beginTime
	 * and endTime are comma-separated "yyyy,MM,dd,HH,mm,ss" strings converted by
	 * Utils.contertDateToUnixtime, items gives one SaleItem per array entry, and desc gives the
	 * description; any other key is ignored. A missing key leaves its field at 0 or null, and
	 * malformed JSON throws out to parse.
	 */
	public HashMap toMap(String jsonString) throws JSONException {

		JSONObject jsonObject = new JSONObject(jsonString);
		HashMap result = new HashMap();

		Iterator<String> iterator = jsonObject.keys();

		while (iterator.hasNext()) {
			String eventName = iterator.next();
			// For a nested object, getString returns its JSON text, which is parsed again just
			// below.
			String value = jsonObject.getString(eventName);
			SaleEvent saleEvent = new SaleEvent();
			JSONObject jEvent = new JSONObject(value);
			Iterator<String> iterator2 = jEvent.keys();
			while (iterator2.hasNext()) {
				String key = iterator2.next();
				value = jEvent.getString(key);
				if(key.equals("beginTime")){
					saleEvent.nBeginTime = Utils.contertDateToUnixtime("yyyy,MM,dd,HH,mm,ss", value);
					SKLog.debug("[skycn][java] beginTime:"+saleEvent.nBeginTime);
					continue;
				}
				if(key.equals("endTime")){
					saleEvent.nEndTime = Utils.contertDateToUnixtime("yyyy,MM,dd,HH,mm,ss", value);
					SKLog.debug("[skycn][java] endTime:"+saleEvent.nEndTime);
					continue;
				}
				if (key.equals("items")) {
					JSONArray jsonArray = jEvent.getJSONArray("items");
					for (int i = 0; i < jsonArray.length(); i++) {
						SaleItem item = new SaleItem();
						String strItemsData = jsonArray.getString(i);
						JSONObject jItem = new JSONObject(strItemsData);
						// An entry {"id":5,"cost":200} becomes "5,200"; a missing id or cost makes
						// get throw, which drops the whole result.
						item.data = jItem.get("id") + ","+ jItem.get("cost");
						saleEvent.addItem(item);
					}
					continue;
				}
				if(key.equals("desc")){
					saleEvent.strEventDesc = value;
					continue;
				}
			}
			result.put(eventName,saleEvent);
		}
		return result;
	}
	
	/**
	 * Stamps today's day and the raw content into the cache, then rewrites the file, so the next
	 * downloadDC on the same day takes the cached branch.
	 */
	public void downloadDCSuccess(String content) {
		Activity act = SkGameInterface.getMainActivity();
		Application app = act.getApplication();
		SKLog.debug("getCacheDir:" + app.getCacheDir().getAbsolutePath());
		Date now = new Date();
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
		String nowText = sfd.format(now);
		SKLog.debug("now:" + nowText);
		cache.put("dc", nowText);
		cache.put("event", content);
		writeCacheFile(app.getCacheDir().getAbsolutePath() + "/ban.tga");
	}
	
	/**
	 * For each event, registerSaleEvent is called once, then registerSaleItems once per item in
	 * array order. Events arrive in HashMap order, not JSON order. Without a listener they are
	 * parsed and discarded; a JSONException drops the whole batch.
	 */
	private void parse(String content){
		try {
			HashMap<String, SaleEvent> map = toMap(content);
			Set<String> keys = map.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				String strEventName = it.next();
				SaleEvent event = map.get(strEventName);
				if(m_listener!=null){
					m_listener.registerSaleEvent(strEventName, event.nBeginTime, event.nEndTime, event.strEventDesc);
					for(SaleItem item:event.items){
						m_listener.registerSaleItems(strEventName, item.data);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Cache format: key=value=key=value=... A '=' in the event JSON can only stand in a string,
	// where it is written as \u003d, which the JSON reads back the same.
	public void writeCacheFile(String filePath){
		File file = new File(filePath);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// FileWriter without the append flag truncates, so the file holds only the current map
			// contents.
			FileWriter fw = new FileWriter(file);
			Set<String> allKey = cache.keySet();
			for(String key : allKey){
				String value = cache.get(key);
				// Only values are escaped; keys are written as they are.
				fw.append(key + "=" + value.replace("=", "\\u003d") + "=");
			}
			fw.close();
			SKLog.debug("skycn writeCacheFile");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}
	
	public void readCacheFile(String filePath){
		String all = "";
		
		try {
			File file = new File(filePath);
			// Lines are joined with no separator, so line breaks in the stored text are dropped.
			BufferedReader bf = new BufferedReader(new FileReader(file));
			String line = null;
			while((line = bf.readLine()) != null){
				all+=line;
			}
			bf.close();
			
			// With the map holding dc=D and event=E the file reads "dc=D=event=E="; split discards
			// the trailing empty piece, giving [dc, D, event, E], and the loop pairs indexes 0,1
			// and 2,3.
			String[] split = all.split("=");
			// With an odd piece count, the last lone piece is ignored by the length - 1 bound.
			for(int i=0; i<split.length - 1; i+=2){
				String key = split[i];
				String value = split[i+1];
				SKLog.debug("Read File: key=" + key + " value=" + value);
				cache.put(key, value);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Lifecycle hooks required by SKManager; the manager keeps no per-activity state to pause or
	 * resume.
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	public static SkyDCManager getInstance() {
		if (_instance == null) {
			_instance = new SkyDCManager();
		}
		return _instance;
	}
	
	/**
	 * data holds "id,cost" as built in toMap and is passed unchanged to registerSaleItems.
	 */
	public class SaleItem {
		public String data;
	}

	/**
	 * Times hold whatever Utils.contertDateToUnixtime returns, 0 if the key was absent; items
	 * keeps array order.
	 */
	public class SaleEvent {
		public long nBeginTime;
		public long nEndTime;
		public String strEventDesc;
		public ArrayList<SaleItem> items = new ArrayList<SaleItem>();

		public void addItem(SaleItem item) {
			items.add(item);
		}
	}

}
