// Stand-in for NoHttp (not served by any registry here): runs requests over HttpURLConnection on
// a fixed number of worker threads and reports them on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Waiting requests run by priority, higher first, then in the order added.
 */
public class RequestQueue {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong sequence = new AtomicLong();
    /**
     * Requests added and not yet finished, so cancelAll reaches queued and running ones.
     */
    private final Set<Task<?>> tasks = new HashSet<>();

    public RequestQueue(int threadPoolSize) {
        final AtomicInteger threadNumber = new AtomicInteger();
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "NoHttp-" + threadNumber.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        Task<T> task = new Task<>(what, request, listener, sequence.getAndIncrement());
        synchronized (tasks) {
            tasks.add(task);
        }
        executor.execute(task);
    }

    /**
     * Cancels every queued or running request; none of them reports anything afterwards.
     */
    public void cancelAll() {
        synchronized (tasks) {
            for (Task<?> task : tasks) {
                task.canceled = true;
                executor.remove(task);
            }
            tasks.clear();
        }
    }

    private void finished(Task<?> task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    private class Task<T> implements Runnable, Comparable<Task<?>> {

        final int what;
        final Request<T> request;
        final OnResponseListener<T> listener;
        final long order;
        volatile boolean canceled;

        Task(int what, Request<T> request, OnResponseListener<T> listener, long order) {
            this.what = what;
            this.request = request;
            this.listener = listener;
            this.order = order;
        }

        @Override
        public int compareTo(Task<?> other) {
            int byPriority = other.request.priority().compareTo(request.priority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }

        @Override
        public void run() {
            if (canceled) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) listener.onStart(what);
                }
            });
            T result = null;
            Exception exception = null;
            try {
                result = request.parseResponse(execute());
            } catch (Exception e) {
                exception = e;
            }
            finished(this);
            final Response<T> response = new Response<>(result, exception);
            final boolean succeed = exception == null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) return;
                    if (succeed) {
                        listener.onSucceed(what, response);
                    } else {
                        listener.onFailed(what, response);
                    }
                    if (canceled) return;
                    listener.onFinish(what);
                }
            });
        }

        /**
         * Sends the request and gives the body as UTF-8 text; a status of 400 or more fails.
         */
        private String execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod(request.method().name());
                if (request.method() == RequestMethod.POST) {
                    byte[] body = request.formBody().getBytes("UTF-8");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " from " + request.url());
                }
                InputStream in = connection.getInputStream();
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    return new String(bytes.toByteArray(), "UTF-8");
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
