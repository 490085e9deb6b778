/*
 * Client for the check-in server's REST API, built on Spring's RestTemplate. init must run once
 * before any request: it fixes the base URL and app version and builds a connection factory that
 * sets the AuthKey, ApiKey and AppVersion headers on every connection. Each request method wraps
 * one POST in a TryOnce and hands it to retry, which repeats network failures and maps some 4xx
 * statuses to app exceptions. The request methods catch every exception and return null, and
 * replies carrying an enableWifi flag copy it into Setting.
 */
package com.jalvavia.rsi.remote;

import com.jalvavia.rsi.Setting;
import com.jalvavia.rsi.exception.AcceptableException;
import com.jalvavia.rsi.exception.RequiresUpgradeException;
import com.jalvavia.rsi.exception.SystemMaintenanceModeException;
import com.jalvavia.rsi.vo.DeviceData;
import com.jalvavia.rsi.vo.LocateData;
import com.jalvavia.rsi.vo.VisitData;
import com.jalvavia.rsi.vo.VisitDataV2;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.UnknownHostException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class Remote {
    /**
     * Upper bound on attempts per request: one call makes at most three.
     */
    private static final int MAX_RETRY = 3;
    private static final String TAG = "sdk.Remote";

    /**
     * authKey and apiKey are read by prepareConnection on every connection, so changing them after
     * init affects later requests.
     */
    public String authKey = "";
    public String apiKey = "";
    public String server = "";

    private int appVersion;
    private RestTemplate rest;

    public void init(String server, int appVersion){
        // A second call is ignored, so the server and app version from the first call stay in
        // force.
        if (rest != null) {
            return;
        }

        this.server = server;
        this.appVersion = appVersion;

        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory() {
            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                super.prepareConnection(connection, httpMethod);
                connection.setRequestProperty("AuthKey", authKey);
                connection.setRequestProperty("ApiKey", apiKey);
                // AppVersion comes from the init argument captured when the factory was built.
                connection.setRequestProperty("AppVersion", String.valueOf(appVersion));
            }
        };

        // Milliseconds: 10 s to read a reply, 3 s to connect.
        factory.setReadTimeout(10000);
        factory.setConnectTimeout(3000);

        rest = new RestTemplate(factory);
        // Appended after the template's default converters, adding JSON mapping for the request
        // and reply objects plus form encoding.
        rest.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        rest.getMessageConverters().add(new FormHttpMessageConverter());
    }

    /**
     * Posts the visit request to the locate endpoint and returns the parsed LocateData, or null on
     * any failure.
     */
    public LocateData locateRequest(final VisitData.VisitRequest req) {
        try {
            return retry(new TryOnce<LocateData>() {
                @Override public LocateData tryOnce() {
                    HttpHeaders reqHeaders = new HttpHeaders();
                    reqHeaders.setContentType(new MediaType("application", "json"));

                    HttpEntity<VisitData.VisitRequest> VisitInfoRequest =
                            new HttpEntity<VisitData.VisitRequest>(req, reqHeaders);

                    LocateData res = rest.postForObject(URI.create(server + "/api/visit/locate"),
                            req, LocateData.class);

                    return res;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public DeviceData.DeviceResponse registDevice(final DeviceData.DeviceRequest req) {
        try {
            return retry(new TryOnce<DeviceData.DeviceResponse>() {
                @Override public DeviceData.DeviceResponse tryOnce() {
                    req.display();
                    DeviceData.DeviceResponse res = rest.postForObject(URI.create(server + "/api/device/register"),
                            req, DeviceData.DeviceResponse.class);

                    // Setting changes only when the reply has data and a non-null enableWifi flag;
                    // otherwise the stored value stays.
                    if (res.getData() != null && res.getData().getEnableWifi() != null) {
                        Setting.getInstance().setEnableWifi(res.getData().getEnableWifi());
                    }
                    return res;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls once.tryOnce up to MAX_RETRY times; only failures caused by UnknownHostException or
     * EOFException are retried, anything else is thrown at once. Example with a host that never
     * resolves: tries 3 and 2 sleep 1.5 s and continue, tries 1 sleeps, sees tries - 1 == 0 and
     * rethrows, giving three attempts and 4.5 s of sleep.
     */
    public <T> T retry(TryOnce<T> once) {
        for (int tries = MAX_RETRY; tries > 0; --tries) {

            try {
                return once.tryOnce();
            } catch (RuntimeException e) {
                // Any 4xx reply ends retrying: 406, 426 and 403 become the app exceptions, other
                // 4xx statuses rethrow the original.
                if (e instanceof HttpClientErrorException) {
                    HttpClientErrorException ce = (HttpClientErrorException) e;
                    switch (ce.getStatusCode()) {
                        case NOT_ACCEPTABLE:
                            throw new AcceptableException();
                        case UPGRADE_REQUIRED:
                            throw new RequiresUpgradeException();
                        case FORBIDDEN:
                            throw new SystemMaintenanceModeException();
                        default:
                            break;
                    }
                    throw e;
                } else if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e1) {}
                    if (tries - 1 > 0) {
                        continue;
                    }
                } else if (e.getCause() != null && e.getCause() instanceof EOFException) {
                    if (tries - 1 > 0) {
                        continue;
                    }
                }
                throw e;
            }
        }
        throw new IllegalStateException();
    }

    // 위치정보 전송
    public VisitData.VisitResponse visitRequest(final VisitData.VisitRequest req) {
        try {
            return retry(new TryOnce<VisitData.VisitResponse>() {
                @Override public VisitData.VisitResponse tryOnce() {
                    VisitData.VisitResponse res = rest.postForObject(URI.create(server + "/api/visit/checkin"),
                            req, VisitData.VisitResponse.class);

                    if (res.getData() != null && res.getData().getEnableWifi() != null) {
                        Setting.getInstance().setEnableWifi(res.getData().getEnableWifi());
                    }
                    return res;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 위치정보 전송
    public VisitDataV2.VisitResponse visitRequestV2(final VisitDataV2.VisitRequest req) {
        try {
            return retry(new TryOnce<VisitDataV2.VisitResponse>() {
                @Override public VisitDataV2.VisitResponse tryOnce() {
                    VisitDataV2.VisitResponse res = rest.postForObject(URI.create(server + "/api/v2/visit/checkin"),
                            req, VisitDataV2.VisitResponse.class);

                    if (res.getData() != null && res.getData().getEnableWifi() != null) {
                        Setting.getInstance().setEnableWifi(res.getData().getEnableWifi());
                    }
                    return res;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // REST를 일(一)회 시도
    interface TryOnce<T> {
        T tryOnce();
    }

}
