/* Stand-in for Forge's CapabilityManager: hands out one Capability per type name. */
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new HashMap<>();

    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return get(token.getType());
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> Capability<T> get(String name) {
        return (Capability<T>) CAPS.computeIfAbsent(name, Capability::new);
    }

    /** Glue for RegisterCapabilitiesEvent. */
    public static void register(Class<?> type) {
        get(type.getName()).setRegistered();
    }
}
