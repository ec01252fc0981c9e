/*
 * Keeps process-wide subscription data in static fields: the plan catalog, pending subscriptions,
 * the current SubscriptionState and the account status response, each list or state object created
 * on first use. Static queries scan the catalog by plan code or name, or classify the current
 * subscription from its statusCode and the planType of its current or active plan. Each instance
 * holds a numeric state and a selection index, and notifies its ProgressUpdateListeners of state
 * changes and refreshes only while Config.listenersEnabled is on. isTrialOrValueState reads the
 * state of the instance returned by VnoteManager.getCapabilities().
 */
package com.lanrerex.app.vnotes;

import com.lanrerex.vtt.VttPlan;
import com.lanrerex.build.Config;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.StringUtil;
import com.lanrerex.vtt.VttStatusResponse;

import java.util.Vector;

public class DeviceCapabilities
{
    /**
     * Plan catalog shared by every lookup below; getPlans creates it, and clearPlans empties it
     * but keeps the same Vector.
     */
    private static Vector plans = null;
    private static Vector pendingSubscriptions = null;
    /**
     * Created on demand by getSubscription; reset sets it back to null, so the next
     * getSubscription call gives a fresh SubscriptionState whose statusCode is -1.
     */
    private static SubscriptionState currentSubscription = null;
    /**
     * Set only through setCurrentAccount; reset leaves it in place.
     */
    private static VttStatusResponse currentAccount = null;
    /**
     * Created by the first addListener and dropped to null by reset.
     */
    private Vector listeners;
    private int state;
    private int selectedIndex;

    public DeviceCapabilities()
    {
        listeners = null;
        // Initial state 1 is one of the states for which isTrialOrValueState returns false.
        state = 1;
        selectedIndex = -1;
    }

    public static boolean isSuspended()
    {
        // getSubscription never returns null, so with no stored subscription the fresh statusCode
        // of -1 gives false.
        int i = getSubscription().statusCode;
        return i == 3 || i == 6 || i == 7;
    }

    /**
     * Returns the planCode of the first catalog plan whose planName or planNameEs equals s, or -1
     * if none does; s must not be null because s.equals is called.
     */
    public static int findPlanIdByName(String s)
    {
        Vector vector = getPlans();
        for(int i = 0; i < vector.size(); i++)
        {
            VttPlan plan = (VttPlan)vector.get(i);
            if(s.equals(plan.planName) || s.equals(plan.planNameEs))
                return plan.planCode;
        }
        return -1;
    }

    public static SubscriptionState getSubscription()
    {
        if(currentSubscription == null)
            currentSubscription = new SubscriptionState();
        return currentSubscription;
    }

    /**
     * Returns the name of the first plan with code i, or an empty string when no plan has that
     * code.
     */
    public static String getPlanName(int i, String s)
    {
        Vector vector = getPlans();
        for(int j = 0; j < vector.size(); j++)
        {
            VttPlan plan = (VttPlan)vector.get(j);
            if(plan.planCode == i)
                return s.equals(Integer.valueOf(R.string.id_encoded_spanish)) ? plan.planNameEs : plan.planName;
        }
        return "";
    }

    public static void setCurrentAccount(VttStatusResponse vttstatusresponse)
    {
        currentAccount = vttstatusresponse;
    }

    /**
     * Returns -1 when no plan in the catalog has code i.
     */
    public static int getPlanType(int i)
    {
        Vector vector = getPlans();
        for(int k = 0; k < vector.size(); k++)
        {
            VttPlan plan = (VttPlan)vector.get(k);
            if(plan.planCode == i)
                return plan.planType;
        }
        return -1;
    }

    public static Vector getPlans()
    {
        if(plans == null)
            plans = new Vector();
        return plans;
    }

    /**
     * Chooses the Spanish name when VnoteManager.isSpanish() is true; an unknown code gives an
     * empty string.
     */
    public static String getLocalizedPlanName(int i)
    {
        Vector vector = getPlans();
        for(int j = 0; j < vector.size(); j++)
        {
            VttPlan plan = (VttPlan)vector.get(j);
            if(plan.planCode == i)
                return VnoteManager.isSpanish() ? plan.planNameEs : plan.planName;
        }
        return "";
    }

    public static Vector getPendingSubscriptions()
    {
        if(pendingSubscriptions == null)
            pendingSubscriptions = new Vector();
        return pendingSubscriptions;
    }

    /**
     * Scans the catalog in order and returns the code of the first plan with planType 0, or -1
     * once the index reaches the end of the list.
     */
    public static int findTrialPlanId()
    {
        int i = -1;
        int j = 0;
        Vector vector = getPlans();
        do
        {
            if(j >= vector.size())
                break;
            VttPlan plan = (VttPlan)vector.get(j);
            if(plan.planType == 0)
            {
                i = plan.planCode;
                break;
            }
            j++;
        } while(true);
        return i;
    }

