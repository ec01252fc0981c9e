/*
 * Runs one shared service that moves messages through two transfer channels, two sync sessions,
 * two provisioning sessions and a table of per-box sessions. getInstance builds it, registers it
 * with the event bus, opens its logs and starts each channel, queueing event 393217 for any
 * channel that already has pending records. handleEvent then drains a channel one record per
 * 393217 event and hands type-0 records to the box's session, which can lead sendMessage to write
 * them into a sync session and queue event 393218. enqueueMessage feeds new message sets into a
 * channel, and the start and stop callbacks advance the startup manager.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.core.StartupManager;
import com.lanrerex.core.StartupService;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.h.ObjectHolder;

public final class DmService extends DmServiceBase implements EventHandler, StartupService
 {
	/**
	 * Set by getInstance and cleared by resetInstance, after which the next getInstance call
	 * builds and starts a fresh service.
	 */
	private static DmService instance = null;

	// channel index used for each box
	protected static final int[] CHANNEL_TYPES = { 0, 0, 0, 1, 2 };

	protected StartupManager startupManager;
	protected DmService selfRef;

	/**
	 * Indexed by box; a slot stays null until a session is installed, and handleEvent completes
	 * and drops records for a box whose slot is null.
	 */
	protected DmSession[] sessions;
	protected MessageLog messageLog;
	protected RecordEncoder stateLog;
	protected DmTransfer[] channels;
	protected ProvisioningSession[] dataSlots;
	protected SyncSession[] alertChannels;
	protected DmTimer timer;
	/**
	 * Set per box by sendMessage when the sync session lacks room; the handler for event 52 clears
	 * them.
	 */
	protected boolean[] overflowFlags;
	/**
	 * Set per box when a session answers 1 for an outgoing record; read through needsRetry.
	 */
	protected boolean[] retryFlags;
	protected SlotStore slotStore;

	protected ConfigStore store;
	protected EventManager eventBus;

	/**
	 * store, eventBus, slotStore and startupManager stay null here, so any method that uses them
	 * needs an object built by getInstance.
	 */
	public DmService()
	{
		sessions = new DmSession[4];
		messageLog = new MessageLog();
		stateLog = new RecordEncoder();
		channels = new DmTransfer[2];
		dataSlots = new ProvisioningSession[2];
		alertChannels = new SyncSession[2];
		timer = new DmTimer(this);
		overflowFlags = new boolean[4];
		retryFlags = new boolean[4];
		slotStore = null;

		store = null;
		eventBus = null;

		// Fills indices 0 and 1 of each two-element array; these are the only channel indices the
		// arrays accept.
		for ( int i = 0; i < 2; i++ )
		{
			channels[i] = new DmTransfer();
			alertChannels[i] = new SyncSession();
			dataSlots[i] = new ProvisioningSession();
		}
	}

	public static DmService getInstance()
	{
		if (instance == null)
		{
			Logger.logDebug(26, "Creating CM_DmService instance");

			DmService service = new DmService();
			// Published before the rest of setup, so a getInstance call made during setup returns
			// this object instead of building another.
			instance = service;

			// BOX_NAMES and CHANNEL_TYPES must each hold five entries, so box indices run 0 to 4.
			Logger.assertTrue( 4 == DmServiceBase.BOX_NAMES.length-1 );
			Logger.assertTrue( 4 == CHANNEL_TYPES.length-1 );

			service.store = ConfigStore.getInstance();
			service.eventBus = EventManager.getInstance();

			service.slotStore = new SlotStore(service);

			// flushAll removes timers under the same key 393216 for this object.
			service.eventBus.addHandler(393216, service);

			service.messageLog.reset();
			service.stateLog.open();
			service.timer.init(service);

			service.startupManager = StartupManager.getInstance();
			// stop reaches the provisioning sessions through selfRef.
			service.selfRef = service;
			service.startupManager.setService(service, 6);
			// The two-channel startup runs between beginBatch and endBatch.
			DmCommon.beginBatch();
			for ( int channel = 0; channel < 2; channel++ )
			{
				service.channels[channel].start(service, channel);

				// A channel that starts with pending records is marked busy and given one 393217
				// event, so draining begins without waiting for enqueueMessage.
				if (service.channels[channel].pending() != 0)
				{
					// Simulate the event.
					service.channels[channel].setBusy(true);
					service.eventBus.queueEvent(393217, Integer.valueOf(channel), 0, 0);
				}
				service.alertChannels[channel].start(service, channel);
				service.dataSlots[channel].start(service, channel);
			}
			DmCommon.endBatch();
		}

		return instance;
	}
	public static void resetInstance()
	{
		instance = null;
	}

	public final DmSession getSession(int index)
	{
		return sessions[index];
	}
	/**
	 * target carries a channel index boxed as Integer. Unknown events are ignored.
	 */
	@Override
	public final void handleEvent(int event, Object target, int arg1, int arg2)
	{
		switch ( event )
		{
			case 52:
			{
				// Acts once per visible flag: the flag is cleared, both provisioning sessions
				// resume, and every overflow flag is reset.
				if (DmCommon.sPlaybackVisible)
				{
					DmCommon.sPlaybackVisible = false;

					for (int i = 0; i < 2; i++)
					{
						dataSlots[i].resume();
					}
					for (int i = 0; i < 4; i++)
					{
						if ((overflowFlags[i]))
						{
							overflowFlags[i] = false;
						}
					}
				}
				break;
			}
			case 393217:
			{
				// target must be an Integer; any other type throws ClassCastException here.
				int origin = ((Integer)target).intValue();
				Logger.assertTrue( DmChannels.isValid(origin));

				DmTransfer channel = channels[origin];
				// Busy is cleared first and set again below only while records remain pending.
				channel.setBusy(false);

				ObjectHolder recordHolder = new ObjectHolder(null);
				if (channel.nextRecord(recordHolder)) // message will be put in there
				{
					// The follow-up 393217 is queued before this record is handled, so each event
					// processes exactly one record; it is removed below once nothing is pending.
					DmMessage message = (DmMessage)recordHolder.value;

					// Dispatch all remaining records, one by one
					eventBus.queueEvent(393217, Integer.valueOf(origin), 0, 0);

					DmSession session;

					Logger.assertTrue( message != null );

					Logger.assertTrue( isValidBox(message.box) );
					// Every record must carry a non-empty name whose first character is not NUL.
					Logger.assertTrue( message.name.charAt( 0 ) != '\0' );

					int box = message.box;
					if (sessions[box] != null)
					{
						switch ( message.type )
						{
						// The record is copied into a DmOutgoing and its payload read; if
						// readBatch fails the record is completed and dropped without reaching the
						// session.
						case 0:
						{
							DmOutgoing outgoing = new DmOutgoing();
							outgoing.name = message.name;
							outgoing.sequence = message.sequence;
							outgoing.size = message.size;
							outgoing.data = null;

							ObjectHolder dataHolder = new ObjectHolder(null);
							if ( !channel.readBatch(message, dataHolder) )
							{
								channel.complete();
								break;
							}
							outgoing.data = (byte[])dataHolder.value;

							session = sessions[box];
							Byte.valueOf(message.status);
							// The session's answer decides the record: 0 completes it, 1 leaves it
							// uncompleted and marks retryFlags[box], 2 completes it and forwards
							// it through sendMessage, and any other value asserts and completes
							// it.
							switch ( session.handleOutgoing(outgoing, Byte.valueOf(MessageSet.typeOf(message))) )
							{
							case 0:
								channel.complete();
								break;
							case 1:
								retryFlags[box] = true;
								break;
							case 2:
								{
									channel.complete();
									// sendMessage's result is not checked; when the sync session
									// is full, only overflowFlags[box] records it.
									sendMessage(outgoing, box);
									outgoing.name = null;
								}
								break;
							default:
								Logger.assertTrue( false );
								channel.complete();
								break;
							}
							if (outgoing.data != null)
							{
								outgoing.data = null;
							}
						}
						break;
						// Types 1 to 4 are completed without delivery to any session.
						case 1:
						case 2:
						{
							Byte.valueOf(message.status);
							Byte.valueOf(MessageSet.typeOf(message));
							channel.complete();
						}
						break;
						case 3:
						{
							Byte.valueOf(message.status);
							Byte.valueOf(MessageSet.typeOf(message));
							channel.complete();
						}
						break;
						case 4:
						{
							Byte.valueOf(message.status);
							Byte.valueOf(MessageSet.typeOf(message));
							channel.complete();
						}
						break;
						default:
							Logger.assertTrue( false );
							channel.complete();
							break;
						}

						if (channel.remaining() == 0)
						{
							DmSession[] boxSessions = sessions;
						}
					}
					else
					{
						Logger.assertTrue( false );
						channel.complete();
					}

					// With records still pending, the event queued above drives the next pass;
					// otherwise that queued event is removed so no empty pass runs.
					if (channel.pending() != 0)
					{
						// Simulate the event.
						channel.setBusy(true);
					}
					else
					{
						// Flush any remaining events.
						eventBus.removeEvents(393217, Integer.valueOf(origin));
					}
				}
				break;
			}
			case 393219:
			{
				int task = ((Integer)target).intValue();
				Logger.assertTrue(DmChannels.isValid(task));
				// Event 393219 only asks the channel's provisioning session to retry.
				dataSlots[task].retry();
				break;
			}
			case 393218:
			{
				int slot = ((Integer)target).intValue();
				Logger.assertTrue(DmChannels.isValid(slot));

				SyncSession alertChannel = alertChannels[slot];
				// Releases the lock sendMessage set, then lets the provisioning session retry; the
				// sync session must still hold data at this point.
				alertChannel.setLocked(false);
				Logger.assertTrue(alertChannel.pending() != 0);
				dataSlots[slot].retry();
				break;
			}
			default:
				break;
		}
}

	public final void setSession(DmSession session)
	{
		Logger.assertTrue(session != null);
		Logger.assertTrue(isValidBox(3));
		// Always installs the session at box 3.
		sessions[3] = session;
	}
	/**
	 * The first character picks the queue ('6' and '9' give 0, '8' gives 1) and characters 1–2
	 * pick the action, e.g. "871" marks slot 5537 for reset and returns true. Other prefixes
	 * return false, and an empty string throws at charAt(0).
	 */
	protected final boolean handleCommand(String command)
	{
		int queue;
		
		switch ( command.charAt(0) )
		{
			case '6':
			{
				queue = 0;
				break;
			}
			case '8':
			{
				queue = 1;
				break;
			}
			case '9':
			{
				queue = 0;
				break;
			}
			default:
			{
				return false;
			}
		}
		if (command.regionMatches(1, "70", 0, 2))
		{
			Logger.logInfo(26, "q%d cancel reset", queue);
			store.clearSlot(5536 + queue);
			return true;
		}
		if (command.regionMatches(1, "71", 0, 2))
		{
			Logger.logInfo(26, "q%d will reset", queue);
			store.markReset(5536 + queue, 1);
			return true;
		}
		return false;
	}
	public final DmTransfer getChannel(int i)
	{
		return channels[i];
	}
	public final void clearSlots()
	{
		// Clears slots 5536 and 5537, the same pair handleCommand addresses.
		for (int i = 0; i < 2; i++)
		{
			this.store.clearSlot(i + 5536);
		}
	}
	/**
	 * secondaryName is required and primaryName may be null. channel must be 0 or 1. The set is
	 * written to both channels before enqueue. If enqueue refuses it, the set is cleared and no
	 * event is queued.
	 */
	public final void enqueueMessage(String secondaryName, String primaryName, int channel)
	{
		Logger.assertTrue( secondaryName != null );

		MessageSet messageSet = new MessageSet(); 
		messageSet.setSecondaryName(secondaryName);
		messageSet.setPrimaryName(primaryName);
		// The set joins messageLog before the enqueue check, and a refusal below only clears the
		// set's entries.
		messageLog.addEntry(messageSet);

		channels[channel].writeRecord(messageSet);
		alertChannels[channel].writeRecord(messageSet);

		if ( !channels[channel].enqueue( messageSet ) )
		{
			messageSet.clear();
			return;
		}

		// Only an idle channel gets a new 393217 event; an active one gets no extra event.
		if ( !channels[channel].isActive() )
		{
			// Nothing was active before. Simulate an event.
			channels[channel].setBusy(true);
			eventBus.queueEvent(393217, Integer.valueOf(channel), 0, 0);
		}
	}
	/**
	 * Returns false and sets overflowFlags[box] when the alert channel lacks size + 49 free bytes.
	 * For example, a 100-byte payload needs 149.
	 */
	public final boolean sendMessage(DmOutgoing outgoing, int box)
	{
		Logger.assertTrue( outgoing.name != null );
		Logger.assertTrue( outgoing.name.charAt( 0 ) != '\0' );
		Logger.assertTrue( outgoing.size <= 65535 );
		Logger.assertTrue( isValidBox(box) );

		MessageSet messageSet = new MessageSet();
		DmMessage message = new DmMessage(messageSet);
		message.type = 0;
		message.box = box;
		message.name = outgoing.name;
		message.sequence = outgoing.sequence;
		message.size = (short)outgoing.size;
		message.status = 0;
		message.flags = 0;


		// Process alert for current message
		int channel = CHANNEL_TYPES[box];

		// Boxes 0–2 map to sync index 0, box 3 to 1 and box 4 to 2; the assertion checks the
		// mapped index.
		Logger.assertTrue( DmChannels.isValid(channel) );
		Logger.assertTrue( alertChannels[channel].pending() < 3 );
		boolean bAdded = false;

		if ((outgoing.size + 49) <= alertChannels[channel].getFreeSpace())
		{
			ObjectHolder holder = new ObjectHolder(message);

			alertChannels[channel].writeMessage(holder, outgoing.data);

			SyncSession alertChannel = alertChannels[channel];

			// If a 393218 event is already outstanding it is removed before a new one is queued,
			// so each sync session has at most one outstanding event; otherwise the session is
			// locked here and unlocked by handleEvent.
			if (alertChannel.isLocked())
			{
				eventBus.removeEvents(393218, Integer.valueOf(channel));
			}
			else
			{
				alertChannel.setLocked(true);
			}
			eventBus.queueEvent(393218, Integer.valueOf(channel), 0, 0);
			bAdded = true;
		}
		else
		{
			overflowFlags[box] = true;
		}
		return bAdded;
	}
	public final SlotStore getSlotStore()
	{
		return slotStore;
	}
	public final SyncSession getAlertChannel(int i)
	{
		return alertChannels[i];
	}
	public final void flushAll()
	{
		for (int i = 0; i < 2; i++)
		{
			dataSlots[i].stop();
		}

		// Stops both provisioning sessions, then cancels this object's timers under key 393216.
		eventBus.removeTimers(393216, this);
	}
	public final boolean needsRetry(int i)
	{
		return retryFlags[i];
	}
	public final MessageLog getMessageLog()
	{
		return messageLog;
	}
	public final RecordEncoder getStateLog()
	{
		return stateLog;
	}
	@Override
	public final void start()
	{
		startupManager.advance();
	}
	@Override
	public final void stop()
	{
		for ( int i = 0; i < 2; i++)
		{
			// Both provisioning sessions are activated before the startup manager advances.
			selfRef.dataSlots[i].activate();
		}
		startupManager.advance();
	}
}
