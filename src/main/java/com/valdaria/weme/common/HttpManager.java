package com.valdaria.weme.common;

import android.content.Context;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.util.BitmapUtil;
import com.valdaria.weme.util.NetworkUtil;
import com.valdaria.weme.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP 요청을 수행하기 위한 동작을 처리하는 {@code HttpManager} 클래스입니다.<br>
 * <br>
 * GET/POST 및 기타 API를 사용하여 HTTP 서버에서 데이터를 처리하는 종합 클래스입니다.<br>
 * 
 */
public final class HttpManager {

	/**
	 * HTTP Response 데이터를 전달하기 위한 {@code HttpResponseData} 클래스입니다.<br>
	 * <br>
	 * HTTP Response 코드 및 내용을 전달합니다.<br>
	 * 
	 */
	public static final class HttpResponseData {

		/**
		 * 네트워크 오류가 발생할 경우 {@code HttpResponseData} 클래스의 Response코드에 셋팅되는 값입니다.<br>
		 * <br>
		 * 여기에 설정된 코드 값은 HTTP프로토콜이 지원하는 Response 코드 중 사용되지 않는 값 중 하나입니다.<br>
		 * 즉, 네트워크가 연결되어 있지 않아 HTTP요청이 실패할 경우 이 값이 HTTP Response 코드로 설정되어 넘어오게 됩니다.<br>
		 * 
		 */
		public static final int NETWORK_FAILURE_CODE = -1;

		private final int statusCode;

		private final Object content;

		private HttpResponseData(int statusCode, Object content) {
			this.statusCode = statusCode;
			this.content = content;
		}

		/**
		 * HTTP Response 코드를 구합니다.<br>
		 * <br>
		 * 
		 * @return 성공시 200, 네트워크 오류시 NETWORK_FAILURE_CODE, 기타 오류의 경우 실패 코드
		 */
		public int getStatusCode() {
			return this.statusCode;
		}

		/**
		 * HTTP Response 데이터를 구합니다.<br>
		 * <br>
		 * {@code HttpResponseType} 값에 설정한 값에 따라 문자열, 비트맵 또는 실패 시 상태 정보 객체를 반환합니다.
		 * 
		 * @return HTTP 내용 데이터
		 */
		public Object getContent() {
			return this.content;
		}

		/**
		 * HTTP 요청 성공 여부를 구합니다.<br>
		 * <br>
		 * Response의 코드가 200 이면 성공한 것으로 판단하여 true를 반환합니다.
		 * 
		 * @return HTTP 요청 성공 여부
		 */
		public boolean isSuccess() {
			return (this.statusCode == HttpStatus.SC_OK);
		}

		/**
		 * Response 데이터를 구합니다.<br>
		 * <br>
		 * 결과에 따라 처리할 수 있도록 {@code ResponseData} 클래스 형태로 변환합니다.<br>
		 * 
		 * @param domain 도메인
		 * @return Response 데이터
		 */
		public ResponseData toResponseData(String domain) {
			WmError result;
			if (isSuccess())
				result = WmError.getSuccessResult(domain);
			else if (this.statusCode == NETWORK_FAILURE_CODE)
				result = WmError.getResult(domain, WmError.WmErrorCode.WM_ERR_NETWORK_FAILURE);
			else
				result = WmError.getResult(domain, WmError.WmErrorCode.WM_ERR_CONNECTION_FAILURE, this.statusCode);

			return new ResponseData(result, this.content);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append("statusCode").append("=").append(this.statusCode);
			sb.append(",");
			sb.append("content").append("=").append(this.content);
			sb.append("]");

			return sb.toString();
		}
	}

	/**
	 * HTTP Response 처리 시, Response의 결과의 데이터 형식을 결정하는 {@code HttpResponseType} 열거형 클래스 입니다.<br>
	 * <br>
	 * HTTP Response가 이미지 혹은 문자열 형태로 넘어오는 경우가 있기 때문에
	 * 이를 구분해서 처리하기 위하여 구별된 결과 형식을 {@code HttpResponseData}에서 설정합니다.<br>
	 * 
	 */
	public enum HttpResponseType {
		/** 결과 형식 없음 */
		NONE,
		/** 문자열(com.valdaria.weme.util.StringUtil 사용) */
		STRING,
		/** 이미지(com.valdaria.weme.util.BitmapUtil 사용) */
		BITMAP
	}

	/** 사용자 로그 출력 태그 */
	private static final String TAG = "HTTPManager";

	/** HTTPS 스킴 이름 상수 */
	private static final String SCHEME_HTTPS = "https";

	/** HTTP Connection timeout 시간 (milliseconds) */
	private static final int HTTP_CONNECTION_TIMEOUT = 10000;

	/** HttpManager 클래스를 생성할 수 없도록 합니다 */
	private HttpManager() {
	}

