/*
 * Stateless bridge between EMV objects and the service. The four build methods wrap an
 * EmvParameter as JSON under its step's key, and the extract methods parse JSON replies back. A
 * caller can pass the same EmvResponse to each extract call in turn, so the fields answered by
 * each step accumulate on one object.
 */
package spos.common.util;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import spos.common.driver.emv.Aid;
import spos.common.driver.emv.EmvParameter;
import spos.common.driver.emv.EmvResponse;
import spos.common.driver.emv.TransactionAttribute;

/**
 * Turns EMV requests into the Bundles the EMV service takes, and its JSON replies back into
 * objects.
 */
public final class EmvUtil {

    /**
     * One shared Gson; Gson instances are thread-safe, so this static field needs no locking.
     */
    private static final Gson GSON = new Gson();

    private EmvUtil() {
    }

    public static Bundle buildEmvParameter(EmvParameter parameter) {
        return build(TransactionAttribute.REQUEST_CONFIG, parameter);
    }

    public static Bundle buildEmvFactor(EmvParameter parameter) {
        return build(TransactionAttribute.REQUEST_INIT, parameter);
    }

    public static Bundle buildEmvTransaction(EmvParameter parameter) {
        return build(TransactionAttribute.REQUEST_TX, parameter);
    }

    public static Bundle buildEmvComplete(EmvParameter parameter) {
        return build(TransactionAttribute.REQUEST_COMPLETE, parameter);
    }

    /**
     * All three extract methods parse identically; only the method the caller picks names the
     * step.
     */
    public static EmvResponse extractInitResponse(String result, EmvResponse response) {
        return fill(result, response);
    }

    public static EmvResponse extractTxResponse(String result, EmvResponse response) {
        return fill(result, response);
    }

    public static EmvResponse extractCompleteResponse(String result, EmvResponse response) {
        return fill(result, response);
    }

    public static List<Aid> extractAidList(String aids) {
        // The anonymous TypeToken subclass keeps the List<Aid> element type that erasure would
        // drop, so Gson builds Aid objects rather than maps.
        return GSON.fromJson(aids, new TypeToken<List<Aid>>() {}.getType());
    }

    private static Bundle build(TransactionAttribute key, EmvParameter parameter) {
        Bundle bundle = new Bundle();
        // The Bundle holds exactly one string entry keyed by the enum's name(), for example
        // "REQUEST_TX" for buildEmvTransaction.
        bundle.putString(key.name(), GSON.toJson(parameter));
        return bundle;
    }

    /**
     * Sets the fields the reply carries on the given response, which the caller keeps; the others
     * stay as they were.
     */
    private static EmvResponse fill(String result, final EmvResponse response) {
        // A fresh Gson is built on each call because the InstanceCreator captures this particular
        // response. Gson asks it for the EmvResponse to populate, gets the caller's object back,
        // and writes only the keys present in result. fromJson returns that same object, so its
        // return value is discarded.
        new GsonBuilder()
                .registerTypeAdapter(EmvResponse.class, (InstanceCreator<EmvResponse>) type -> response)
                .create()
                .fromJson(result, EmvResponse.class);
        return response;
    }
}
