/*
 * Collects the callback interfaces that SDK operations use to hand results back to the caller.
 * Most of them deliver a MocaaResult or one of its related result types, sometimes with extra
 * values such as tokens or lists; Listener passes only an int, and AgreementListener and
 * PopupListener take no result at all. LogoutListener, DisconnectListener and
 * CheckMaintenanceListener add nothing to ApiListener, so they differ only by type. PopupListener
 * is the base for two richer popup callbacks, and a holder of a PopupListener can test with
 * instanceof to see whether it also accepts results.
 */
package com.welbelor.mocaa.result;

import com.google.android.gms.games.achievement.Achievement;

import java.util.List;

public class MocaaListener 
{
	public interface InitializeListener
	{
		public void onResult(MocaaResult result, boolean packageChanged, String newPackageName);
	}
	
	public interface IdentificationListener
	{
		public void onResult(MocaaResult mocaaResult);
	}
	
	public interface DeepLinkListener
	{
		public void onDeepLinkRequest(int resultCode, String fromPackage);
	}
	
	public interface PushRegistListener
	{
		public void onResult(MocaaResult mocaaResult,String token);
	}
	
	public interface UnconsumedListener
	{
		public void onResult(MocaaResult mocaaResult, List<MocaaBillingResult> unconsumedBillings);
	}
	
	public interface ForceConsumeAllProductsListener
	{
		public void onResult(MocaaResult mocaaResult);
	}
	
	public interface Listener
	{
		void onResult(int resultCode);
	}
	/**
	 * Same single onResult(MocaaApiResult) as ApiListener, so any ApiListener implementation shape
	 * fits here.
	 */
	public interface LogoutListener extends ApiListener
	{
	}
	
	public interface DisconnectListener extends ApiListener
	{
	}

	public interface CheckMaintenanceListener extends ApiListener
	{
	}

	public interface PurchaseListener
	{
		void onResult(MocaaBillingResult result);
	}

	public interface LogoutResultListener
	{
		void onResult(MocaaAuthResult result);
	}

	public interface DisconnectResultListener
	{
		void onResult(MocaaAuthResult result);
	}

	public interface LoadPartnerListener
	{
		void onResult(MocaaResult result);
	}
	
	public interface CancelPartnerListener
	{
		void onResult(MocaaResult result);
	}

	public interface LoginResultListener
	{
		void onResult(MocaaAuthResult result, String accessToken, String refreshToken, String additionInfo);
	}
	
	public interface AgreementListener
	{
		/**
		 * HostActivity calls onSuccess only when the agreement page returns an "isAgreement" extra
		 * of true; a missing result, a missing extra or false leads to onCancel.
		 */
		void onSuccess();
		void onCancel();
	}
	
	public interface CouponListener
	{
		/**
		 * HostActivity calls onClosed when the coupon page finishes, while onResult comes
		 * separately from raiseCouponListener.
		 */
		public void onClosed();
		public void onResult(MocaaCouponResult result);
	}
	
	/**
	 * Base for the popup callbacks: onClosed fires when the popup flow ends, whether or not a
	 * result was reported.
	 */
	public interface PopupListener
    {
        void onClosed();
    }
    
    public interface PopupResultListener extends PopupListener
    {
        void onResult(MocaaResult result);
    }
    
    public interface PopupBillingResultListener extends PopupListener
    {
        void onBillingResult(MocaaBillingResult billingResult);
    }
	
	public interface LoginApiListener
	{
        public void onResult(MocaaApiResult apiResult, String partnerUserId, String partnerEmail);
	}
	
	public interface AMSListener 
	{
        public void onResult(MocaaApiResult apiResult);
	}
	
	public interface ApiListener
	{
        public void onResult(MocaaApiResult apiResult);
	}

	public interface SetBillingStoreListener
	{
		void onResult(MocaaResult result);
	}

	public interface PauseListener
	{
		void onResult(MocaaResult result);
	}
	public interface ResumeListener
	{
		void onResult(MocaaResult result);
	}
	public interface LoadAchievementsListener
	{
		void onResult(MocaaResult result, List<Achievement> achievements);
	}
}
