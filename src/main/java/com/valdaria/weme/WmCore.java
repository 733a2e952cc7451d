/*
 * Entry point of the SDK. The static start checks its arguments, builds a WmCore and, on a pooled
 * thread, loads gate info and initializes the service modules before publishing the object through
 * getInstance. login, resume, suspend, logout, withdraw and request each run their work through
 * ThreadPoolManager and hand the outcome to their callback through UiThreadManager. login and
 * resume reload gate info and check that the game is playable before calling AuthService. When
 * AuthService reports a restricted player, they attach a WmRestrictionInfo to the error.
 */
package com.valdaria.weme;

import android.content.Context;

import com.valdaria.weme.auth.AuthService;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.gate.GateInfoManager;
import com.valdaria.weme.gate.info.WmGateInfo;
import com.valdaria.weme.server.TonicResponseData;
import com.valdaria.weme.service.PresenceService;
import com.valdaria.weme.service.PushService;
import com.valdaria.weme.service.TonicService;

import java.util.Date;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Weme 뉴 플랫폼의 SDK 를 사용하기 위한 진입점 (Entry Point)
 *
 */
public class WmCore {
    private static final String TAG = "WmCore";

    // start 호출시 null 로 초기화되고, 모듈 초기화 성공시 설정된다
    private static WmCore instance = null;

    /**
     * Held by start only while a WmCore is built and its work queued; the background work of two
     * starts can still overlap, and whichever finishes module setup last sets instance.
     */
    private static final Object lock = new Object();

    /**
     * Domain given to every WmError created in this class.
     */
    private static final String DOMAIN = "WmCore";

    /**
     * Null before any start has finished module setup, and again from the moment a new start
     * begins until that start succeeds.
     */
    public static WmCore getInstance() {
        return instance;
    }

    /**
     * Detail attached to a WM_ERR_RESTRICTED_PLAYER result by login and resume.
     */
    public class WmRestrictionInfo {
        private final String reason;
        private final String code;
        private final Date permitDate;

        /**
         * restrReason and restrCode are cast to String. permitTime is read in seconds through
         * Number, so any numeric JSON type works: 90 becomes 90000 ms. Without that key the permit
         * date is null.
         */
        private WmRestrictionInfo(JSONObject responseContent) {
            WmLog.d(TAG, "WmRestrictionInfo: " + responseContent);
            this.reason = (String) responseContent.get("restrReason");
            this.code = (String) responseContent.get("restrCode");
            if (responseContent.containsKey("permitTime")) {
                long permitTimeMs = ((Number) responseContent.get("permitTime")).longValue() * 1000;
                this.permitDate = new Date(permitTimeMs);
            } else {
                this.permitDate = null;
            }
        }

        public String getReason() {
            return reason;
        }

        public String getCode() {
            return code;
        }

        public Date getPermitDate() {
            return permitDate;
        }

        @Override
        public String toString() {
            return "WmRestrictionInfo [reason=" + reason + ", code=" + code + ", permitDate=" + permitDate + "]";
        }
    }

    // Callback 인터페이스들 정의
    public interface WmStartCallback {
        /**
         * Called on the UI thread with the outcome of start.
         */
        public void onStart(WmError result);
    }

    public interface WmLoginCallback {
        public void onLogin(WmError result);
    }

    public interface WmResumeCallback {
        public void onResume(WmError result);
    }

    public interface WmSuspendCallback {
        public void onSuspend(WmError result);
    }

    public interface WmLogoutCallback {
        public void onLogout(WmError result);
    }

    public interface WmWithdrawCallback {
        public void onWithdraw(WmError result);
    }

    public interface WmRequestCallback {
        public void onRequest(WmError result, String requestUri, Map<String, Object> header, Object response);
    }

    public interface WmGateInfoUpdateListener {
        public void onGateInfoUpdated(WmGateInfo gateInfo);
    }

    private interface WmServerMessageListener {
        public void onServerMessageReceive();
    }

    private final Context context;
    private final WmConfiguration configuration;
    private final GateInfoManager gateInfoManager;

    /**
     * Usable before start, because SdkManager is initialized on demand.
     */
    public static String getSdkVersion(Context context) {
        if (!SdkManager.isInitialized()) {
            SdkManager.initialize(context);
        }
        return SdkManager.getSdkVersion();
    }

