/*
 * Sells and consumes Play Store in-app products through a Google Play BillingClient. The class is
 * also that client's purchases listener, so results come back to onPurchasesUpdated. initialize
 * sets billingClient and config, and the other methods use both, so it has to run first.
 * purchaseItem stores per-product properties in config (transaction id, payload, prices) and
 * records the product in pendingSku before launching the billing flow. onPurchasesUpdated reads
 * those properties back to build results for the saved purchaseListener. consumedItem,
 * unconsumedItems and forceConsumeAllItems consume purchases by token or list purchases still
 * owned, and they read or clear the same config properties.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because this object is the PurchasesUpdatedListener of its own BillingClient, the outcome of a
 * launched flow arrives in onPurchasesUpdated rather than in purchaseItem's callbacks.
 */
public class PlayStoreBilling extends MocaaBillingProvider implements PurchasesUpdatedListener {
  /**
   * Set in initialize and set to null in onDestroy; purchaseItem and unconsumedItems check it for
   * null and readiness before querying.
   */
  private BillingClient billingClient;

  private static final String logTag = MocaaLog.Module.MocaaBilling.toString();
  /**
   * Builds a fresh map on every call, using an anonymous HashMap subclass with an instance
   * initializer; besides the library response codes it also maps the key 100.
   */
  private static HashMap<Integer, String> errorMessages() {
    return new HashMap<Integer, String>() {{
      put(BillingClient.BillingResponseCode.OK, 				"Success");
      put(BillingClient.BillingResponseCode.USER_CANCELED, 	    "User pressed back or canceled a dialog");
      put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, 	"Network connection is down");
      put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, 	"Billing API version is not supported for the type requested");
      put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, 	    "Requested product is not available for purchase");
      put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, 	    "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest");
      put(BillingClient.BillingResponseCode.ERROR, 			        "Fatal error during the API action");
      put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, 	"Failure to purchase since item is already owned");
      put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, 	    "Failure to consume since item is not owned");
	  put(100, 	    "Can not request PlayStore Product Currency");
    }};
  }
  /**
   * errorMessages is called twice here, so two maps are built per lookup. Codes not in the map
   * fall through to a generated text: SERVICE_DISCONNECTED (-1) is not listed, so it yields
   * "-1_not_defined".
   */
  private String getErrorMessage(int responseCode) {
    return errorMessages().containsKey(responseCode) ? errorMessages().get(responseCode) : responseCode + "_not_defined";
  }

  /**
   * Set in initialize and used only as a prefix in the unconsume and force-consume log lines.
   */
  private String packageName;
  /**
   * Saved by purchaseItem and called from onPurchasesUpdated; each later purchaseItem that passes
   * its checks replaces it.
   */
  private MocaaListener.PurchaseListener purchaseListener;
  /**
   * SDK configuration fetched in initialize; it holds the per-product billing properties keyed by
   * product id.
   */
  private ClientConfig config;
  /**
   * Registered in initialize and unregistered in onDestroy when present.
   */
  private IabBroadcastReceiver broadcastReceiver;

  /**
   * Product id of the most recently launched flow; onPurchasesUpdated looks up its properties for
   * error reports and resets it to empty on both error paths.
   */
  private String pendingSku = "";
  @Override
  public String getStoreType() {
    return "playstore";
  }
  
  @Override
  public void onDestroy(Activity activity) {
	// Any exception, including one from unregisterReceiver, is caught and ignored, so onDestroy
	// always returns normally.
	try {
	  String msg = String.format("playstore billing onDestroy activity=%s, adid=%s", activity.toString(), MocaaSDK.getADID());
	  MocaaSDK.getSdk().sendPlatformLog(null, msg, MocaaLog.LogCategory.BILLING.toString(),
          MocaaLog.LogAction.INFO.toString(), null);
      billingClient = null;
      if(broadcastReceiver != null)
        activity.unregisterReceiver(broadcastReceiver);
	} catch (Exception e) {}
  }
  /**
   * No-op overload; billing is set up only by the overload that takes a SetBillingStoreListener.
   */
  @Override
  public void initialize(Activity activity) {}

  /**
   * Set true by onBillingServiceDisconnected; once true, onBillingSetupFinished logs the setup
   * result but returns without calling the listener.
   */
  private boolean disconnected = false;
  @Override
  public void initialize(Activity activity, MocaaListener.SetBillingStoreListener listener) {
	  // Registers a receiver for the PURCHASES_UPDATED broadcast action on the activity before the
	  // BillingClient is built.
	  IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
	  broadcastReceiver = new IabBroadcastReceiver();
	  activity.registerReceiver(broadcastReceiver, intentFilter);
	  
	  // Captured as a final string so the asynchronous connection callbacks can log the activity
	  // without holding it.
	  final String activityName = activity.toString();
	  
	  packageName = activity.getPackageName();
	  config = MocaaSDK.getSdk().getConfig();
	  
	  // setListener(this) routes every purchase update from this client to onPurchasesUpdated.
	  billingClient = BillingClient.newBuilder(activity)
			  .enablePendingPurchases()
			  .setListener(this).build();
	  
	  // The connection is asynchronous, so the listener is notified from onBillingSetupFinished,
	  // which may run after initialize has returned.
	  billingClient.startConnection(new BillingClientStateListener() {
		  @Override
		  public void onBillingSetupFinished(BillingResult billingResult) {
			  String msg = String.format("playstore billing init activity=%s, adid=%s, billingResult=%s, isCallDisconnected=%s", activityName, MocaaSDK.getADID(), billingResult.getResponseCode(), String.valueOf(disconnected));
			  
			  MocaaSDK.getSdk().sendPlatformLog(null, msg, MocaaLog.LogCategory.BILLING.toString(),
			          MocaaLog.LogAction.INFO.toString(), null);
			  
			  // Only setup results that arrive before any disconnect reach the listener.
			  if(disconnected == true) return;
			  
			  disconnected = false;
			  // A non-OK setup response is logged with its message and reported as error code
			  // 100303; an OK response reports Success.
			  if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				  String errmsg = "initialize > startConnection billingResult :" + getErrorMessage(billingResult.getResponseCode());
				  MocaaLog.logError(logTag, errmsg);
				  listener.onResult(MocaaResult.resultFromErrorCode(100303));
				  return;
			  }
			  
			  listener.onResult(MocaaResult.Success);
		  }
		  
		  @Override
		  public void onBillingServiceDisconnected() {
			try {
				String msg = String.format("playstore billing onBillingServiceDisconnected activity=%s, adid=%s", activityName, MocaaSDK.getADID());
				MocaaSDK.getSdk().sendPlatformLog(null, msg, MocaaLog.LogCategory.BILLING.toString(),
				MocaaLog.LogAction.INFO.toString(), null);
			} catch (Exception e) {}
			disconnected = true;
		  }
		});
  }
  
  /**
   * Checks run in this order: an empty transaction id fails with 100301, then an absent or unready
   * client fails with 100303, then an already-owned product fails, and only then are SKU details
   * queried.
   */
  @Override
  public void purchaseItem(Activity activity, final String productId, final String transactionId,
      final String devPayload, final MocaaListener.PurchaseListener listener) {
    if(TextUtils.isEmpty(transactionId)) {
      listener.onResult(MocaaBillingResult.resultFromError(productId, transactionId, devPayload, 100301,
              "TransactionId is empty"));
      return;
    }

    if (billingClient == null || billingClient.isReady() == false) {
		String msg = String.format("playstore billing purchaseItem not ready activity=%s, adid=%s", activity.toString(), MocaaSDK.getADID());
		MocaaSDK.getSdk().sendPlatformLog(null, msg, MocaaLog.LogCategory.BILLING.toString(),
          MocaaLog.LogAction.INFO.toString(), null);
      listener.onResult(MocaaBillingResult.resultFromErrorCode(productId, transactionId, devPayload, 100303));
      return;
    }

    // queryPurchases reads the owned in-app purchases synchronously; a match on productId stops
    // the purchase with the ITEM_ALREADY_OWNED text under code 100301 instead of consuming
    // anything.
    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    boolean hasGameAccount = false;
    for(Purchase purchase : purchasesResult.getPurchasesList()) {
      String sku = purchase.getSku();
      if(sku.equals(productId)) {
        hasGameAccount = true;
        break;
      }
    }

    if(hasGameAccount) {
      listener.onResult(MocaaBillingResult.resultFromStoreError(productId, transactionId, devPayload, 100301, getErrorMessage(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)));
      return;
    }

    // Assigned only after every early check has passed, so a rejected call leaves any earlier
    // listener in place.
    purchaseListener = listener;

    final String gameAccountHash = CryptoUtil.KeyGenerate(String.valueOf(MocaaSDK.getSdk().getGameAccountNo()));
    List<String> skuList = new ArrayList<> ();
    skuList.add(productId);
    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

    // The SKU details query is asynchronous; every remaining step, including launching the flow,
    // runs inside this callback.
    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Process the result.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
          String errmsg = "purchaseItem > querySkuDetailsAsync billingResult :" + getErrorMessage(billingResult.getResponseCode());
          MocaaLog.logError(logTag, errmsg);
          listener.onResult(MocaaBillingResult.resultFromStoreError(productId, transactionId, devPayload, billingResult.getResponseCode(), errmsg));
          return;
        }

        // An OK response with no details is reported with the ITEM_UNAVAILABLE text under code
        // 100301.
        if(skuDetailsList == null || skuDetailsList.size() < 1) {
          listener.onResult(MocaaBillingResult.resultFromStoreError(productId, transactionId, devPayload, 100301, getErrorMessage(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)));
          return;
        }

        // One flow is launched per returned detail; since only productId was requested, this is
        // normally a single iteration.
        for (SkuDetails skuDetails : skuDetailsList) {
          BillingFlowParams flowParams = null;
          flowParams = BillingFlowParams.newBuilder()
                  .setSkuDetails(skuDetails)
                  .setObfuscatedProfileId(gameAccountHash)
                  .setObfuscatedAccountId(gameAccountHash)
                  .build();

          // These properties are stored before launch so onPurchasesUpdated and consumedItem can
          // recover them by product id; price_amount_micros uses the library's micros, so a price
          // of 1.99 is stored as "1990000".
          HashMap<String, String> prop = new HashMap<String, String>();
          prop.put("store_product_id", productId);
          prop.put("game_account_no", String.valueOf(MocaaSDK.getSdk().getGameAccountNo()));
          prop.put("game_account_no_hash", gameAccountHash);
          prop.put("transaction_id", transactionId);
          prop.put("dev_payload", devPayload);
          prop.put("currency_code", skuDetails.getPriceCurrencyCode());
          prop.put("price", String.valueOf(skuDetails.getPrice()));
          prop.put("price_amount_micros", String.valueOf(skuDetails.getPriceAmountMicros()));
          config.upsertGoogleBillingProperty(productId, prop);

          // Set before launching because onPurchasesUpdated uses it to find the properties for
          // error reports.
          pendingSku = productId;
          BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
          // When the launch itself fails, the stored properties are removed again; USER_CANCELED
          // is reported as code 100302, and any other code is passed through as the store error
          // code.
          if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            config.removeGoogleBillingProperty(productId);
            String errmsg = "purchaseItem > launchBillingFlow > result : " + getErrorMessage(result.getResponseCode());
            MocaaLog.logError(logTag, errmsg);
            if(BillingClient.BillingResponseCode.USER_CANCELED == result.getResponseCode()) {
              listener.onResult(MocaaBillingResult.resultFromStoreError(productId, transactionId, devPayload, 100302, errmsg));
            }
            else {
              listener.onResult(MocaaBillingResult.resultFromStoreError(productId, transactionId, devPayload, result.getResponseCode(), errmsg));
            }
          }
        }
      }
    });
  }

  /**
   * The is_aidl flag in the store data, written by unconsumedItems, chooses where the transaction
   * id and payload come from: the result itself when true, or the config properties saved by
   * purchaseItem when false or absent.
   */
  @Override public void consumedItem(Activity activity, final MocaaBillingResult consumedResult, final MocaaListener.PurchaseListener listener) {
	  	JSONObject extraData = (JSONObject) consumedResult.getStoreData();
        
	  	boolean is_aidl = false;
	  	if(extraData != null) {
	  		is_aidl = extraData.optBoolean("is_aidl", false);
	  	}
	  	
	    if(is_aidl) {
	    	final String consumeProductId = consumedResult.getProductId();
	    	final String consumeTransactionId = consumedResult.getTransactionId();
	    	final String consumeDevPayload = consumedResult.getDeveloperPayload();

	    	try {
		      JSONObject purchaseData = consumedResult.getPurchaseData();
		      // The purchase data carries the original purchase JSON as a string under
		      // INAPP_PURCHASE_DATA; it is parsed to get the purchaseToken. A JSONException from
		      // any getString here is caught below, and the method returns without calling the
		      // listener.
		      String inappPurchaseData = purchaseData.getString("INAPP_PURCHASE_DATA");
		      JSONObject purchaseInfo = new JSONObject(inappPurchaseData);
		      String purchaseToken = purchaseInfo.getString("purchaseToken");
		      
		      final String signatureValue = purchaseData.getString("INAPP_DATA_SIGNATURE");
		        
		      ConsumeParams consumeParams =
		          ConsumeParams.newBuilder()
		              .setPurchaseToken(purchaseToken)
		              .build();
		      final JSONObject finalPurchaseInfo = purchaseInfo;
		
		      // On success the returned data wraps the whole purchase data object under
		      // INAPP_PURCHASE_DATA, together with the signature read before the call.
		      billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
		          @Override
		          public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		              if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
		                  String errmsg = "consumedItem > consumeAsync billingResult:" + getErrorMessage(billingResult.getResponseCode());
		                  MocaaLog.logError(logTag, errmsg);
		                  listener.onResult(MocaaBillingResult.resultFromStoreError(consumeProductId, consumeTransactionId, consumeDevPayload, billingResult.getResponseCode(), errmsg));
		              } else {
		                  JSONObject data = new JSONObject();
		                  try { data.put("INAPP_PURCHASE_DATA", consumedResult.getPurchaseData()); } catch (JSONException e) {}
		                  try { data.put("INAPP_DATA_SIGNATURE", signatureValue); } catch (JSONException e) {}
		                  MocaaLog.writePlatformLogForConsume(consumedResult.getProductId(), consumeTransactionId, finalPurchaseInfo);
		                  listener.onResult(MocaaBillingResult.resultSuccessFromPruchaseData(consumeProductId, consumeTransactionId, consumeDevPayload, data));
		              }
		          }
		      });
	      } catch (JSONException e) {}
	    } else {
	    	try {
	  	      String storeProductId = consumedResult.getProductId();
	  	      
	  	      // Properties stored by purchaseItem for this product supply the transaction id and
	  	      // payload used in both the error and success results.
	  	      HashMap<String, String> prop = config.getGoogleBillingProperty(storeProductId);
	  	      
	  	      final String userTransactionId = prop.get("transaction_id");
	  	      final String userDevPayload = prop.get("dev_payload");
	  	      
	  	      JSONObject purchaseData = consumedResult.getPurchaseData();
	  	      String inappPurchaseData = purchaseData.getString("INAPP_PURCHASE_DATA");
	  	      JSONObject purchaseInfo = new JSONObject(inappPurchaseData);
	  	      String purchaseToken = purchaseInfo.getString("purchaseToken");
	  	      
	  	      final String signatureValue = purchaseData.getString("INAPP_DATA_SIGNATURE");
	  	        
	  	      ConsumeParams consumeParams =
	  	          ConsumeParams.newBuilder()
	  	              .setPurchaseToken(purchaseToken)
	  	              .build();
	  	      final JSONObject finalPurchaseInfo = purchaseInfo;
	  	
	  	      billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
	  	          @Override
	  	          public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
	  	              if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
	  	                  String errmsg = "consumedItem > consumeAsync billingResult:" + getErrorMessage(billingResult.getResponseCode());
	  	                  MocaaLog.logError(logTag, errmsg);
	  	                  listener.onResult(MocaaBillingResult.resultFromStoreError(consumedResult.getProductId(), userTransactionId, userDevPayload, billingResult.getResponseCode(), errmsg));
	  	              } else {
	  	                  JSONObject data = new JSONObject();
	  	                  try { data.put("INAPP_PURCHASE_DATA", consumedResult.getPurchaseData()); } catch (JSONException e) {}
	  	                  try { data.put("INAPP_DATA_SIGNATURE", signatureValue); } catch (JSONException e) {}
	  	                  MocaaLog.writePlatformLogForConsume(consumedResult.getProductId(), userTransactionId, finalPurchaseInfo);
	  	                  
	  	                  // The properties are removed only after a successful consume, so after a
	  	                  // failed consume unconsumedItems can still find this product's
	  	                  // transaction id.
	  	                  config.removeGoogleBillingProperty(consumedResult.getProductId());
	  	                  listener.onResult(MocaaBillingResult.resultSuccessFromPruchaseData(consumedResult.getProductId(), userTransactionId, userDevPayload, data));
	  	              }
	  	          }
	  	      });
	    	} catch (JSONException e) {}
	    }
  }

  /**
   * Consumes every owned in-app purchase that is in the PURCHASED state. Each consume callback
   * records its response code by SKU in the success or failure map and removes the config
   * properties for that SKU.
   */
  @Override public void forceConsumeAllItems(Activity activity, final MocaaListener.ForceConsumeAllProductsListener listener) {
    final HashMap<String, Integer> failureMap = new HashMap<>();
    final HashMap<String, Integer> successMap = new HashMap<>();
    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    // A null result or a null purchase list is logged and reported as error code 100303, and
    // nothing is consumed.
    if(purchasesResult == null) {
      MocaaLog.writePlatformLogForUnconsume(packageName + " Force Consumed GameAccountNo[" + MocaaSDK.getSdk().getGameAccountNo() + "] ownedSkus : purchasesResult is null");
      listener.onResult(MocaaResult.resultFromErrorCode(100303));
      return;
    }

    List<Purchase> purchases = purchasesResult.getPurchasesList();
    if(purchases == null) {
      MocaaLog.writePlatformLogForUnconsume(packageName + " Force Consumed GameAccountNo[" + MocaaSDK.getSdk().getGameAccountNo() + "] ownedSkus : purchases is null");
      listener.onResult(MocaaResult.resultFromErrorCode(100303));
      return;
    }

    MocaaLog.writePlatformLogForUnconsume(packageName + " Force Consumed GameAccountNo[" + MocaaSDK.getSdk().getGameAccountNo() + "] ownedSkus : " + purchases.size());

    for(final Purchase purchase: purchases) {
      // Purchases in any other state, such as pending, are skipped and keep their config
      // properties.
      if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

      ConsumeParams consumeParams =
      ConsumeParams.newBuilder()
              .setPurchaseToken(purchase.getPurchaseToken())
              .build();
      billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            successMap.put(purchase.getSku(), billingResult.getResponseCode());
          } else {
            failureMap.put(purchase.getSku(), billingResult.getResponseCode());
          }

          // Runs for both outcomes, so the properties for the SKU are cleared even when its
          // consume failed.
          config.removeGoogleBillingProperty(purchase.getSku());
        }
      });
    }

    // The maps are serialised right after the consume requests are issued, and the listener then
    // receives Success whatever the individual codes are.
    JSONObject jsonSuccessValue = new JSONObject(successMap);
    JSONObject jsonFailureValue = new JSONObject(failureMap);
    MocaaLog.logDebug(logTag, "forceConsumeAllItems suceess result:" + jsonSuccessValue.toString());
    MocaaLog.logError(logTag, "forceConsumeAllItems failed result:" + jsonFailureValue.toString());
    MocaaLog.writePlatformLogForForceConsume(successMap.size());
    listener.onResult(MocaaResult.Success);
  }

  /**
   * Maps each purchased SKU to its transaction id and payload, plus an is_aidl key when those came
   * from the purchase's developer payload.
   */
  private Map<String, Map<String, String>> pendingProperties;
  /**
   * One result per SKU, keyed so a repeated SKU overwrites the earlier entry; it is rebuilt on
   * every unconsumedItems call.
   */
  private Map<String, MocaaBillingResult> unconsumedResults;
  @Override
  public void unconsumedItems(Activity activity, final MocaaListener.UnconsumedListener listener) {
	// Created before the readiness check so that every error path can hand the listener an empty
	// list.
	unconsumedResults = new HashMap<>();
  	
    if(billingClient == null || billingClient.isReady() == false) {
		String msg = String.format("playstore billing unconsumedItems not ready activity=%s, adid=%s", activity.toString(), MocaaSDK.getADID());
		MocaaSDK.getSdk().sendPlatformLog(null, msg, MocaaLog.LogCategory.BILLING.toString(),
          MocaaLog.LogAction.INFO.toString(), null);
	    listener.onResult(MocaaResult.resultFromErrorCode(100303), new ArrayList<>(unconsumedResults.values()));
	    return;
	}

    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    if(purchasesResult == null) {
      MocaaLog.writePlatformLogForUnconsume(packageName + " GameAccountNo[" + MocaaSDK.getSdk().getGameAccountNo() + "] ownedSkus : purchasesResult is null");
      listener.onResult(MocaaResult.resultFromErrorCode(100303), new ArrayList<>(unconsumedResults.values()));
      return;
    }

    List<Purchase> purchases = purchasesResult.getPurchasesList();
    if(purchases == null) {
      MocaaLog.writePlatformLogForUnconsume(packageName + " GameAccountNo[" + MocaaSDK.getSdk().getGameAccountNo() + "] ownedSkus : purchases is null");
      listener.onResult(MocaaResult.resultFromErrorCode(100303), new ArrayList<>(unconsumedResults.values()));
      return;
    }

    MocaaLog.writePlatformLogForUnconsume(packageName + " GameAccountNo[" + MocaaSDK.getSdk().getGameAccountNo() + "] ownedSkus : " + purchases.size() + ", billingProperty : " + config.toStringGoogleBillingProperty());

    pendingProperties = new HashMap<>();
    List<String> skuList = new ArrayList<> ();
    for(Purchase purchase : purchases) {
    	if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
    	
    	skuList.add(purchase.getSku());
    	
    	// A non-empty developer payload is parsed by MocaaUtils for the transaction id and payload
    	// and marked is_aidl. Otherwise the config properties are used, with missing keys
    	// defaulting to empty strings.
    	if(purchase.getDeveloperPayload().length() > 0) {
    		HashMap<String, String> groupPermissionInfo = new HashMap<String, String>();
    		
    		String transactionId = MocaaUtils.parseTransactionId(purchase.getDeveloperPayload());
    		String devPayload = MocaaUtils.parseClientDeveloperPayload(purchase.getDeveloperPayload());
    		
		    groupPermissionInfo.put("transaction_id", transactionId);
		    groupPermissionInfo.put("dev_payload", devPayload);
		    // Only the presence of this key is tested later, not its value.
		    groupPermissionInfo.put("is_aidl", "true");
		    
		    pendingProperties.put(purchase.getSku(), groupPermissionInfo);
    	} else {
	    	HashMap<String, String> prop = config.getGoogleBillingProperty(purchase.getSku());
		    String transactionId = prop.containsKey("transaction_id")?prop.get("transaction_id"):"";
		    String devPayload = prop.containsKey("dev_payload")?prop.get("dev_payload"):"";
		    
		    HashMap<String, String> groupPermissionInfo = new HashMap<String, String>();
		    groupPermissionInfo.put("transaction_id", transactionId);
		    groupPermissionInfo.put("dev_payload", devPayload);
		    
		    pendingProperties.put(purchase.getSku(), groupPermissionInfo);
    	}
    }

    // SKU details are fetched for every purchased SKU to supply the currency code and price for
    // each result.
    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Process the result.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
          String errmsg = "unconsumedItems > querySkuDetailsAsync billingResult : " + getErrorMessage(billingResult.getResponseCode());
          MocaaLog.logError(logTag, errmsg);
        } else {
          // Each returned detail is matched to purchases by SKU so the price information and the
          // stored ids can be combined into one result.
          for (SkuDetails skuDetails : skuDetailsList) {
            for (Purchase purchase : purchases) {
              if(purchase.getSku().equals(skuDetails.getSku())) {
                Map<String, String> prop = pendingProperties.get(purchase.getSku());
                String transactionId = prop.get("transaction_id");
                String devPayload = prop.get("dev_payload");
                boolean is_aidl = prop.containsKey("is_aidl")?true:false;
                
                JSONObject payload = new JSONObject();
	    	  	try { payload.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson()); } catch (JSONException e) {}
	    	  	try { payload.put("INAPP_DATA_SIGNATURE", purchase.getSignature()); } catch (JSONException e) {}
	    	  	
	    	  	try { payload.put("CURRENCY_CODE", skuDetails.getPriceCurrencyCode()); } catch (JSONException e) {}
	    	  	// PRICE is the store's formatted price string converted by forceConvertNumber,
	    	  	// while the micros value goes separately into the price amount.
	    	  	try { payload.put("PRICE", MocaaUtils.forceConvertNumber(skuDetails.getPrice())); } catch (JSONException e) {}
	    	  	
	    	  	MocaaBillingResult unconsumedItemResult = MocaaBillingResult.resultSuccessFromPruchaseData(skuDetails.getSku(), transactionId, devPayload, payload);
	    	  	unconsumedItemResult.setPriceAmount((int)skuDetails.getPriceAmountMicros());
	    	  	
	    	  	JSONObject storeInfo = new JSONObject();
	    	  	// The is_aidl flag travels in the store data so that consumedItem can choose its
	    	  	// branch when this result is later consumed.
	    	  	try { storeInfo.put("is_aidl", is_aidl); } catch (JSONException e) {}
	    	  	unconsumedItemResult.setStoreData(storeInfo);
	    	  	
                unconsumedResults.put(skuDetails.getSku(), unconsumedItemResult);
              }
            }
          }

          // All collected results are delivered together with Success, one entry per matched SKU.
          listener.onResult(MocaaResult.Success, new ArrayList<>(unconsumedResults.values()));
        }
      }
    });
  }

  /**
   * Called by the BillingClient when a launched flow ends; the pendingSku properties give the
   * transaction id and payload for the error reports, with missing keys defaulting to empty
   * strings.
   */
  @Override public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    HashMap<String, String> prop = config.getGoogleBillingProperty(pendingSku);
    
    final String userTransactionId = prop.containsKey("transaction_id")?prop.get("transaction_id"):"";
    final String userDevPayload = prop.containsKey("dev_payload")?prop.get("dev_payload"):""; 
    
    // Any non-OK code, including the user cancelling the store dialog, goes to purchaseListener as
    // a store error with that code, and pendingSku is cleared.
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
		String msg = String.format("playstore billing onPurchasesUpdated not ok adid=%s, billingResult.getResponseCode()=%s, transactionId=%s", MocaaSDK.getADID(), billingResult.getResponseCode(), userTransactionId);
		MocaaSDK.getSdk().sendPlatformLog(null, msg, MocaaLog.LogCategory.BILLING.toString(),
          MocaaLog.LogAction.INFO.toString(), null);

      String errmsg = "onPurchasesUpdated > billingResult : " + getErrorMessage(billingResult.getResponseCode());
      MocaaLog.logError(logTag, errmsg);
      purchaseListener.onResult(MocaaBillingResult.resultFromStoreError(pendingSku,
              userTransactionId, userDevPayload, billingResult.getResponseCode(),
              errmsg));
      pendingSku = "";
      return;
    }

    // An OK response without purchases is reported with the ITEM_UNAVAILABLE text but keeps the OK
    // response code.
    if(purchases == null || purchases.size() < 1 ) {
		String msg = String.format("playstore billing onPurchasesUpdated purchase empty adid=%s, billingResult.getResponseCode()=%s, transactionId=%s", MocaaSDK.getADID(), billingResult.getResponseCode(), userTransactionId);
		MocaaSDK.getSdk().sendPlatformLog(null, msg, MocaaLog.LogCategory.BILLING.toString(),
          MocaaLog.LogAction.INFO.toString(), null);

      String errmsg = "onPurchasesUpdated > billingResult : " + getErrorMessage(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
      MocaaLog.logError(logTag, errmsg);
      purchaseListener.onResult(MocaaBillingResult.resultFromStoreError(pendingSku,
              userTransactionId, userDevPayload, billingResult.getResponseCode(),
              errmsg));
      pendingSku = "";
      return;
    }

    // Each purchase looks up properties by its own SKU rather than by pendingSku, so a purchase
    // delivered for another product still gets that product's stored values.
    for (Purchase purchase : purchases) {
      HashMap<String, String> purchaseProp = config.getGoogleBillingProperty(purchase.getSku());
      
      String transactionId = "";
      if(purchaseProp.containsKey("transaction_id")) {
    	  transactionId = purchaseProp.get("transaction_id");	
      }
      
      String devPayload = "";
      if(purchaseProp.containsKey("dev_payload")) {
    	  devPayload = purchaseProp.get("dev_payload");	
      }
      
      String currency_code = "";
      if(purchaseProp.containsKey("currency_code")) {
    	  currency_code = purchaseProp.get("currency_code");	
      }
      
      String price = "";
      if(purchaseProp.containsKey("price")) {
    	  price = purchaseProp.get("price");	
      }
      
      String price_amount_micros = "";
      if(purchaseProp.containsKey("price_amount_micros")) {
    	  price_amount_micros = purchaseProp.get("price_amount_micros");	
      }
      
      // This call requires the price_amount_micros property that purchaseItem wrote for the SKU,
      // because Long.parseLong throws NumberFormatException on the empty default.
      MocaaLog.writePlatformLogForPurchase(getStoreType(),
              transactionId,
              purchase.getSku(),
              purchase.getOriginalJson(),
              purchase.getSignature(),
              purchase.getOrderId(),
              currency_code,
              price,
              Long.parseLong(price_amount_micros));

      JSONObject payload = new JSONObject();
      try { payload.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson()); } catch (JSONException e) {}
      try { payload.put("INAPP_DATA_SIGNATURE", purchase.getSignature()); } catch (JSONException e) {}
      
      try { payload.put("CURRENCY_CODE", currency_code); } catch (JSONException e) {}
      try { payload.put("PRICE", MocaaUtils.forceConvertNumber(price)); } catch (JSONException e) {}

      // One listener callback is made per purchase; the config properties stay in place here so
      // that consumedItem can still read them.
      MocaaBillingResult result = MocaaBillingResult.resultSuccessFromPruchaseData(purchase.getSku(), transactionId, devPayload, payload);
      result.setPriceAmount(Long.parseLong(price_amount_micros));
      purchaseListener.onResult(result);
    }
  }
}
