/* Stand-in for Minecraft's EntityDataSerializers (1.20.1, SRG names): the value types used. */
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {
    };
}
