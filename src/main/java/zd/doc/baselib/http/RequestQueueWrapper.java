/*
 * Wraps one NoHttp request queue behind a lazily created singleton and maps each request's
 * callbacks onto the simpler OnSimpleResponseListener. addGet sends a plain GET and passes the
 * body through; addlive and addVideo turn an HttpEntity into JSON with Gson, RSA-encrypt it with
 * PUBLICKEY, POST it to LIVEURL or VIDEOURL and gunzip the reply before handing it on. An empty
 * reply, and for the POST methods one that is empty after gunzip, is reported through onFailed
 * rather than onSucceed. Each of addlive and addVideo has an overload with a Priority and one
 * without.
 */
package zd.doc.baselib.http;

import android.text.TextUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.security.PublicKey;

/**
 * wraps a NoHttp request queue
 */
public class RequestQueueWrapper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built wrapper to
     * other threads.
     */
    private static volatile RequestQueueWrapper instance;
    /**
     * The single queue every request goes into; cancelAll stops all of them at once.
     */
    private RequestQueue mRequestQueue;
    /**
     * Both endpoints take the same encrypted rest form field; only the host differs. The system
     * properties note.liveUrl and note.videoUrl point them elsewhere.
     */
    public static final String LIVEURL = System.getProperty("note.liveUrl", "https://lb.lecture-host.example/AppResolveDatas.ashx");
    public static final String VIDEOURL = System.getProperty("note.videoUrl", "https://net.lecture-host.example/AppResolveDatas.ashx");
    /**
     * The server's RSA public key (X.509, base64) that every request is encrypted with; the system
     * property note.rsaPublicKey replaces it.
     */
    static final String PUBLICKEY = System.getProperty("note.rsaPublicKey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvVsrJSHTtd/XI473rntx4h6rSuR7TDAD9J0Ycmp5ZHSsDX22mrVZ0WcFDPrilvMXwkGbKem5cCo3bJ5J1OvyPvSjCVg4YN2+bNjq0sB3PxJxHJJgkW4w8jy0wNT5LRqbkb6xKbW5BZDj5usorZ+rhftu1fV2BFVYhtKN4ccoLpQIDAQAB");

    private RequestQueueWrapper() {

        // init the request queue
        mRequestQueue = NoHttp.newRequestQueue(5);
    }

    public static RequestQueueWrapper getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from building two queues.
        if (instance == null) {
            synchronized (RequestQueueWrapper.class) {
                if (instance == null) {
                    instance = new RequestQueueWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Sends url as a GET with the given priority; what comes back in every callback so one
     * listener can tell requests apart, and the body reaches onSucceed as is, without the gunzip
     * step the POST methods apply.
     */
    public void addGet(int what, final String url, final OnSimpleResponseListener listener, Priority priority) {
        final Request<String> stringReq = NoHttp.createStringRequest(url, RequestMethod.GET);
        stringReq.setPriority(priority);

        mRequestQueue.add(what, stringReq, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                // A null listener is allowed: the request still runs and its outcome is simply
                // dropped.
                if (listener != null) listener.onStart(what);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (listener != null) {

                    String result = response.get();
                    // TextUtils.isEmpty covers both null and "", so a successful response with no
                    // body is reported as onFailed with an exception saying the result is empty.
                    if (TextUtils.isEmpty(result)) {
                        listener.onFailed(what, new Exception("this is empty result"));
                    } else
                        listener.onSucceed(what, result);

                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Failures pass on the exception NoHttp attached to the response.
                if (listener != null) listener.onFailed(what, response.getException());
            }

            @Override
            public void onFinish(int what) {
                if (listener != null) listener.onFinish(what);
            }
        });
    }


    /**
     * Encrypts entity, posts it to LIVEURL as the rest form field with the given priority, and
     * gunzips the reply before onSucceed.
     */
    public void addlive(int what, HttpEntity entity, final OnSimpleResponseListener listener, Priority priority) {


        // If key parsing or encryption throws, the trace is printed and paramValue stays empty, so
        // the request is still sent, carrying an empty rest field.
        String paramValue = "";
        try {
            // Every encrypting method uses PUBLICKEY; it has to match the server's private key.
            PublicKey publicKey = RSAEncrypt.getPublicKey(PUBLICKEY);
            // The entity's whole JSON form, token and appVersion included, is the plaintext.
            paramValue = RSAEncrypt.encrypt(GsonWrapper.instanceOf().toJson(entity), publicKey);


        } catch (Exception e) {
            e.printStackTrace();
        }


        final StringRequest request = new StringRequest(LIVEURL, RequestMethod.POST);
        request.add("rest", paramValue);
        request.setPriority(priority);
        // Listener callbacks are wrapped so the caller sees decoded text, not the raw Response.
        mRequestQueue.add(what, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                if (listener != null) listener.onStart(what);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (listener != null) {
                    String result = response.get();
                    if (TextUtils.isEmpty(result)) {
                        listener.onFailed(what, new Exception("this is empty result"));
                    } else {
                        // The non-empty body goes through Gzip.uncompress; a null or empty result
                        // there becomes onFailed with the uncompress-failed message.
                        result = Gzip.uncompress(result);
                        if (TextUtils.isEmpty(result)) {
                            listener.onFailed(what, new Exception("this is unCompress result failed"));
                        } else
                            listener.onSucceed(what, result);

                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (listener != null) listener.onFailed(what, response.getException());
            }

            @Override
            public void onFinish(int what) {
                if (listener != null) listener.onFinish(what);
            }
        });
    }

    /**
     * Same as the overload above except that no priority is set, so the queue uses the request's
     * default.
     */
    public void addlive(int what, HttpEntity entity, final OnSimpleResponseListener listener) {


        String paramValue = "";
        try {
            // Same key, JSON and error handling as the priority overload.
            PublicKey publicKey = RSAEncrypt.getPublicKey(PUBLICKEY);
            paramValue = RSAEncrypt.encrypt(GsonWrapper.instanceOf().toJson(entity), publicKey);


        } catch (Exception e) {
            e.printStackTrace();
        }


        final StringRequest request = new StringRequest(LIVEURL, RequestMethod.POST);
        request.add("rest", paramValue);
        mRequestQueue.add(what, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                if (listener != null) listener.onStart(what);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (listener != null) {
                    String result = response.get();
                    if (TextUtils.isEmpty(result)) {
                        listener.onFailed(what, new Exception("this is empty result"));
                    } else {
                        // Only a body that is non-empty both before and after gunzip reaches
                        // onSucceed.
                        result = Gzip.uncompress(result);
                        if (TextUtils.isEmpty(result)) {
                            listener.onFailed(what, new Exception("this is unCompress result failed"));
                        } else
                            listener.onSucceed(what, result);

                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (listener != null) listener.onFailed(what, response.getException());
            }

            @Override
            public void onFinish(int what) {
                if (listener != null) listener.onFinish(what);
            }
        });
    }

    /**
     * Same encrypt, post and gunzip flow as addlive, but sent to VIDEOURL.
     */
    public void addVideo(int what, HttpEntity entity, final OnSimpleResponseListener listener, Priority priority) {


        String paramValue = "";
        try {
            PublicKey publicKey = RSAEncrypt.getPublicKey(PUBLICKEY);
            paramValue = RSAEncrypt.encrypt(GsonWrapper.instanceOf().toJson(entity), publicKey);
        } catch (Exception e) {
            // As in addlive, a failure here still sends the request, with an empty rest value.
            e.printStackTrace();
        }


        final StringRequest request = new StringRequest(VIDEOURL, RequestMethod.POST);
        request.add("rest", paramValue);
        request.setPriority(priority);
        mRequestQueue.add(what, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                if (listener != null) listener.onStart(what);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (listener != null) {
                    String result = response.get();
                    if (TextUtils.isEmpty(result)) {
                        listener.onFailed(what, new Exception("this is empty result"));
                    } else {
                        // Replies that are empty, or empty after Gzip.uncompress, go to onFailed
                        // just as for live calls.
                        result = Gzip.uncompress(result);
                        if (TextUtils.isEmpty(result)) {
                            listener.onFailed(what, new Exception("this is unCompress result failed"));
                        } else
                            listener.onSucceed(what, result);

                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (listener != null) listener.onFailed(what, response.getException());
            }

            @Override
            public void onFinish(int what) {
                if (listener != null) listener.onFinish(what);
            }
        });
    }

    /**
     * Priority-free variant of addVideo; otherwise identical.
     */
    public void addVideo(int what, HttpEntity entity, final OnSimpleResponseListener listener) {


        String paramValue = "";
        try {
            PublicKey publicKey = RSAEncrypt.getPublicKey(PUBLICKEY);
            paramValue = RSAEncrypt.encrypt(GsonWrapper.instanceOf().toJson(entity), publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Posts to VIDEOURL without setPriority, so the default applies.
        final StringRequest request = new StringRequest(VIDEOURL, RequestMethod.POST);
        request.add("rest", paramValue);
        mRequestQueue.add(what, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                if (listener != null) listener.onStart(what);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (listener != null) {
                    String result = response.get();
                    if (TextUtils.isEmpty(result)) {
                        listener.onFailed(what, new Exception("this is empty result"));
                    } else {
                        result = Gzip.uncompress(result);
                        if (TextUtils.isEmpty(result)) {
                            listener.onFailed(what, new Exception("this is unCompress result failed"));
                        } else
                            listener.onSucceed(what, result);

                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (listener != null) listener.onFailed(what, response.getException());
            }

            @Override
            public void onFinish(int what) {
                if (listener != null) listener.onFinish(what);
            }
        });
    }

    /**
     * Cancels every request in the shared queue, whichever screen or caller added it.
     */
    public void cancelAll() {
        mRequestQueue.cancelAll();
    }

    /**
     * Adapter the wrapper calls in the order NoHttp calls its own listener: onStart, then
     * onSucceed or onFailed, then onFinish.
     */
    public static abstract class OnSimpleResponseListener {
        /**
         * onStart and onFinish are optional and do nothing unless overridden.
         */
        public void onStart(int what) {
        }

        /**
         * Receives the reply text; for live and video calls it is already gunzipped, and it is
         * never null or empty.
         */
        public abstract void onSucceed(int what, String json);

        /**
         * Gets either NoHttp's exception or one created here for an empty body or an empty gunzip
         * result.
         */
        public abstract void onFailed(int what, Exception exception);

        public void onFinish(int what) {
        }
    }

}
