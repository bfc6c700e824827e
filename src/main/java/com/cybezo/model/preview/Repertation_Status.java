package com.cybezo.model.preview;

/**
 * The states of a preview representation that the app tells apart; while the server is still
 * making one it reports yet another status.
 */
public enum Repertation_Status {
    generated,
    generating_failed,
    file_not_in_final_storage,
}
