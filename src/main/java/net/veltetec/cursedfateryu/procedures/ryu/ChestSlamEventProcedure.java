/*
 * Runs a delayed area slam for a player, tracking its state in the player's persistent data. start
 * sets an active flag, zeroes a timer and sends the animation message to the player and to clients
 * tracking it. Each call to tick after that stuns the player, and the call that finds the timer at
 * 10 damages nearby living entities, optionally knocks them back and breaks blocks, plays effects,
 * then calls stop. The Flow flag and the innate damage bonus are read on every tick by running
 * commands and capturing their printed output through executeCommandGetResult.
 */
package net.veltetec.cursedfateryu.procedures.ryu;

import cursedfate.init.CursedfateModMobEffects;

import java.text.DecimalFormat;
import java.util.List;

import net.veltetec.cursedfateryu.RyuConfig;
import net.veltetec.cursedfateryu.network.ModMessages;
import net.veltetec.cursedfateryu.playeranimations.SetupAnimationsProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class ChestSlamEventProcedure {
    
    public static void start(ServerPlayer player) {
        // While a slam is active, calling start again does nothing, so the wind-up timer cannot be
        // reset partway through.
        if (player.getPersistentData().m_128471_("ChestSlamActive")) return;
        
        player.getPersistentData().m_128379_("ChestSlamActive", true);
        player.getPersistentData().m_128405_("ChestSlamTimer", 0);
        player.f_19864_ = true;
        
        // The animation name must match a registered animation. The client handler looks up
        // cursedfateryu:ryuchestslamanimation and does nothing if that animation is missing.
        ModMessages.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), 
            new SetupAnimationsProcedure.CursedfateModAnimationMessage(
                Component.m_237113_("ryuchestslamanimation"), 
                player.m_19879_(), 
                true
            )
        );
    }
    
    public static void tick(ServerPlayer player) {
        if (!player.getPersistentData().m_128471_("ChestSlamActive")) return;
        
        int timer = player.getPersistentData().m_128451_("ChestSlamTimer");
        ServerLevel world = player.m_284548_();
        // flow is true only when the captured output is exactly "true". Any extra printed text, or
        // no output at all, makes it false.
        boolean flow = executeCommandGetResult(player, "/cursedfate Datapack ReturnAndPrint @s Flow").equals("true");
        float innate = 0;
        
		try {
			// Output that does not parse as a float is swallowed, leaving innate at 0, so damage
			// falls back to 2.
			innate = Float.parseFloat(executeCommandGetResult(player, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
		} catch (Exception e) {
			
		}
        
		// A 10-tick stun is reapplied on every active tick, so the player stays stunned for the
		// whole wind-up.
		player.m_7292_(new MobEffectInstance(CursedfateModMobEffects.MOVEMENT_STUN.get(), 10, 1, false, false));
		
        // start leaves the timer at 0, and each non-firing tick adds 1. The calls that see 0
        // through 9 only count, so the eleventh tick call fires the slam.
        if (timer == 10) {
        	float HardnessBreak = 0;
        	// damage is 2 plus innate. For example, innate 1.5 gives 3.5, which DecimalFormat("#")
        	// prints as "4" under its default half-even rounding, while 2.5 would print as "2".
        	float damage = 2f + innate;
        	float radius = 2.5f;
            
            if (flow) {
                // With Flow active, radius becomes 2.7 instead of 2.5. This widens both the entity
                // search and the block ellipsoid.
                radius += 0.2f;
            }
            
            // The centre is one block above the player's feet, and both the search box and the
            // block test are measured from it.
            Vec3 center = new Vec3(player.m_20185_(), player.m_20186_() + 1, player.m_20189_());
            AABB area = new AABB(center, center).m_82377_(radius, 2.5, radius);
            
            // The filter excludes only the player itself, so every other living entity inside the
            // box is hit.
            List<LivingEntity> targets = world.m_6443_(
                LivingEntity.class, 
                area, 
                living -> living != player
            );
            
            for (LivingEntity target : targets) {
                // Run the innate damage command as the target
                if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
                    // The damage command runs as the target, so @s is the victim. The player's
                    // display name and the formatted damage are appended as arguments.
                    target.m_20194_().m_129892_().m_230957_(
                        new CommandSourceStack(CommandSource.f_80164_, target.m_20182_(), target.m_20155_(),
                            target.m_9236_() instanceof ServerLevel sl ? sl : null, 4,
                            target.m_7755_().getString(), target.m_5446_(), target.m_20194_(), target),
                        "/cursedfate Addon DealDamageInnate @s " + player.m_5446_().getString() + " "
                            + new DecimalFormat("#").format(damage)
                    );
                }
                
                if (flow) {
                    // Calculate direction from player to entity (horizontal only)
                    Vec3 direction = target.m_20182_().m_82546_(player.m_20182_());
                    // The vertical difference is dropped, so knockback stays horizontal. A target
                    // directly above or below gets no direction and is not pushed.
                    direction = new Vec3(direction.f_82479_, 0, direction.f_82481_);
                    
                    // Normalize the horizontal direction
                    if (direction.m_82556_() > 0.0001) { // Avoid division by zero
                        direction = direction.m_82541_();
                        
                        // Set knockback strength (both horizontal and upward)
                        double knockbackStrength = 1.5; // Horizontal knockback
                        double upwardStrength = 0.55;    // Vertical knockback
                        
                        // Apply knockback
                        Vec3 knockbackVector = new Vec3(
                            direction.f_82479_ * knockbackStrength,
                            upwardStrength,
                            direction.f_82481_ * knockbackStrength
                        );
                        
                        // Push the entity
                        target.m_20256_(target.m_20184_().m_82549_(knockbackVector));
                        target.f_19864_ = true;
                    }
                }
            }
            
            // World destruction using config
            if (RyuConfig.WORLD_DESTRUCTION.get()) {
                int radiusInt = Mth.m_14167_(radius);
                double heightRadius = 2.25;
                // These corners bound the loop, and the ellipsoid test below decides which blocks
                // inside them are actually affected.
                BlockPos min = BlockPos.m_274561_(
                    center.f_82479_ - radiusInt,
                    center.f_82480_ - Mth.m_14165_(heightRadius),
                    center.f_82481_ - radiusInt
                );
                BlockPos max = BlockPos.m_274561_(
                    center.f_82479_ + radiusInt,
                    center.f_82480_ + Mth.m_14165_(heightRadius),
                    center.f_82481_ + radiusInt
                );
                
                for (BlockPos blockPos : BlockPos.m_121940_(min, max)) {
                    double dx = (blockPos.m_123341_() + 0.5) - center.f_82479_;
                    double dy = (blockPos.m_123342_() + 0.5) - center.f_82480_;
                    double dz = (blockPos.m_123343_() + 0.5) - center.f_82481_;
                    
                    // A block counts when its centre lies inside an ellipsoid with horizontal
                    // semi-axis radius and vertical semi-axis 2.25. With radius 2.5, a block
                    // centre 2.5 to the side at equal height scores exactly 1.0 and is included.
                    if ((dx * dx) / (radius * radius) + 
                        (dy * dy) / (heightRadius * heightRadius) + 
                        (dz * dz) / (radius * radius) <= 1.0) {
                        
                        BlockState state = world.m_8055_(blockPos);
                        if (!state.m_60795_()) {
                        	// Only break blocks that are not unbreakable and not harder than 5
                        	float hardness = state.m_60800_(world, blockPos);
                        	// Negative hardness is skipped, so only blocks with hardness from 0 to
                        	// 5 inclusive are broken.
                        	if (!(hardness < 0.0f) && !(hardness > 5.0f)) {
                        		world.m_46961_(blockPos, false);
                        	}
                        }
                    }
                }
            }
            
            player.m_7292_(new MobEffectInstance(CursedfateModMobEffects.SHAKE.get(), 10, 0, true, false));
            world.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 2.0f);
            
            // Both effect commands run from the server's command source, set to the player as
            // entity and position within this world.
            if (!world.m_5776_())
                world.m_7654_().m_129892_().m_230957_(
                    world.m_7654_().m_129893_()
                        .m_81329_(player)
                        .m_81348_(player.m_20182_())
                        .m_81327_(world)
                        .m_81324_(),
                    "photon fx photon:rikadownslam entity @s 0 1 0 0 0 0 1 1 1 0 true true none"
                );
            
            if (!world.m_5776_())
                world.m_7654_().m_129892_().m_230957_(
                    world.m_7654_().m_129893_()
                        .m_81329_(player)
                        .m_81348_(player.m_20182_())
                        .m_81327_(world)
                        .m_81324_(),
                    "photon fx photon:windflash1 entity @s 0 1.2 0 0 0 0 1 1 1 0 true true forward"
                );
            
            // The slam ends on the same tick it fires, so one start produces exactly one hit.
            stop(player);
        } else {
            // Before tick 10 the only changes are the stun and this increment.
            player.getPersistentData().m_128405_("ChestSlamTimer", timer + 1);
        }
    }
    
    /**
     * Clearing the flag lets start run again, and removing the timer means a later start always
     * begins from 0.
     */
    public static void stop(ServerPlayer player) {
        player.getPersistentData().m_128379_("ChestSlamActive", false);
        player.getPersistentData().m_128473_("ChestSlamTimer");
    }
    
    /**
     * Runs the command as the entity through a CommandSource that appends every message's text to
     * one buffer. The result is the concatenation of all output with no separators. It is empty
     * when the guard fails or nothing is printed.
     */
    private static String executeCommandGetResult(Entity entity, String command) {
        StringBuilder result = new StringBuilder();
        if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
            CommandSource dataConsumer = new CommandSource() {
                @Override
                public void m_213846_(Component message) {
                    result.append(message.getString());
                }
                
                @Override
                public boolean m_6999_() { return true; }
                
                @Override
                public boolean m_7028_() { return true; }
                
                @Override
                public boolean m_6102_() { return false; }
            };
            entity.m_20194_().m_129892_().m_230957_(
                new CommandSourceStack(dataConsumer, entity.m_20182_(), entity.m_20155_(),
                    entity.m_9236_() instanceof ServerLevel sl ? sl : null, 4,
                    entity.m_7755_().getString(), entity.m_5446_(),
                    entity.m_9236_().m_7654_(), entity),
                command
            );
        }
        return result.toString();
    }
}
