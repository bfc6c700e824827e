/*
 * A map of named values filled by chained put calls; put replaces a key's earlier value, and a
 * missing key reads back as null.
 */
package lanronia.execute.process;

import java.util.HashMap;

/**
 * Named values handed to a Processable.
 */
public class ProcessParam {
    private final HashMap<String, Object> values = new HashMap<>();

    public ProcessParam() {
    }

    public ProcessParam(String key, Object value) {
        put(key, value);
    }

    public ProcessParam put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
