/*
 * Chooses, when constructed, how headset control works and records the choice as the shared
 * AudioRouter mode, then drives a headset object created by reflection along that path. Platforms
 * newer than GINGERBREAD_MR1 get mode 4 at once; older ones look up voice output, close and state
 * methods by reflection and get mode 2 or 1. Mode 3 is set if the mode is still 0 on FROYO or
 * later. Only modes 1 and 2 let connectHeadset create the headset, and the state and voice calls
 * do nothing useful until it exists. Separate static methods find a vendor audio mode method once
 * and cache it, along with optional SCO start and stop methods.
 */
package com.lanrerex.integration;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.audio.AudioRouter;
import com.lanrerex.integration.logging.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection based access to the headset API of older platform versions
 * and to the vendor specific audio mode API.
 */
public class CM_BluetoothHeadset {
    /**
     * Set once findAudioModeMethod has finished probing, so the lookups run at most once; a failed
     * probe is cached as well, leaving audioModeMethod null for every later call.
     */
    private static boolean initialized = false;
    private static Method audioModeMethod = null;
    private static Method startScoMethod = null;
    private static Method stopScoMethod = null;
    /**
     * Object the audio mode method is invoked on; it stays null unless the constructor-based
     * lookup succeeded, and then the method is called without a target.
     */
    private static Object audioModeTarget = null;
	
	/**
	 * On newer platforms the constructor returns right after setting mode 4, so every reflective
	 * instance field keeps its initial value and connectHeadset will refuse to build a headset.
	 */
	public CM_BluetoothHeadset(AudioRouter router){
    	
    		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
                router.setMode(4);
    			return;
    		}
    	
    		// hasItAll becomes true only when the headset class, the three voice and close methods
    		// and the BLUETOOTH permission for the fixed package are all present; any exception,
    		// including a missing method, leaves it false.
    		boolean hasItAll = false;
    		Class classInstance = null, paramClassInstance = null;
    		try{
    			classInstance = Class.forName("android.bluetooth.BluetoothHeadset");
    			paramClassInstance = Class.forName("android.bluetooth.BluetoothDevice");
    			
    			startVoiceOutputMethod = BluetoothHeadset.class.getMethod("startVoiceOutput");
    			stopVoiceOutputMethod = BluetoothHeadset.class.getMethod("stopVoiceOutput");
    			closeMethod = BluetoothHeadset.class.getMethod("close");
    			
    			// connectedState takes the value of the static STATE_CONNECTED field;
    			// getBluetoothState compares each reported state with it.
    			Field	stateField = BluetoothHeadset.class.getField("STATE_CONNECTED");
    			connectedState = stateField.getInt(BluetoothHeadset.class);
    			
				boolean blueToothPermission	= false;
				PackageManager pm = CM_App.getInstance().getApplicationContext().getPackageManager();
				
				if(null != pm){
					int res =  pm.checkPermission(android.Manifest.permission.BLUETOOTH, "com.lanrerex.app.vnotes");
					blueToothPermission = (android.content.pm.PackageManager.PERMISSION_GRANTED == res);
				}
				hasItAll = ((null != classInstance) && (null != startVoiceOutputMethod) && (null != stopVoiceOutputMethod) && (null != closeMethod) && blueToothPermission);
    		} catch(NoSuchMethodException e){
    			
    		} catch(ClassNotFoundException e){
    			hasItAll = false;
    		} catch (Exception e){
    			hasItAll = false;
    		}
    	
    		// The getState(BluetoothDevice) form is tried first and selects mode 2; the
    		// no-argument getState is tried only when the mode is not 2 afterwards, and it selects
    		// mode 1.
    		if(hasItAll){
    		
        		try{
            		getStateGbMethod = BluetoothHeadset.class.getDeclaredMethod("getState",paramClassInstance);

            		getCurrentHeadsetMethod = BluetoothHeadset.class.getDeclaredMethod("getCurrentHeadset");
                    router.setMode(2);
        			Logger.logInfo(23, "CM_BluetoothHeadset::getState::getCurrentHeadset available for GB ");
        		}catch(Exception e){
        			Logger.logInfo(23,"CM_BluetoothHeadset::getState failed to find for GB");
        		}
                    	if (router.getMode() != 2)
    				try{
        		    		getStateFroyoMethod = BluetoothHeadset.class.getDeclaredMethod("getState");

                    	    router.setMode(1);
        					Logger.logInfo(23,"CM_BluetoothHeadset::getState:: available for FROYO");
    	        		}catch(Exception e){
    	        			Logger.logInfo(23,"CM_BluetoothHeadset::getState failed to find for FROYO");    	        			
    	        		}
    		}

            // Fallback when no lookup chose a mode; mode 3 is outside the 1 and 2 that
            // connectHeadset and disconnectHeadset accept.
            if (router.getMode() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                router.setMode(3);

    }
	
