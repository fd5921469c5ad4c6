/*
 * Abstract base activity for a native game: it picks a screen resolution, prepares a per-version
 * data folder, gets the game's resource packs, plays two logo fades, and then creates the GameView
 * that runs the engine. Resource packs can come from assets bundled in the APK, from expansion
 * files through OBBSupportHelper, or from a plain HTTP download on a worker thread with progress
 * posted back through mHandler. After startup, the class mostly receives calls from the game and
 * routes them to billing, offer and ad SDKs, analytics and dialogs. Calls that must touch views
 * are turned into message codes for mViewCommandHandler, so that work runs on the UI thread.
 * Subclasses supply resolutions, download URLs, the billing type and keys.
 */
package com.welberex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aarki.AarkiOfferActivity;
import com.aarki.AarkiUserBalance;
import com.welberex.Billing.BillingService;
import com.welberex.Billing.BillingService.RequestPurchase;
import com.welberex.Billing.BillingService.RestoreTransactions;
import com.welberex.Billing.Consts.PurchaseState;
import com.welberex.Billing.Consts.ResponseCode;
import com.welberex.Billing.PurchaseObserver;
import com.welberex.Billing.ResponseHandler;
import com.welberex.moregames.api.LaunchEnum;
import com.welberex.moregames.api.MoreGamesAction;
import com.welberex.moregames.api.NewContnentHelper;
import com.welberex.obb.OBBSupportHelper;
import com.welberex.sponsorpay.Offer;
import com.welberex.sponsorpay.Rewarder;
import com.welberex.subscriber.SubscriberActivity;
import com.arellomobile.android.push.PushManager;
import com.chartboost.sdk.ChartBoost;
import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.heyzap.sdk.HeyzapLib;
import com.pelrovia.zge.AudioSystem;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.InterstitialLoader;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Game-specific classes should be derived from this class
 *
 */
public abstract class Test extends PaymentActivity implements TextWatcher, IDownloaderClient, MoreGamesAction
{
	// Some log info for filtering in android log
	static final int BUFFER_SIZE = 8192; // 8k 
	protected static final String LOG_TAG = "test";
	/**
	 * Preference file and key read and written only by firstRun(). A missing key counts as a first
	 * launch.
	 */
	private static final String FIRSTRUN_FILE_NAME = "FirstRun";
	private static final String FIRSTRUN_KEY = "FIRSTRUN";
	
	// Messages to handler
	protected static final int EDIT_SHOW = 0;
	/**
	 * Each code is a case in mViewCommandHandler. SPLASH_SHOW and SPLASH_HIDE have no case there,
	 * so sending them does nothing. Callers pass data through fields set before the send, because
	 * empty messages carry none.
	 */
	protected static final int EDIT_HIDE = 1;
	protected static final int SPLASH_SHOW = 2;
	protected static final int SPLASH_HIDE = 3;
	protected static final int RATE_SHOW = 4;
	protected static final int SUBSCRIBER_SHOW = 5;
	protected static final int LOADING_SCREEN_SHOW = 6;
	protected static final int GAME_FEED_HIDE = 7;
	protected static final int GAME_FEED_SHOW = 8;
	protected static final int ENABLE_OPEN_FEINT = 9;
	protected static final int REQUEST_PURCHASE_FORTUMO = 11;
	protected static final int ALERT_SHOW = 20;
	protected static final int SUBMIT_HIGH_SCORE = 30;
	protected static final int RETRIEVE_SCORE = 31;
	
	
	// URLs to Browser
	protected static final int URL_MORE_GAMES = 0;
	/**
	 * Keys for ShowBrowser. Any other value leaves its URL null.
	 */
	protected static final int URL_RATE_ME = 2;
	
	/**
	 * State passed to nativeOnPurchase to signal an error. Real PurchaseState ordinals start at 0,
	 * so -1 can never clash with them.
	 */
	protected static final int ERR_BILLING_RESPONSE = -1;
	
	/**
	 * Built by setUpAndCheckResolutions with one more slot than the subclass lists. The extra last
	 * slot can hold the device's own size when no listed resolution matches. mPlatformType is the
	 * index into these arrays that was finally chosen.
	 */
	public static Point[] mResolutions = null;
	public static Point[] mResSize = null;
	public static int mPlatformType = 0;
	
	/**
	 * Set by initDataDirectory to a path ending in '/'. getDestinationFileName appends bare file
	 * names to it.
	 */
	private static String mDataFolder = null;
	
    private static String mTexturesName = null;
	/**
	 * Texture compression type. It defaults to 1 and is replaced in setUpTextureType by the
	 * launching intent's "Textures" extra.
	 */
	private static int mTexturesType = 1;
	/**
	 * Product ids indexed by the productId the game passes to ShowAarkiOffers and
	 * RequestAarkiRewards.
	 */
	private static String[] aarkiProductsId = null;
	
	private ViewGroup mGameLayout = null;
	private ViewGroup mLogoLoading = null;
	private ViewGroup mBlackBackground = null;
	private ProgressBar mProgressBar = null;
	private GameView mGameView = null;
	AudioSystem mAudioSystem = null;
	private EditText mTextEdit = null;
	private EditText mTextEdit2 = null;
	/**
	 * Chosen resolution as "WxH", for example "1280x720". It names the data folder and, unless
	 * mUrlResolution is set, the URL folder that isNeedFile matches.
	 */
	private String mResolution = null;
	/**
	 * Optional URL folder name from getUrlsResolutions. When set, it replaces mResolution in URL
	 * matching and in GetDataResolution.
	 */
	private String mUrlResolution = null;
	/**
	 * Real display size as "WxH", used only in the download analytics event.
	 */
	private String mDisplayResolution = null;
	private String mAppPathOnSDCard = null;

	
	/**
	 * Created when the activity is constructed, so it is bound to the main looper. Worker threads
	 * post all view updates through it.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Set by a touch on the logo layer. AnimateBackground reads and clears it under the
	 * mLogoLoading lock, so one touch skips only one step.
	 */
	private boolean mSkipLogo = false;
	private int mResLogoWelberex = 0;
	private int mResLogoFridays = 0;
	private int mResLoadingScreen = 0;
	private String mMessageTitle = null;
	private String mMessage = null;
	
	/**
	 * True after a restore response and false after a purchase response. Failure alerts use it to
	 * tell a restore from a purchase.
	 */
	private static boolean mIsRestore = false;
	
	// Billing

	private String m_strProductId;
	private String mPayloadContents = null;

	
	/**
	 * Starts true. It becomes false if the billing service or observer reports no support, or if
	 * the billing type is NONE. RestorePurchaseAndroid refuses to run while it is false.
	 */
	private boolean supportedBilling = true;
	
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private BillingService mBillingService;

	/**
	 * Tracks screen on/off broadcasts. It is registered in onCreate.
	 */
	private ScreenReceiver mReceiver = null;

	/**
	 * Caches a true answer from firstRun(), so every call in the same process agrees after the
	 * preference has been cleared.
	 */
	private boolean m_firstRun = false;
	
	/**
	 * Used as the lock object shared by StartGame and onDestroy.
	 */
	private Boolean m_bCloseApp = false;
	
	private FlurryRewardAPI flurryRewardAPI;
	
	private ChartBoost m_cb;
	
	private AppCircle mAppCircle;
	
	 
	public OBBSupportHelper mOBBSupportHelper = null;
	
	private NativeCallsReciever m_nativeReciever = null;

	SocialConnect mSocialConnect = null;

	/**
	 * Remembers that more-games data has arrived, even if it came before the GameView existed.
	 */
	private boolean m_moreGamesDataReceived = false;
	
	private NewContnentHelper helper;
	
	/**
	 * One currency connector per key from Rewarder.GetCurrencyConnectorKey(appId, UDID). Repeated
	 * calls for the same app reuse it instead of creating a new connector.
	 */
	private Map<String, VirtualCurrencyConnector>  mSponsorpayCurrencyConnectors = new HashMap<String, VirtualCurrencyConnector>();

