/* Stand-in game: a living target dummy (100 health) that the console's `spawn` places. */
package standin.game;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class TargetDummy extends LivingEntity {
    public TargetDummy(Level level) {
        super(EntityType.TARGET_DUMMY, level);
        setHealth(getMaxHealth());
    }

    @Override
    public float getMaxHealth() {
        return 100;
    }
}
