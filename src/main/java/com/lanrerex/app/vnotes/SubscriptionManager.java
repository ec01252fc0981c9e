package com.lanrerex.app.vnotes;

import com.lanrerex.build.BuildConfig;
import com.lanrerex.integration.diagnostics.DebugLog;
import java.util.Vector;

/**
 * The SubscriptionManager class provides support functions for managing the application subscription state and each
 * product associated with vnotes.
 * <p>
 * Activities can register to listen for subscription state changes as well as query the current state.
 */
public final class SubscriptionManager extends DeviceCapabilities
{
    // Array of all products in the system associated with the current user
    private static Vector productList = null;
    // Subscriber preferences (archive email and mode, name); the subscription itself is DeviceCapabilities' SubscriptionState
    private static SubscriptionInfo subscription = null;
    // Array of all the activities that have asked to be notified of state changes.
    private Vector listeners = null;
    // The current state of the subscription
    private int state = 1;
    // The pending state of the subscription.
    private int pendingState = -1;

    /**
     * Returns the product id associated with the text name.  Useful for making UI level decisions.
     * <p>
     * Note, the name is defined in the 'name' field of the ServiceOption record.
     * @param name The case sensitive name of the product.
     * @return The unique product id. Returns -1 if no product name matches.
     */
    public static int getIdByName(String name)
    {
        // Stays -1 when the list is empty or nothing matches; the comparison is case sensitive and
        // throws if name is null.
        int id = -1;
        Vector products = getProducts();

        for (int index = 0; index < products.size(); index++) {
            final ServiceOption product = (ServiceOption)products.get(index);
            // Calling equals on the argument rather than the field means a product with a null
            // name is skipped instead of throwing.
            if (name.equals(product.name)) {
                id = product.id;
                break;
            }
        }

        return id;
    }

    /**
     * Returns the global subscriber preferences object.  This is created on demand.
     * @return The global subscriber preferences object.
     */
    public static SubscriptionInfo getSubscriptionInfo()
    {
        // Check for one time initializing of the subscription object
        if (subscription == null) {
            // Created lazily and shared by every caller; reset() clears it, so the next call
            // creates a new empty object whose status is -1.
            subscription = new SubscriptionInfo();
        }

        return subscription;
    }

    /**
     * Returns the subscription status of the specified product.
     * @param productId The unique product id.
     * @return The subscription status of the specified product.
     * Returns -1 if the product id is not recognized.
     */
    public static int getStatusById(int productId)
    {
        // Only the first product with a matching id counts, so later duplicates are never seen.
        int status = -1;
        Vector products = getProducts();

        for (int index=0; index < products.size(); index++) {
            final ServiceOption product = (ServiceOption)products.get(index);

            if (product.id == productId) {
                status = product.status;
                break;
            }
        }

        return status;
    }

    /**
     * Returns the global list of available products for the current user.  Note that the
     * returned Vector is not guaranteed to be populated.
     */
    public static Vector getProducts()
    {
        // Check for one time initializing of the productList vector.
        if (productList == null) {
            // Lazy creation means getProducts never returns null, which lets the lookup loops skip
            // null checks.
            productList = new Vector();
        }

        return productList;
    }

    /**
     * Retrieves the name of the product associated with the specified product id.
     * @param productId The unique product id.
     * @return The name of the specified product.  If the id is invalid an empty string will be returned.
     */
    public static String getNameById(int productId)
    {
        Vector products = getProducts();
        // An empty string rather than null is returned for unknown ids, so callers can use the
        // result directly.
        String name = "";

        for (int index = 0; index < products.size(); index++) {
            final ServiceOption product = (ServiceOption)products.get(index);

            if (product.id == productId) {
                name = product.name;
                break;
            }
        }

        return name;
    }

    /**
     * Returns the product id of the first free product in the product list.
     * @return The unique id of a free product. -1 will be returned if no free
     * product can be found.
     */
    public static int getFreeProductId()
    {
        int id = -1;
        Vector products = getProducts();

        for (int index = 0; index < products.size(); index++) {
            final ServiceOption product = (ServiceOption)products.get(index);

            // A status of 0 is treated as free here, the same test used by hasFreeProduct and
            // isFreeTrial.
            if (product.status == 0) {
                id = product.id;
                break;
            }
        }

        return id;
    }

    /**
     * Indicates if the user has a free product available.
     * @return True if a free product is available, false otherwise.
     */
    public static boolean hasFreeProduct()
    {
        // Gives the same answer as getFreeProductId() != -1; the two loops must keep the same
        // test.
        boolean freeProductAvailable = false;
        Vector products = getProducts();

        for (int index = 0; index < products.size(); index++) {
            final ServiceOption product = (ServiceOption)products.get(index);

            if (product.status == 0) {
                freeProductAvailable =  true;
                break;
            }
        }

        return freeProductAvailable;
    }

