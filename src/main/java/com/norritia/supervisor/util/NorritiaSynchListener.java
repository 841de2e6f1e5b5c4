package com.norritia.supervisor.util;

/**
 * Receives the outcome of a server request: handleResponse with the parsed result on success,
 * handleError with the error code otherwise; reqType names the request.
 */
public interface NorritiaSynchListener {

    void handleResponse(Object response, String reqType);

    void handleError(String errorCode, String reqType);

    /** Told when a save or a synchronisation has ended; only some listeners care. */
    default void doneSynch(boolean syncSuccessStatus) {
    }
}
