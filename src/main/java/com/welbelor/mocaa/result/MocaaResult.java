/*
 * Pairs an integer result code with an optional error object, where only code 1 counts as success.
 * The shared Success instance and the static factories create instances, and resultFromException
 * tags an exception with MocaaError.SDK_INTERNAL_EXCEPTION. getErrorDescription turns the error
 * into text, which toJSON and toString then render.
 */
package com.welbelor.mocaa.result;

import com.welbelor.mocaa.MocaaError;

import org.json.JSONException;
import org.json.JSONObject;

public class MocaaResult
{
	protected int mResultCode = 0;
	protected Object mErrorObject = null;
	
	/**
	 * Shared instance with code 1 and no error.
	 */
	public static final MocaaResult Success = new MocaaResult(1, null);
	
	protected MocaaResult(int resultCode, Object error)
    {
        mResultCode = resultCode;
        mErrorObject = error;
    }
    
    public static MocaaResult resultFromError(int resultCode, Object error)
    {
        return new MocaaResult(resultCode, error);
    }
    
    public static MocaaResult resultFromErrorCode(int resultCode)
    {
    	return resultFromError(resultCode, null);
    }
    
    public static MocaaResult resultFromException(Exception error)
    {
    	return new MocaaResult(MocaaError.SDK_INTERNAL_EXCEPTION, error);
    }

    /**
     * No error gives ""; an exception gives its localized message, which Throwable allows to be
     * null; anything else gives its toString().
     */
    public String getErrorDescription() {
	    if (mErrorObject == null) {
	    	return "";
	    }
	    else if (mErrorObject instanceof Exception) {
	    	return ((Exception)mErrorObject).getLocalizedMessage();
	    }
	    
	    return mErrorObject.toString();
    }

	public int getResultCode()
	{
		return mResultCode;
	}

    public boolean isSuccess() { return 1 == mResultCode; }
     
	/**
	 * Returns null if a put throws JSONException, and toString then falls back to "{}".
	 */
	public JSONObject toJSON()
	{
		JSONObject jsonObject = null;
	    
		try {
			jsonObject = new JSONObject();
			jsonObject.put("ResultCode", getResultCode());
			jsonObject.put("ErrorDescription", getErrorDescription());
		} 
		catch (JSONException e)
		{
			jsonObject = null;
		}
	     
		return jsonObject;
	}
    
	@Override
	public String toString()
	{
		JSONObject jsonObject = toJSON();
		return (jsonObject != null ? jsonObject.toString() : "{}");
	}
	
	/**
	 * With code 1 and no error this gives "ResultCode:1\n". With an error it adds "<Error>\n" and
	 * the error's text, with no trailing newline.
	 */
	public String toResultDescription()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("ResultCode:%d", mResultCode));
        sb.append("\n");
        if(mErrorObject != null) {
            sb.append("<Error>\n");
            sb.append(mErrorObject.toString());
        }
		return sb.toString();
	}
}