	private BluetoothHeadset headset = null;
	private Method getStateFroyoMethod = null;	
	private Method getStateGbMethod = null;	
	private Method getCurrentHeadsetMethod = null;
	private int connectedState;
	private Method startVoiceOutputMethod = null;	
	private Method stopVoiceOutputMethod = null;
	private Method closeMethod = null;
	
	/**
	 * Calling this runs the one-time probe, which also fills in the SCO methods that startSco and
	 * stopSco depend on.
	 */
	public static boolean hasAudioMode(AudioManager audioManager){
        Method m = CM_BluetoothHeadset.findAudioModeMethod(audioManager);
        return null != m;
	}
	
    /**
     * Gives MODE_NORMAL when no method was found. If the call throws, or returns null or a
     * non-Integer so that the cast or unboxing fails, the error is logged and the initial
     * MODE_NORMAL is returned.
     */
    public static int getAudioMode(AudioManager audioManager) {
    	int audioMode = AudioManager.MODE_NORMAL;
        try {
            Method m = CM_BluetoothHeadset.findAudioModeMethod(audioManager);
            if (null != m) {
            	if (null != CM_BluetoothHeadset.audioModeTarget)
            		audioMode = (Integer)m.invoke(CM_BluetoothHeadset.audioModeTarget);
            	else
            		audioMode = (Integer)m.invoke(null, (Object[])null);
                Logger.logInfo(23, "AudioModeMethod returned " + audioMode);
            } else
                return AudioManager.MODE_NORMAL;
        } catch(Exception e) {
            Logger.logInfo(23, "AudioModeMethod returned " + e.getMessage());            
        }
     
        return audioMode;
    }
    
    /**
     * A no-op until findAudioModeMethod has found an audio mode method together with both SCO
     * methods.
     */
    public static void startSco(AudioManager audioManager){
    	
        try {
        	if (null != startScoMethod)
        		startScoMethod.invoke(audioManager);        	
         
        } catch(Exception e) {
            Logger.logInfo(23, e.getMessage());            
        }
   	
    }

    /**
     * Like startSco, this does nothing unless probing found both SCO methods.
     */
    public static void stopSco(AudioManager audioManager){
    	try {
        	if (null != stopScoMethod)
        		stopScoMethod.invoke(audioManager);        	
        } catch(Exception e) {
            Logger.logInfo(23, e.getMessage());            

        }    	
    }
    
    /**
     * Three lookups run in order, each only while audioModeMethod is still null: audioMode on the
     * lowercase class name, audioMode on the capitalized name, then getAudioMode on an instance
     * built with the application context.
     */
    private static Method findAudioModeMethod(AudioManager audioManager){
    	if (!initialized) {
            try {
            	Class<?> audioModeClass = Class.forName("com.sprint.hardware.bluetooth");
            	audioModeMethod = audioModeClass.getDeclaredMethod("audioMode", new Class[]{});
            } catch(Exception e) {
                Logger.logInfo(23, "AudioModeMethod returned " + e.getMessage());            
                audioModeMethod = null;
            }
            
            if (null == audioModeMethod){
                try {
                	Class<?> audioModeClass = Class.forName("com.sprint.hardware.Bluetooth");
                	audioModeMethod = audioModeClass.getDeclaredMethod("audioMode", new Class[]{});
                } catch(Exception e) {
                    Logger.logInfo(23, "AudioModeMethod returned " + e.getMessage());            
                    audioModeMethod = null;
                }
            }

            if (null == audioModeMethod){
                try {
                	Class<?> audioModeClass = Class.forName("com.sprint.hardware.Bluetooth");
                	Constructor<?> audioCon = audioModeClass.getConstructor(new Class[]{Context.class});
                	audioModeTarget = audioCon.newInstance(new Object[]{CM_App.getInstance().getApplicationContext()});
                	audioModeMethod = audioModeTarget.getClass().getDeclaredMethod("getAudioMode", new Class[]{});
                } catch(Exception e) {
                    Logger.logInfo(23, "AudioModeMethod returned " + e.getMessage());            
                    audioModeMethod = null;
                    audioModeTarget = null;
                }
            }

            // The SCO methods are looked up only when an audio mode method exists, and only among
            // the methods declared directly on the AudioManager's runtime class.
            if (null != audioModeMethod){
                Logger.logInfo(23, "Has AudioModeMethod");
            	try{
                	startScoMethod = audioManager.getClass().getDeclaredMethod("startBluetoothSco", new Class[]{});
                	stopScoMethod = audioManager.getClass().getDeclaredMethod("stopBluetoothSco", new Class[]{});        		
            	}catch (Exception e){}

            	if (null != startScoMethod)
                    Logger.logInfo(23, "Has StartBluetoothScoMethod");
            	else
                    Logger.logInfo(23, "Dont have StartBluetoothScoMethod");
            	
            	if (null != stopScoMethod)
                    Logger.logInfo(23, "Has StopBluetoothScoMethod");
            	else
                    Logger.logInfo(23, "Dont have StopBluetoothScoMethod");            	
            	
            	// SCO is only used when both methods are present
            	if ((null == startScoMethod) || (null == stopScoMethod)){
            		startScoMethod = null;
            		stopScoMethod = null;
            	}
            } else {
                Logger.logInfo(23, "Dont have AudioModeMethod");
            }
    		// Set even when every lookup failed, so later calls return the cached null without
    		// probing again.
    		initialized = true;
    	}
    	return audioModeMethod;
    }
	