	/**
	 * Runs view commands on the UI thread for callers on other threads, such as the game engine.
	 * Every Throwable is caught and printed, so one failing command cannot crash the activity.
	 */
	private Handler mViewCommandHandler = new Handler()
	{
  	  @Override
      public void handleMessage(Message msg) {
		try
		{
			switch (msg.what)
           	{
               case EDIT_SHOW:
                   // The text is cleared before showing, so each prompt starts empty. SHOW_FORCED
                   // brings up the keyboard even without a user tap.
                   final InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                   mTextEdit.setText("");
                   mTextEdit.setVisibility(View.VISIBLE);
                   mTextEdit.requestFocus();
                   mgr.showSoftInput(mTextEdit, InputMethodManager.SHOW_FORCED);
                   break;
               case EDIT_HIDE:
                   // Focus moves to the game layout before the field is hidden, so the edit box no
                   // longer holds input focus once it is gone.
                   mGameLayout.requestFocus();
                   mTextEdit.setVisibility(View.GONE);
                   break;
               case RATE_SHOW:
                   createRateMyApp();
                   break;
               case SUBSCRIBER_SHOW:
                   launchSubscriberActivity();
                   break;
               case LOADING_SCREEN_SHOW:
                   launchLoadingScreen();
                   break;
               case GAME_FEED_HIDE:
            	   // These three codes only call IsAmazonVersion and discard its result.
            	   IsAmazonVersion();
            	   break;
               case GAME_FEED_SHOW:
            	   IsAmazonVersion();
            	   break;
               case ENABLE_OPEN_FEINT:
            	   IsAmazonVersion();
            	   break;
               case REQUEST_PURCHASE_FORTUMO:
            	   RequestPurchaseFortumoHandler();
            	   break;
               case ALERT_SHOW:
            	   // Title and message from the bundle replace the stored fields only when at
            	   // least one is non-empty. An empty message, as sent by RestorePurchaseAndroid,
            	   // shows the text already stored in mMessageTitle and mMessage.
            	   String strMessageTitle = msg.getData().getString("Title", "");
                   String strMessage = msg.getData().getString("Message", "");
                   if (strMessageTitle.length() != 0 || strMessage.length() != 0)
                   {
                	   mMessageTitle = strMessageTitle;
                	   mMessage = strMessage;
                   }
                   showAlert(mMessageTitle, mMessage);
                   break;
               case SUBMIT_HIGH_SCORE: 
            	   // The values are read when the message is handled, not when it is sent. A
            	   // second SubmitHighscore before this runs replaces them.
            	   SubmitHighscoreHandle(mSubmitScoreValue, mLeaderboard);
            	   break;
               case RETRIEVE_SCORE:
            	   RetrieveScoreHandle(mRange, mLeaderBoardId);
            	   break;
           	}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
      }
    };

	/**
	 * Ignores the message's content: any message shows the game layout and hides the black
	 * background and the logo layer. StopLogos is the sender.
	 */
	Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          mGameLayout.setVisibility(View.VISIBLE);
          mGameLayout.bringToFront();
          mBlackBackground.setVisibility(View.INVISIBLE);
          mLogoLoading.setVisibility(View.INVISIBLE);
        }
    };
    
    /**
     * Once true, AnimateBackground starts no new logo animation. StartGame sets it when the game
     * view is created.
     */
    private boolean mStopAnim = false;
    /**
     * Logo animation currently running, guarded by the mLogoLoading lock. While it is non-null, a
     * touch may cancel it, and the end of the second logo may start the game.
     */
    private Animation m_currentAnimation = null;
    /**
     * Keeps repeated downloader state changes from stacking several cellular-permission dialogs.
     */
    private boolean mAskForCellularDialogIsVisible = false;

    
    /**
     * Reports a billing error to the game with an empty product id and no order, because no
     * purchase is known at disconnect time.
     */
    public void BillingDisconnected()
    {
    	Log.e("Test", "Billing service disconnected!");
    	mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, "", 0, "");
    }

    private void ShowBillingAlert(boolean successed, boolean restore, String strProductId)
	{
	}
    
    private void RequestPurchaseFortumo()
    {
    	// Posting to the handler moves the payment UI to the main thread. This is needed because
    	// RestorePurchaseFortumo calls this method from its worker thread.
    	Test.this.mViewCommandHandler.sendEmptyMessage(REQUEST_PURCHASE_FORTUMO);
    	Log.w("Test", "......................RequestPurchaseFortumo");
    }
    
    private void RequestPurchaseFortumoHandler()
    {
		try {
	        // Builds a non-consumable Fortumo payment for the current product id and starts it
	        // with makePayment. The result comes back through the onPayment callbacks below. Any
	        // exception while building or starting the payment is reported to the game as
	        // ERR_BILLING_RESPONSE.
	        PaymentRequestBuilder builder = new PaymentRequestBuilder();

	        // Optional, default is false.
	        // Set to true for consumables that enable multiple purchases.
	        // Leave to false for non-consumables to allow purchase only once.
	        builder.setConsumable(false);

	        // Required, product name must be provided.
	        builder.setProductName(getBillingProductID());

	        // Required, text displayed to the user in confirmation dialog.
	        builder.setDisplayString(getFortumoDisplayingText());

	        // Must be called, request payment and provide results for processing.
	        makePayment(builder.build());
		} catch (Exception e) {
			e.printStackTrace();
			mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, getBillingProductID(), 0, "");
        }
    }
    
    private String getFortumoDisplayingText() {
    	return getString(R.string.fortumo_displaying_text);
	}

    /**
     * Looks up the Fortumo payment status on a worker thread and maps it to nativeOnPurchase. With
     * buyAfterRestore set, a not-sent, failed or unknown payment starts a new purchase instead of
     * being reported. The return value only says whether the thread was started, not how the
     * purchase went.
     */
    private boolean RestorePurchaseFortumo(boolean buyAfterRestore)
    {
    	Log.w("Test", "......................RestorePurchaseFortumo");
    	boolean rc = false;
    	/* 
    	 * There is no data storage inside the API for storing billing states granted to the application.
    	 * The needed information about the status needs to be stored by the application itself
    	 * if needed, for example for verifying message status and preventing the abuse of the API.
    	 * Sometimes it could happen that user re-installs the application and looses all its data
    	 * while having purchased items which he would like to get restored. One option in that case
    	 * is to incorporate some "lost data recovery" feature into the application, which would display
    	 * the user already purchased items and the instructions how to get those restored. In such scenario
    	 * it would be appropriate to display the latest status of the purchases.
    	 * For this scenario the getConsumablePaymentStatus or getNonConsumablePaymentStatus methods allow you 
    	 * to check the status of certain payment identified by its product name. If message status is
    	 * MESSAGE_STATUS_PENDING or it has already been MESSAGE_STATUS_BILLED, according actions should be taken.
    	 * IllegalArgumentException will be thrown if we do not have any such payment initiated by user.
    	 * It will be thrown for example when user has barely started the payment process, but not yet
    	 * completed.
    	 * */
		final String strOrderID = "some id";

    	try
    	{
    		(new Thread() {
    	    	public void run() {
    	    		// Locks the activity, the same monitor onPurchaseStateChange uses. This keeps
    	    		// this status report from interleaving with a market billing callback.
    	    		synchronized (Test.this) { 
    		    		try 
    		    		{
    						String strProductId = getBillingProductID();
	    		    		int status = Fortumo.getNonConsumablePaymentStatus(Test.this, strProductId);
	    		            
	                		switch(status){
	    	                    case Fortumo.MESSAGE_STATUS_NOT_SENT:
    				            	Log.w("Test", "......................Fortumo.MESSAGE_STATUS_NOT_SENT");
    				            	// Never sent: either buy now or report NONE with quantity 0.
    				            	if (buyAfterRestore)
    				            		RequestPurchaseFortumo();
    				            	else
    				            	{
	    				            	ShowBillingAlert(false, true, strProductId);
	    				            	mGameView.nativeOnPurchase(PurchaseState.NONE.ordinal(), strProductId, 0, strOrderID);
    				            	}
    	                            break;
	    	                    case Fortumo.MESSAGE_STATUS_PENDING:
	    	                    	// Payment confirmed by user and is waiting for billing confirmation from
	    	                    	// the operator. This might now be immediate or it might
	    	                    	// take few days, depending on payment method and operator
	    	                    	Log.w("Test", "......................Fortumo.MESSAGE_STATUS_PENDING");
	    	                    	ShowBillingAlert(false, true, strProductId);
	    	                    	mGameView.nativeOnPurchase(PurchaseState.NONE.ordinal(), strProductId, 0, strOrderID);
	    	                    	break;
	    	                    case Fortumo.MESSAGE_STATUS_FAILED:
	    	                    	Log.w("Test", "......................Fortumo.MESSAGE_STATUS_FAILED");
    	    				            	// Failed: either retry the purchase or report
    	    				            	// CANCELED, so the game can tell it apart from a
    	    				            	// payment that was never sent.
    	    				            	if (buyAfterRestore)
    	    				            		RequestPurchaseFortumo();
    	    				            	else
    	    				            	{
    	    				            		ShowBillingAlert(false, true, strProductId);
    	    				            		mGameView.nativeOnPurchase(PurchaseState.CANCELED.ordinal(), strProductId, 0, strOrderID);
    	    				            	}
	    	                    	break;
	    	                    case Fortumo.MESSAGE_STATUS_BILLED:
	    	                    	Log.w("Test", "......................Fortumo.MESSAGE_STATUS_BILLED");
	    	                    	// Billed: the item is owned, so it is reported as PURCHASED
	    	                    	// with quantity 1 whatever buyAfterRestore is.
	    	                    	ShowBillingAlert(true, true, strProductId);
	    	                    	mGameView.nativeOnPurchase(PurchaseState.PURCHASED.ordinal(), strProductId, 1, strOrderID);
	    	                    	break;
	    	                    default:
	    	                    	break;
	    		            }
	    		    	} 
	    		    	catch (IllegalArgumentException ex){
	    		    		Log.w("Test", "......................RestorePurchaseFortumo catch");
	    		    		ex.printStackTrace();
	    		    		// Product is not known to be purchased
	    		    		if (buyAfterRestore)
	    		    		{
	    		    			Log.w("Test", "......................RestorePurchaseFortumo catch call RequestPurchaseFortumo 1");
	    		    			RequestPurchaseFortumo();	    		    			
	    		    		}
	    		    		else
	    		    		{
	    		    			Log.w("Test", "......................RestorePurchaseFortumo catch call RequestPurchaseFortumo 2");
	    		    			
		    					String strProductId = getBillingProductID();
		                    	ShowBillingAlert(false, true, strProductId);
		                    	mGameView.nativeOnPurchase(PurchaseState.NONE.ordinal(), strProductId, 0, strOrderID);
	    		    		}
	    		    	}
    	    		}
    	    	}
    	    }).start();
    		// Set as soon as the thread starts; the outcome arrives later through
    		// nativeOnPurchase.
    		rc = true;
    	}
    	catch(Exception ex)
    	{
    		Log.w("Test", "......................RestorePurchaseFortumo catch 2");
    		ex.printStackTrace();
    	}
    	return rc;
    }
    
    @Override
    public void onPaymentCanceled(PaymentResponse arg0) {
    	Log.w("Test", "......................Fortumo.onPaymentCanceled");
    	mGameView.nativeOnPurchase(PurchaseState.CANCELED.ordinal(), arg0.getProductName(), 0, "");
    }

    @Override
    public void onPaymentFailed(PaymentResponse arg0) {
    	Log.w("Test", "......................Fortumo.onPaymentFailed");
    	mGameView.nativeOnPurchase(PurchaseState.CANCELED.ordinal(), arg0.getProductName(), 0, "");
    }

    @Override
    public void onPaymentPending(PaymentResponse arg0) {
    	Log.w("Test", "......................Fortumo.onPaymentPending");
    	mGameView.nativeOnPurchase(PurchaseState.CANCELED.ordinal(), arg0.getProductName(), 0, "");
    }

    @Override
    public void onPaymentSuccess(PaymentResponse arg0) {
    	Log.w("Test", "......................Fortumo.onPaymentSuccess");
    	// Success is reported with quantity 1 and a fixed order id string, not one taken from the
    	// response.
    	mGameView.nativeOnPurchase(PurchaseState.PURCHASED.ordinal(), arg0.getProductName(), 1, "qwerty");
    }
    
	/*
	 * There are supported types of payments:
	 * android - main application Android Market
	 * fortumo - secondary payment system	 
	 * none - no payment at all
	 * For each game must be used only one type of payment
	 * */
    private enum BillingType
    {
	  ANDROID,
	  FORTUMO,
	  NONE,
  }
    
    /**
     * Case-insensitive mapping of the subclass string. Null or unknown text gives ANDROID. For
     * example, "Fortumo" gives FORTUMO, "NONE" gives NONE and "other" gives ANDROID.
     */
    private BillingType getBillingType()
    {
	  String billingTypeString = getBillingTypeString();
	  if (billingTypeString == null)
		  return BillingType.ANDROID;
 	  return billingTypeString.compareToIgnoreCase("fortumo") == 0 ? BillingType.FORTUMO : 
	          billingTypeString.compareToIgnoreCase("android") == 0 ? BillingType.ANDROID :
	          billingTypeString.compareToIgnoreCase("none") == 0 ? BillingType.NONE : 
	          BillingType.ANDROID;

    }

  /**
   * Set in onCreate's billing block. It stays null if onCreate returned early at the resolution
   * check, and then every lifecycle comparison against ANDROID is false.
   */
  private BillingType billingType;
  
  /**
   * Under ANDROID this is the id stored by setAndroidProductId. Under FORTUMO it is always the
   * package name, so one Fortumo product exists per app. Under NONE it is null.
   */
  private String getBillingProductID() {
	String billingProductID;

    switch (billingType) {
    	case ANDROID:		
    		billingProductID = getAndroidProductId();
    		 break;
        case FORTUMO:
        	billingProductID = getPackageName();
    		 break;
        default:
        	billingProductID = null;
        	break;
	}
    return billingProductID;
}

  protected final String getAndroidProductId() {
	return m_strProductId;
}
  
  protected void setAndroidProductId (String strProductId)
  {
	  m_strProductId = strProductId;
  }     	
	
	/**
	 * Receives market billing callbacks through ResponseHandler. mBuyAfterRestore turns a restore
	 * into restore-then-buy: if the restore does not show the item as owned, a purchase request
	 * follows. mPurchaseStateChanged lets the null-item branch act at most once per request until
	 * sendRequest resets it.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {
		private boolean mBuyAfterRestore = false;
		private boolean mPurchaseStateChanged = false;
        public DungeonsPurchaseObserver(Handler handler) {
            super(Test.this, handler);
            mPurchaseStateChanged = false;
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if (!supported) {
            	supportedBilling = false;
            }
        }
        
        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, String orderId, long purchaseTime, String developerPayload) 
        {
            Log.d("Test", "......................onPurchaseStateChange, itemId = " + itemId + ". purchaseState = " + purchaseState.toString());
      		try 
      		{
      			synchronized (Test.this)
      			{
       				if (purchaseState != null)
       				{
       					FlurryReportAPI.ReportEvent("PurchaseStateChange", "PurchaseState", purchaseState.toString());
    	         		if (PurchaseState.PURCHASED == purchaseState)
    	         		{
    	         			FlurryReportAPI.ReportEvent("Consumable purchases repetitions: " + itemId, "Purchase quantity", String.valueOf(quantity));
    	         		}
       				}
       				// The first null-item callback of a request either starts the purchase
       				// (restore-then-buy) or reports an error. Later null-item callbacks in the
       				// same request are ignored.
       				if (itemId == null)
             		{
       					Log.i("Test", "......................onPurchaseStateChange() itemId is UNKNOWN:" + itemId);
       					if (mPurchaseStateChanged == false)
       					{
       						mPurchaseStateChanged = true;
    	             		
       						if (mBuyAfterRestore)
	             			{
	             				mBuyAfterRestore = false;
	             				RequestPurchaseAndroid();
	             			}
	             			else
	             			{
				            	// purchase unknown item, then "ignore"?
	   	   						FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, FlurryReportAPI.PurchaseEventValue.MARKET_ERROR);
				            	mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, itemId, 0, "");
				            	ShowBillingAlert(false, false, itemId);
		    	            }
    	             	}
    	         	}
    	         	else 
    	         	{
    	         		// Setting the flag here also silences any null-item callback that arrives
    	         		// later in the same request.
    	         		mPurchaseStateChanged = true;
    	         		if (purchaseState == PurchaseState.PURCHASED)
 	             		{
	 	             		// nativeOnPurchase should be called before any FlurryReportPurchaseEvent!
	 	             		mGameView.nativeOnPurchase(purchaseState.ordinal(), itemId, quantity, orderId);
 	     	            	// During restore-then-buy, an owned item is reported as RESTORED.
 	     	            	// mBuyAfterRestore is left set here, unlike in the other branches.
 	     	            	if (mBuyAfterRestore)
 	     	            	{
 	     	            		FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, FlurryReportAPI.PurchaseEventValue.RESTORED);
 	     	            	}
 	     	            	else
 	     	            	{
 	     	            		FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, purchaseState.ordinal());
 	     	            	}
 	     	            	FlurryReportAPI.ReportUdidToWelberexServer(Test.this);
    	         		}
    	         		else
    	                {
 	                    // if user tries to buy once of item at second time
    	                // we should send it RestoreTransactions and than make Billing request.
    	                // nevertheless we get here CANCELED\REFUNDED\etc,
    	                // cause we use data from non-existing transaction
    	                if (mBuyAfterRestore)
	             		{ 
		                	RequestPurchaseAndroid();      	                
		            		mBuyAfterRestore = false;
	             		}
    	                else
    	                {
	 	                	FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, purchaseState.ordinal());
	 	                    mGameView.nativeOnPurchase(purchaseState.ordinal(), itemId, quantity, orderId);
	 	                    ShowBillingAlert(false, mIsRestore, itemId);
	 	                }
    	                }
    	         	}
       			}
	        } 
      		catch (Exception e) 
      		{
	        	e.printStackTrace();
	        	FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, FlurryReportAPI.PurchaseEventValue.EXCEPTION);
	            mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, itemId, quantity, orderId);
                ShowBillingAlert(false, mIsRestore, itemId);
	        }
        }
            
        @Override
        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
        	// A purchase response means this flow is no longer a restore, so later alerts report a
        	// purchase.
        	mIsRestore = false;
        	if (responseCode != null)
        	{
        		FlurryReportAPI.ReportEvent("RequestPurchaseResponse", "ResponseCode", responseCode.toString());
        		Log.d("test", "onRequestPurchaseResponse request.mProductId = " + request.mProductId + ". responseCode = " + responseCode.toString());
        	}
        	else
        	{
        		FlurryReportAPI.ReportEvent("RequestPurchaseResponse", "ResponseCode", "null");
        		Log.d("test", "onRequestPurchaseResponse ResponseCode == null");
        	}
            // RESULT_OK only means the request was accepted; the real state arrives later through
            // onPurchaseStateChange. User cancel and every other code send the game the same -1
            // error.
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.i("Test", "purchase was successfully sent to server");
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, request.mProductId, 0, "");
            } else {
                mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, request.mProductId, 0, "");
            }
        }
        
        
        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
            // Marks later purchase-state alerts as coming from a restore.
            mIsRestore = true;
	        if (responseCode != null)
	        {
	        	FlurryReportAPI.ReportEvent("RestorePurchaseResponse", "ResponseCode", responseCode.toString());
	        }
	        else
	        {
	        	FlurryReportAPI.ReportEvent("RestorePurchaseResponse", "ResponseCode", "null");
	        }
            // On a failed restore, restore-then-buy still tries the purchase unless the code is
            // RESULT_DEVELOPER_ERROR. Otherwise it reports -1 with an empty id and drops the
            // pending purchase.
            if (responseCode != ResponseCode.RESULT_OK) {
            	// bcs onPurchaseStateChange(ERROR,..) never come when're trying restore with no sandbox account
            	if (mBuyAfterRestore && responseCode != ResponseCode.RESULT_DEVELOPER_ERROR)
            	{
            		RequestPurchaseAndroid();
            		mBuyAfterRestore = false;
            	}
            	else
            	{
                	mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, "", 0, "");
                	mBuyAfterRestore = false;
            		ShowBillingAlert(false, true, "");
            	}
            }
            
        	// The game always gets a summary afterwards: 0 for RESULT_OK, 1 for anything else,
        	// including null.
        	int res = (responseCode == ResponseCode.RESULT_OK ? 0 : 1);
        	mGameView.nativeOnRestoreTransactionResponse(res);
        }
        
        public void sendRequest() {
            // Called before each restore so the null-item branch in onPurchaseStateChange can act
            // again.
            mPurchaseStateChanged = false;
        }
        
        public void setbuyAfterRestore(boolean buyAfterRestore) {
        	mBuyAfterRestore = buyAfterRestore;
        }
    }

    /**
     * Flat width,height pairs; {800,480,1280,720} means two resolutions. The first pair is the
     * minimum supported width, and unmatched displays fall back toward the last pair.
     */
    protected abstract int[] getResolutions();
    
    /**
     * Sizes laid out in the same pairs as getResolutions, and read at the same indexes, so the
     * array needs at least as many entries.
     */
    protected abstract int[] getResourcesSize();
    
    protected abstract String getAppName();

	protected String[] getAarkiProducts() {
		return null;
	}

    
    /**
     * Download URLs. The text after the last '/' becomes the local file name. A URL is only
     * fetched when it contains "/<resolution>/" or "dataAudio".
     */
    protected abstract String[] getUrls();
    
    //return NULL value if single high resolution apk file will be used
    protected String[] getUrlsResolutions() {
    	return null;
    }
    
    protected abstract String getScoreLoopSecret();
    
    protected abstract String getBillingTypeString();
    
    protected abstract String getFlurryAPIKey();
    
    protected abstract String GetTapicaUrl();
    
    public static String getDestinationFileName(String resFileName) {
        // The name is appended directly because mDataFolder already ends with '/'.
        return mDataFolder + resFileName;
    }

    public static final String getDataFolder() {
        return mDataFolder != null ? mDataFolder : "";
    }

    public String getFileNameWithoutExtension(String fileName) {
        // Returns "" when there is no dot, the dot is the first character, or the dot is the last
        // character. For example, "font-de.pack" gives "font-de", ".pack" gives "" and "a." gives
        // "".
        int lastPeriod = fileName.lastIndexOf('.');
        if (lastPeriod > 0 && (lastPeriod <= fileName.length() - 2)) {
            return fileName.substring(0, lastPeriod);
        } else {
            return "";
        }
    }

    private final String getFileExtension(String fileName) {
        // Text after the last dot, or "" when there is none. "x.tar.pack" gives "pack".
        int dotPlace = fileName.lastIndexOf('.');
        if (dotPlace >= 0) {
           return fileName.substring(dotPlace + 1);
        } else {
           return "";
        }
     }
    
    /**
     * A URL is needed when it belongs to the current resolution folder or is audio, its local file
     * does not exist yet, and it passes the language filter. Any exception counts as not needed.
     */
    private boolean isNeedFile(String fileName) {
        boolean needed = false;

        try {
        	String curLanguage;
        	curLanguage = getSupportedLanguage();
			// The URL folder can differ from the local folder name when the subclass supplies
			// getUrlsResolutions.
			String resolution = mResolution;
			if (mUrlResolution != null) {
				resolution = mUrlResolution;
			}
			if (fileName.contains("/" + resolution + "/") || fileName.contains("dataAudio")) 
			{
				int slashIndex = fileName.lastIndexOf('/');
				String resName = fileName.substring(slashIndex + 1);
	
				String destination = Test.getDestinationFileName(resName);
				File destFile = new File(destination);
				if ( !destFile.exists() ) {
					String name = destFile.getName();
					String baseName = getFileNameWithoutExtension(name);
					// Language filter for ".pack" files whose base name is longer than 2
					// characters and has no "data". For English, names with '-' are skipped. For
					// another language the name must end with its code. With "de", "font-de.pack"
					// is needed while "font-fr.pack" and "font.pack" are not.
					if ((baseName.length() > 2) && (getFileExtension(name).compareToIgnoreCase("pack") == 0)
							&& (baseName.indexOf("data") == -1)) {
						if ((curLanguage.compareToIgnoreCase("en") == 0 && baseName.indexOf("-") != -1) || (curLanguage.compareToIgnoreCase("en") != 0 && !baseName.endsWith(curLanguage))) {
							return false;
						}
					}
					Log.v("engine", "Need to download file " + destination);
					needed = true;
				}
			}
        } catch (Exception e)
        {
        }
        return needed;
    }

    public void processException(Exception e) {
        // Logs the stack trace under the tag "error" and shows it in a dialog.
        processException(null, e);
    }
    
    public static final String getStackTrace(Throwable throwable) {
    	// Renders the full stack trace into a string for logging and for the message dialog.
    	Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }
    
    public void processException(String cat, Exception e) {
		// A null category falls back to the log tag "error".
		Log.e((cat == null ? "error" : cat), getStackTrace(e));
        if (this != null) {
            showMessage(getStackTrace(e));
        }
    }

    public ProgressBar getDownloadProgressBar()
    {
		ProgressBar progressBar = null;
		try
		{
			// Returns null while the download layout is not the content view, because findViewById
			// finds no such id.
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		}
		catch(Exception e)
		{
			processException("getDownloadProgressBar", e);
		}
		return progressBar;
    }

    public TextView getDownloadProgressTxt()
    {
		TextView txtView = null;
		try
		{
			// Same lookup for the status text view in the download layout.
			txtView = (TextView) findViewById(R.id.progressTxt);
		}
		catch(Exception e)
		{
			processException("getDownloadProgressBar", e);
		}
		return txtView;
    }

	public String getDownloadTxt(String resFileName) {
		// Builds the status line for one file, such as the localized "Downloading" word followed
		// by " font-de.pack".
		String downloadingMsg = getString(R.string.downloading);
		return downloadingMsg + " " + resFileName;
	}

    
    
    /**
     * Shows the download size and asks the user before runDownload starts. OK starts the download.
     * Cancelling the dialog, for example with Back, finishes the activity. Any error while
     * measuring the size shows ConnectionFailed and quits.
     */
    public void preDownload () {
		// The sizes are asked of the server on a thread of their own, so the UI thread does not
		// wait on the network; the question is then shown on the UI thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final long size = downloadSize();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Resources resources = getResources();
							AlertDialog alertDialog = new AlertDialog.Builder(Test.this).create();
							alertDialog.setTitle(R.string.app_name);

							String message = resources.getString(R.string.NeedToDownloadMsg);
							// Bytes are turned into whole megabytes by integer division.
							// 52,428,800 bytes shows "50", and 1,572,864 bytes shows "1".
							message = message.replaceFirst("#", Long.toString(size/1024/1024));
							alertDialog.setMessage(message);

							alertDialog.setButton(
								 resources.getString(android.R.string.ok),
								 new DialogInterface.OnClickListener() {
									 @Override
									public void onClick(DialogInterface dialog, int which) {
										 FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.REQUESTED, null);
										 runDownload();
									 }
								 });
							alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.CANCELED, null);
									finish();
								}
							});
							FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.SCREEN_SHOWN, null);
							// Analytics get the real display size next to the chosen data
							// resolution, for example "1920x1080 1280x720".
							FlurryReportAPI.ReportEvent(Test.this, R.string.DownloadEvent, R.string.DownloadResolutionsParam, new StringBuilder().append(mDisplayResolution).append(" ").append(mResolution).toString());
							alertDialog.show();
						}
					});
				} catch (Exception e) {
					FlurryAgent.endTimedEvent(getString(R.string.DownloadTimeEvent));
					FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.FAILED, e.getMessage());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showMessageAndQuit(getString(R.string.ConnectionFailed));
						}
					});
				}
			}
		});
		t.start();
    }
    
    /**
     * Adds up each needed file's Content-Length by opening a connection per URL. A redirect status
     * makes the whole result 0 at once, so the dialog then shows 0 MB.
     */
    private long downloadSize() throws IOException, FileNotFoundException {
        int totalSize = 0;
        String[] urls = getUrls();
        for (int i = 0; i < urls.length; i++) {
            // Audio URLs are counted even when their file already exists, because the second test
            // does not check the disk.
            if (isNeedFile(urls[i]) || urls[i].contains("dataAudio")) {
                URL url = new URL(urls[i]);
                URLConnection connection = url.openConnection();
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                // HttpURLConnection only follows redirects within the same protocol, so a 3xx
                // status seen here is one it did not follow.
                httpConnection.setInstanceFollowRedirects(true);
                int statuscode = httpConnection.getResponseCode();
                Log.v("engine", httpConnection.getResponseMessage());
                Log.v("engine", "code:" + statuscode);
                if (statuscode == HttpURLConnection.HTTP_MOVED_TEMP || statuscode == HttpURLConnection.HTTP_MOVED_PERM || statuscode == HttpURLConnection.HTTP_SEE_OTHER
                		|| statuscode == 307)
                 {                     
                   Log.v("engine", httpConnection.getResponseMessage());
                     return 0;
                 }
                totalSize += connection.getContentLength();
            }
        }
        return totalSize;
    }
    
    /**
     * Informational dialog whose OK button, or cancelling with Back, finishes the activity.
     */
    public void showMessageAndQuit(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(msg); 
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        finish();
		    }
		});        
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {			
	        dialog.dismiss();
	        finish();
			}
		});
        
        alertDialog.show();
    }

    /**
     * Same dialog as showMessageAndQuit(String), but closing it only dismisses it.
     */
    public void showMessage(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(msg); 
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});        
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {			
		        dialog.dismiss();
			}
		});
        alertDialog.show();
    }

    public void runDownload() {
        // Replaces the content view with the download layout. From here, getDownloadProgressBar
        // and getDownloadProgressTxt can find their views.
        setContentView(R.layout.download);

		// The pause button is shown only for expansion-file downloads, where the helper can pause
		// and resume.
		if (mOBBSupportHelper != null)
		{
		    final Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
		    if (pause_button != null)
		    {
		    	pause_button.setVisibility(View.VISIBLE);
			    pause_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOBBSupportHelper.pauseTouched(pause_button);
					}
			    });
		    }
		}

        // On thread "1", either hands off to the expansion downloader or downloads each needed URL
        // one after another. Completion runs afterDownload on the UI thread. Any failure ends the
        // timed event, reports FAILED and shows ConnectionFailed before quitting.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final ProgressBar progressBar = Test.this.getDownloadProgressBar();
                final TextView progressTxt = Test.this.getDownloadProgressTxt();
                try {
        			// The bar is reset only for HTTP downloads. The expansion downloader sets
        			// progress itself through onDownloadProgress.
        			if (mOBBSupportHelper == null)
        			{
	                    mHandler.post(new Runnable() {
	              	      @Override
	              	      public void run() {
	              	    	  if (progressBar != null) {
	              	    		  progressBar.setProgress(0);
	              	    	  }
	              	      }
	              	    });
        			}
                    // Timed analytics event for the whole download. It is ended on success or
                    // failure here, or in onDownloadStateChanged for expansion files.
                    FlurryAgent.logEvent(getString(R.string.DownloadTimeEvent), true);
        			if (mOBBSupportHelper != null)
        			{
                        mHandler.post(new Runnable() {
                  	      @Override
                  	      public void run() {
                            mOBBSupportHelper.startDownloadIfRequired();
                  	      }
                        });
        	    		// Returns with the timed event still open. onDownloadStateChanged ends it
        	    		// when the expansion download completes.
        	    		return;
        			}
                    String[] urls = getUrls();
                    for (int i = 0; i < urls.length; i++) {
                        String file = urls[i];
                        if (isNeedFile(file)) {
                            int p = file.lastIndexOf('/');
                            final String resName = file.substring(p + 1);
                            Log.v("java", "downloading " + resName);
                            Log.v("java", "from " + file);
                            downloadFile(progressBar, progressTxt, new URL(file), resName);
                            Log.v("java", "downloading " + resName + " done");
                        }
                    }
                    FlurryAgent.endTimedEvent(Test.this.getString(R.string.DownloadTimeEvent));
                    FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.COMPLETE, null);
                    mHandler.post(new Runnable() {
                      @Override
                      public void run() {
                          try {
                              Test.this.afterDownload();
                          } catch (Exception e) {
                              processException(e);
                          }
                      }
                  });
                } catch (Exception e) {
                    FlurryAgent.endTimedEvent(Test.this.getString(R.string.DownloadTimeEvent));
                    FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.FAILED, e.getMessage());
                    mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessageAndQuit(getString(R.string.ConnectionFailed));
                    }
                    });
                }
            }

            // Streams one URL into "<destination>.tmp" and renames it afterwards. Because of the
            // rename, an interrupted download never leaves a file under the final name that
            // isNeedFile checks, so the file is fetched again on the next start.
            private void downloadFile(ProgressBar progressBar, TextView progressTxt, URL url, String resFileName) throws IOException, FileNotFoundException  {
                BufferedInputStream in;
                BufferedOutputStream bout;
                URLConnection connection;
                FileOutputStream fos;
                int len, x;
                byte[] data;
                int downloaded = 0;
                final String resFileNameInner = resFileName;
                final ProgressBar progressBarInner = progressBar;
                final TextView progressTxtInner = progressTxt;
                
                mHandler.post(new Runnable() {
                    @Override
                    public void run() 
                    {
                    	progressTxtInner.setText(Test.this.getDownloadTxt(resFileNameInner));
                    }
                });
                connection = url.openConnection();
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setInstanceFollowRedirects(true);
                int statuscode = httpConnection.getResponseCode();
                Log.v("engine", httpConnection.getResponseMessage());
                Log.v("engine", "code:" + statuscode);
                // Unlike downloadSize, an unfollowed redirect here throws, which fails the whole
                // download and quits.
                if (statuscode == HttpURLConnection.HTTP_MOVED_TEMP || statuscode == HttpURLConnection.HTTP_MOVED_PERM || statuscode == HttpURLConnection.HTTP_SEE_OTHER
                		|| statuscode == 307)
                 {                     
                   Log.v("engine", httpConnection.getResponseMessage());
                     throw new IOException(httpConnection.getResponseMessage());
                 }
                final String destination = Test.getDestinationFileName(resFileName);
                String tmp = destination + ".tmp";
                File fout = new File(tmp);
                // The bar's maximum is the file length in bytes, so progress below is also in
                // bytes, and the bar restarts for each file.
                len = connection.getContentLength();
 				progressBar.setMax(len);
                in = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
                fout.createNewFile();
                fos = new FileOutputStream(fout);
                bout = new BufferedOutputStream(fos, BUFFER_SIZE);
                data = new byte[BUFFER_SIZE];
                downloaded = 0;
                try {
                    while (true) {
                        x = in.read(data, 0, BUFFER_SIZE);
                        if (x < 0)
                            break;
                        bout.write(data, 0, x);
                        downloaded += x;
                        // Copied into a final local for the posted Runnable. One update is posted
                        // for each buffer read, up to one per 8 KB.
                        final int pos = downloaded;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBarInner.setProgress(pos);
                            }
                        });
                    }
                } finally {
                    // Runs even when a read fails, so both streams are closed. Closing the
                    // buffered output stream also closes the file stream under it.
                    bout.close();
                    in.close();
                }
                // Only after the rename does the file carry the name isNeedFile looks for.
                fout.renameTo(new File(destination));
            }
        }, "1");
        t.start();
    }

    /**
     * Hook run on the UI thread when downloads finish. By default it goes on to the logo screen
     * and game.
     */
    public void afterDownload(){
    	LoadGame();
   }
    
    boolean IsPlatformResourcesAvaible(int[] platforms, int platform){
    	// Linear search: true when platform appears anywhere in platforms.
    	boolean result = false;
    	for (int i = 0 ; i < platforms.length ; ++i){
    		if (platforms[i] == platform){
    			result = true;
    			break;
    		}
    	}
    	return result;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Orientation is set first because setUpAndCheckResolutions reads getRequestedOrientation
		// to decide whether width and height are swapped.
		setupOrientationForActivity(this);
		
        helper = new NewContnentHelper(this);	    
	    helper.getModuleUpdates(this);
		


		// ScreenReceiver acts only on screen on and off. ACTION_USER_PRESENT is received but
		// matches neither branch.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, filter);
		
		// Must run before the mOBBSupportHelper checks below, because it is what creates the
		// helper.
		loadSupportedFeaturesSettings();

        setUpTextureType();
		
		try
		{
			// Push ids come from manifest meta-data. Any failure is logged and startup continues
			// without push.
			PushManager pushManager = new PushManager(this, getValueFromAppMetadata("PUSHWOOSH_APPLICATION_ID"), getValueFromAppMetadata("PUSHWOOSH_SENDER_ID"));
	        pushManager.onStartup(this);
	        checkMessage(getIntent());
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "PushManager exception: " + e.getMessage());
		}
		
		// When this returns false, the wrong-resolution dialog is showing and the rest of onCreate
		// is skipped. That includes billing and ChartBoost setup, so billingType stays null.
		if (setUpAndCheckResolutions()) 
		{
		

		// Old version folders are removed before initDataDirectory recreates the current one. If
		// the current version's folder matches the pattern too, it is deleted and then made again.
		if (mOBBSupportHelper != null)
			cleanUpDataDirectory();
		
		initDataDirectory();
		
		try {
			// Packs bundled as assets under "Files" need no download, so the game loads at once.
			boolean apk_contain_pack_files_as_assets = GameResourcesHasher
					.IsRawDataIncludedInProject(getAssets().list("Files"));
			if (apk_contain_pack_files_as_assets) {
				LoadGame();
			} else {

				if (mOBBSupportHelper != null) {

					if (!mOBBSupportHelper.expansionFilesDelivered()) {
						// firstRun() gives the same answer to every call in the process, so both
						// first-run events below and LoadGame's version event fire together on a
						// first launch.
						if (firstRun()) {
							FlurryReportAPI.ReportEvent(
									"Data downloading stats", "Status",
									"Requested from Google storage");
							FlurryReportAPI.ReportEvent(
									"Data downloading stats",
									"Unsupported devices", Build.MODEL);
						}
						runDownload();
					} else {
						if (firstRun()) {

							FlurryReportAPI.ReportEvent(
									"Data downloading stats", "Status",
									"Downloaded automatically");
						}
						LoadGame();
					}
				} else {
					// The HTTP path asks the user first through preDownload, but only when at
					// least one file is missing.
					if (checkIfNeedToDownloadAnyPackFile()) {
						preDownload();
					} else {
						LoadGame();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	
        try 
        {
			billingType = getBillingType();
			if (billingType == BillingType.ANDROID)
			{     
		        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
		        mBillingService = new BillingService();
		        mBillingService.setContext(this);
		        ResponseHandler.register(mDungeonsPurchaseObserver);
		        
			    // A synchronous check. The observer's onBillingSupported can also lower the flag
			    // later.
			    if (!mBillingService.checkBillingSupported())
			    {
			    	supportedBilling = false;
			    }
			}
			else if (billingType == BillingType.FORTUMO)
			{
				supportedBilling = true;
			}
			else
			{
				supportedBilling = false;
			}
			

			aarkiProductsId = getAarkiProducts();
			
			// The result of this call is discarded; the next line asks again.
			IsAmazonVersion();
				
				
			if (!IsAmazonVersion()){
			
				HeyzapLib.load(this);
			}
	    
		} catch (Throwable e) {

			e.printStackTrace();
		}
	
		m_nativeReciever = NativeCallsReciever.Instance(this);

		if (IsChartBoostAllowed())
		{
			try {
			
				String strAppId = getValueFromAppMetadata("CHARTBOOST_APP_ID");
				String strAppSignature = getValueFromAppMetadata("CHARTBOOST_APP_SIGNATURE");
				// Missing ChartBoost ids are only logged; the null values are still passed to the
				// SDK.
				if (strAppId == null || strAppSignature == null)
				{
					Log.e("test", "Failed to recieve CHARTBOOST_APP_ID or CHARTBOOST_APP_SIGNATURE from manifest");
				}
			    m_cb = ChartBoost.getSharedChartBoost(this);
			    m_cb.setAppId(strAppId);
			    m_cb.setAppSignature(strAppSignature);
			    m_cb.install();
			    m_cb.cacheInterstitial();
			}
			catch(Exception e) 
			{
				Log.e("test", e.getMessage());
			}
		}
        
        
        Log.d(getClass().getSimpleName(), "onCreate end");
		}

	}
	
	/**
	 * ChartBoost is allowed exactly when IsAmazonVersion returns false.
	 */
	private boolean IsChartBoostAllowed() {
		boolean bAmazon = IsAmazonVersion();
		return (bAmazon == false);
	}

    public boolean isOnline()
    {
    	boolean rc = false;
    	try
    	{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
            // With no active network, getActiveNetworkInfo returns null. The resulting exception
            // is caught and the method answers false.
            rc = cm.getActiveNetworkInfo().isConnectedOrConnecting(); 
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return rc;
    }
    
    public String getUDID(){
    	// Settings.Secure.ANDROID_ID for this device, used here as the user id for the offer SDKs.
    	return Settings.Secure.getString(getContentResolver(),
               Settings.Secure.ANDROID_ID);
    }
    
    public String getIMEI(){
    	// Device id from TelephonyManager, combined with ANDROID_ID in GetUniqueId and in the
    	// install report.
    	final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return tm.getDeviceId();
    }
    
    /**
     * Sends a single GET to the subclass URL with both device ids appended. It does so only when
     * the URL is non-null, the stored install referrer equals the expected literal, and the device
     * is online. The request runs on the calling thread and failures are only printed.
     */
    private void ReportTaptica(){
        String PREFS_FILE_NAME = "InstallReferrerFile";
        String TAPTICA_URL = GetTapicaUrl();
        
        if (TAPTICA_URL != null){
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);        
        String result = prefs.getString("INSTALL_REFERRER", "");
        
        if ("taptica".equals(result) && isOnline()){
        	String URL = TAPTICA_URL + "&tt_deviceid=" + getIMEI() + "&tt_deviceid2=" + getUDID(); 
						
	    	 HttpClient httpclient = new DefaultHttpClient();
	    	    try {
		    	    // Prepare a request object
		    	    HttpGet httpget = new HttpGet(URL); 
		    	 
		    	    // Execute the request
	    	        httpclient.execute(httpget);    	    
	    	    } catch (Exception e) 
	    	    {
	    	        e.printStackTrace();
	    	    }   	                 
        }
		}

    }
	 
	public void EnableScoreLoop() 
	{
		try 
		{
			// The body only logs, so the catch has nothing that can reach it.
			Log.w("Test", "init ScoreLoop");
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the device language only if some download URL carries "-<lang>"; otherwise it
	 * returns "en". With French and a URL ending "font-fr.pack" it gives "fr", and with no such
	 * URL "en". English is returned as the locale gives it.
	 */
	public String getSupportedLanguage(){
    	Locale locale = this.getResources().getConfiguration().locale;
    	String language = locale.getLanguage();		
		if (language.compareToIgnoreCase("en") != 0){
			String[] urls = getUrls();

            for (int i = 0; i < urls.length; i++) {
            	String file = urls[i];
                String localeFile = "-" + language.toLowerCase(locale);
                if (file.indexOf(localeFile) != -1) {
					return language;
                }
            }
            return "en";
		}		
		return language;
	}
	
	/**
	 * hideLogo is ignored, and progressHandler ignores arg1, so every call simply reveals the game
	 * layout.
	 */
	public void StopLogos(boolean hideLogo) {
		  Message m = progressHandler.obtainMessage();
		  m.arg1 = EDIT_HIDE;
		  progressHandler.sendMessage(m);
	}
	
	/**
	 * Subclasses can return GONE or INVISIBLE to hide the loading bar. SetProgressValue then skips
	 * its updates as well.
	 */
	protected int getProgressBarVisibility() {
		return View.VISIBLE;
	}
	
    private void launchLoadingScreen()
    {
        // Hides the game layout and brings the black background, showing the loading picture, to
        // the front.
        mGameLayout.setVisibility(View.GONE);
        mBlackBackground.setVisibility(View.VISIBLE);
        mBlackBackground.setBackgroundResource(mResLoadingScreen);
        mBlackBackground.bringToFront();
		mProgressBar.setVisibility(getProgressBarVisibility());
    }  
 
    /**
     * Takes a fraction and converts it to a percent for the bar's default maximum of 100,
     * truncating: 0.37 gives 37 and 0.999 gives 99. The update is posted because the engine may
     * call from another thread.
     */
    public void SetProgressValue(double val) {
    	// If the loading screen is not on screen yet, it is requested through the handler before
    	// the progress update.
    	if (!mBlackBackground.isShown()) {
    		// force to show loading screen if it have not been called by JNI before
    		mViewCommandHandler.sendEmptyMessage(LOADING_SCREEN_SHOW);
    	}
		if (getProgressBarVisibility() == View.VISIBLE) {
			final int pos = (int) (val * 100.0);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setProgress(pos);
				}
			});
		}
	}	
    
    private void StartProgress(){
    	 // Same screen as launchLoadingScreen, but the logo layer is also removed and the game
    	 // layout is left as it is.
    	 mBlackBackground.bringToFront();
	     mBlackBackground.setVisibility(View.VISIBLE);
	     mBlackBackground.setBackgroundResource(mResLoadingScreen); 
	     mProgressBar.setVisibility(getProgressBarVisibility());	     
	     mLogoLoading.setVisibility(View.GONE);
    }
    
private void StartGame(){    	
 	// Holds the same lock as onDestroy's shutdown block, so creating the game view and shutting
 	// down cannot interleave.
 	synchronized (m_bCloseApp) {
    if (m_bCloseApp == false){
    	// Stops any further logo animation now that the game view exists.
    	mStopAnim = true;
    	mGameView = new GameView(this);
        mGameView.setId(777);
        
        mGameView.setFocusable(true);
        mGameView.setFocusableInTouchMode(true);

        mGameView.setTextureCompressionType(mTexturesType);
        
        mGameLayout.addView(mGameView);
        // The audio system gets the same GameView before init.
        mAudioSystem = new AudioSystem(this);
        mAudioSystem.SetGameView(mGameView);
        mAudioSystem.init();
		

        if (mGameView == null) {
            Log.e("test", "xxx: mGameView == null");
        } else
            mGameView.onResume();
            
    	// Keeps the screen on for as long as this window is visible.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// The index is 0 or 1, so the AB_SegmentEvents array needs at least two entries.
    	int iABSegmentId = GetABSegmentIdx();
    	String[] strEvent = getResources().getStringArray(R.array.AB_SegmentEvents);
    	String abevent = strEvent[iABSegmentId];
    	FlurryReportAPI.ReportEvent(abevent, "param", "value");
    	
        // A failure to build SocialConnect is only printed. mSocialConnect then stays null, and
        // the later callers check for that.
        try {
        	mSocialConnect = new SocialConnect(this, mGameView);
        } catch (Throwable e) {
	    	e.printStackTrace();
	    }
            
    }
 	}
}

/**
 * hashCode can be negative, and Java's % keeps the sign, so abs is applied after the modulo. A
 * hash of -7 gives -1 and then 1, and 10 gives 0. Taking % first also keeps Integer.MIN_VALUE
 * safe.
 */
public int GetABSegmentIdx()
{
  	int iId = GetUniqueId();
	return StrictMath.abs(iId % 2);
}

public int GetUniqueId(){
	// Concatenates the telephony device id and ANDROID_ID and hashes the result, giving a stable
	// per-device int.
	String deviceIMEI = getIMEI();
	String androidID = getUDID();
	String strUniqueID = deviceIMEI + androidID;
	return strUniqueID.hashCode();
}        
  
private void AnimateBackground(int resId) {
	// Each fade lasts 2000 ms, so one logo takes about 4 s unless it is skipped.
	int duration = 2000; // ms
	AnimateBackground(resId, duration);
}

/**
 * Fades a logo in, then out. The first logo is followed by the second, and the end of the second
 * logo starts the game. A touch cancels the running animation, which ends it early; the skip flag
 * then jumps to the second logo or makes the last fade-out instant.
 */
private void AnimateBackground(final int resId, final long duration) {
    if (!mStopAnim){
	    mLogoLoading.setVisibility(View.VISIBLE); 
	    mLogoLoading.setBackgroundResource(resId);
	    
        AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(duration);
        Animation.AnimationListener animListIn = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		        fadeOutAnim.setDuration(duration);
		        Animation.AnimationListener animListOut = new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						// The game starts only while m_currentAnimation is non-null. Clearing it
						// under the lock makes StartProgress and StartGame run once, even if this
						// end callback fires more than once.
						if (resId == mResLogoFridays) {
	        	    	   	mStopAnim = true;
        	    	    	synchronized (mLogoLoading) {
        	    	    		if (m_currentAnimation != null) {
	        	    	    		m_currentAnimation = null;
	        	    	    		StartProgress();
	        	    	    		StartGame();
        	    	    		}
        	    			}
		               } else {
		              	 AnimateBackground(mResLogoFridays);
		               }					
					}
					@Override
					public void onAnimationRepeat(Animation animation) {};
					@Override
					public void onAnimationStart(Animation animation) {
						synchronized (mLogoLoading) {
							m_currentAnimation = animation;
						}
					}
		        };
				// Reads and clears the skip flag in one locked step, so one touch skips only one
				// fade.
				Boolean bSkipped = false;
				synchronized (mLogoLoading) {
					bSkipped = mSkipLogo;
					mSkipLogo = false;
    			}
				if (bSkipped) {
					// Skipping the first logo goes straight to the second. Skipping the second
					// keeps its fade-out but with zero length.
					if (resId != mResLogoFridays) {
		              	AnimateBackground(mResLogoFridays);
		              	return;
		            } else {
		            	fadeOutAnim.setDuration(0);
		            }	
	           	}
                fadeOutAnim.setAnimationListener(animListOut);
                mLogoLoading.startAnimation(fadeOutAnim);								
			}
			@Override
			public void onAnimationRepeat(Animation animation) {};
			@Override
			public void onAnimationStart(Animation animation) {
				synchronized (mLogoLoading) {
					m_currentAnimation = animation;
				}
			}
        };
        fadeInAnim.setAnimationListener(animListIn);
 	    mLogoLoading.startAnimation(fadeInAnim);
   }
}