    /**
     * Same scan as findTrialPlanId, reporting only whether any planType 0 plan exists.
     */
    public static boolean hasTrialPlan()
    {
        boolean flag = false;
        int i = 0;
        Vector vector = getPlans();
        do
        {
            if(i >= vector.size())
                break;
            if(((VttPlan)vector.get(i)).planType == 0)
            {
                flag = true;
                break;
            }
            i++;
        } while(true);
        return flag;
    }

    public static VttStatusResponse getCurrentAccount()
    {
        return currentAccount;
    }

    /**
     * True only when statusCode is 1, 8 or 9 and currentPlan has type 1 or 2; with no
     * subscription, no current plan or another status, it logs and returns false, while a type 0
     * plan under a matching status returns false without logging.
     */
    public static boolean isPaidPlan()
    {
        if(currentSubscription != null)
        {
            boolean flag2 = currentSubscription.statusCode == 1 || currentSubscription.statusCode == 8 || currentSubscription.statusCode == 9;
            if(currentSubscription.currentPlan != null && flag2)
                return currentSubscription.currentPlan.planType == 1 || currentSubscription.currentPlan.planType == 2;
        }
        Logger.logDebug(49, "Could not determine if current subscription was a paid plan.");
        return false;
    }

    /**
     * True for current plan types 0, 1 and 2; currentSubscription and its currentPlan are read
     * without null checks, so both must already be set.
     */
    public static boolean hasKnownPlanType()
    {
        int i = currentSubscription.currentPlan.planType;
        boolean flag = false;
        if(i == 1)
            flag = true;
        else
        if(currentSubscription.currentPlan.planType == 0)
            flag = true;
        else
        if(currentSubscription.currentPlan.planType == 2)
            flag = true;
        return flag;
    }

    public static boolean isFreeTrial()
    {
        if(currentSubscription != null)
        {
            // Same status gate as isPaidPlan: only codes 1, 8 and 9 let the plan type decide.
            boolean flag1 = currentSubscription.statusCode == 1 || currentSubscription.statusCode == 8 || currentSubscription.statusCode == 9;
            if(currentSubscription.currentPlan != null && flag1)
                return currentSubscription.currentPlan.planType == 0;
        }
        Logger.logDebug(49, "Could not determine if current subscription was a free trial.");
        return false;
    }

    public static boolean isActiveFreeTrial()
    {
        if(currentSubscription != null)
        {
            boolean flag1 = currentSubscription.statusCode == 1 || currentSubscription.statusCode == 8 || currentSubscription.statusCode == 9;
            // Checks activePlan, not currentPlan, so the result can differ from isFreeTrial when
            // the two plans differ.
            if(currentSubscription.activePlan != null && flag1)
                return currentSubscription.activePlan.planType == 0;
        }
        Logger.logDebug(49, "Could not determine if current active subscription was a free trial.");
        return false;
    }

    /**
     * Mirrors isFreeTrial with planType 2 instead of 0.
     */
    public static boolean isValuePlan()
    {
        if(currentSubscription != null)
        {
            boolean flag1 = currentSubscription.statusCode == 1 || currentSubscription.statusCode == 8 || currentSubscription.statusCode == 9;
            if(currentSubscription.currentPlan != null && flag1)
                return currentSubscription.currentPlan.planType == 2;
        }
        Logger.logDebug(49, "Could not determine if current subscription was a value plan.");
        return false;
    }

    /**
     * Mirrors isActiveFreeTrial with planType 2 on the active plan.
     */
    public static boolean isActiveValuePlan()
    {
        if(currentSubscription != null)
        {
            boolean flag1 = currentSubscription.statusCode == 1 || currentSubscription.statusCode == 8 || currentSubscription.statusCode == 9;
            if(currentSubscription.activePlan != null && flag1)
                return currentSubscription.activePlan.planType == 2;
        }
        Logger.logDebug(49, "Could not determine if current Active subscription was a value plan.");
        return false;
    }

    public static boolean isTrialOrValueState()
    {
        DeviceCapabilities devicecapabilities = VnoteManager.getCapabilities();
        int i;
        if(devicecapabilities != null)
            i = VnoteManager.getCapabilities().getState();
        else
            i = 1;
        // States 1, 2, 3 and 7 give false, 4 and 11 defer to the current plan, and any other state
        // gives true; for example state 5 returns true without looking at the subscription, while
        // state 4 with a type 1 plan returns false.
        if(i == 1 || i == 7 || i == 3 || i == 2)
            return false;
        if(i != 4 && i != 11)
            return true;
        boolean flag3;
        boolean flag4;
        if(devicecapabilities != null)
        {
            flag3 = isFreeTrial();
            flag4 = isValuePlan();
        } else
        {
            flag3 = false;
            flag4 = false;
        }
        return flag3 || flag4;
    }

    /**
     * Builds a new Vector holding every catalog plan except planType 0, in catalog order; adding
     * to or removing from it leaves the catalog unchanged.
     */
    public static Vector getVisiblePlans()
    {
        Vector vector = getPlans();
        Vector vector1 = new Vector();
        int j = vector.size();
        for(int i = 0; i < j; i++)
        {
            VttPlan plan = (VttPlan)vector.get(i);
            if(plan.planType != 0)
                vector1.add(plan);
        }

        return vector1;
    }

