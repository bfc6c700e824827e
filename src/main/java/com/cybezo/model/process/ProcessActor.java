package com.cybezo.model.process;

import java.io.Serializable;

/**
 * Someone taking part in a process.
 */
public class ProcessActor implements Serializable {
}