private void localizePictures(){
	// Resource ids for the two logos and the loading-screen picture, looked up directly from R.
	mResLogoWelberex = R.drawable.logo_welberex;
	mResLogoFridays = R.drawable.logo_fridays;
	mResLoadingScreen = R.drawable.load_game;	
}

    /**
     * Builds the engine layout and starts the logo sequence. The GameView itself is created later
     * by StartGame, when the second logo ends. On a first launch the app's versionCode is also
     * reported.
     */
    private void LoadGame() {
    	try
    	{
    		if (firstRun())
    		{
	    		int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	    		FlurryReportAPI.ReportEvent("Data downloading stats", "Version codes", String.valueOf(versionCode));
    		}
	    } 
        catch (PackageManager.NameNotFoundException e) 
	    {
	    	e.printStackTrace();
	    }
    	
		setContentView(R.layout.engine);		
		mLogoLoading = (ViewGroup) findViewById(R.id.LogoLayoutInMain);
		mProgressBar = (ProgressBar) findViewById(R.id.LogoProgressBarInMain);
		
		mGameLayout = (ViewGroup) findViewById(R.id.GameLayout);
		mTextEdit = (EditText) findViewById(R.id.EditText);
		// Both edit fields start hidden and report edits to this activity's TextWatcher methods.
		mTextEdit.setVisibility(View.GONE);
		mTextEdit.addTextChangedListener(this);
		mTextEdit2 = (EditText) findViewById(R.id.EditText2);
		mTextEdit2.setVisibility(View.GONE);
		mTextEdit2.addTextChangedListener(this);
		
		mBlackBackground = (ViewGroup) findViewById(R.id.BlackBackground);
	    mLogoLoading.setVisibility(View.VISIBLE);

		mGameLayout.setVisibility(View.VISIBLE);
		mBlackBackground.setVisibility(View.VISIBLE);
		// The logo layer is brought to the front so it receives the skip touches.
		mLogoLoading.bringToFront();
		mLogoLoading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.FROYO)
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				// Only ACTION_DOWN on API 8 or higher counts, and only while an animation is
				// running. Only then is the touch consumed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO 
						  && event.getAction() == MotionEvent.ACTION_DOWN) {
	            	  synchronized (mLogoLoading) {
	            		  if (m_currentAnimation != null) {
			            	  mSkipLogo = true;
			            	  m_currentAnimation.cancel();
			            	  handled = true;
		            	  }
	            	  }
				}
				return handled;
			}
        }); 
		localizePictures();
		AnimateBackground(mResLogoWelberex);
    }

    private void FlurryStart() {
	    // Location and CatalogIntentAction strings
        FlurryAgent.setCatalogIntentName(getPackageName() + ".ACTION_CATALOG");
        FlurryAgent.enableAppCircle();
        FlurryAgent.onStartSession(this, getFlurryAPIKey());
	}

    @Override
    protected void onStart() {
        super.onStart();
		// Registering here and unregistering in onStop means billing callbacks reach the observer
		// only while the activity is started.
		if (billingType == BillingType.ANDROID){
		   ResponseHandler.register(mDungeonsPurchaseObserver);		
		}
        // A new reward helper is created on every onStart, replacing the previous one.
        flurryRewardAPI = new FlurryRewardAPI(this, getString(R.string.flurry_access_code), getFlurryAPIKey());
        FlurryStart();
        // just for flurry checking
        // if no textures applied this param will be proposed from native side        
        if (mTexturesName != null)
        {
        	FlurryReportAPI.ReportEvent("UsedTextures", "TexturesType", mTexturesName);
        }
    }


	@Override
	protected void onStop() {
        super.onStop();   
		// Unregisters the observer registered in onStart. Expansion downloads are also told to
		// stop here.
		if (billingType == BillingType.ANDROID){
			ResponseHandler.unregister(mDungeonsPurchaseObserver);
		}
		
        FlurryAgent.onEndSession(this);
        if (mOBBSupportHelper != null)
        {
        	mOBBSupportHelper.onStop();
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mGameView != null)  
		{
		  mGameView.onPause();		  	  
		}		
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void ResetAudioFocus() {
	    // Asks for lasting focus on the music stream without a focus listener.
	    AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mGameView != null) 
		{
            mGameView.onResume();
        }
		
	    // Lets the Facebook session refresh its token whenever the activity resumes.
	    if (mSocialConnect != null && mSocialConnect.mFacebook != null)
	    {
	    	mSocialConnect.mFacebook.extendAccessTokenIfNeeded(this, null);
	    }
	    
	    if (mOBBSupportHelper != null)
	    {
	    	mOBBSupportHelper.onResume();
	    }
	    
		if (IsChartBoostAllowed())
		{
		    ChartBoost.getSharedChartBoost(this);
		}
	}
    
	public void ShowAarkiOffers(int productId)
	{
		Log.w("Test", "......................ShowAarkiOffers productId = " + productId);
		// Only the upper bound of productId is checked, and nothing happens when no products were
		// configured.
		if (aarkiProductsId != null && productId < aarkiProductsId.length)
		{
			AarkiOfferActivity.launch(this, aarkiProductsId[productId]);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    // Pauses or resumes the game's music as the window loses or gains focus, such as when a
	    // dialog or another app covers it.
	    if (hasFocus) 
	    {
			if (mGameView != null) 
			{
				mGameView.nativeOnResumeMusic();
			}	    	
	    } 
	    else if (hasFocus == false)
	    {
			if (mGameView != null) 
			{
				mGameView.nativeOnPauseMusic();
			}	    	
	    }
	}
	
	public void RequestAarkiRewards(int productId)
	{
       	Log.w("Test", "......................RequestAarkiRewards productId = " + productId);
    	// Gives the whole current balance to the game, then adds its negative back, so each reward
    	// is handed out once. A balance of 50 gives the game 50 and leaves 0.
    	if (aarkiProductsId != null && productId < aarkiProductsId.length)
    	{
    		
			AarkiUserBalance.check(aarkiProductsId[productId], new AarkiUserBalance.Listener() {
			  @Override
			  public void onFinished(AarkiUserBalance.Status status, Integer balance) {
			    if (status == AarkiUserBalance.Status.OK) {
			    	mGameView.nativeOnReward(balance);
			    	Log.w("Test", "RequestAarkiRewards : balance = " + balance);
			    	AarkiUserBalance.add(aarkiProductsId[productId], -balance, null);
			    } else {
			    	Log.w("Test", "RequestAarkiRewards fail " + status.name());
			    }
			  }
			});
    	}
	}
	
	public void ShowFlurryOffers(String offersPlace)
	{
    	Log.w("Test", "......................ShowFlurryOffers:" + offersPlace);
		if (mAppCircle == null)
		{
			mAppCircle = FlurryAgent.getAppCircle();
		}
		// A null or empty placement becomes "default". The count of offers for that placement is
		// then reported to analytics.
		if (offersPlace ==  null || offersPlace.length() == 0)
		{
		  offersPlace = "default";
		}
		FlurryAppCircleCallback flurryCallback = new FlurryAppCircleCallback(offersPlace);
		mAppCircle.setAppCircleCallback(flurryCallback);
	    mAppCircle.openCatalog(this, offersPlace);
	    
	    int iSize = mAppCircle.getAllOffers(offersPlace).size();
	    FlurryReportAPI.ReportEvent("Flurry catalog offers " + offersPlace, "Count", String.valueOf(iSize));
	}
	
	public void RequestRewards(GameView view, long lastInstallTime) {
    	Log.w("Test", "......................RequestRewards");
    	// Does nothing until onStart has created the reward helper.
    	if  (flurryRewardAPI != null)
    	{
    		flurryRewardAPI.RequestRewardsInThread(view, lastInstallTime);
    	}
	}
	
	public void terminateGame()
	{
	     // Posted so the confirmation dialog is built on the UI thread even when the game calls
	     // from elsewhere.
	     mHandler.post(new Runnable() {
	    @Override
	  	public void run() {
	    	showMessageAndQuit();
	  		}
	  	});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// billingType is null when onCreate stopped at the resolution check, so no billing cleanup
		// runs then.
		if (billingType == BillingType.ANDROID){
			mBillingService.unbind();
 	        Intent intent = new Intent(this, BillingService.class);
 	        stopService(intent);
		}
		
		// The engine and audio are shut down under StartGame's lock, and then killProcess ends the
		// whole process.
		synchronized (m_bCloseApp) {
	        if (mGameView != null) {
	            mGameView.nativeShutdown();
	        }
	        if (mAudioSystem != null) {
	            mAudioSystem.shutdown();
	            mAudioSystem.interrupt();
	        }

	        android.os.Process.killProcess(android.os.Process.myPid());       
		}
		helper.stopServiceConnection();		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Edits are sent to the game only while the first field is visible. Both fields use this
		// watcher, so the second field's edits are also forwarded only in that case.
		if (mTextEdit.getVisibility() == View.VISIBLE)
			mGameView.OnEditTextChanged(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void showEditText() {
		// May be called from any thread; the keyboard work happens in the handler.
		mViewCommandHandler.sendEmptyMessage(EDIT_SHOW);
	}

	public void hideEditText() {
		mViewCommandHandler.sendEmptyMessage(EDIT_HIDE);
	}

	/**
	 * Handle the events of volume buttons
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the music stream by one step and show the system volume UI. Other
		// keys go to the game once it exists. Before that, only Back does something, asking to
		// quit. Every key returns true, so none reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int index_increment;
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				index_increment = -1;
			} else {
				index_increment = 1;
			}
			AudioManager audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			int volume_index = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume_index
					+ index_increment, AudioManager.FLAG_SHOW_UI);

			return true;
		} else {
			if (mGameView != null) {

				mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(),
						event.getUnicodeChar());
				return true;
			} else
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					showMessageAndQuit();
					return true;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases are consumed to match onKeyDown, so the system does not change the
		// volume a second time.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		} else {
			if (mGameView != null) {
				mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(),
						event.getUnicodeChar());
				return true;
			} else
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					return true;
				}
			}
		}
		return true;
	}

	public void showNewsSubscriber() {
		mViewCommandHandler.sendEmptyMessage(SUBSCRIBER_SHOW);
	}

	/**
	 * Passes the app name to SubscriberActivity through the "Application Name" extra.
	 */
	private void launchSubscriberActivity()
	{
        Intent intent = new Intent(this, SubscriberActivity.class);
        intent.putExtra("Application Name", getString(R.string.app_name));
        this.startActivity(intent);
	}
	public void showRateMyApp(boolean showChoice) {
		// true shows the rate dialog on the UI thread. false opens the store page directly.
		if (showChoice) {
			mViewCommandHandler.sendEmptyMessage(RATE_SHOW);
		} else {
			this.ShowBrowser(URL_RATE_ME);
		}
	}

	/**
	 * "Yes" tells the game 0 and opens the store page. "Later" tells the game 2. Cancelling with
	 * Back tells the game nothing.
	 */
	public void createRateMyApp() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		Context ctx = this.getApplicationContext();

		alertDialog.setTitle(ctx.getString(R.string.rate_me_title));
		alertDialog.setMessage(ctx.getString(R.string.rate_me_text));

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				ctx.getString(R.string.rate_me_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mGameView.nativeOnRated(0);
						dialog.dismiss();
						ShowBrowser(URL_RATE_ME);
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				ctx.getString(R.string.rate_me_later),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mGameView.nativeOnRated(2);
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	/**
	 * Plain dialog with a single OK button that only dismisses it.
	 */
	public void showAlert(String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, 
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	public void ShowBrowser(int urlID) {
		String navigateUrl = null;
		// The store URL for more games and ratings depends on IsAmazonVersion. Unknown ids leave
		// navigateUrl null.
		switch (urlID) {
			case URL_MORE_GAMES:
				if (IsAmazonVersion())
				{
					navigateUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase() + "&showAll=1";
				}
				else
				{
					navigateUrl = "market://search?q=examplestudio";
				}
				break;
			case URL_RATE_ME:
				navigateUrl = GetRateUrl();
				break;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(navigateUrl));
		startActivity(intent);
	}
	
	private String GetRateUrl()
	{
		// Package names are lowercased for both store URL forms.
		return IsAmazonVersion() ? "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase() :"market://details?id=" + getPackageName().toLowerCase();
	}
	
	private boolean RequestPurchaseAndroid()
	{
    	Log.w("Test", "......................RequestPurchaseAndroid");
        // Uses the id stored by setAndroidProductId and the developer payload field.
        return mBillingService.requestPurchase(getBillingProductID(), mPayloadContents);
	}
	
	/**
	 * Entry point for purchases from the game. For ANDROID, needRestore runs a restore first and
	 * may buy afterwards, while false buys at once. FORTUMO ignores both the id and needRestore
	 * and always checks the payment status first. NONE and any exception return false.
	 */
	public boolean MakePurchase(boolean buyAfterRestore, String strPurchaseId, boolean needRestore)
	{
		boolean rc = false;
		try 
		{
			switch(billingType)
			{
			case ANDROID:
		     	if (needRestore == true)
		     	{
		     		rc = RestorePurchaseAndroid(buyAfterRestore, strPurchaseId);
		     	}
		     	else
		     	{
		     		setAndroidProductId(strPurchaseId);
		     		rc = RequestPurchaseAndroid();
		     	}
				break;
			case FORTUMO:
				rc = RestorePurchaseFortumo(buyAfterRestore);
				break;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return rc;
	}
	
	private boolean RestorePurchaseAndroid(boolean buyAfterRestore, String strPurchaseId)
	{
		Log.w("Test", "......................RestorePurchaseAndroid " + strPurchaseId);
        boolean rc = false;
        // Without billing support, the alert text is stored in fields and ALERT_SHOW is sent with
        // no bundle, so the handler shows that stored text. The method then returns false.
        if (!supportedBilling) 
        {
            mMessageTitle = getResources().getString(R.string.billing_not_supported_title);
            mMessage = getResources().getString(R.string.billing_not_supported_message);
            mViewCommandHandler.sendEmptyMessage(ALERT_SHOW);            
        } 
        else
        {
            // The product id and the restore-then-buy flag are set before the restore starts,
            // because the observer's callbacks read them.
            setAndroidProductId(strPurchaseId);
            mDungeonsPurchaseObserver.setbuyAfterRestore(buyAfterRestore);
            mDungeonsPurchaseObserver.sendRequest();

            mBillingService.restoreTransactions();
            rc = true;
        }
        return rc;
	}
	
	
	public void SendFlurryEvent(String eventId, Map<String, String> _params, boolean timed)  {
		// The caller's map is copied, so later changes to it do not affect the event. An empty map
		// logs the event without parameters.
		Map<String, String> params = new HashMap<String, String>();
		params.putAll(_params);
		try {
			Log.d("Test", "..................Report Flurry event:" + eventId + " params:" + params.size() + " timed:" + timed);
			
			if (params != null && !params.isEmpty())
			{
				FlurryAgent.logEvent(eventId, params, timed);
			}
			else
			{
				FlurryAgent.logEvent(eventId, timed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void EndFlurryTimedEvent(String eventId) {
          FlurryAgent.endTimedEvent(eventId);
    }	
	
	public void GameFeedHide() 
	{
    	Log.w("Test", "..................GameFeedHide");
    	// Like GameFeedShow and EnableOpenFeint, this only posts its code; the handler's case for
    	// it is shown above.
    	mViewCommandHandler.sendEmptyMessage(GAME_FEED_HIDE);
	}

	public void GameFeedShow() 
	{
    	Log.w("Test", "..................GameFeedShow");
    	mViewCommandHandler.sendEmptyMessage(GAME_FEED_SHOW);
	}

	public void EnableOpenFeint() 
	{
    	Log.w("Test", "..................EnableOpenFeint");
    	mViewCommandHandler.sendEmptyMessage(ENABLE_OPEN_FEINT);
	}

	/*
	 * Method to install external apk
	 * */
	public void InstallExternalApk(Context context, File file) 
	{		
		Log.d("Test", "xxx: begin InstallExternalApk, strApkPath = " + file.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the file extension, so an ".apk" file opens with the package
        // installer. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            
        intent.setDataAndType(Uri.fromFile(file), mimetype);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.w("Test", "xxx: end InstallExternalApk");
	}
	
	protected void ShowInterstitial()
	{
		InterstitialLoader.InterstitialLoadingStatusListener statusListener =
				new InterstitialLoader.InterstitialLoadingStatusListener(){
	
					@Override
					public void onInterstitialLoadingTimeOut() {
						Log.w("test", "xxx: Interstitial loading time out");
					}
	
					@Override
					public void onInterstitialRequestError() {
						Log.w("test", "xxx: Interstitial request error");
				   
					}
	
					@Override
					public void onNoInterstitialAvailable() {
						Log.d("test", "xxx: No Interstitial available");
				   
					}
	
					@Override
					public void onWillShowInterstitial() {
						Log.d("test", "xxx: Will show interstitial");
					}
				};
			
				
				try
				{
			        // Makes a looper for a calling thread that has none, then runs it. Looper.loop
			        // blocks this thread while the SDK works on it. If the thread already has a
			        // looper, Looper.prepare throws, and the exception is caught.
			        Looper.prepare();
			        Log.d("test", "xxx: before loadShowInterstitial");
					SponsorPayPublisher.loadShowInterstitial(this, "Player", statusListener, null, "myCurrencyName", null, 120);
			        Log.d("test", "xxx: after loadShowInterstitial");
					
					Looper.loop();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
	}
	
	public int SponsorPayGetCurrency(String strAppID, String strSecretKey, String strSecurityToken, String strPlayer)
	{
		// Creates at most one currency connector per app and device key, then asks it for new
		// coins. The result reaches the game through the connector, so the return value is always
		// 0.
		String key = Rewarder.GetCurrencyConnectorKey(strAppID, getUDID());
		if (!mSponsorpayCurrencyConnectors.containsKey(key))
		{
			Context context = getApplicationContext();
			
            HashMap<String, String> customParams = new java.util.HashMap<String, String>();
            customParams.put("pub0", "qwerty0"); 
			   
			Rewarder rew = new Rewarder(context, getUDID(), strAppID, customParams, strSecretKey, null);
			VirtualCurrencyConnector connector = rew.CreateConnector(strSecurityToken, mGameView); 
			mSponsorpayCurrencyConnectors.put(key, connector);
		}
		mSponsorpayCurrencyConnectors.get(key).fetchDeltaOfCoins();
		return 0;
	}
	
	public int SponsorPayCallRewarder(String strAppID, String strSecretKey, String strSecurityToken, String strPlayer, String strOfferTypes)
	{
		Context context = getApplicationContext();
		HashMap<String, String> customParams = new java.util.HashMap<String, String>();
        customParams.put("pub0", "qwerty0"); 
        customParams.put("offer_types", strOfferTypes);
        // Captures the current GameView, so the results go to the view that existed at call time.
        final GameView view = mGameView;
		Rewarder.LoadingStatusListener listener = new Rewarder.LoadingStatusListener() {

			@Override
			public void onOffersRecieved(String strXML, List<Offer> offers) {
				Log.d(this.getClass().getSimpleName(), "onOffersRecieved");
				// Native status codes: 0 means offers were received, 1 means none are available, 2
				// means the request failed. The raw XML is passed along each time.
				view.nativeOnSponsorpayOffers(0, strXML);
			}

			@Override
			public void onNoOffersAvailable(String strXML) {
				Log.d(this.getClass().getSimpleName(), "onNoOffersAvailable");
				view.nativeOnSponsorpayOffers(1, strXML);
			}

			@Override
			public void onOffersRequestError(String strXML) {
				Log.d(this.getClass().getSimpleName(), "onOffersRequestError");
				view.nativeOnSponsorpayOffers(2, strXML);
			}
		};
		Rewarder rew = new Rewarder(context, getUDID(), strAppID, customParams, strSecretKey, listener);
		
		String key = Rewarder.GetCurrencyConnectorKey(strAppID, getUDID());
		// The rewarder is built on every call, but a connector is stored only if the key has none
		// yet.
		if (!mSponsorpayCurrencyConnectors.containsKey(key))
		{
			VirtualCurrencyConnector connector = rew.CreateConnector(strSecurityToken, mGameView); 
			mSponsorpayCurrencyConnectors.put(key, connector);
		}
		return rew.Start();
	}
	
	   
	public int SponsorPayRequestFeatureUnlockStatus(String strAppID, String strPlayer, String strSecurityToken)
	{
		HashMap<String, String> customParams = new HashMap<String,String>();
		SPUnlockResponseListener listener = new SPUnlockResponseListener()
		{
			@Override
			public void onSPUnlockRequestError(AbstractResponse arg) 
			{
				// On an error, only the signature is checked; the game gets no callback.
				arg.verifySignature(strSecurityToken);
			}

			@Override
			public void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response) 
			{
				// Only a response with a valid signature reaches the game. It receives the ids of
				// items that are unlocked, and an empty array when none are.
				boolean success = response.verifySignature(strSecurityToken);
				if (success)
				{
					Map<String, UnlockedItemsResponse.Item> aItems = response.getItems();
					Vector<String> aIds = new Vector<String>();
					for (Map.Entry<String, UnlockedItemsResponse.Item> entry : aItems.entrySet()) {
					     UnlockedItemsResponse.Item value = entry.getValue();
					     if (value.isUnlocked())
					     {
					    	 aIds.add(value.getId());
					     }
					}
					String[] szIds = aIds.toArray(new String[0]);
					mGameView.nativeOnSponsorpayFeatures(0, szIds);
				}
			}
			                   
		};
		SponsorPayPublisher.requestUnlockItemsStatus(getApplicationContext(), getUDID(), listener, strSecurityToken, strAppID, customParams);
		return 0;
	}
	
	public void ShowSponsorPayFeatureUnlockWall(String strAppID, String strPlayer, String strOfferTypes, String unlockItemId, String unlockItemName)
	{
		Context context = getApplicationContext();
		HashMap<String, String> customParams = new java.util.HashMap<String, String>();
        customParams.put("offer_types", strOfferTypes);

		Intent unlockIntent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(context, getUDID(), unlockItemId, unlockItemName, strAppID, customParams);
		// Request code 0xFE. onActivityResult below handles only the Facebook code, so this result
		// is not acted on.
		startActivityForResult(unlockIntent, 0xFE);
	}
	
	public void ShowSponsorPayOfferwall(String strAppID, String strPlayer, String strOfferTypes)
	{
		Context context = getApplicationContext();
		HashMap<String, String> customParams = new java.util.HashMap<String, String>();
        customParams.put("offer_types", strOfferTypes);

        Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(context, getUDID(), true, strAppID, customParams);
        // Request code 0xFF, which is also not handled in onActivityResult.
        startActivityForResult(offerWallIntent, 0xFF); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("test", "xxx: onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Only Facebook authorization results are forwarded, and only once SocialConnect exists.
		if (mSocialConnect != null && mSocialConnect.mFacebook != null && requestCode == SocialConnect.FACEBOOK_AUTHORIZE)
		{
			mSocialConnect.mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * Arguments saved by SubmitHighscore and retrieveScore for the handler, which runs later on
	 * the UI thread.
	 */
	private int mSubmitScoreValue;
	private String mLeaderboard;
	private int mRange;
	private int mLeaderBoardId;
	
	public void SubmitHighscore(int scoreValue, String leaderboard) {
		mSubmitScoreValue = scoreValue;
		mLeaderboard = leaderboard;
    	Log.w("Test", ".................SubmitHighscore: submitScore " + scoreValue);
		mViewCommandHandler.sendEmptyMessage(SUBMIT_HIGH_SCORE);		
    }
    
    public void SubmitHighscoreHandle(int scoreValue, String leaderboard)
    {
		try 
		{
			// Only logs; the arguments are not used.
			Log.w("Test", ".................SubmitHighscoreHandle start");
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
    }
    
	public void retrieveScore(int range, int leaderBoardId) {
		mRange = range;
		mLeaderBoardId = leaderBoardId;
		mViewCommandHandler.sendEmptyMessage(RETRIEVE_SCORE);		
    }
    
    public void RetrieveScoreHandle(int range, int leaderBoardId) {
	}
	
	
	
	
    public boolean IsSupportedGles2()
    {
    	return false;
    }
	
    public String GetDataResolution()
    { 
       // Folder name the download URLs were matched against: mUrlResolution when set, otherwise
       // mResolution.
       return (mUrlResolution != null ? mUrlResolution : mResolution);
    }
    
    public boolean IsAmazonVersion() 
    {
    	return false;
    }
      
    void HeyZapChekin(String strText)
    {
    	// Sends a Heyzap check-in with the given text for this activity.
    	HeyzapLib.checkin(this, strText);
    }

    public void OpenSendMessageWindow(String body, String subject)
    {
      	try {
        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        	emailIntent.setType("text/plain");
        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        	// A newline and the store rating URL are added after the caller's text.
        	body = body + "\n";
        	body += GetRateUrl();
        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        	startActivity(Intent.createChooser(emailIntent, "Email:"));
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}

    }
    
    public int GetTexturesType()
    {
    	return mTexturesType;
    }
    
    public String GetTexturesName()
    {
    	return mTexturesName;
    }
    
	/**
	 * Looks up the "supported_features" string array by name at run time, so an app without it
	 * simply gets false. Matching ignores case.
	 */
	public static boolean isFeatureEnabled(Context context, String feature) 
	{
		boolean enabled = false;
		int resource_id = context.getResources().getIdentifier("supported_features", "array", context.getPackageName()); 
		if (resource_id != 0)
		{
			String[] supported_features = context.getResources().getStringArray(resource_id); 
			for (int i=0; i<supported_features.length; i++)
			{
				if (supported_features[i].equalsIgnoreCase(feature)) 
				{ 
					enabled = true; 
					break; 
				}
			} 
		}
		return enabled;
	}

  	/**
  	 * Records the last screen on or off broadcast in wasScreenOn. It starts as true.
  	 */
  	public class ScreenReceiver extends BroadcastReceiver 
  	{
  		private boolean wasScreenOn = true;

  		@Override
  		public void onReceive(Context context, Intent intent) 
  		{
  			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
  			{
  				 setWasScreenOn(false);
  			} 
  			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
  			{
  				setWasScreenOn(true);
  			}
  		}
  		
  		public boolean wasScreenOn() 
  		{
            return wasScreenOn;
  		}

  		public void 
  		setWasScreenOn(boolean screenOn) 
  		{
  			wasScreenOn = screenOn;
  		}
      }
  	
  	@Override
  	protected void onNewIntent(Intent intent)
  	{
  		super.onNewIntent(intent);
  		// The new intent is installed only while checkMessage reads it, then replaced with an
  		// empty one, so later getIntent() calls see no push extras.
  		setIntent(intent);
  		checkMessage(intent);
  		setIntent(new Intent());
  	}
  	
    private void showMessageToast(String message)
    {
    	// Despite the name, this only writes to the log.
    	Log.d("test", "xxx: message recieved: " + message);
    }
  	
    private void checkMessage(Intent intent) 
    {
        // Only the first matching push extra is logged, in the order checked below.
        if (null != intent) 
        {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) 
            {
                showMessageToast("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            } 
            else if (intent.hasExtra("REGISTER_EVENT")) 
            {
                showMessageToast("register");
            } 
            else if (intent.hasExtra("UNREGISTER_EVENT")) 
            {
                showMessageToast("unregister");
            } 
            else if (intent.hasExtra("REGISTER_ERROR_EVENT")) 
            {
            	showMessageToast("register error");
            } 
            else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) 
            {
            	showMessageToast("unregister error");
            }
        }
    }
   
    /**
     * Pauses the game clock while asking the user to quit. The dialog cannot be cancelled with
     * Back. "Yes" finishes the activity and "No" resumes the clock.
     */
    public void showMessageAndQuit()
    {
    	if (mGameView != null)
    	{
    		mGameView.onPauseTime();
    	}
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_message))
               .setCancelable(false)
               .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() 
            		   {
                               public void onClick(final DialogInterface dialog, final int id) 
                               {
                            	   finish();
                               }
                           })
               .setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() 
            		   {
                               public void onClick(final DialogInterface dialog, final int id) 
                               {
                            	   dialog.cancel();
                            	   if (mGameView != null)
                               	   {
                            		   mGameView.onResumeTime();
                            	   }
                               }
                           });
        final AlertDialog alert = builder.create();
        alert.show();
    }
	
    public void startMoreGamesModule(LaunchEnum launchEnum)
    {
    	helper.startMoreGamesModule(launchEnum);
    }
    
	void loadSupportedFeaturesSettings()
	{
		// Creates the expansion-file helper when "apk_expansion_packs" is listed. If it is listed
		// twice, the second helper replaces the first.
		int resource_id = getResources().getIdentifier("supported_features", "array", getPackageName());
		if (resource_id != 0)
		{			
			String[] supported_features = getResources().getStringArray(resource_id); 
			for (int i=0; i<supported_features.length; i++)
			{
				if (supported_features[i].equalsIgnoreCase("apk_expansion_packs")) 
				{
					mOBBSupportHelper = new OBBSupportHelper(this);
				}
			} 
		}		
	}
	
    public void setUpTextureType() {
        // Firstly try to take tc type from starter activity
        // and then if it fails use game-specific texture type
        mTexturesType = getIntent().getIntExtra("Textures", 1);
        // The texture name is kept for the analytics event reported in onStart.
        mTexturesName = GameRenderer.getTextureName(mTexturesType);
        Log.w("Test", "--------- setup textures for activity tcType:" + mTexturesType + " tcName:" + mTexturesName);
    }
     
	/**
	 * Builds the resolution tables and picks one for the display. With pairs {800,480,1280,720}, a
	 * 1280x720 display matches index 1. A 1920x1080 display matches nothing, gets the extra index
	 * 2, and then falls back to 1. A display narrower than 800 gets the error dialog and false.
	 */
	public boolean setUpAndCheckResolutions()
	{
		int[] resolutions = getResolutions();
		int[] resSize = getResourcesSize();
		// Each table has one slot more than the pairs listed. The extra slot of platforms stays 0,
		// so index 2 in the example is not found there, and the search below falls back to a
		// listed index.
		int[] platforms = new int[resolutions.length / 2 + 1];
		mResolutions = new Point[resolutions.length / 2 + 1];
		mResSize = new Point[resolutions.length / 2 + 1];
		for (int i = 0; i < resolutions.length / 2; i++)
		{
			mResolutions[i] = new Point(resolutions[i * 2], resolutions[i * 2 + 1]);
			mResSize[i] = new Point(resSize[i * 2], resSize[i * 2 + 1]);
			platforms[i] = i;
		}
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		// w is the longer side and h the shorter. For portrait they are swapped, so the comparison
		// uses the orientation the game asked for.
		Integer w = Math.max(d.getWidth(), d.getHeight());
		if (w >= mResolutions[0].x)
		{
			Integer h = Math.min(d.getWidth(), d.getHeight());
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				int tmp = w;
				w = h;
				h = tmp;
			}
			mDisplayResolution = new StringBuilder(w.toString()).append('x').append(h.toString()).toString(); 
			mPlatformType = -1;
			for (int i = 0; i < mResolutions.length - 1; ++i)
			{
				if (w == mResolutions[i].x && h == mResolutions[i].y)
				{
					// try to find exact platform type
					mPlatformType = i;
					break;
				}
			}
			
			// No exact match: the extra last slot takes the device's own size and copies the
			// resource size of the last listed pair.
			if (mPlatformType == -1)
			{
				// platform type wasn't found
				// use highest resolution folder instead
				mPlatformType = mResolutions.length - 1;
				
				// update highest resolution with device size
				mResolutions[mPlatformType] = new Point(w, h);
				mResSize[mPlatformType] = new Point(mResSize[mPlatformType - 1].x, mResSize[mPlatformType - 1].y);
			}
			
			if (platforms.length != 0){
				// Walks down from the chosen index to the first one present in platforms. This is
				// how the unmatched extra slot falls back to the largest listed resolution.
				for (int i = mPlatformType; i >= 0; i--){
					if (IsPlatformResourcesAvaible(platforms, i)){
						mPlatformType = i;
						break;
					}
				}
			} else { mPlatformType = 0; }
			
			String[] urlsResolution = getUrlsResolutions();
			if (urlsResolution != null) {
				// If the subclass lists fewer URL folders than resolutions, the last folder is
				// used.
				mUrlResolution = mPlatformType < urlsResolution.length ? urlsResolution[mPlatformType] : urlsResolution[urlsResolution.length - 1];
			}
			mResolution = new StringBuilder().append(mResolutions[mPlatformType].x).append("x").append(mResolutions[mPlatformType].y).toString();
			
			String externalStorage = Environment.getExternalStorageDirectory().getPath();
			
			// Base path on external storage. initDataDirectory and cleanUpDataDirectory build on
			// it.
			mAppPathOnSDCard = externalStorage + "/android/data/" + getPackageName().toLowerCase();
			
			Log.w("Test", "Platform type=" + mPlatformType + " width=" + mResolutions[mPlatformType].x + " height=" + mResolutions[mPlatformType].y);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getString(R.string.wrong_resolution_message))
	               .setCancelable(false)
	               .setPositiveButton(getString(R.string.wrong_resolution_button), new DialogInterface.OnClickListener() {
	                   public void onClick(final DialogInterface dialog, final int id) {
	                       finish();
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();
	        return false;
		}
		return true;
	}

	public void initDataDirectory()
	{	
		Resources res = getResources();

		try
		{
			String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// The path is <external>/android/data/<package>/<versionName>/<app_name>/data/<WxH>/.
			// Each app version therefore gets a fresh folder, which is what cleanUpDataDirectory
			// removes.
			mDataFolder = mAppPathOnSDCard + "/" + ver + "/" + res.getString(R.string.app_name) + "/data/" + mResolution + "/";
			Log.w("Test", "sdcardpath : " + mDataFolder);
			File d = new File(mDataFolder);
			d.mkdirs();
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
	}
    
    protected boolean checkIfNeedToDownloadAnyPackFile() {
    	boolean needToDownload = false;
    	
        String[] urls = getUrls();
        for (int i = 0; i < urls.length; i++) {
            String file = urls[i];
            // Stops at the first URL that is still needed.
            needToDownload = isNeedFile(file);
            if (needToDownload)
            	break;
        }
        
        return needToDownload;
    }
    
    private void deleteDirectoryRecursive(File fileOrDirectory) {
	    // Children are deleted first because File.delete fails on a directory that is not empty.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteDirectoryRecursive(child);

	    fileOrDirectory.delete();
    }
    
    private boolean validateVersionPair(String pair) {
    	boolean valid = false;
    	
    	// Accepts only a plain "major.minor" name: "1.2" passes. "1.02" fails because it prints
    	// back as "1.2", and "1.2.3" fails on the part count.
    	String[] numbers = pair.split("\\.");
    	if (numbers.length == 2)
    	{
    		int major = Integer.parseInt(numbers[0]);
    		int minor = Integer.parseInt(numbers[1]);
    		valid = pair.equals(major + "." + minor);
    	}
    	
    	return valid;
    }
    
    protected void cleanUpDataDirectory() {
    	// Removes every version-named folder under the app's external path.
    	File dataDir = new File(mAppPathOnSDCard);
    	if (dataDir.exists())
    	{
    		for (File child : dataDir.listFiles())
    		{
    			if (validateVersionPair(child.getName()))
    			{
    				deleteDirectoryRecursive(child);
    			}
    		}
    	}
    }
    
	@Override
	public void onServiceConnected(Messenger m) 
	{
		// Passes the downloader service connection on to the helper.
		if (mOBBSupportHelper != null)
		{
			mOBBSupportHelper.onServiceConnected(m);
		}
	}
	
	@Override
	public void onDownloadStateChanged(int newState) 
	{
	            // On completion the download is reported, the helper is stopped and the game
	            // loads.
	            if (newState == IDownloaderClient.STATE_COMPLETED)
	            {
	                FlurryAgent.endTimedEvent(getString(R.string.DownloadTimeEvent));
	                FlurryReportAPI.ReportDowloadEvent(this, FlurryReportAPI.DownloadEventValue.COMPLETE, null);
	                FlurryReportAPI.ReportEvent("Data downloading stats", "Status", "Downloaded from Google storage");
                    try {
                    	if (mOBBSupportHelper != null)
                    	{
                    		mOBBSupportHelper.onStop();
                    	}
                  	    afterDownload();
              		} catch (Exception e) {
              			processException(e);
              		}
	            }
	            else if (newState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION ||
	            		newState == IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION)
	            {
	            	// While the wifi-only downloader needs cellular permission and no dialog is
	            	// open, the download is paused and the user is asked. If permission was
	            	// already granted, the helper allows cellular at once.
	            	if (mAskForCellularDialogIsVisible == false)
	            	{
	            		if (!mOBBSupportHelper.cellularPermissionGranted())
	            		{
	            			mOBBSupportHelper.setPause(true);
	            	        Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
	            			pause_button.setText(R.string.downloading_resume);
	            			
				        	askForCellularDownloadingPermission();
	            		}
	            		else
	            		{
	            			mOBBSupportHelper.grantCellularDownloading();
	            			
	            	        Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
	            			pause_button.setText(R.string.downloading_pause);
	            		}
	            	}
	            }
	  
	            int MessageStringId = Helpers.getDownloaderStringResourceIDFromState(newState);
	            // failure states of the downloader
	            if (newState >= IDownloaderClient.STATE_FAILED_UNLICENSED && newState <= IDownloaderClient.STATE_FAILED) {
            		FlurryReportAPI.ReportEvent("Data downloading stats", "Status", "Download failed: " + getResources().getStringArray(R.array.DownloadObbFailureValues)[newState - IDownloaderClient.STATE_FAILED_UNLICENSED]);
	            }
	            // The status text is updated for every state while the download layout is showing.
	            TextView downloading_status = getDownloadProgressTxt();
	            if (downloading_status != null) {
	              downloading_status.setText(MessageStringId);
	            }
	}

	private void askForCellularDownloadingPermission()
	{
	    // The visible flag is set before show and cleared by either button. Onlyolumn one dialog
	    // is open at a time.
	    final AlertDialog alertDialog = new AlertDialog.Builder(Test.this).create();
	    alertDialog.setTitle(R.string.app_name);
	    alertDialog.setMessage(getString(R.string.downloading_ask_cellular_permission_dialog));
	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mOBBSupportHelper.grantCellularDownloading();
				
    			Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
    			pause_button.setText(R.string.downloading_pause);
    			
				mAskForCellularDialogIsVisible = false;
			}
		});
	    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.no), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
				mOBBSupportHelper.setPause(true);
				mAskForCellularDialogIsVisible = false;
	        }
	      });
	    
	    mAskForCellularDialogIsVisible = true;
	    alertDialog.show();
	}
	
	
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		// The helper stores the total first, because updateDownloadOBBProgressStatus reads it back
		// through getExpansionFilesSize.
		mOBBSupportHelper.setOverallBytes(progress.mOverallTotal);
        updateDownloadOBBProgressStatus(progress.mOverallProgress);
	}

	/**
	 * Percent is 100 * downloaded / total in long arithmetic. 30 MB of 120 MB gives 25 and the
	 * text "…30Mb/120Mb (25%)". With nothing downloaded, a paused download clears the text;
	 * otherwise it shows the sending-request message. A total of 0 or less changes nothing.
	 */
	void updateDownloadOBBProgressStatus(long downloadedSize) 
	{
		if (mOBBSupportHelper != null) 
		{
	        Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
	        if (pause_button != null)
	        {
				if (mOBBSupportHelper.isPauseActive()) 
				{
					pause_button.setText(R.string.downloading_resume);
				}
				else
				{
					pause_button.setText(R.string.downloading_pause);
				}

		        final long overallSize = mOBBSupportHelper.getExpansionFilesSize();
		        if (overallSize > 0)
		        {
					final int procents = (int)((100 * downloadedSize) / overallSize);
					String progress_text = null;
					if (downloadedSize > 0)
					{
						progress_text = getString(R.string.downloading) + " " + (downloadedSize / (1024*1024)) + "Mb/" + (overallSize / (1024*1024)) + "Mb (" + procents + "%)";
					}
					else if (mOBBSupportHelper.isPauseActive())
					{
						progress_text = null;
					}
					else
					{
						progress_text = getString(R.string.downloading_sending_request);
					}
		            TextView downloading_status = getDownloadProgressTxt();
		            downloading_status.setText(progress_text);
		            ProgressBar progressBar = getDownloadProgressBar();
		            progressBar.setProgress(procents);
		        }
	        }
		}
	}
	 
	byte[] ConertJPGtoPNG(byte[] jpg) 
	{
		byte[] png = null;
		try 
		{
			// Decodes any image format BitmapFactory supports and re-encodes it as PNG, which
			// ignores the quality value. On any exception, null is returned.
			Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			png = stream.toByteArray();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return png;
    }
	
	/**
	 * Reads a manifest meta-data value as a string, so numbers come back as text. Missing
	 * metadata, a missing key or a lookup failure all give null.
	 */
	private String getValueFromAppMetadata(String key)
	{
		String res = null;
		
		ApplicationInfo ai = null;
		try 
		{
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.e("test", e.getMessage());
			return res;
		}
		
		Bundle bundle = ai.metaData;

		if (bundle != null)
		{
			Object  object = bundle.get(key);
			if (object != null)
			{
				res = object.toString();
			}
		}
		return res;
	}
	
	public void FacebookPostToWallDialog(final String strUserId, final String strMessage) 
	{
		try
		{
		    // Posted to the UI thread, so the try only guards the post itself, not the Facebook
		    // dialog.
		    mHandler.post(new Runnable() {
		      @Override
		      public void run() {
		    	  mSocialConnect.FacebookPostToWallDialog(strUserId, strMessage);
		      }
			});			
		}
		catch(Throwable e)
		{
			Log.e("test", "Exeption at FacebookPostToWallDialog" + e.getMessage());
			e.printStackTrace();
		}
	  }

	@Override
	public void processNewData(int gamesAmount, int newsAmount) {
		// The flag lets the game ask moreGamesDataReceived later, if the data arrived before the
		// GameView existed.
		m_moreGamesDataReceived = true;
		if (mGameView != null)
		{
			Log.i("test", "nativeOnMoreGamesDataReceived");
			mGameView.nativeOnMoreGamesDataReceived();
		}

	}
	
	public final boolean moreGamesDataReceived()
	{
		return m_moreGamesDataReceived;
	}
	
	public static void setupOrientationForActivity(Activity activity)
	{
		// Applies only with the "support_autorotate" feature. From API 9 it uses sensor landscape
		// when the user's auto-rotate setting is on, and fixed landscape otherwise. Older versions
		// always get fixed landscape.
		if (isFeatureEnabled(activity, "support_autorotate"))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				try 
				{
					final int  accelerometer_rotation = Settings.System.getInt( activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
					if (accelerometer_rotation != 0)
					{
		                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
					}
					else
					{
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} 
				catch (Settings.SettingNotFoundException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	public void showInterstitial(String location)
	{
		// Shows a ChartBoost interstitial at the given location, or the default one when location
		// is null.
		if (IsChartBoostAllowed() == true)
		{
			if (location != null)
			{
				m_cb.showInterstitial(location);
			}
			else
			{
				m_cb.showInterstitial();
			}
		}
	}
	
	/**
	 * On the first launch, the first call clears the stored flag and returns true, and later calls
	 * in that process also return true. On later launches it returns false. A stored value of the
	 * wrong type also gives false.
	 */
	private boolean firstRun()
	{
		if (m_firstRun == false)
    	{
			try
			{
				// Restore preferences
                SharedPreferences settings = getSharedPreferences(FIRSTRUN_FILE_NAME, Context.MODE_PRIVATE);
                boolean firstRun = settings.getBoolean(FIRSTRUN_KEY, true);
                if (firstRun)
                {
                	// Set "is first run" flag to false
                	SharedPreferences.Editor editor = settings.edit();
                	editor.putBoolean(FIRSTRUN_KEY, false);
                	editor.commit();
                	m_firstRun = true;
                }
			}
			catch (ClassCastException e)
			{
				Log.e("test", "ClassCastException");
				e.printStackTrace();
			}
	     }
    	
    	return m_firstRun;	
	}
}
