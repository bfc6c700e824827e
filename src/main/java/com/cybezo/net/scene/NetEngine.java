package com.cybezo.net.scene;

import com.cybezo.api.GsonConvert;
import com.cybezo.model.json.JSON;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.NetworkException;
import com.cybezo.net.base.BaseHttpCall;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Runs a NetParams against the server of ServiceConfig and reads the answer into its result
 * class: execute() on the calling thread, enqueue(callback) on a background thread, or
 * toObservable() on the io scheduler.
 */
public class NetEngine<T> {
    private final NetParams<T> params;
    private GsonConvert converter;

    private NetEngine(NetParams<T> params) {
        this.params = params;
    }

    public static <T> NetEngine<T> request(NetParams<T> params) {
        return new NetEngine<>(params);
    }

    /**
     * Reads the answer with that converter instead of JSON.
     */
    public NetEngine<T> converter(GsonConvert converter) {
        this.converter = converter;
        return this;
    }

    /**
     * Any failure, the server's error answer or no answer at all, is thrown as a
     * NetworkException.
     */
    public T execute() throws NetworkException {
        String serverUrl = ServiceConfig.getServerUrl();
        if (serverUrl == null) {
            throw new NetworkException(NetworkException.NetExcep.unknown, "No server address is set");
        }
        String url = params.getUrl(serverUrl);
        ResponseBody body = null;
        try {
            body = params.isPost()
                    ? BaseHttpCall.executePost(url, RequestBody.create(CybezoOkHttpClient.JSON_TYPE, JSON.toJSONString(params.getParams())))
                    : BaseHttpCall.executeGet(url);
            return converter != null ? converter.convert(body.string(), params.getResultClass())
                    : JSON.parseObject(body.string(), params.getResultClass());
        } catch (NetworkException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new NetworkException(NetworkException.NetExcep.unknown, e.getMessage());
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    public void enqueue(final NetCallBack<T> callBack) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = execute();
                } catch (NetworkException e) {
                    callBack.onFailure(e);
                    return;
                }
                callBack.onSuccess(result);
            }
        });
    }

    public Observable<T> toObservable() {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return execute();
            }
        }).subscribeOn(Schedulers.io());
    }
}
