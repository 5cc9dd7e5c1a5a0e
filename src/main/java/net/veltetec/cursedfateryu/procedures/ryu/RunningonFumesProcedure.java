/*
 * Runs one step of a timed melee-barrage ability for an entity, keeping its state in the entity's
 * persistent data under the RuningOnFumes keys so that repeated calls of execute form one
 * activation. Every call first reads Output and CursedEnegry through executeCommandGetResult and
 * stops unless energy covers 125 plus 0.6 times Output. The first call that passes, with the held
 * ability slot not on cooldown, arms a 30-call timer (45 with Flow). Each later call counts the
 * timer down, runs barrage hits while more than one step remains and a single finisher on the last
 * step, and at zero clears the state and calls AbilityCooldownSetProcedure with 14. Damage, the
 * Sweet effect, knockback and optional block breaking go to each target, mostly through server
 * commands, and the MaximumOutput flag selects the larger of two parameter sets.
 */
package net.veltetec.cursedfateryu.procedures.ryu;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;

import net.veltetec.cursedfateryu.RyuConfig;
import net.veltetec.cursedfateryu.effect.ModEffects;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Has no fields; all state between calls lives in the entity's persistent data, so separate
 * entities run independent activations.
 */
public class RunningonFumesProcedure {
   /**
    * Call repeatedly with the same entity; x, y and z are used only as the position of the hit and
    * loop sounds, while the attack centre comes from the shooter. A null entity returns before
    * anything is read or written.
    */
   public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
      if (entity == null) return;
      CompoundTag data = entity.getPersistentData();
      // Missing keys, as on the very first call, read as false and 0, which leads into the
      // activation branch.
      boolean active = data.m_128471_("RuningOnFumesActive");
      int timer = data.m_128451_("RuningOnFumesTimer");
      int tick = data.m_128451_("RuningOnFumesTick");
      double output = 0;
      double cursedEnergy = 0;
      // A failed command, an empty result or text that is not a number leaves the value at 0,
      // because the exception is swallowed.
      try { output = Double.parseDouble(executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Output")); } catch (Exception e) {}
      try { cursedEnergy = Double.parseDouble(executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry")); } catch (Exception e) {}
      // Worked cost: Output 100 gives 125 + 60 = 185; if both parses failed, energy is 0 and the
      // check below stops the call.
      double cost = 125 + (output * 0.6);
      // The gate applies on every call, including while active, so a call with too little energy
      // returns before the timer is decremented and the activation stalls rather than ending.
      if (cursedEnergy < cost) return;
      if (!active) {
        // If the capability is absent, vars is null, the cooldown check is skipped and activation
        // proceeds.
        CursedfateModVariables.PlayerVariables vars = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars != null) {
          // AbilityNumHeld is truncated to an int to pick which numbered abilitycooldown field to
          // read.
          int slot = (int)vars.AbilityNumHeld;
          try {
            // the held ability slot's cooldown is read by field name
            Field field = CursedfateModVariables.PlayerVariables.class.getDeclaredField("abilitycooldown" + slot);
            // A field that does not exist or cannot be read throws; the exception is caught and
            // activation continues as if no cooldown were set.
            double cd = field.getDouble(vars);
            // Only a value above 0 blocks activation; 0 or a negative value lets it proceed.
            if (cd > 0) return;
          } catch (Exception e) {}
        }
        // Flow counts only when the printed text is exactly true, so an empty result reads as
        // false.
        boolean flow = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Flow").equals("true");
        int flowBonus = 0;
        if (flow) flowBonus += 15;
        data.m_128379_("RuningOnFumesActive", true);
        // The timer starts at 30, or 45 with Flow; tick restarts at 0 and from here counts active
        // calls.
        data.m_128405_("RuningOnFumesTimer", 30 + flowBonus);
        data.m_128405_("RuningOnFumesTick", 0);
    } else {
        // Both counters change before any check, so tick is the number of active calls and timer
        // the calls left; from a start of 30, calls 1 to 28 see timer 29 down to 2, call 29 sees 1
        // and call 30 sees 0.
        timer--;
        tick++;
        data.m_128405_("RuningOnFumesTimer", timer);
        data.m_128405_("RuningOnFumesTick", tick);
        // All three keys are reset before the cooldown call, so the next call that passes the
        // energy gate starts a fresh activation.
        if (timer <= 0) {
            data.m_128379_("RuningOnFumesActive", false);
            data.m_128405_("RuningOnFumesTimer", 0);
            data.m_128405_("RuningOnFumesTick", 0);
        // The value 14 is passed unchanged to AbilityCooldownSetProcedure; nothing after this runs
        // on the final call.
        AbilityCooldownSetProcedure.execute(world, entity, 14);
            return;
        }
        // Only a ServerLevel world with a living entity goes further; otherwise the counters above
        // still advance but no hits, effects or sounds happen.
        if (world instanceof ServerLevel level && entity instanceof LivingEntity shooter) { 
            // These flags are queried again on every call, so a change to MaximumOutput or Flow
            // during an activation switches branch or sizes from the next call on.
            boolean Max = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s MaximumOutput").equals("true");
            boolean flow = executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s Flow").equals("true");
            float innate = 0f;
            // InnateDamageBoost adds half its value to every hit below; output that does not parse
            // leaves it at 0.
            try { innate = Float.parseFloat(executeCommandGetResult(entity, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost")); } catch (Exception e) {}
            // MaximumOutput selects the larger parameter set: wider boxes, larger effect scale,
            // barrage knockback and block breaking on barrage steps.
            if (Max) {
                if (!world.m_5776_()) {
                    // The first effect plays only on every fifth active call (tick 5, 10, 15 and
                    // so on); the one below plays on every call.
                    if (tick % 5 == 0) {
                        // The command source is built from the shooter at its own position and
                        // level, so @s in the particle command resolves to the shooter.
                        level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:finalcombatsweetsryu entity @s 0 1.6 0 0 0 0 1 1 1 0 true true look");
                    }
                    level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:finalcombat entity @s 0 1 0 0 0 0 1 1 1 0 false true xrot");
                }
                // Timer above 1 means a barrage step; timer exactly 1 reaches the else branch,
                // since 0 has already returned, so the finisher runs once per activation.
                if (timer > 1) {
                    if (!world.m_5776_()) {
                        level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:meleebarrage entity @s 0 1.6 0 0 0 0 2 2 2 0 true true forward");
                    }

                    shooter.m_21011_(InteractionHand.MAIN_HAND, true);

                    Vec3 forward = shooter.m_20154_().m_82541_();
                    // center is offset from the shooter's position by 1.5 on y and by forward with
                    // factor 1.5; the hit box and the block sphere are both built around it.
                    Vec3 center = shooter.m_20182_()
                            .m_82520_(0, 1.5, 0)
                            .m_82549_(forward.m_82490_(1.5));

                    double flowsizeboost = 0;
                    // Flow pushes both corners out by 0.2 on every axis, so the 4-wide box grows
                    // to 4.4; with center at 0,0,0 it spans -2.2 to 2.2.
                    if (flow) flowsizeboost += 0.2f;
                    AABB slashBox = new AABB(
                            center.f_82479_ - 2 - flowsizeboost, center.f_82480_ - 2 - flowsizeboost, center.f_82481_ - 2 - flowsizeboost,
                            center.f_82479_ + 2 + flowsizeboost, center.f_82480_ + 2 + flowsizeboost, center.f_82481_ + 2 + flowsizeboost
                    );

                    // The filter drops only the caster, so every other living entity in the box,
                    // other players included, is a target.
                    List<LivingEntity> targets = world.m_6443_(LivingEntity.class, slashBox,
                            e -> e != entity
                    );

                    for (LivingEntity target : targets) {
                        // Targets whose level fails the m_5776_ check or that have no server take
                        // no damage or knockback, but still get the Sweet effect below.
                        if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
                            // Worked damage: innate 5 gives 4 + 2.5 = 6.5, which DecimalFormat
                            // with # rounds half-even to 6; innate 3 gives 5.5, which also prints
                            // as 6.
                            float damage = 4 + (innate * 0.5f);
                            // DealDamageInnate runs as the target, so @s is the target; the
                            // shooter's display name follows, quoted by escapeIfRequired when it
                            // holds characters not allowed unquoted, and then the damage as a
                            // whole number.
                            target.m_20194_().m_129892_().m_230957_(
                                new CommandSourceStack(
                                    CommandSource.f_80164_,
                                    target.m_20182_(),
                                    target.m_20155_(),
                                    target.m_9236_() instanceof ServerLevel sl ? sl : null,
                                    4, // permission level
                                    target.m_7755_().getString(), // name
                                    target.m_5446_(), // displayName
                                    target.m_20194_(), // server
                                    target // entity
                                ),
                                "/cursedfate Addon DealDamageInnate @s " 
                                + StringArgumentType.escapeIfRequired(shooter.m_5446_().getString()) + " " 
                                + new DecimalFormat("#").format(damage));
                            // The barrage nudge is forward with factor 0.02, added to the target's
                            // current velocity, so repeated steps build up rather than replace
                            // motion.
                            Vec3 knockback = forward.m_82490_(0.02);
                            target.m_20256_(target.m_20184_().m_82520_(knockback.f_82479_, knockback.f_82480_, knockback.f_82481_));
                        }
                        // Sweet lasts 10 with amplifier 0 here, is reapplied each step and is
                        // given even to targets skipped by the check above.
                        target.m_7292_(new MobEffectInstance(ModEffects.SWEET.get(), 10, 0));
                    }
                    // Block breaking depends only on the config flag, not on whether any target
                    // was hit.
                    if (RyuConfig.WORLD_DESTRUCTION.get()) {
                        // --- Block Destruction ---
                        double radius = 1.5; // block radius
                        // min and max bound the cube that contains the sphere; the loop visits the
                        // block positions between them and filters by distance.
                        BlockPos min = BlockPos.m_274561_(
                                center.f_82479_ - radius,
                                center.f_82480_ - radius,
                                center.f_82481_ - radius
                        );
                        BlockPos max = BlockPos.m_274561_(
                                center.f_82479_ + radius,
                                center.f_82480_ + radius,
                                center.f_82481_ + radius
                        );

                        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                            // Distance runs from each block's centre (coordinate + 0.5) to center;
                            // with center on a block centre and radius 1.5, a block offset 1,1,0
                            // lies about 1.41 away and breaks, while 1,1,1 lies about 1.73 away
                            // and stays.
                            double dx = pos.m_123341_() + 0.5 - center.f_82479_;
                            double dy = pos.m_123342_() + 0.5 - center.f_82480_;
                            double dz = pos.m_123343_() + 0.5 - center.f_82481_;

                            // Only destroy within a sphere of the given radius
                            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                            BlockState state = level.m_8055_(pos);
                            if (state.m_60795_()) continue; // skip air
                            // Only blocks with hardness from 0 to 1 inclusive reach the break
                            // call.
                            float hardness = state.m_60800_(level, pos);
                            if (hardness < 0.0f) continue;    // unbreakable
                            if (hardness > 1.0f) continue;   // too hard

                            level.m_46961_(pos, true); // drop items
                        }
                    }
                } else {
                    // In the finisher, shooter.m_6047_() chooses between the uppercut variant when
                    // true and the punch variant when false, each with its own damage, launch and
                    // radius.
                    if (shooter.m_6047_()) {
                        if (!world.m_5776_()) {
                            level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:uppercut entity @s 0 2 0 0 0 0 1 1 1 0 true true forward");
                        }

                        shooter.m_21011_(InteractionHand.MAIN_HAND, true);

                        Vec3 forward = shooter.m_20154_().m_82541_();
                        // The Max finisher reaches further, forward with factor 2, and its box is
                        // 6 wide, grown by 0.2 on each side with Flow.
                        Vec3 center = shooter.m_20182_()
                                .m_82520_(0, 1.5, 0)
                                .m_82549_(forward.m_82490_(2));

                        double flowsizeboost = 0;
                        if (flow) flowsizeboost += 0.2f;
                        AABB slashBox = new AABB(
                                center.f_82479_ - 3 - flowsizeboost, center.f_82480_ - 3 - flowsizeboost, center.f_82481_ - 3 - flowsizeboost,
                                center.f_82479_ + 3 + flowsizeboost, center.f_82480_ + 3  + flowsizeboost, center.f_82481_ + 3 + flowsizeboost
                        );

                        List<LivingEntity> targets = world.m_6443_(LivingEntity.class, slashBox,
                                e -> e != entity
                        );

                        for (LivingEntity target : targets) {
                            if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
                                // Max uppercut damage is 12 plus half of innate; for example
                                // innate 4 gives 14.
                                float damage = 12 + (innate * 0.5f);
                                target.m_20194_().m_129892_().m_230957_(
                                    new CommandSourceStack(
                                        CommandSource.f_80164_,
                                        target.m_20182_(),
                                        target.m_20155_(),
                                        target.m_9236_() instanceof ServerLevel sl ? sl : null,
                                        4, // permission level
                                        target.m_7755_().getString(), // name
                                        target.m_5446_(), // displayName
                                        target.m_20194_(), // server
                                        target // entity
                                    ),
                                    "/cursedfate Addon DealDamageInnate @s " 
                                    + StringArgumentType.escapeIfRequired(shooter.m_5446_().getString()) + " " 
                                    + new DecimalFormat("#").format(damage));
                                // 0.4f is a float widened to double, so with Flow the factors
                                // below are about 1.6 and 2.4 rather than exactly.
                                double flowBonus = 0;
                                if (flow)flowBonus += 0.4f;
                                // The horizontal launch is forward scaled by 1.2, or about 1.6
                                // with Flow; the vertical part is 2, or about 2.4, regardless of
                                // forward's y, and both are added to the current velocity.
                                Vec3 knockback = forward.m_82490_(1.2 + flowBonus);
                                target.m_20256_(target.m_20184_().m_82520_(knockback.f_82479_, 2 + flowBonus, knockback.f_82481_));

                                target.f_19864_ = true; 

                                // The hit sound plays at the x, y, z given to execute once per
                                // damaged target, so several targets stack several sounds at the
                                // same spot.
                                level.m_5594_(
                                        null,
                                        BlockPos.m_274561_(x, y, z), // location where the sound occurs
                                        SoundEvents.f_12313_,
                                        SoundSource.PLAYERS,           // sound category
                                        1.4f,                                   // volume
                                        1.0f                                    // pitch
                                );
                            }
                            // Every target in the box gets Sweet for 20, even where the damage
                            // step was skipped.
                            target.m_7292_(new MobEffectInstance(ModEffects.SWEET.get(), 20, 0));
                        }
                        
                        if (RyuConfig.WORLD_DESTRUCTION.get()) {
                            // --- Block Destruction ---
                            double radius = 2; // block radius
                            // Radius 2 here: with center on a block centre, a block offset 2,0,0
                            // sits exactly at 2 and still breaks, since only distances above the
                            // radius are skipped.
                            BlockPos min = BlockPos.m_274561_(
                                    center.f_82479_ - radius,
                                    center.f_82480_ - radius,
                                    center.f_82481_ - radius
                            );
                            BlockPos max = BlockPos.m_274561_(
                                    center.f_82479_ + radius,
                                    center.f_82480_ + radius,
                                    center.f_82481_ + radius
                            );

                            for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                                double dx = pos.m_123341_() + 0.5 - center.f_82479_;
                                double dy = pos.m_123342_() + 0.5 - center.f_82480_;
                                double dz = pos.m_123343_() + 0.5 - center.f_82481_;

                                // Only destroy within a sphere of the given radius
                                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                                BlockState state = level.m_8055_(pos);
                                if (state.m_60795_()) continue; // skip air
                                float hardness = state.m_60800_(level, pos);
                                if (hardness < 0.0f) continue;    // unbreakable
                                if (hardness > 1.0f) continue;   // too hard

                                level.m_46961_(pos, true); // drop items
                            }
                        }
                    } else {
                        if (!world.m_5776_()) {
                            // The punch shares the uppercut's reach and box but deals 9 and lifts
                            // by a fixed amount.
                            level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:meleepunch entity @s 0 1.6 0 0 0 0 2.5 2.5 2.5 0 true true forward");
                        }

                        shooter.m_21011_(InteractionHand.MAIN_HAND, true);

                        Vec3 forward = shooter.m_20154_().m_82541_();
                        Vec3 center = shooter.m_20182_()
                                .m_82520_(0, 1.5, 0)
                                .m_82549_(forward.m_82490_(2));

                        double flowsizeboost = 0;
                        if (flow) flowsizeboost += 0.2f;
                        AABB slashBox = new AABB(
                                center.f_82479_ - 3 - flowsizeboost, center.f_82480_ - 3 - flowsizeboost, center.f_82481_ - 3 - flowsizeboost,
                                center.f_82479_ + 3 + flowsizeboost, center.f_82480_ + 3  + flowsizeboost, center.f_82481_ + 3 + flowsizeboost
                        );

                        List<LivingEntity> targets = world.m_6443_(LivingEntity.class, slashBox,
                                e -> e != entity
                        );

                        for (LivingEntity target : targets) {
                            if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
                                // Max punch damage is 9 plus half of innate.
                                float damage = 9 + (innate * 0.5f);
                                target.m_20194_().m_129892_().m_230957_(
                                    new CommandSourceStack(
                                        CommandSource.f_80164_,
                                        target.m_20182_(),
                                        target.m_20155_(),
                                        target.m_9236_() instanceof ServerLevel sl ? sl : null,
                                        4, // permission level
                                        target.m_7755_().getString(), // name
                                        target.m_5446_(), // displayName
                                        target.m_20194_(), // server
                                        target // entity
                                    ),
                                    "/cursedfate Addon DealDamageInnate @s " 
                                    + StringArgumentType.escapeIfRequired(shooter.m_5446_().getString()) + " " 
                                    + new DecimalFormat("#").format(damage));
                                double flowBonus = 0;
                                if (flow)flowBonus += 0.4f;
                                Vec3 knockback = forward.m_82490_(1.2 + flowBonus);
                                // Unlike the uppercut, the vertical push is a fixed 0.65; Flow
                                // only lengthens the horizontal part to about 1.6.
                                target.m_20256_(target.m_20184_().m_82520_(knockback.f_82479_, 0.65, knockback.f_82481_));

                                target.f_19864_ = true; 

                                level.m_5594_(
                                        null,
                                        BlockPos.m_274561_(x, y, z), 
                                        SoundEvents.f_12313_, 
                                        SoundSource.PLAYERS,           
                                        1.4f,                                   // volume
                                        1.0f                                    // pitch
                                );
                            }
                            target.m_7292_(new MobEffectInstance(ModEffects.SWEET.get(), 20, 0));
                        }

                        // The punch breaks blocks within radius 1.5 of the same center, smaller
                        // than the uppercut's 2.
                        if (RyuConfig.WORLD_DESTRUCTION.get()) {
                            // --- Block Destruction ---
                            double radius = 1.5; 
                            BlockPos min = BlockPos.m_274561_(
                                    center.f_82479_ - radius,
                                    center.f_82480_ - radius,
                                    center.f_82481_ - radius
                            );
                            BlockPos max = BlockPos.m_274561_(
                                    center.f_82479_ + radius,
                                    center.f_82480_ + radius,
                                    center.f_82481_ + radius
                            );

                            for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                                double dx = pos.m_123341_() + 0.5 - center.f_82479_;
                                double dy = pos.m_123342_() + 0.5 - center.f_82480_;
                                double dz = pos.m_123343_() + 0.5 - center.f_82481_;

                                // Only destroy within a sphere of the given radius
                                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                                BlockState state = level.m_8055_(pos);
                                if (state.m_60795_()) continue; // skip air
                                float hardness = state.m_60800_(level, pos);
                                if (hardness < 0.0f) continue;    // unbreakable
                                if (hardness > 1.0f) continue;   // too hard

                                level.m_46961_(pos, true); // drop items
                            }
                        }
                    }
                }
            } else {
                // Without MaximumOutput the particle timing is the same: the sweets effect every
                // fifth call and the other one on every call.
                if (!world.m_5776_()) {
                    if (tick % 5 == 0) {
                        level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:finalcombatsweetsryu entity @s 0 1.6 0 0 0 0 1 1 1 0 true true look");
                    }
                    level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:finalcombat entity @s 0 1 0 0 0 0 1 1 1 0 false true xrot");
                }
                if (timer > 1) {
                    if (!world.m_5776_()) {
                        // The barrage effect uses scale 1 here, where the Max barrage uses 2.
                        level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:meleebarrage entity @s 0 1.6 0 0 0 0 1 1 1 0 true true forward");
                    }

                    shooter.m_21011_(InteractionHand.MAIN_HAND, true);

                    Vec3 forward = shooter.m_20154_().m_82541_();
                    Vec3 center = shooter.m_20182_()
                            .m_82520_(0, 1.5, 0)
                            .m_82549_(forward.m_82490_(1.5));

                    double flowsizeboost = 0;
                    if (flow) flowsizeboost += 0.2f;
                    // With Flow this 3-wide box grows by 0.2 on each side.
                    AABB slashBox = new AABB(
                            center.f_82479_ - 1.5 - flowsizeboost, center.f_82480_ - 1.5 - flowsizeboost, center.f_82481_ - 1.5 - flowsizeboost,
                            center.f_82479_ + 1.5 + flowsizeboost, center.f_82480_ + 1.5  + flowsizeboost, center.f_82481_ + 1.5 + flowsizeboost
                    );

                    List<LivingEntity> targets = world.m_6443_(LivingEntity.class, slashBox,
                            e -> e != entity
                    );

                    for (LivingEntity target : targets) {
                        if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
                            // Base barrage damage drops to 2; innate 6 gives 5, printed as 5.
                            float damage = 2 + (innate * 0.5f);
                            target.m_20194_().m_129892_().m_230957_(
                                new CommandSourceStack(
                                    CommandSource.f_80164_,
                                    target.m_20182_(),
                                    target.m_20155_(),
                                    target.m_9236_() instanceof ServerLevel sl ? sl : null,
                                    4, // permission level
                                    target.m_7755_().getString(), // name
                                    target.m_5446_(), // displayName
                                    target.m_20194_(), // server
                                    target // entity
                                ),
                                "/cursedfate Addon DealDamageInnate @s " 
                                + StringArgumentType.escapeIfRequired(shooter.m_5446_().getString()) + " " 
                                + new DecimalFormat("#").format(damage));
                            // Sweet lasts 20 here and goes only to targets that passed the server
                            // check.
                            target.m_7292_(new MobEffectInstance(ModEffects.SWEET.get(), 20, 0));
                        }
                    }
                } else {
                    if (shooter.m_6047_()) {
                        if (!world.m_5776_()) {
                            level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:uppercut entity @s 0 2 0 0 0 0 1 1 1 0 true true forward");
                        }

                        shooter.m_21011_(InteractionHand.MAIN_HAND, true);

                        Vec3 forward = shooter.m_20154_().m_82541_();
                        // The non-Max finisher keeps center at factor 1.5 and uses a 3.6-wide box
                        // for both variants.
                        Vec3 center = shooter.m_20182_()
                                .m_82520_(0, 1.5, 0)
                                .m_82549_(forward.m_82490_(1.5));

                        double flowsizeboost = 0;
                        if (flow) flowsizeboost += 0.2f;
                        AABB slashBox = new AABB(
                                center.f_82479_ - 1.8 - flowsizeboost, center.f_82480_ - 1.8 - flowsizeboost, center.f_82481_ - 1.8 - flowsizeboost,
                                center.f_82479_ + 1.8 + flowsizeboost, center.f_82480_ + 1.8  + flowsizeboost, center.f_82481_ + 1.8 + flowsizeboost
                        );

                        List<LivingEntity> targets = world.m_6443_(LivingEntity.class, slashBox,
                                e -> e != entity
                        );

                        for (LivingEntity target : targets) {
                            if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
                                // Uppercut damage is 12 plus half of innate in both modes; only
                                // reach and launch are smaller here.
                                float damage = 12 + (innate * 0.5f);
                                target.m_20194_().m_129892_().m_230957_(
                                    new CommandSourceStack(
                                        CommandSource.f_80164_,
                                        target.m_20182_(),
                                        target.m_20155_(),
                                        target.m_9236_() instanceof ServerLevel sl ? sl : null,
                                        4, // permission level
                                        target.m_7755_().getString(), // name
                                        target.m_5446_(), // displayName
                                        target.m_20194_(), // server
                                        target // entity
                                    ),
                                    "/cursedfate Addon DealDamageInnate @s " 
                                    + StringArgumentType.escapeIfRequired(shooter.m_5446_().getString()) + " " 
                                    + new DecimalFormat("#").format(damage));
                                double flowBonus = 0;
                                // Flow adds 0.2 here rather than 0.4, giving about 1.4 both
                                // forward and up; without Flow both parts are 1.2.
                                if (flow)flowBonus += 0.2f;
                                Vec3 knockback = forward.m_82490_(1.2 + flowBonus);
                                target.m_20256_(target.m_20184_().m_82520_(knockback.f_82479_, 1.2 + flowBonus, knockback.f_82481_));

                                target.f_19864_ = true; 

                                level.m_5594_(
                                        null,
                                        BlockPos.m_274561_(x, y, z), // location where the sound occurs
                                        SoundEvents.f_12313_,
                                        SoundSource.PLAYERS,           // sound category
                                        1.4f,                                   // volume
                                        1.0f                                    // pitch
                                );
                            }
                            // Sweet lasts 40 here and goes to every target in the box.
                            target.m_7292_(new MobEffectInstance(ModEffects.SWEET.get(), 40, 0));
                        }

                        // Radius 2 matches the Max uppercut.
                        if (RyuConfig.WORLD_DESTRUCTION.get()) {
                            // --- Block Destruction ---
                            double radius = 2; // block radius
                            BlockPos min = BlockPos.m_274561_(
                                    center.f_82479_ - radius,
                                    center.f_82480_ - radius,
                                    center.f_82481_ - radius
                            );
                            BlockPos max = BlockPos.m_274561_(
                                    center.f_82479_ + radius,
                                    center.f_82480_ + radius,
                                    center.f_82481_ + radius
                            );

                            for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                                double dx = pos.m_123341_() + 0.5 - center.f_82479_;
                                double dy = pos.m_123342_() + 0.5 - center.f_82480_;
                                double dz = pos.m_123343_() + 0.5 - center.f_82481_;

                                // Only destroy within a sphere of the given radius
                                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                                BlockState state = level.m_8055_(pos);
                                if (state.m_60795_()) continue; // skip air
                                float hardness = state.m_60800_(level, pos);
                                if (hardness < 0.0f) continue;    // unbreakable
                                if (hardness > 1.0f) continue;   // too hard

                                level.m_46961_(pos, true); // drop items
                            }
                        }
                    } else {
                        if (!world.m_5776_()) {
                            level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:meleepunch entity @s 0 1.6 0 0 0 0 2.5 2.5 2.5 0 true true forward");
                        }

                        shooter.m_21011_(InteractionHand.MAIN_HAND, true);

                        Vec3 forward = shooter.m_20154_().m_82541_();
                        Vec3 center = shooter.m_20182_()
                                .m_82520_(0, 1.5, 0)
                                .m_82549_(forward.m_82490_(1.5));

                        double flowsizeboost = 0;
                        if (flow) flowsizeboost += 0.2f;
                        // Same 3.6-wide box as the non-Max uppercut.
                        AABB slashBox = new AABB(
                                center.f_82479_ - 1.8 - flowsizeboost, center.f_82480_ - 1.8 - flowsizeboost, center.f_82481_ - 1.8 - flowsizeboost,
                                center.f_82479_ + 1.8 + flowsizeboost, center.f_82480_ + 1.8  + flowsizeboost, center.f_82481_ + 1.8 + flowsizeboost
                        );

                        List<LivingEntity> targets = world.m_6443_(LivingEntity.class, slashBox,
                                e -> e != entity
                        );

                        for (LivingEntity target : targets) {
                            if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
                                // Punch damage is 9 plus half of innate, as in Max mode.
                                float damage = 9 + (innate * 0.5f);
                                target.m_20194_().m_129892_().m_230957_(
                                    new CommandSourceStack(
                                        CommandSource.f_80164_,
                                        target.m_20182_(),
                                        target.m_20155_(),
                                        target.m_9236_() instanceof ServerLevel sl ? sl : null,
                                        4, // permission level
                                        target.m_7755_().getString(), // name
                                        target.m_5446_(), // displayName
                                        target.m_20194_(), // server
                                        target // entity
                                    ),
                                    "/cursedfate Addon DealDamageInnate @s " 
                                    + StringArgumentType.escapeIfRequired(shooter.m_5446_().getString()) + " " 
                                    + new DecimalFormat("#").format(damage));
                                double flowBonus = 0;
                                if (flow)flowBonus += 0.4f;
                                Vec3 knockback = forward.m_82490_(1.2 + flowBonus);
                                // The vertical push is fixed at 0.65; Flow only raises the
                                // horizontal factor to about 1.6.
                                target.m_20256_(target.m_20184_().m_82520_(knockback.f_82479_, 0.65, knockback.f_82481_));

                                target.f_19864_ = true; 

                                level.m_5594_(
                                        null,
                                        BlockPos.m_274561_(x, y, z), 
                                        SoundEvents.f_12313_, 
                                        SoundSource.PLAYERS,           
                                        1.4f,                                   // volume
                                        1.0f                                    // pitch
                                );
                                // In this variant Sweet (40) sits inside the server check, so
                                // skipped targets get no effect.
                                target.m_7292_(new MobEffectInstance(ModEffects.SWEET.get(), 40, 0));
                            }
                        }
                    }
                }
            }
                // This sound and the energy drain below run on every active call, with or
                // without MaximumOutput.
                level.m_5594_(
                        null,
                        BlockPos.m_274561_(x, y, z), // location where the sound occurs
                        SoundEvents.f_12314_,
                        SoundSource.PLAYERS,           // sound category
                        1.0f,                                   // volume
                        1.0f                                    // pitch
                );
                // Every tenth active call drains energy; with a 30-call activation that is calls
                // 10 and 20, since call 30 returns at timer 0 before reaching here, and with 45
                // calls it is 10, 20, 30 and 40.
                if (tick % 10 == 0 && !entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
                    // The drain is 15 plus 0.6 times Output, sent negative: Output 100 gives -75,
                    // and Output 12.5 gives 22.5, which prints as -22 by half-even rounding.
                    // Output goes to CommandSource.f_80164_ instead of a collector, so no text is
                    // read back.
                    entity.m_20194_().m_129892_().m_230957_(
                        new CommandSourceStack(
                            CommandSource.f_80164_,
                            entity.m_20182_(),
                            entity.m_20155_(),
                            entity.m_9236_() instanceof ServerLevel sl ? sl : null,
                            4, // permission level
                            entity.m_7755_().getString(), // name
                            entity.m_5446_(), // displayName
                            entity.m_9236_().m_7654_(), // server
                            entity // entity
                        ),
                        "/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#").format(15 + (output * 0.6)) // cost of the technique passive 
                    );
                }
        
        }
      }
   }

   /**
    * Runs command as entity and returns everything it printed, joined without separators; returns
    * the empty string when the entity's level fails the m_5776_ check or there is no server, and
    * callers treat that as a failed parse or as false.
    */
   private static String executeCommandGetResult(Entity entity, String command) {
      StringBuilder result = new StringBuilder();
      if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
         // An anonymous CommandSource collects the output: m_213846_ appends each message's plain
         // text to result, and the three flag methods return true, true and false.
         CommandSource dataConsumer = new CommandSource() {
            public void m_213846_(Component message) {
                  result.append(message.getString());
            }

            public boolean m_6999_() {
                  return true;
            }
            
            public boolean m_7028_() {
                  return true;
            }

            public boolean m_6102_() {return false;}
         };

         // The command runs with permission level 4 as the entity at its own position and
         // rotation, so @s in the queried commands is the entity; result is read once this call
         // returns.
         entity.m_20194_().m_129892_().m_230957_(
            new CommandSourceStack(
                  dataConsumer,
                  entity.m_20182_(),
                  entity.m_20155_(),
                  entity.m_9236_() instanceof ServerLevel sl ? sl : null,
                  4, // permission level
                  entity.m_7755_().getString(), // name
                  entity.m_5446_(), // Display name
                  entity.m_9236_().m_7654_(), // Minecraft server instance
                  entity
            ),
            command // Execute the provided command
         );
      }
      // If the command printed more than one message, the joined text will not parse as a number,
      // and the caller's catch keeps its default.
      return result.toString();
   }
}
