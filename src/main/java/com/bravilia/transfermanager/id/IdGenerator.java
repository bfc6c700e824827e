package com.bravilia.transfermanager.id;

/**
 * Gives the id under which a transfer runs: its listener is told that id, and the manager pauses
 * or cancels the transfer by it.
 */
public interface IdGenerator {

    String generateId();
}