    /**
     * Indicates if a voicenote can be played in the player or just in the background.
     * @return True if playback is allowed, false otherwise.
     */
    public static boolean isPlaybackAllowed()
    {
        boolean playback = true;
        SubscriptionManager manager = VnoteManager.getCachedVttSubscription();

        // A missing manager is treated as state 1, which denies playback below.
        int state = (manager != null) ? VnoteManager.getCachedVttSubscription().state : 1;

        // States 1, 7, 3 and 2 always deny playback; states 4 and 11 allow it only during a free
        // trial; every other state allows it.
        if ((state == 1) ||
            (state == 7) ||
            (state == 3) ||
            (state == 2) ) {
            playback = false;
        } else if ((state == 4) ||
                (state == 11)) {
            if ((manager == null) || !isFreeTrial()) {
                playback = false;
            }
        }

        return playback;
    }

    /**
     * Returns a new vector of all products whose status is not 0.
     * @return A Vector array of all matching ServiceOption records.
     */
    public static Vector getActiveProducts()
    {
        // Products with status 0 are left out; the result is a new Vector, but it holds the same
        // ServiceOption objects as the global list.
        final Vector vec = getProducts();
        final Vector activeProductList = new Vector();
        final int vecSize = vec.size();
        ServiceOption option = null;

        for (int index = 0; index < vecSize; index++) {
            option = (ServiceOption)vec.get(index);
            // Only add options whose status is not 0
            if (option.status != 0) {
                activeProductList.add(option);
            }
        }

        return activeProductList;
    }


    /**
     * Checks whether a free trial or grace period subscription has not yet expired.
     * @return True if the subscription is valid, false otherwise.
     */
    public static boolean isSubscriptionValid()
    {
        boolean valid = false;
        boolean gracePeriod = false;
        SubscriptionState subscription = getSubscription();

        if (subscription != null) {
            // Status 8 is treated as a grace period, which counts as valid until expiry even
            // without a free trial.
            gracePeriod = (subscription.statusCode == 8);
        }

        if (isFreeTrial() || gracePeriod) {
            final long now = System.currentTimeMillis() / 1000;
            // Safe only because isFreeTrial or gracePeriod being true requires subscription to be
            // non-null; expiryTime is in seconds, so now is divided by 1000.
            long expiryRemaining = subscription.expiryTime - now;

            if ( expiryRemaining > 0) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Deletes any products currently in the product list.
     */
    public static void clearProducts()
    {
        if (productList != null) {
            productList.clear();
        }
    }

    /**
     * Sets the current subscription state and notifies any
     * activities that have asked to be notified of such changes.
     */
    public final void setState(int state)
    {
        // The state is stored even when listeners are not notified, so a view brought back to the
        // foreground should read getState rather than rely on a missed callback.
        this.state = state;
        super.setState(state);

        // Only notify app views if the app is in the foreground.
        if (BuildConfig.applicationInForeground && (listeners != null)) {
            // The size is read once, so a listener that removes itself during the callback can
            // make a later get go out of range.
            final int numElements = listeners.size();
            for (int index = 0; index < numElements; index++) {
                ((ActivityEventListener)listeners.get(index)).onStateChanged(this.state);
            }
        }
    }

    /**
     * Adds an activity to the list of views to inform when changes in the
     * subscription state occur.
     */
    public final void addListener(ActivityEventListener listener)
    {
        if (listeners == null) {
            listeners = new Vector();
        }

        // Duplicates are not checked, so adding the same listener twice notifies it twice.
        listeners.add(listener);
    }

    /**
     * Removes an activity from the listener list.
     */
    public final void removeListener(ActivityEventListener listener)
    {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the current subscription state.
     */
    public final int getState()
    {
        return state;
    }

    /**
     * Notifies all the activities that the subscription engine has been reset.
     */
    public final void notifyReset()
    {
        // Only notify app views if the app is in the foreground.
        if (BuildConfig.applicationInForeground && (listeners != null)) {
            final int numElements = listeners.size();
            for (int index = 0; index < numElements; index++) {
                ((ActivityEventListener)listeners.get(index)).onReset();
            }
        }
    }

    /**
     * Sets a pending state.
     */
    public final void setPendingState(int state)
    {
        pendingState = state;
    }

    /**
     * Returns the current pending state.
     */
    public final int getPendingState()
    {
        return pendingState;
    }

    /**
     * Cleans up the subscription engine resources.
     */
    public final void reset()
    {
        if (productList != null) productList.clear();
        // Dropping the reference makes getSubscriptionInfo create a new object whose status is -1.
        if (subscription != null) subscription = null;
        super.reset();

        if (listeners != null) {
            listeners.removeAllElements();
            // Setting the field to null is safe because addListener recreates the Vector.
            listeners = null;
        }
    }
}
