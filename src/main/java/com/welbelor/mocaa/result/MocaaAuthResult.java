package com.welbelor.mocaa.result;

/**
 * Result of a login provider's login, logout or disconnect. The error object is what the provider
 * reports with the code: a message, an exception or the provider SDK's own result.
 */
public class MocaaAuthResult extends MocaaResult
{
	protected MocaaAuthResult(int resultCode, Object error)
	{
		super(resultCode, error);
	}

	public static MocaaAuthResult resultFromSuccess()
	{
		return new MocaaAuthResult(1, null);
	}

	public static MocaaAuthResult resultFromError(int resultCode, Object error)
	{
		return new MocaaAuthResult(resultCode, error);
	}

	public static MocaaAuthResult resultFromErrorCode(int resultCode)
	{
		return resultFromError(resultCode, null);
	}

	public int getAuthResultCode()
	{
		return mResultCode;
	}

	public Object getErrorObject()
	{
		return mErrorObject;
	}
}