	/**
	 * Returns 4 when the state reported for the headset equals connectedState, and 7 otherwise,
	 * including when there is no headset, the mode is not 1 or 2, a method is missing, the current
	 * device is null or a call throws. The mode is read from AudioRouter.getInstance(). Example:
	 * in mode 2, getCurrentHeadset returns a device and getState for it returns connectedState,
	 * which gives 4.
	 */
	public final int getBluetoothState() {
		int counter = 0;
		if (headset != null){
			int type = AudioRouter.getInstance().getMode();
			if(type == 2 && getStateGbMethod != null){
				try{
					if(getCurrentHeadsetMethod != null){
						BluetoothDevice mDevice = (BluetoothDevice) getCurrentHeadsetMethod.invoke(headset);
						if (mDevice != null){
							counter = ((Integer)getStateGbMethod.invoke(headset, mDevice)).intValue();
							Logger.logInfo(23, "Bluetooth State " + counter);
							if(counter == connectedState){
								return 4;
							}
						}
					}
				} catch(Exception e){
					Logger.logInfo(23, "getBluetoothState falied to execute");
				}
			}
			else if(type == 1 && getStateFroyoMethod != null){
				try{
					counter = ((Integer)getStateFroyoMethod.invoke(headset)).intValue();
					Logger.logInfo(23, "Bluetooth State " + counter);
					if(counter == connectedState){
						return 4;
					}
				} catch(Exception e){
					Logger.logInfo(23, "getBluetoothState falied to execute");
				}
			}
		}
		return 7;
	}
	
	/**
	 * Only modes 1 and 2 create a headset. The first declared constructor is invoked with the
	 * application context and null; if that throws, headset keeps its previous value.
	 */
	public final void connectHeadset(AudioRouter router){
		int type = router.getMode();
		if(type != 1 && type != 2){
			Logger.logInfo(23, "CM_BluetoothHeadset failed for type: " + type);
		} else {
		try{
			Class classInstance = Class.forName("android.bluetooth.BluetoothHeadset");
			Constructor[] consArr = classInstance.getDeclaredConstructors();
			Object[] cons = { CM_App.getInstance().getApplicationContext(), null };
			if(consArr.length > 0 && consArr[0] != null)
				headset = (BluetoothHeadset)consArr[0].newInstance(cons);
			} catch(Exception e){
				Logger.logInfo(23, "CM_BluetoothHeadset failed for type: " + type);
			}
		}
	}
	
	/**
	 * For modes 1 and 2 the headset reference is cleared even when close is missing or throws, so
	 * later calls see no headset. Other modes leave it as it is.
	 */
	public final void disconnectHeadset(AudioRouter router){
		Logger.logInfo(23, "CM_BluetoothHeadset::close");
		int type = router.getMode();
		if(type == 1 || type == 2){
			if(closeMethod != null && headset != null){
				try{
					closeMethod.invoke(headset);
				} catch (Exception e){
					Logger.logInfo(23, "Close falied to execute");
				}
			}else{
				Logger.logError(23, "Close not supported", new Object[]{});
			}
			headset = null;
		}
	}
	
	/**
	 * True only when a headset exists and the reflective startVoiceOutput call returned normally.
	 * A missing method is logged as an error and gives false.
	 */
	public final boolean startVoiceOutput(){
		if(headset != null){
		Logger.logInfo(23, "CM_BluetoothHeadset::startVoiceOutput");
		if(startVoiceOutputMethod != null){
			try{
				startVoiceOutputMethod.invoke(headset);
				return true;
			} catch (Exception e){
				Logger.logInfo(23, "StartVoiceOutput falied to execute");
				return false;
			}
		}
		else
			Logger.logError(23, "StartVoiceOutput not supported", new Object[]{});
		}
		return false;
	}
	
	/**
	 * Mirrors startVoiceOutput: true only when a headset exists and stopVoiceOutput ran without
	 * throwing.
	 */
	public final boolean stopVoiceOutput(){
		if(headset != null){
			Logger.logInfo(23, "CM_BluetoothHeadset::stopVoiceOutput");
			if(stopVoiceOutputMethod != null){
				try{
					stopVoiceOutputMethod.invoke(headset);
					return true;
				}catch (Exception e){
					Logger.logInfo(23, "StopVoiceOutput falied to execute");
					return false;
				}
			}
			else
				Logger.logError(23, "StopVoiceOutput not supported", new Object[]{});
		}
		return false;
	}
}
