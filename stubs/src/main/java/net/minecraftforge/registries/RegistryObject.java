/* Stand-in for Forge's RegistryObject: a handle to a registry entry, filled when its registry is. */
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> {
    private final ResourceLocation id;
    private T value;

    public RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** Glue for DeferredRegister: sets the registered entry. */
    public void fill(T value) {
        this.value = value;
    }
}
