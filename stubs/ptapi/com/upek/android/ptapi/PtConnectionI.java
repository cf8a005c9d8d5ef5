/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi;

import com.upek.android.ptapi.callback.PtGuiStateCallback;
import com.upek.android.ptapi.resultarg.PtBirArg;
import com.upek.android.ptapi.struct.PtBir;
import com.upek.android.ptapi.struct.PtFingerListItem;
import com.upek.android.ptapi.struct.PtInputBir;

/** A session with the sensor. Parameters typed Object are passed null by every caller. */
public interface PtConnectionI {

    void cancel(int flags) throws PtException;

    Object getSessionCfgEx(short version) throws PtException;

    void setSessionCfgEx(short version, Object cfg) throws PtException;

    void setGUICallbacks(Object idleCallback, PtGuiStateCallback guiCallback) throws PtException;

    /** Captures the finger and answers its template in newTemplate. */
    void enroll(byte purpose, PtInputBir storedTemplate, PtBirArg newTemplate, Object slot, Object payload, int timeout,
            Object audit, Object auditData, Object signature) throws PtException;

    byte[] convertTemplateEx(int srcType, int srcEnvelope, byte[] data, int dstType, int dstEnvelope, Object params,
            int flags) throws PtException;

    PtFingerListItem[] listAllFingers() throws PtException;

    void deleteFinger(int slot) throws PtException;

    void deleteAllFingers() throws PtException;

    /** Matches the last captured finger against storedTemplate. */
    boolean verifyMatch(Object maxFar, Object maxFrr, Object fastVerify, Object capturedTemplate, PtInputBir storedTemplate,
            Object adapted, Object adaptedResult, Object payload, Object signature) throws PtException;

    int storeFinger(PtInputBir template) throws PtException;

    void setFingerData(int slot, byte[] data) throws PtException;

    PtBir loadFinger(int slot, boolean withPayload) throws PtException;

    /** Captures the finger and matches it against storedTemplate. */
    boolean verify(Object maxFar, Object maxFrr, Object fastVerify, PtInputBir storedTemplate, Object audit,
            Object auditData, Object adapted, Object adaptedResult, int timeout, boolean waitForFinger, Object payload,
            Object signature, Object extra) throws PtException;

    /** Captures the finger and answers the slot it matches, or -1. */
    int verifyAll(Object maxFar, Object maxFrr, Object fastVerify, Object audit, Object auditData, Object adapted,
            Object adaptedResult, int timeout, boolean waitForFinger, Object payload, Object signature, Object extra)
            throws PtException;

    /** Captures one image of the given type. */
    byte[] grab(byte imageType, int timeout) throws PtException;

    void close() throws PtException;
}
