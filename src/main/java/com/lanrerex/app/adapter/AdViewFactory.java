/*
 * Hands out the ad request and ad banner objects, first trying classes loaded by name through
 * reflection and otherwise falling back to local implementations. Each private loader turns any
 * Exception into a null result. Each public getter replaces null with a NullAdRequest or a new
 * CarrierAdView, so the getters never return null.
 */
package com.lanrerex.app.adapter;

import android.app.Activity;

import com.lanrerex.app.customui.DialogFactory;
import com.lanrerex.app.customui.LocationListener;
import com.lanrerex.app.customui.AdBanner;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdViewFactory extends DialogFactory
{
  // Returns null when the CysaRio request class can't be created
  private static LocationListener loadAdRequest()
  {
    LocationListener request = null;
    try
    {
      // An empty parameter list selects the public no-argument constructor; a missing class, a
      // missing constructor or an object that is not a LocationListener ends in a catch below with
      // request still null.
      LocationListener loadedRequest = (LocationListener)Class.forName("com.dallenia.app.ads.SM_CysaRioRequest").getConstructor(new Class[0]).newInstance(new Object[0]);
      request = loadedRequest;
      return request;
    }
    catch (IllegalArgumentException e)
    {
      return request;
    }
    catch (InstantiationException e)
    {
      return request;
    }
    catch (IllegalAccessException e)
    {
      return request;
    }
    catch (InvocationTargetException e)
    {
      return request;
    }
    catch (ClassNotFoundException e)
    {
      return request;
    }
    catch (Exception e)
    {
    }
    // Reached only through the generic Exception catch, for example NoSuchMethodException or
    // ClassCastException; request is still null here.
    return request;
  }

  // Returns null when the CysaRio view class can't be created
  private static AdBanner loadAdView(Activity activity)
  {
    AdBanner adView = null;
    try
    {
      Class<?> viewClass = Class.forName("com.dallenia.app.ads.SM_CysaRioAdView");
      Class[] parameterTypes = new Class[1];
      parameterTypes[0] = Activity.class;
      // The view class must declare a public constructor taking exactly an Activity; the given
      // activity is its only argument.
      Constructor<?> constructor = viewClass.getConstructor(parameterTypes);
      Object[] arguments = new Object[1];
      arguments[0] = activity;
      AdBanner loadedView = (AdBanner)constructor.newInstance(arguments);
      adView = loadedView;
      return adView;
    }
    catch (IllegalArgumentException e)
    {
      return adView;
    }
    catch (InstantiationException e)
    {
      return adView;
    }
    catch (IllegalAccessException e)
    {
      return adView;
    }
    catch (InvocationTargetException e)
    {
      return adView;
    }
    catch (ClassNotFoundException e)
    {
      return adView;
    }
    catch (Exception e)
    {
    }
    return adView;
  }

  @Override
  public final LocationListener getLocationListener()
  {
    LocationListener request = loadAdRequest();
    if (request == null)
      request = new NullAdRequest();
    return request;
  }

  @Override
  public final AdBanner getAdBanner(Activity activity)
  {
    AdBanner adView = loadAdView(activity);
    if (adView == null)
      adView = new CarrierAdView(activity);
    return adView;
  }
}
