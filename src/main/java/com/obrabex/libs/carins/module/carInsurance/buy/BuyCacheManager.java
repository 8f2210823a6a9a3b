/*
 * Holds two maps keyed by session id in one process-wide instance: the plan coverage lists and the
 * successful quotes per insurer. requestPrices splits the wanted insurers into those already
 * priced, answered from the map, and the rest, sent in one request as comma-separated providerIds.
 * Quote successes are stored back into the map; failures are not. A generation counter is read
 * when a request is made and checked when it answers, so cancel and clear make late answers be
 * dropped.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanInsuranceEntity;
import com.obrabex.libs.carins.service.http.request.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The buy flow's cache, per session: the plan's coverages as the plan screen held them (the
 * adjust screen starts from them) and the prices already got. An insurer that priced is not
 * asked again until the session gets a new plan; one that failed is asked at each request.
 */
public class BuyCacheManager {

    /**
     * Told once per requestPrices on the main thread: each insurer's answer by id (an insurer
     * missing from the map gave none), or that the network failed.
     */
    public interface PriceListener {
        void onPricesLoaded(Map<String, PriceResult> results);

        void onNetworkFailed();
    }

    /**
     * Created lazily by getInstance; clear drops it, so the next getInstance starts with empty
     * maps.
     */
    private static BuyCacheManager instance;

    /**
     * Maps session id to insurer id to its priced answer; only PriceSuccessResult entries are
     * stored.
     */
    private final Map<String, Map<String, PriceResult>> prices = new HashMap<String, Map<String, PriceResult>>();
    /**
     * Maps session id to the coverages of its current plan.
     */
    private final Map<String, ArrayList<PlanInsuranceEntity>> plans = new HashMap<String, ArrayList<PlanInsuranceEntity>>();
    /** Bumped by cancel: answers of requests sent before it are dropped. */
    private int generation;

    /**
     * synchronized, so two threads cannot create two instances.
     */
    public static synchronized BuyCacheManager getInstance() {
        if (instance == null) {
            instance = new BuyCacheManager();
        }
        return instance;
    }

    public static synchronized void clear() {
        if (instance != null) {
            // Cancelling first changes the old instance's generation, so its pending answers
            // return without calling their listeners.
            instance.cancel();
        }
        instance = null;
    }

    public void cancel() {
        // Only the counter changes: requests already sent still complete, and cached prices stay.
        generation++;
    }

    /**
     * A new plan for the session: its coverages are kept and the prices of the old plan go.
     */
    public void putPlanList(String sessionId, ArrayList<PlanInsuranceEntity> planList) {
        // The list is kept by reference.
        plans.put(sessionId, planList);
        // Old quotes are dropped, so the next requestPrices asks every insurer again for the new
        // plan.
        prices.remove(sessionId);
    }

    public ArrayList<PlanInsuranceEntity> getPlanList(String sessionId) {
        return plans.get(sessionId);
    }

    public void requestPrices(List<String> companyIds, String sessionId, final PriceListener listener) {
        // The session's price map is created on first use, so successes have somewhere to be
        // stored.
        if (!prices.containsKey(sessionId)) {
            prices.put(sessionId, new HashMap<String, PriceResult>());
        }
        final Map<String, PriceResult> priced = prices.get(sessionId);
        // Answers for this call only: cached hits now, network answers added later.
        final Map<String, PriceResult> results = new HashMap<String, PriceResult>();
        StringBuilder asked = new StringBuilder();
        for (String companyId : companyIds) {
            if (priced.containsKey(companyId)) {
                results.put(companyId, priced.get(companyId));
            } else {
                // For example, ids a, b and c with b cached give results {b} and the text "a,c".
                asked.append(asked.length() == 0 ? "" : ",").append(companyId);
            }
        }
        // Read now; a cancel before the answer arrives makes it differ from generation.
        final int request = generation;
        // Every wanted insurer was cached, or the list was empty, so no request goes out.
        if (asked.length() == 0) {
            // Answered from the cache, still after the caller's own updates as a reply would be.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A cancel between the post and the run drops the cached answer too.
                    if (request == generation) {
                        listener.onPricesLoaded(results);
                    }
                }
            });
            return;
        }
        ApiRequest.create("/mobile/v4/insurance/vehicle/get_quotes.sgi", new ApiRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (request != generation) {
                    return;
                }
                // A missing quoteList leaves results holding only the cached hits.
                JSONArray list = data.optJSONArray("quoteList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    try {
                        PriceResult result = PriceResult.parse(list.getJSONObject(i));
                        results.put(result.getCompanyId(), result);
                        // Only successes are cached; other results are reported now and asked for
                        // again on the next call.
                        if (result instanceof PriceSuccessResult) {
                            priced.put(result.getCompanyId(), result);
                        }
                    } catch (JSONException e) {
                        // an item that does not parse is an insurer without an answer
                    }
                }
                listener.onPricesLoaded(results);
            }

            @Override
            public void onFail(int code, String msg) {
                if (request != generation) {
                    return;
                }
                // Only a network error is reported as such; any other failure hands back the
                // cached hits alone, such as {b} in the example above.
                if (code == ApiRequest.ERROR_NETWORK) {
                    listener.onNetworkFailed();
                } else {
                    listener.onPricesLoaded(results);
                }
            }
        }).addParam("sessionId", sessionId).addParam("providerIds", asked.toString()).send();
    }
}