    /**
     * Weme 서비스 시작
     */
    public static void start(Context context, WmConfiguration configuration, WmStartCallback callback) {
        WmLog.i(TAG, "start: " + configuration);

        // Invalid arguments are reported on the UI thread as WM_ERR_INVALID_PARAMETER and leave
        // the current instance as it was. Otherwise instance is cleared before the new WmCore is
        // built, so getInstance returns null until that start succeeds.
        synchronized (lock) {
            if (context == null) {
                WmLog.e(TAG, "start: context is null");
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER));
                    }
                });
            } else if (configuration == null) {
                WmLog.e(TAG, "start: config is null");
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_INVALID_PARAMETER));
                    }
                });
            } else {
                WmCore.instance = null;
                WmCore wmCore = new WmCore(context, configuration);
                wmCore.start(callback);
            }
        }
    }

    private WmCore(Context context, WmConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;

        this.gateInfoManager = new GateInfoManager(context, configuration);

        // Logs, then hands on to the app's own handler; a later start keeps the one installed.
        final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                WmLog.e(TAG, "uncaughtException in " + thread, ex);
                if (appHandler != null) {
                    appHandler.uncaughtException(thread, ex);
                }
            }
        };
        // Every handler made here is of the same anonymous class, so comparing classes stops a
        // later start from wrapping the previous wrapper, which would log each crash once per
        // start.
        if (appHandler == null || appHandler.getClass() != handler.getClass()) {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * AuthService needs getGameId(), which reads gate info, so this must run after loadGateInfo.
     * The first exception stops the sequence and becomes WM_ERR_NOT_INITIALIZED with the
     * exception's message; modules set up before it are not undone here.
     */
    private WmError initModules() {
        WmError result = null;
        try {
            SdkManager.initialize(this.context);
            AuthService.initialize(this.context, getGameId());
            PresenceService.initialize(this.context);
            PushService.initialize(this.context);
            TonicService.initialize(this.context, this.gateInfoManager.getGateInfo());

            result = WmError.getSuccessResult(DOMAIN);
        } catch (Exception e) {
            WmLog.e(TAG, "initModules", e);
            result = WmError.getResult(DOMAIN, WmError.WmErrorCode.WM_ERR_NOT_INITIALIZED, e.getMessage());
        }
        return result;
    }

    /**
     * A gate-info failure passes the loader's result to the callback and leaves instance null, and
     * so does a module failure with its own error. After a successful setup, instance is set
     * before the playable check, and the automatic auth is tried only when the game is playable.
     */
    private void start(final WmStartCallback callback) {
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                ResponseData<WmGateInfo> responseData = gateInfoManager.loadGateInfo();
                if (responseData.getResult().isSuccess()) {
                    WmError result = initModules();
                    if (result.isSuccess()) {
                        WmCore.instance = WmCore.this;

                        WmError checkPlayableResult = GateInfoManager.checkPlayable(responseData.getResponse());
                        WmLog.d(TAG, "gateCheckResult: " + checkPlayableResult);
                        if (checkPlayableResult.isSuccess()) {
                            ResponseData<Object> autoCheckAuthResponse = AuthService.autoCheckAuth();
                            WmLog.d(TAG, "autoCheckAuth: " + autoCheckAuthResponse.getResult());
                        }
                        // Setup succeeded, so start reports success even when the game is not
                        // playable or the automatic auth failed; those outcomes are only logged.
                        result = WmError.getSuccessResult(DOMAIN);
                    }
                    if (callback != null) {
                        final WmError finalErrorResult = result;
                        UiThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart(finalErrorResult);
                            }
                        });
                    }
                } else if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart(responseData.getResult());
                        }
                    });
                }
            }
        });
    }

    /**
     * Auth 서버에 요청해서 로그인 처리한다.
     */
    public void login(final WmAuthData authData, final WmLoginCallback callback) {
        // 토큰과 시크릿이 로그에 남지 않도록 인증 타입만 기록한다
        WmLog.i(TAG, "login: " + (authData != null ? authData.getAuthProvider() : null));
        // Gate info is reloaded on every call, and the playable check runs before the credentials
        // are sent.
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                ResponseData<WmGateInfo> responseData = gateInfoManager.loadGateInfo();
                if (responseData.getResult().isSuccess()) {
                    final WmError gateCheckResult = GateInfoManager.checkPlayable(responseData.getResponse());
                    if (gateCheckResult.isSuccess()) {
                        ResponseData<Object> authResponse = AuthService.checkAuth(authData);
                        final WmError finalResult;
                        // The restricted player's response is cast to JSONObject and turned into a
                        // WmRestrictionInfo attached to the error; other results pass through
                        // unchanged.
                        if (authResponse.getResult().getCode() == WmError.WmErrorCode.WM_ERR_RESTRICTED_PLAYER) {
                            finalResult = WmError.getResult(authResponse.getResult().getDomain(), authResponse.getResult().getCode(), new WmRestrictionInfo((JSONObject) authResponse.getResponse()));
                        } else {
                            finalResult = authResponse.getResult();
                        }
                        if (callback != null) {
                            UiThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLogin(finalResult);
                                }
                            });
                        }
                    } else if (callback != null) {
                        UiThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLogin(gateCheckResult);
                            }
                        });
                    }
                } else if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogin(responseData.getResult());
                        }
                    });
                }
            }
        });
    }

    /**
     * 이전에 로그인한 플레이어로 자동 로그인한다
     */
    public void resume(final WmResumeCallback callback) {
        WmLog.i(TAG, "resume");
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                ResponseData<WmGateInfo> responseData = gateInfoManager.loadGateInfo();
                if (responseData.getResult().isSuccess()) {
                    final WmError gateCheckResult = GateInfoManager.checkPlayable(responseData.getResponse());
                    if (gateCheckResult.isSuccess()) {
                        // Same gate steps as login, but autoCheckAuth() takes no auth data; a
                        // restricted result is wrapped the same way.
                        ResponseData<Object> autoCheckAuthResponse = AuthService.autoCheckAuth();
                        final WmError resumeResult;
                        if (autoCheckAuthResponse.getResult().getCode() == WmError.WmErrorCode.WM_ERR_RESTRICTED_PLAYER) {
                            resumeResult = WmError.getResult(autoCheckAuthResponse.getResult().getDomain(), autoCheckAuthResponse.getResult().getCode(), new WmRestrictionInfo((JSONObject) autoCheckAuthResponse.getResponse()));
                        } else {
                            resumeResult = autoCheckAuthResponse.getResult();
                        }
                        if (callback != null) {
                            UiThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResume(resumeResult);
                                }
                            });
                        }
                    } else if (callback != null) {
                        UiThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResume(gateCheckResult);
                            }
                        });
                    }
                } else if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResume(responseData.getResult());
                        }
                    });
                }
            }
        });
    }

    /**
     * Weme 관련 처리를 잠시 중단 (연결 끊기 등)
     */
    public void suspend(final WmSuspendCallback callback) {
        WmLog.i(TAG, "suspend");

        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                // Stops gate auto-refresh, presence and the Tonic connection in that order, then
                // reports success; login state is not touched.
                gateInfoManager.stopAutoRefresh();
                PresenceService.stop();
                TonicService.disconnect();

                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuspend(WmError.getSuccessResult(DOMAIN));
                        }
                    });
                }
            }
        });
    }

    /**
     * 로그아웃한다
     */
    public void logout(final WmLogoutCallback callback) {
        WmLog.i(TAG, "logout");
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                // Calls AuthService directly, without the gate checks that login uses.
                ResponseData<Object> responseData = AuthService.logout();
                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(responseData.getResult());
                        }
                    });
                }
            }
        });
    }

    /**
     * 탈퇴한다
     */
    public void withdraw(final WmWithdrawCallback callback) {
        WmLog.i(TAG, "withdraw");
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                // Same flow as logout, but the player is deleted; the result is passed on
                // unchanged.
                ResponseData<Object> responseData = AuthService.deletePlayer();
                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onWithdraw(responseData.getResult());
                        }
                    });
                }
            }
        });
    }

    /**
     * 로그인 되었나 체크
     */
    public boolean isAuthorized() {
        return AuthService.isAuthorized();
    }

    /**
     * 로그인 되어 있을 때만 플레이어 키를 리턴한다
     */
    public String getPlayerKey() {
        // Null whenever isAuthorized() is false, whatever AuthService holds.
        return isAuthorized() ? AuthService.getPlayerKey() : null;
    }

    /**
     * Weme Gateway 서버로부터 받은 게임 ID 를 리턴한다
     */
    public String getGameId() {
        // initModules calls this, which is why start loads gate info before initializing modules.
        return this.getGateInfo().getGameDomain().getGameId();
    }

    /**
     * auth data 를 리턴한다
     */
    public WmAuthData getAuthData() {
        return AuthService.getAuthData();
    }

    /**
     * 설정 정보를 리턴한다
     */
    public WmConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Weme Gateway 서버로부터 받은 게이트 정보
     */
    public WmGateInfo getGateInfo() {
        return this.gateInfoManager.getGateInfo();
    }

    public void request(String requestUri, Map<String, Object> header, Map<String, Object> content, WmRequestCallback callback) {
        // Fills in a timeoutMS of 10000.
        request(requestUri, header, content, 10000, callback);
    }

    /**
     * 인터페이스 서버에 요청하기
     */
    public void request(final String requestUri, final Map<String, Object> header, final Map<String, Object> content, final long timeoutMS, final WmRequestCallback callback) {
        WmLog.i(TAG, "request: " + requestUri + " : " + header + " : " + content);
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                // timeoutMS is multiplied by 1000 before it reaches TonicService, so the default
                // 10000 is passed on as 10000000.
                final TonicResponseData responseData = TonicService.request(requestUri, header, content, timeoutMS * 1000);
                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequest(responseData.getResult(), responseData.getRequestUri(), responseData.getHeader(), responseData.getResponse());
                        }
                    });
                }
            }
        });
    }

    /**
     * A null listener is logged and ignored instead of reaching GateInfoManager.
     */
    public void addGateInfoUpdateListener(final WmGateInfoUpdateListener listener) {
        if (listener == null) {
            WmLog.e(TAG, "addGateInfoUpdateListener: parameter is null");
            return;
        }
        this.gateInfoManager.addGateInfoUpdateListener(listener);
    }

    /**
     * Same null handling as addGateInfoUpdateListener.
     */
    public void removeGateInfoUpdateListener(final WmGateInfoUpdateListener listener) {
        if (listener == null) {
            WmLog.e(TAG, "removeGateInfoUpdateListener: parameter is null");
            return;
        }
        this.gateInfoManager.removeGateInfoUpdateListener(listener);
    }

    private void registerServerMessageListener(String tagName, WmServerMessageListener listener) {

    }

    private void unregisterServerMessageListener(String tagName, WmServerMessageListener listener) {

    }

}
