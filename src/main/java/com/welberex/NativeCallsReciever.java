/*
 * Keeps a static reference to the activity from the first Instance call. Static methods forward
 * social-login calls and image conversion to that activity, turning a Throwable into a fixed
 * status value. Instance must run before the forwarding methods, since sm_activity is null until
 * then.
 */
package com.welberex;

import android.util.Log;

public class NativeCallsReciever
{
    private static String LOG_TAG = "NativeCallsReciever";
    static NativeCallsReciever sm_instance = null;
    static Test sm_activity = null;

    private NativeCallsReciever()
    {

    }

    public static NativeCallsReciever Instance(Test activity)
    {
        // Only the first call stores the activity; later calls return the same instance and ignore
        // their argument.
        if (sm_instance == null)
        {
            sm_instance = new NativeCallsReciever();
            sm_activity = activity;
        }
        return sm_instance;
    }

    static int TestMethod(int iVal)
    {
        Log.d(LOG_TAG, "TestMethod " + iVal);
        return 4053;
    }

    static int Facebook_CallGraphAPI(String strRequest, boolean bAuthorize)
    {
    	Log.d(LOG_TAG, "Facebook_CallGraphAPI called with strRequest = " + strRequest + ", bAuthorize = " + bAuthorize);
    	int iRet = -1;
    	try
    	{
    		iRet = sm_activity.mSocialConnect.FacebookCallGraphApi(strRequest, bAuthorize);
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    		// -2 marks any Throwable, including the NullPointerException raised when Instance has
    		// not run yet.
    		iRet = -2;
    	}
    	Log.d(LOG_TAG, "Facebook_CallGraphAPI end");
    	return iRet;
    }
    static void Facebook_Logout()
    {
    	try
    	{
    		sm_activity.mSocialConnect.Facebook_Logout();
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    }
    static int Facebook_Authenticate()
    {
    	int result = -1;//dummy result
    	try
    	{
    		sm_activity.mSocialConnect.AuthorizeFacebook(null);
    		// 0 means the call returned without throwing and 1 that it threw, so the initial -1 is
    		// never returned.
    		result = 0;
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    		result = 1;
    	}
    	return result;
    }

    static boolean Facebook_IsAuthValid()
    {
    	boolean bRes = false;
    	try
    	{
    		bRes = sm_activity.mSocialConnect.IsFacebookAuthorised();
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    	return bRes;
    }
    
    public static byte[] ConvertJpegToPng(byte[] szJpgData)
    {
    	
    	// Unlike the methods above this has no catch, so a null sm_activity or a conversion error
    	// reaches the caller.
    	return sm_activity.ConertJPGtoPNG(szJpgData);
    }
    
}
