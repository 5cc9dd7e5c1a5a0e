/*
 * Creates the item register for the "cursedfateryu" namespace without adding any items. register
 * attaches it to the given event bus, so entries added to ITEMS get registered.
 */
package net.veltetec.cursedfateryu.items;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            "cursedfateryu");

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
