/*
 * Wraps the Kontagent analytics SDK behind one shared instance that the game uses to open and
 * close sessions and to report custom events, errors, device and engine data, and purchase
 * details. Init stores the API key and fills the key remap table, and SetApplicationContext
 * supplies the Activity. StartSession passes both to Kontagent.startSession, so those two calls
 * come first. Custom, error and engine-data reports build a string map, usually with a JSON object
 * encoded as text under a "data" key, and pass it to Kontagent.customEvent. Exceptions from the
 * SDK calls are caught, and one static flag shared by all the wrappers lets their once-only
 * message appear for the first failure alone.
 */
package com.brinedex.mkx;

import android.app.Activity;

import com.kontagent.Kontagent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class KontAgent {

	static final String Rates = "{\"AED\":3.67316,\"AFN\":56.214575,\"ALL\":106.0973,\"AMD\":410.928002,\"ANG\":1.78898,\"AOA\":97.626899,\"ARS\":8.412065,\"AUD\":1.069577,\"AWG\":1.785,\"AZN\":0.783967,\"BAM\":1.488633,\"BBD\":2,\"BDT\":77.36438,\"BGN\":1.488728,\"BHD\":0.377013,\"BIF\":1544.816667,\"BMD\":1,\"BND\":1.251829,\"BOB\":6.909598,\"BRL\":2.238021,\"BSD\":1,\"BTC\":0.0021005919,\"BTN\":60.482212,\"BWP\":8.923151,\"BYR\":10456.35,\"BZD\":1.994889,\"CAD\":1.089778,\"CDF\":923.666667,\"CHF\":0.918034,\"CLF\":0.02441,\"CLP\":588.705895,\"CNY\":6.140567,\"COP\":1924.04165,\"CRC\":541.602206,\"CUP\":1.000075,\"CVE\":83.4913,\"CZK\":21.0524,\"DJF\":178.515999,\"DKK\":5.665336,\"DOP\":43.50908,\"DZD\":80.395,\"EEK\":11.9046,\"EGP\":7.150564,\"ERN\":15.062575,\"ETB\":19.88351,\"EUR\":0.760584,\"FJD\":1.855364,\"FKP\":0.607595,\"GBP\":0.607595,\"GEL\":1.75024,\"GGP\":0.607595,\"GHS\":3.80096,\"GIP\":0.607595,\"GMD\":39.805,\"GNF\":6962.09,\"GTQ\":7.75092,\"GYD\":204.656249,\"HKD\":7.75031,\"HNL\":21.0679,\"HRK\":5.792739,\"HTG\":44.64432,\"HUF\":238.922899,\"IDR\":11769.9,\"ILS\":3.577363,\"IMP\":0.607595,\"INR\":60.47023,\"IQD\":1163.473333,\"IRR\":26574.666667,\"ISK\":117.205999,\"JEP\":0.607595,\"JMD\":112.556,\"JOD\":0.708406,\"JPY\":104.8593,\"KES\":88.70548,\"KGS\":52.963225,\"KHR\":4068.346667,\"KMF\":372.621315,\"KPW\":900,\"KRW\":1018.156663,\"KWD\":0.284992,\"KYD\":0.826596,\"KZT\":182.0104,\"LAK\":8038.153333,\"LBP\":1512.245,\"LKR\":130.2159,\"LRD\":91.49085,\"LSL\":10.68331,\"LTL\":2.626515,\"LVL\":0.534332,\"LYD\":1.223199,\"MAD\":8.484251,\"MDL\":14.12456,\"MGA\":2555.95,\"MKD\":46.79377,\"MMK\":971.48492,\"MNT\":1811.583333,\"MOP\":7.982183,\"MRO\":290.98504,\"MTL\":0.683738,\"MUR\":30.96686,\"MVR\":15.39398,\"MWK\":393.9913,\"MXN\":13.10143,\"MYR\":3.178131,\"MZN\":30.4919,\"NAD\":10.69031,\"NGN\":162.368199,\"NIO\":26.16135,\"NOK\":6.21615,\"NPR\":96.921901,\"NZD\":1.201375,\"OMR\":0.38503,\"PAB\":1,\"PEN\":2.851008,\"PGK\":2.487674,\"PHP\":43.58751,\"PKR\":102.2371,\"PLN\":3.192792,\"PYG\":4256.756706,\"QAR\":3.641235,\"RON\":3.348494,\"RSD\":89.87033,\"RUB\":36.89621,\"RWF\":690.456,\"SAR\":3.750588,\"SBD\":7.217091,\"SCR\":12.98842,\"SDG\":5.696663,\"SEK\":7.006847,\"SGD\":1.251406,\"SHP\":0.607595,\"SLL\":4374.333333,\"SOS\":841.666667,\"SRD\":3.3293,\"STD\":18647.433333,\"SVC\":8.748555,\"SYP\":152.954449,\"SZL\":10.69745,\"THB\":32.02181,\"TJS\":4.97115,\"TMT\":2.8501,\"TND\":1.741922,\"TOP\":1.878645,\"TRY\":2.160349,\"TTD\":6.343814,\"TWD\":29.90762,\"TZS\":1663.268333,\"UAH\":12.422075,\"UGX\":2603.83,\"USD\":1,\"UYU\":23.95736,\"UZS\":2351.840029,\"VEF\":6.289625,\"VND\":21193.066667,\"VUV\":96.154999,\"WST\":2.309598,\"XAF\":499.373643,\"XAG\":0.05218644,\"XAU\":0.00078595,\"XCD\":2.70154,\"XDR\":0.660406,\"XOF\":499.68882,\"XPF\":90.747921,\"YER\":214.945,\"ZAR\":10.68743,\"ZMK\":5253.075255,\"ZMW\":6.053036,\"ZWL\":322.355006}";

	/**
	 * Created on the first getKontagentInterface call; the key, the init flag and the remap table
	 * live on this instance, while the flags and context marked static are shared.
	 */
	private static KontAgent IKontAgent = null;
	static Class<?> KontAgentClass;
	String APIKey = "";
	boolean KontAgentInitialized = false;
	static Activity ApplicationContext = null;
	/**
	 * Shared by every wrapper: once any of them has logged its exception message this stays true,
	 * so later failures in any method skip that message, though LogCustomEventParamArray still
	 * logs its own first line each time.
	 */
	static boolean ExceptionMessageThrown = false;
	/**
	 * Maps game-side data names to the short keys sent to Kontagent. It is filled only by Init, so
	 * before Init no name is remapped. Several names share one target key, so they overwrite each
	 * other within a single event.
	 */
	private Map<String, String> KeyRemaps = new HashMap<String, String>();
	
	public static void SetApplicationContext(Activity app) {
		ApplicationContext = app;
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static KontAgent getKontagentInterface() {
		if (IKontAgent == null) {
			IKontAgent = new KontAgent();
		}
		return IKontAgent;
	}
	
	private void initKeyRemaps() {
		KeyRemaps.put("player_level", "l");
		KeyRemaps.put("mp_level", "l");
		KeyRemaps.put("koins_awarded", "v");
		KeyRemaps.put("koins_spent", "v");
		KeyRemaps.put("souls_awarded", "v");
	}

	/**
	 * Reports the given version under the v_maj key; LogEventEngineData calls it before sending
	 * its own event.
	 */
	private void sendDeviceInformation(String version) {
		Logger.LogOut("Kontagent reporting device version: " + version);
		
		Map<String, String> Params = new HashMap<String, String>();
		Params.put("v_maj", version);
		
		try {
			Kontagent.sendDeviceInformation(Params);
		} catch (Exception e) {
			if(!ExceptionMessageThrown){
				Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent sendDeviceInformation");
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Stops the session opened by StartSession; a failure is logged only if no earlier wrapper has
	 * logged one.
	 */
	public void EndSession() {
		try {
			Kontagent.stopSession();
			Logger.LogOut("#Kontagent#   EndSession");
		} catch (Exception e) {
			if(!ExceptionMessageThrown){
				Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent EndSession");
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * The key is stored even if the SDK call fails, but KontAgentInitialized and the remap table
	 * are set only when disableDebug returns normally.
	 */
	public void Init(String androidKey) {
		APIKey = androidKey;
		Logger.LogOut("#Kontagent# Try to init Kontagent");
		try {
			Kontagent.disableDebug();
			KontAgentInitialized = true;
			initKeyRemaps();
		} catch (Exception e) {
			if(!ExceptionMessageThrown){
				Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent Init");
				ExceptionMessageThrown = true;
			}
		}
	}

	public boolean IsKontAgentInitialized() {
		return KontAgentInitialized;
	}

	/**
	 * Builds a revenue entry where st1 is Revenue, v is the cost and n names the count, so a count
	 * of 500 gives n = "500 Power Credits". Tag pairs, when present, are JSON-encoded under data.
	 */
	public void LogCurrencyPurchaseEvent(String product, int lItemCount_i, String lCurrency_s,
			int lItemCost_i, String transactionReceipt_str, String[] TagNameArray, String[] ValueArray) {
		Map<String, String> Params = new HashMap<String, String>();
		Params.put("st1", "Revenue");
		Params.put("v", String.format("%d", lItemCost_i));
		Params.put("n", String.format("%d Power Credits", lItemCount_i));

		// TagNameArray and ValueArray are parallel, and ValueArray must be at least as long, or
		// ValueArray[i] throws outside the try block. A repeated tag name keeps its last value.
		if (TagNameArray.length > 0) {
			Map<String, String> Data = new HashMap<String, String>();
			for (int i = 0; i < TagNameArray.length; i++) {
				String Name = TagNameArray[i];
				String Value = ValueArray[i];
				Data.put(Name, Value);
			}

			JSONObject json = new JSONObject(Data);
			Params.put("data", json.toString());
			Logger.LogOut("#Kontagent# LogCurrencyPurchaseEvent called");
		}

		try {
			Logger.LogOut(String.format("#Kontagent# LogCurrencyPurchaseEvent revenue tracking value = %d", lItemCost_i));
		} catch (Exception e) {
			if(!ExceptionMessageThrown){
				Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogCurrencyPurchaseEvent");
				ExceptionMessageThrown = true;
			}
		}
	}

	public void LogCustomEventParamArray(String EventNameString,
			String[] SubTypeValueArray, String[] NameArray, String[] ValueArray) {
		Logger.LogOut("#Kontagent# LogCustomEventParamArray called");
		Logger.LogOut("#Kontagent# eventname is:" + EventNameString
				+ "subtypevalue num is:"
				+ String.valueOf(SubTypeValueArray.length) + "NameArray num is:"
				+ String.valueOf(NameArray.length));
		Map<String, String> Params = new HashMap<String, String>();

		// Subtypes are numbered from 1 in array order, so {"Combat","Win"} becomes st1 = Combat
		// and st2 = Win.
		if (SubTypeValueArray.length > 0) {
			for (int i = 0; i < SubTypeValueArray.length; i++) {
				String subTypeStr = String.format("st%d", i+1);
				Params.put(subTypeStr, SubTypeValueArray[i]);
			}
		} else {
			Logger.LogOut("Kontagent - SubTypeValueArray is zero");
		}
		
		if (NameArray.length > 0) {
			Map<String, String> Data = new HashMap<String, String>();
			
			// Copied into ArrayLists because Arrays.asList returns a fixed-size view, and the
			// remove calls below would throw on it. ValueArray must be at least as long as
			// NameArray.
			List<String> nameList = new ArrayList<String>(Arrays.asList(NameArray));
			List<String> valList = new ArrayList<String>(Arrays.asList(ValueArray));
			
			// Walks from the end so that removing an entry does not shift the indices still to be
			// visited. Remapped pairs are taken out of both lists. When two names map to one key,
			// the lower index wins: names {player_level, mp_level} with values {5, 7} store l = 7
			// first, then l = 5.
			for( int index = nameList.size() - 1; index >= 0; index--) {
				String newKey = KeyRemaps.get(nameList.get(index));
				if ( newKey != null) {
					Data.put(newKey, valList.get(index));
					nameList.remove(index);
					valList.remove(index);
				} else {
					Logger.LogOut("Kontagent - key remap is null");
				}
			}
			
			// Only unmapped names remain here, and they are stored under their own names after the
			// remapped ones, so a raw name equal to l or v replaces the remapped value.
			if(nameList.size() > 0) {
				for (int i = 0; i < nameList.size(); i++) {
					String Name = nameList.get(i);
					String Value = valList.get(i);
					Data.put(Name, Value);
				}
			} else {
				Logger.LogOut("Kontagent - NameArray is zero");
			}

			JSONObject json = new JSONObject(Data);
			Params.put("data", json.toString());
		} else {
			Logger.LogOut("Kontagent - NameArray is zero");
		}
		
		try {
			// The event name is sent as given; Params holds only the st entries and, if names were
			// passed, the data JSON.
			Kontagent.customEvent(EventNameString, Params);
		} catch (Exception e) {
			Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogCustomEventParamArray, not invoking call: " + e.toString());
			if(!ExceptionMessageThrown){
				Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogCustomEventParamArray: " + e.toString());
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Sends an Error custom event whose data entry is a one-field JSON object, so Key "code" with
	 * Value "42" gives data = {"code":"42"}.
	 */
	public void LogErrorMessage(String Key, String Value) {
		Map<String, String> Params = new HashMap<String, String>();
		Map<String, String> Data = new HashMap<String, String>();
		Data.put(Key, Value);
		JSONObject json = new JSONObject(Data);
		Params.put("data", json.toString());
		Logger.LogOut("#Kontagent# LogErrorMessage called");
		try {
			Kontagent.customEvent("Error", Params);
		} catch (Exception e) {
			if(!ExceptionMessageThrown){
				Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogErrorMessage");
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Reports the app version as device information first, then sends EventName with nine device
	 * and build fields JSON-encoded into one data parameter through LogStringEventParam.
	 */
	public void LogEventEngineData(String EventName, int EngineVersion, boolean dummy) {
		//kontagent call to user update device information
		String appVersion = ApplicationInformation.GetAppVersion();
		sendDeviceInformation(appVersion);		
		
		//collect appinfo and send it to the data field in a single event call
		Map<String, String> Params = new HashMap<String, String>();
		
		// Keys and Values are parallel by index; adding a field means growing both arrays and
		// setting the same index in each.
		String Keys[] = new String[9];
		String Values[] = new String[9];
		Keys[0] = "DevBit";
		Values[0] = Integer.toString(ApplicationInformation.CheckHeader());
		Keys[1] = "DeviceModel";
		Values[1] = ApplicationInformation.GetModel();
		Keys[2] = "DeviceType";
		Values[2] = ApplicationInformation.GetDeviceType();
		Keys[3] = "NumCrashes";
		Values[3] = Long.toString(ApplicationInformation.GetNumCrashes());
		Keys[4] = "NumMemoryWarnings";
		Values[4] = Long.toString(ApplicationInformation.GetNumMemoryWarnings());
		Keys[5] = "PackageHash";
		Values[5] = ApplicationInformation.ScanForDLC();
		Keys[6] = "EngineVersion";
		Values[6] = Integer.toString(EngineVersion);
		Keys[7] = "AppVersion";
		Values[7] = ApplicationInformation.GetAppVersion();
		Keys[8] = "OSVersion";
		Values[8] = ApplicationInformation.GetOSVersion();
		
		for (int i=0; i<Keys.length; i++) {
			Params.put(Keys[i], Values[i]);
		}
		
		// Params holds the nine fields themselves; only its JSON text is sent, nested as the value
		// of data.
		JSONObject json = new JSONObject(Params);
		LogStringEventParam(EventName, "data", json.toString(), dummy);
		Logger.LogOut("#Kontagent# LogEventEngineData called");
	}

	public void LogItemPurchaseEvent(String item_price_str, String currency_str, int item_cost_i,
			int item_quantity_i,
			String item_name_str, String[] TagNameArray, String[] ValueArray) {
		Logger.LogOut("#Kontagent# LogItemPurchaseEvent called");
		Map<String, String> Params = new HashMap<String, String>();

		Params.put("st1", String.format("%s", "purchases"));

		// An empty name leaves st2 out; a null name throws here, since isEmpty is called on it.
		if (!item_name_str.isEmpty()) {
			Params.put("st2", item_name_str);
		}
		
		Params.put("item", item_price_str);
		Params.put("quantity", String.valueOf(item_quantity_i));
		Params.put("cost", String.valueOf(item_cost_i));
		Params.put("currency", currency_str);

		// Tag pairs go in after the fixed entries, so a tag named item, cost, currency or quantity
		// replaces that entry. ValueArray must be at least as long as TagNameArray.
		for (int i = 0; i < TagNameArray.length; i++) {
			String Name = TagNameArray[i];
			String Value = ValueArray[i];
			Params.put(Name, Value);
		}

		// Params are built but not sent to Kontagent
	}

	/**
	 * Sends message as a custom event with an empty parameter map.
	 */
	public void LogStringEvent(String message, boolean DoNotSendNow) {
		Logger.LogOut("#Kontagent# Call LogStringEvent function");
		try {
			Map<String, String> Map = new HashMap<String, String>();
			Kontagent.customEvent(message, Map);

		} catch (Exception e) {
			if(!ExceptionMessageThrown){
				Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogStringEvent");
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Sends message as a custom event that carries a single parameter; LogEventEngineData uses it
	 * with paramName data.
	 */
	public void LogStringEventParam(String message, String paramName, String paramValue, 
			boolean DoNotSendNow) {
		Logger.LogOut("#Kontagent# Call LogStringEventParam function");
		try {
			Map<String, String> NewMap = new HashMap<String, String>();		
			NewMap.put(paramName, paramValue);
			Kontagent.customEvent(message, NewMap);

		} catch (Exception e) {
			if(!ExceptionMessageThrown){
				Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogStringEventParam");
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Always starts in production mode with APIKey from Init and the Activity from
	 * SetApplicationContext; before those calls, the empty key and a null context are passed.
	 */
	public void StartSession(boolean AddApp) {
		String mode = "production";
		Logger.LogOut("#Kontagent#   StartSession with MODE: " + mode);
		try {
			Kontagent.startSession(APIKey, ApplicationContext, mode, false);
			// applicationAdded runs only if startSession returned normally, since an exception
			// skips straight to the catch.
			if (AddApp == true) {
				Kontagent.applicationAdded();
			}
		} catch (Exception e) {
			if(!ExceptionMessageThrown){
				Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent StartSession");
				ExceptionMessageThrown = true;
			}
		}
	}
	
	/**
	 * Builds an in-app purchase entry with st1 iap, st2 the status, quantity always 1, and the
	 * cost as String.valueOf of the float, so 0.99f becomes "0.99".
	 */
	public void revenueTracking(String item, String currency, float cost,
			String app_store, String status, String[] UserDataKeys, String[] UserDataValues) {
		Logger.LogOut("#Kontagent# revenueTracking called");
		Map<String, String> Params = new HashMap<String, String>();
		Params.put("st1", "iap");
		Params.put("st2", status);
		Params.put("item", item);
		Params.put("cost", String.valueOf(cost));
		Params.put("currency", currency);
		Params.put("quantity", "1");
		Params.put("app_store", app_store);
		// User data pairs are added last and replace any fixed entry with the same key;
		// UserDataValues must be at least as long as UserDataKeys.
		for (int i = 0; i < UserDataKeys.length; i++) {
			String key = UserDataKeys[i];
			String value = UserDataValues[i];
			Params.put(key, value);
		}
	}

}