	/**
	 * GET 방식으로 HTTP 요청을 수행합니다.<br>
	 * <br>
	 * 
	 * @param context {@code Activity} 또는 {@code Service}의 {@code Context} 객체
	 * @param url URL 주소 (QUERY STRING을 포함한 주소 정보)
	 * @param header HTTP 헤더
	 * @param responseType Response 결과 데이터 형식
	 * @return Response 결과
	 */
	public static HttpResponseData requestGET(Context context, String url, Map<String, String> header,
			HttpResponseType responseType) {
		
		WmLog.d(TAG, "requestGET: " + url + " : " + header + " : " + responseType);

		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeader("Connection", "close");

		if (header != null) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				httpRequest.addHeader(entry.getKey(), entry.getValue());
			}
		}

		return request(context, httpRequest, responseType);
	}

	/**
	 * POST 방식으로 HTTP 요청을 수행합니다.<br>
	 * <br>
	 * 
	 * @param context {@code Activity} 또는 {@code Service}의 {@code Context} 객체
	 * @param url URL 주소 (QUERY STRING을 포함한 주소 정보)
	 * @param header HTTP 헤더
	 * @param entity HTTP Entity (멀티파트, 이진 데이터 등 POST Entity를 의미)
	 * @param responseType Response 결과 데이터 형식
	 * @return Response 결과
	 */
	public static HttpResponseData requestPOST(Context context, String url, Map<String, String> header,
			HttpEntity entity, HttpResponseType responseType) {
		
		WmLog.d(TAG, "requestPOST: " + url + " : " + header + " : " + entity + " : " + responseType);

		HttpPost httpRequest = new HttpPost(url);
		httpRequest.setHeader("Connection", "close");

		if (header != null) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				httpRequest.addHeader(entry.getKey(), entry.getValue());
			}
		}

		if (entity != null)
			httpRequest.setEntity(entity);

		return request(context, httpRequest, responseType);
	}

	/**
	 * HTTP 요청을 처리합니다.<br>
	 * <br>
	 * <u><b>SSL 처리 (HTTPS 프로토콜 사용 시)</b></u><br>
	 * <ul>
	 * <li>alpha- 또는 beta- 도메인이 포함된 주소도 시스템 기본 인증서 저장소로 인증서를 검증하고 "STRICT_HOSTNAME_VERIFIER"를 사용합니다.</li>
	 * <li>alpha- 또는 beta- 도메인이 포함되지 않은 경우 실서버 서비스 서버라고 판단하여 "Strict - STRICT_HOSTNAME_VERIFIER"를 SSL 인증에
	 * 사용합니다.</li>
	 * </ul>
	 * <br>
	 * 
	 * @param context {@code Activity} 또는 {@code Service}의 {@code Context} 객체
	 * @param httpRequest {@code HttpRequest} 객체
	 * @param responseType Response 결과 데이터 형식
	 * @return Response 결과
	 */
	private static HttpResponseData request(Context context, HttpRequestBase httpRequest,
			HttpResponseType responseType) {

		Object content = null;
		int statusCode = HttpResponseData.NETWORK_FAILURE_CODE;

		WmLog.d(TAG, "request: " + httpRequest + " : " + responseType);

		// 네트워크 연결 상태 체크 (연결되어 있지 않을 경우 네트워크 오류 코드로 반환)
		if (context != null && !NetworkUtil.isNetworkConnected(context)) {
			WmLog.e(TAG, "Network is not connected in HttpManager.request");
			statusCode = HttpResponseData.NETWORK_FAILURE_CODE;
			return new HttpResponseData(statusCode, null);
		}

		HttpClient httpClient = null;
		try {
			// HTTPS 프로토콜 사용 시 인증서 접근을 허용하기 위한 HttpClient 를 생성해 줍니다.
			boolean sslProtocol = SCHEME_HTTPS.equalsIgnoreCase(httpRequest.getURI().getScheme());

			WmLog.v(TAG, "request: ssl = " + sslProtocol);

			if (sslProtocol)
				httpClient = getSslHttpClient(httpRequest.getURI());
			else
				httpClient = new DefaultHttpClient();

			// Connection time out 설정
			HttpParams httpParams = httpClient.getParams();
			int timeout = HTTP_CONNECTION_TIMEOUT;
			if (sslProtocol) {
				timeout *= 2;
			}

			WmLog.d(TAG, "request: set timeout = " + timeout);

			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);

			// request 요청 수행 및 요청 결과 파싱하여 반환
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			HttpEntity httpEntity = httpResponse.getEntity();

			if (statusCode == HttpStatus.SC_OK) {
				if (httpEntity != null) {
					if (responseType == HttpResponseType.STRING) {
						content = getStringContent(httpEntity);
					}
					else if (responseType == HttpResponseType.BITMAP) {
						BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(httpEntity);
						content = BitmapUtil.convertStreamToBitmap(bufferedHttpEntity.getContent());
					}
				}
			}
			else {
				content = httpResponse.getStatusLine();
			}
		}
		catch (Exception e) {
			WmLog.e(TAG, e.toString(), e);
			// 요청 처리 중 예외 발생 시 599 코드로 반환
			statusCode = 599;
			content = null;
		}
		finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return new HttpResponseData(statusCode, content);
	}

	/**
	 * HTTPS 프로토콜 사용을 사용하기 위한{@code HttpClient} 객체를 생성합니다.<br>
	 * 연결할 URI 가 alpha- 또는 beta- 도메인이 포함되어도 그밖의 도메인과 같이 엄격한 인증서 검사를 수행합니다.<br>
	 * 
	 * @param uri 연결할 URI 입니다.
	 * @return HttpClient 객체를 반환합니다.
	 */
	private static HttpClient getSslHttpClient(URI uri) throws Exception {

		HttpParams httpParams = new BasicHttpParams();
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);

		SSLSocketFactory socketFactory;
		if (isRealHost(uri)) {
			WmLog.d(TAG, "Real Server : Set STRICT_HOSTNAME_VERIFIER");
			// Strict 모드 - 시스템 기본 인증서 저장소로 서버 인증서를 검증
			socketFactory = new SSLSocketFactory((KeyStore) null);
			socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		}
		else {
			WmLog.d(TAG, "Test Server : Set STRICT_HOSTNAME_VERIFIER");
			// 개발/알파/베타 서버용 - 시스템 기본 인증서 저장소로 서버 인증서를 검증
			socketFactory = new TestServerSSLSocketFactory(trustStore);
			socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		}

		Scheme httpsScheme = new Scheme(SCHEME_HTTPS, socketFactory, 443);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(httpsScheme);

		ClientConnectionManager cm = new SingleClientConnManager(httpParams, schemeRegistry);
		return new DefaultHttpClient(cm, httpParams);
	}

	/**
	 * HTTP 결과 데이터가 압축 형식이면 압축을 풀고 문자열로 반환합니다.<br>
	 * 그밖의 경우는 평문으로 인식, 문자열로 반환합니다.<br>
	 * <br>
	 * 
	 * @param httpEntity {@code HttpEntity} 객체
	 * @return 문자열 값
	 */
	private static String getStringContent(HttpEntity httpEntity) throws IOException {
		InputStream inputStream;

		if (httpEntity.getContentEncoding() != null
				&& "gzip".equalsIgnoreCase(httpEntity.getContentEncoding().getValue())) {
			inputStream = new GZIPInputStream(httpEntity.getContent());
		}
		else {
			inputStream = httpEntity.getContent();
		}

		return StringUtil.convertStreamToString(inputStream);
	}

	/**
	 * URI domain이 alpha- 또는 beta- 도메인이 포함되었는지 검사합니다.<br>
	 * alpha- 또는 beta- 도메인이 포함되면 테스트 서버, 그밖의 도메인은 실제 호스트로 판단합니다. 둘 다 엄격한 인증모드를 수행합니다.<br>
	 * 
	 * @param uri {@link java.net.URI}
	 * @return alpha- 또는 beta- 도메인이 포함되면 false, 그렇지 않으면 true
	 */
	private static boolean isRealHost(URI uri) {

		String authority = uri.getAuthority().toLowerCase();
		if (authority.contains("alpha-") || authority.contains("beta-"))
			return false;

		return true;
	}

	/**
	 * 테스트 서버용 {@code SSLSocketFactory} 클래스입니다.<br>
	 * <br>
	 * DefaultHttpClient 에서 Https 접속을 사용하기 위해 생성하고, 시스템 기본 인증서 저장소로 서버 인증서를 검증합니다.<br>
	 * alpha-/beta-와 같이 개발용 테스트 서버용입니다.<br>
	 * <br>
	 * 웹 브라우저와 같이 STRICT_HOSTNAME_VERIFIER 를 사용합니다.<br>
	 * 인증서가 신뢰되지 않으면 SSL Exception이 발생합니다.<br>
	 * 
	 */
	private static class TestServerSSLSocketFactory extends SSLSocketFactory {

		private final SSLContext sslContext = SSLContext.getInstance("TLS");

		private TestServerSSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
				UnrecoverableKeyException {
			super(truststore);

			// null: 시스템 기본 TrustManager 로 서버 인증서를 검증
			this.sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			Socket sslSocket = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// 연결된 호스트 이름이 인증서와 맞는지 검사 (맞지 않으면 SSLException)
			getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return this.sslContext.getSocketFactory().createSocket();
		}
	}
}