    public static int getVisiblePlanCount()
    {
        return getVisiblePlans().size();
    }

    public static Vector getPendingOffers()
    {
        return getPendingSubscriptions();
    }

    /**
     * getPendingSubscriptions creates the list on demand, so this counts its current entries.
     */
    public static int getPendingCount()
    {
        Vector vector = getPendingSubscriptions();
        int i;
        if(vector != null)
            i = vector.size();
        else
            i = 0;
        return i;
    }

    /**
     * Starts true only for statusCode 8; for a free trial, value plan or status 8 it is then
     * recomputed by comparing expiryTime with the current time in seconds. For example, 1000
     * seconds still to go gives true, and an expiry already past gives false even for status 8.
     */
    public static boolean hasTimeRemaining()
    {
        boolean flag = false;
        long l;
        if(currentSubscription != null)
            if(currentSubscription.statusCode == 8)
                flag = true;
            else
                flag = false;
        if(isFreeTrial() || isValuePlan() || flag)
        {
            l = System.currentTimeMillis() / 1000L;
            flag = currentSubscription.expiryTime - l > 0L;
        }
        return flag;
    }

    /**
     * Whole days left for a free trial or status 8 (value plans are not counted here), by long
     * division that truncates toward zero: 183600 seconds left gives 2, and 129600 seconds past
     * expiry gives -1.
     */
    public static int getDaysRemaining()
    {
        int i = 0;
        long l;
        boolean flag = false;
        if(currentSubscription != null)
            if(currentSubscription.statusCode == 8)
                flag = true;
            else
                flag = false;
        if(isFreeTrial() || flag)
        {
            l = System.currentTimeMillis() / 1000L;
            i = (int)((currentSubscription.expiryTime - l) / 86400L);
        }
        return i;
    }

    /**
     * Empties the catalog without replacing it, so a Vector obtained earlier from getPlans now
     * reads empty too.
     */
    public static void clearPlans()
    {
        if(plans != null)
            plans.clear();
    }

    public static void clearPendingSubscriptions()
    {
        if(pendingSubscriptions != null)
            pendingSubscriptions.clear();
    }

    /**
     * Valid only when an account response is set, marked active, and has a non-blank url.
     */
    public static boolean isAccountValid()
    {
        VnoteManager.getCachedVttSubscription();
        VttStatusResponse vttstatusresponse = currentAccount;
        return vttstatusresponse != null && vttstatusresponse.active && !StringUtil.isBlank(vttstatusresponse.url);
    }

    /**
     * The new state is stored even when notification is off; listeners then get it in registration
     * order.
     */
    public void setState(int i)
    {
        state = i;
        if(Config.listenersEnabled && listeners != null)
        {
            i = listeners.size();
            for(int j = 0; j < i; j++)
                ((ProgressUpdateListener)listeners.get(j)).onStateChanged(state);

        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice per event.
     */
    public final void addListener(ProgressUpdateListener progressupdatelistener)
    {
        if(listeners == null)
            listeners = new Vector();
        listeners.add(progressupdatelistener);
    }

    /**
     * Vector.remove(Object) drops only the first matching entry.
     */
    public final void removeListener(ProgressUpdateListener progressupdatelistener)
    {
        if(listeners != null)
            listeners.remove(progressupdatelistener);
    }

    public int getState()
    {
        return state;
    }

    public final void setSelectedIndex(int i)
    {
        selectedIndex = i;
    }

    /**
     * Calls onRefresh on every listener, in registration order, under the same
     * Config.listenersEnabled gate as setState.
     */
    public final void notifyRefresh()
    {
        if(Config.listenersEnabled && listeners != null)
        {
            int i = listeners.size();
            for(int j = 0; j < i; j++)
                ((ProgressUpdateListener)listeners.get(j)).onRefresh();

        }
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * The plan, pending and subscription data are static, so resetting any instance clears them
     * for every caller; currentAccount, state and selectedIndex are kept.
     */
    public void reset()
    {
        clearPlans();
        clearPendingSubscriptions();
        if(currentSubscription != null)
            currentSubscription = null;
        if(listeners != null)
        {
            listeners.removeAllElements();
            listeners = null;
        }
    }

    /**
     * Same object as getSubscription, created on demand.
     */
    public static SubscriptionState getSubscriptionState()
    {
        return getSubscription();
    }

    /**
     * Same result as isTrialOrValueState.
     */
    public static boolean isSubscriptionActive()
    {
        return isTrialOrValueState();
    }

    /**
     * The pending offers are the transcription language options: dialog 156 is offered when any
     * are pending.
     */
    public static int getLanguageCount()
    {
        return getPendingCount();
    }

    /**
     * The account is the privacy/opt-in response from the VTT server (event 146).
     */
    public static VttStatusResponse getPrivacyResponse()
    {
        return currentAccount;
    }

    /**
     * Returns the instance state, not the SubscriptionState statusCode.
     */
    public final int getSubscriptionStatus()
    {
        return getState();
    }
}
