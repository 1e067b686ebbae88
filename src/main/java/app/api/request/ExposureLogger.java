/*
 * Batches (source, id) exposure events and posts them as JSON to a logging endpoint.
 * recordExposure skips a pair already recorded in the last ten minutes; otherwise it adds the id
 * to pendingExposures under its source. recordExposure then flushes at once when 50 sources are
 * pending, or schedules flushRunnable a minute later. flush swaps in a fresh map and serializes
 * the old one on a new thread, so recording can continue while the upload runs.
 */
package app.api.request;

import app.ui.util.DeviceUtils;

import com.zallavia.app.network.NetworkData;

import androidx.core.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExposureLogger {

    public android.os.Handler handler = new android.os.Handler();

    /**
     * Insertion-ordered record of when each pair was last accepted. removeEldestEntry drops the
     * oldest entry once the map holds more than 250, so a pair pushed out can be recorded again
     * within ten minutes.
     */
    public LinkedHashMap<Pair<String, Long>, Long> recentExposures = new LinkedHashMap<Pair<String, Long>, Long>() {
        @Override
        public boolean removeEldestEntry(Map.Entry entry) {
            return size() > 250;
        }
    };
    public HashMap<String, ArrayList<Long>> pendingExposures = new HashMap<>();

    public int pendingCount = 0;

    public static ExposureLogger _this = null;

    public static ExposureLogger getInstance() {
        if (_this == null)
            _this = new ExposureLogger();
        return _this;
    }

    public void recordExposure(String source, long id) {
        long curr = System.currentTimeMillis();

        Pair<String, Long> exposurePair = new Pair<>(source, id);
        if (recentExposures.containsKey(exposurePair)) {
            long lastExposedTime = recentExposures.get(exposurePair);
            // The window is 600000 ms: a pair first seen at t=0 is skipped at t=300000 and
            // recorded again at t=700000.
            if (curr - lastExposedTime < 10 * 60 * 1000) {
                // 10 mins
                return;
            }
            // Removing before the put moves the pair to the newest end of the insertion order, so
            // eviction reaches it last.
            recentExposures.remove(exposurePair);
        }

        recentExposures.put(exposurePair, curr);

        if (!pendingExposures.containsKey(source)) {
            pendingExposures.put(source, new ArrayList<Long>());
        }

        pendingExposures.get(source).add(id);
        pendingCount++;

        // size() counts distinct sources, not ids: 200 ids from one source never take this branch
        // and wait for the delayed flush.
        if (pendingExposures.size() >= 50) {
            flush();
        } else {
            // Each call posts one more delayed run; the first to fire removes all the other queued
            // posts of flushRunnable before flushing.
            handler.postDelayed(flushRunnable, 60 * 1000);
        }
    }

    public Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(flushRunnable);
            flush();
        }
    };

    public final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    public void flush() {
        if (pendingExposures.size() == 0)
            return;

        final HashMap<String, ArrayList<Long>> snapshot = pendingExposures;

        pendingCount = 0;
        pendingExposures = new HashMap<>();

        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    JSONArray array = new JSONArray();
                    // Builds {"data":[{"from":source,"id":["id",...]}],"platform":...}, with each
                    // id sent as a decimal string.
                    for (Map.Entry<String, ArrayList<Long>> entry : snapshot.entrySet()) {
                        JSONObject group = new JSONObject();
                        JSONArray ids = new JSONArray();
                        for (long id : entry.getValue())
                            ids.put(String.valueOf(id));
                        group.put("from", entry.getKey());
                        group.put("id", ids);
                        array.put(group);
                    }

                    JSONObject root = new JSONObject();
                    root.put("data", array);
                    root.put("platform", DeviceUtils.isTablet() ? "androidtablet" : "android");

                    root.toString();

                    RequestBody body = RequestBody.create(mediaType, root.toString());
                    Request request = new Request.Builder()
                            .url("https://api.shop.example/rest-api/v1/log/exposed")
                            .method("POST", body)
                            .build();


                    Call call = NetworkData.getClient().newCall(request);
                    // Runs synchronously on this worker thread; the response body is closed
                    // without being read, and a failed upload does not put the snapshot back.
                    call.execute().body().close();

                } catch (JSONException e) {
                    try {
                        throw e;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


}
