/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the EMV kernel. */
package spos.service;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import spos.aidl.IEmvManager;
import spos.common.driver.emv.EmvParameter;
import spos.common.driver.emv.EmvTag;
import spos.common.driver.emv.TransactionAttribute;

/**
 * Runs a transaction on the card presented: each step reads its request from the Bundle and
 * writes its reply, as JSON, into the same Bundle.
 */
public class EmvTranService extends IEmvManager.Stub {

    private final Gson gson = new Gson();
    private final DeviceManager manager;
    /** What configTx kept. */
    public EmvParameter config;

    EmvTranService(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public int open() {
        return 0;
    }

    @Override
    public int configTx(Bundle attr) {
        config = request(attr, TransactionAttribute.REQUEST_CONFIG);
        return 0;
    }

    /** Selects the card's first application and reads its PAN. */
    @Override
    public int initTx(Bundle attr) {
        Card card = manager.card;
        if (card == null || card.aids.isEmpty()) {
            return DeviceManager.NOTHING_PRESENTED;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("aid", card.aids.get(0).getAid());
        reply.addProperty("pan", card.tags.get(EmvTag.TAG_PAN));
        attr.putString(TransactionAttribute.RESPONSE_INIT_RESULT.name(), reply.toString());
        return 0;
    }

    /** An amount goes online for authorisation; none is declined. */
    @Override
    public int doTx(Bundle attr) {
        EmvParameter request = request(attr, TransactionAttribute.REQUEST_TX);
        JsonObject reply = new JsonObject();
        reply.addProperty("amount", request.getAmount());
        reply.addProperty("decision", request.getAmount() > 0 ? "ONLINE" : "DECLINED");
        attr.putString(TransactionAttribute.RESPONSE_TX_RESULT.name(), reply.toString());
        return 0;
    }

    /** The host's response code 00 approves, any other declines. */
    @Override
    public int completeTx(Bundle attr) {
        EmvParameter request = request(attr, TransactionAttribute.REQUEST_COMPLETE);
        JsonObject reply = new JsonObject();
        reply.addProperty("decision", "00".equals(request.getResponseCode()) ? "APPROVED" : "DECLINED");
        attr.putString(TransactionAttribute.RESPONSE_COMPLETE_RESULT.name(), reply.toString());
        return 0;
    }

    @Override
    public String getAidList(int timeout) {
        return manager.card == null ? null : gson.toJson(manager.card.aids);
    }

    @Override
    public String readEmvTagValue(String name) {
        return manager.card == null ? null : manager.card.tags.get(name);
    }

    @Override
    public int endTx() {
        return 0;
    }

    @Override
    public int close() {
        return 0;
    }

    private EmvParameter request(Bundle attr, TransactionAttribute key) {
        return gson.fromJson(attr.getString(key.name()), EmvParameter.class);
    }
}
