/*
 * Fetches gate info from the server, caches it and refreshes it on a one-shot timer. While the
 * cache is valid, loadGateInfo returns the cached copy. Otherwise it sends a WmGate request and
 * blocks on a MutexLock until the callback has stored a result. The callback caches only a
 * response with game, game domain and client sections, notifies listeners on the UI thread, and
 * arms the timer. When the timer fires, RefreshTimerTask marks the cache stale under the same lock
 * and, if auto refresh is on, calls loadGateInfo again, so each completed request schedules the
 * next.
 */
package com.valdaria.weme.gate;

import android.content.Context;

import com.valdaria.weme.WmConfiguration;
import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.gate.info.WmGateInfo;
import com.valdaria.weme.util.MutexLock;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class GateInfoManager
{
	private static final String			TAG		= "GateService";

	private final Context				context;
	private final WmConfiguration		config;

	/**
	 * Last response that passed the completeness check; it stays after the cache is marked stale,
	 * so getGateInfo and a failed reload still return the previous good data (or null before the
	 * first success).
	 */
	private WmGateInfo					cachedGateInfo;
	private final List<WmCore.WmGateInfoUpdateListener>	listenerList	= new ArrayList<WmCore.WmGateInfoUpdateListener>();
	private Timer						refreshTimer;

	/**
	 * Held for the whole of loadGateInfo, including the wait for the server, so a concurrent load
	 * or timer firing waits until the current request finishes.
	 */
	private final Object				lock			= new Object();

	private boolean						autoRefresh		= false;
	private boolean						cachedDataValid	= false;

	public GateInfoManager(final Context context, final WmConfiguration config)
	{
		this.context = context;
		this.config = config;
	}

	public WmGateInfo getGateInfo()
	{
		return cachedGateInfo;
	}

	public ResponseData loadGateInfo()
	{
		synchronized (lock)
		{
			final ResponseData result;

			// Any explicit load turns refresh back on, even after stopAutoRefresh.
			autoRefresh = true;

			if (cachedDataValid)
			{
				result = new ResponseData(WmError.getSuccessResult("WmGate"), cachedGateInfo);
			}
			else
			{
				// The request completes through a callback; the MutexLock lets this thread wait
				// for it and carries the WmError back under the key "result".
				final MutexLock mutexLock = MutexLock.createLock();
				WmGate.requestGateInfo(context, config.getServerZone(), config.getGameCode(), config.getGameVersion(),
						config.getDomain(), config.getMarketCode(), new WmGate.WmRequestGateInfoCB()
						{

							@Override
							public void onGateInfoReceived(final WmError error, final WmGateInfo gateInfo)
							{
								if (error.isSuccess())
								{
									// A success lacking any of these sections is reported as an
									// invalid server response and is not cached, so
									// cachedDataValid stays false.
									if (gateInfo.getGame() == null || gateInfo.getGameDomain() == null
											|| gateInfo.getClient() == null)
									{
										mutexLock.setData("result",
												WmError.getResult("WmGate", WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE));
									}
									else
									{
										cachedGateInfo = gateInfo;
										cachedDataValid = true;
										notifyUpdateEvent(gateInfo);
										mutexLock.setData("result", error);
									}
								}
								else
								{
									mutexLock.setData("result", error);
								}

								// Reached on every outcome, so a failed request is also retried
								// after the lifetime while autoRefresh is on.
								setRefreshTimer();
								mutexLock.unlock();
							}
						});

				mutexLock.lock();
				final WmError error = (WmError) mutexLock.getData("result");
				// Pairs the callback's error with whatever is cached, which on failure is the
				// older data, not the rejected response.
				result = new ResponseData(error, cachedGateInfo);
			}

			return result;
		}
	}

	public void stopAutoRefresh()
	{
		// Only stops later reloads; a pending timer still fires and marks the cache stale.
		autoRefresh = false;
	}

	public void addGateInfoUpdateListener(final WmCore.WmGateInfoUpdateListener listener)
	{
		synchronized (listenerList)
		{
			listenerList.add(listener);
		}
	}

	public void removeGateInfoUpdateListener(final WmCore.WmGateInfoUpdateListener listener)
	{
		synchronized (listenerList)
		{
			listenerList.remove(listener);
		}
	}

	/**
	 * Checked in order: null gives invalid response, any maintenance object gives under
	 * maintenance, then client status essential upgrade gives invalid version and finished gives
	 * service closed; every other status is success.
	 */
	public static WmError checkPlayable(final WmGateInfo gateInfo)
	{
		final WmError error;

		if (gateInfo == null)
		{
			error = WmError.getResult("WmGate", WmError.WmErrorCode.WM_ERR_INVALID_SERVER_RESPONSE);
		}
		else if (gateInfo.getMaintenance() != null)
		{
			error = WmError.getResult("WmGate", WmError.WmErrorCode.WM_ERR_UNDER_MAINTENANCE);
		}
		else
		{
			final WmGateTypes.WmGateServiceStatus status = gateInfo.getClient().getStatus();

			if (status == WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_UPGRADE_ESSENTIAL)
			{
				error = WmError.getResult("WmGate", WmError.WmErrorCode.WM_ERR_INVALID_VERSION);
			}
			else if (status == WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_FINISHED)
			{
				error = WmError.getResult("WmGate", WmError.WmErrorCode.WM_ERR_SERVICE_CLOSED);
			}
			else
			{
				error = WmError.getSuccessResult("WmGate");
			}
		}

		return error;
	}

	private void notifyUpdateEvent(final WmGateInfo updatedGateInfo)
	{
		// Each listener call is posted to the UI thread and runs later, outside this lock.
		synchronized (listenerList)
		{
			/**
			 * 콜백함수는 UI thread에서 실행
			 */
			for (final WmCore.WmGateInfoUpdateListener listener : listenerList)
			{
				UiThreadManager.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onGateInfoUpdated(updatedGateInfo);
					}
				});
			}
		}
	}

	private void setRefreshTimer()
	{
		// Lifetime in seconds; 60 stays when the game domain has no "lifeTime" entry or it cannot
		// be read or parsed.
		int domainLifetime = 60;

		try
		{
			// A non-string or non-numeric value throws, is logged below, and leaves 60; "300"
			// gives 300 seconds.
			final String gameDomainLifetime = (String) cachedGateInfo.getGameDomain().getObject("lifeTime");
			WmLog.d(TAG, "Get lifetime from Gate: " + gameDomainLifetime);

			if (gameDomainLifetime != null)
			{
				domainLifetime = Integer.parseInt(gameDomainLifetime);
			}

			WmLog.d(TAG, "Set lifetime: " + domainLifetime);

		}
		catch (final Exception e)
		{
			WmLog.e(TAG, e.toString() + " in setRefreshTimer");

		}

		// Seconds to milliseconds: 60 becomes 60000.
		final long refreshDuration = (domainLifetime) * 1000;

		// A cancelled Timer cannot schedule again, so the old one is cancelled and a fresh Timer
		// made, leaving one refresh pending.
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
		}

		refreshTimer = new Timer();
		final TimerTask refreshTimerTask = new RefreshTimerTask();
		refreshTimer.schedule(refreshTimerTask, refreshDuration);
	}

	/**
	 * Runs on the Timer's thread and takes the same lock as loadGateInfo, so a stale mark never
	 * lands in the middle of a load.
	 */
	private class RefreshTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			synchronized (lock)
			{
				cachedDataValid = false;

				if (autoRefresh)
				{
					loadGateInfo();
				}
			}
		}
	}

}
