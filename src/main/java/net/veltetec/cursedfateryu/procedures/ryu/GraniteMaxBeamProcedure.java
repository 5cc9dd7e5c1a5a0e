/*
 * Runs a two-phase charged beam ability for a server player and keeps all of its state in the
 * player's persistent data under GraniteMax keys. start raises the active flag, zeroes the timer,
 * saves position and view, and tells clients to lock the camera and play the pointing animation.
 * tick must then be called once per server tick: it charges for 90 ticks, fires for 90 more while
 * hitting entities and optionally carving terrain along the ray, and calls stop once the timer
 * reaches 180. While the flag is set, lockPlayer snaps the player back to the saved pose, and stop
 * clears every key and releases the client.
 */
package net.veltetec.cursedfateryu.procedures.ryu;

import cursedfate.init.CursedfateModMobEffects;

import java.text.DecimalFormat;
import java.util.List;

import net.veltetec.cursedfateryu.RyuConfig;
import net.veltetec.cursedfateryu.effect.ModEffects;
import net.veltetec.cursedfateryu.network.GraniteMaxNetwork;
import net.veltetec.cursedfateryu.network.ModMessages;
import net.veltetec.cursedfateryu.network.OverHeatBarVariables;
import net.veltetec.cursedfateryu.playeranimations.SetupAnimationsProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class GraniteMaxBeamProcedure {

    /**
     * The timer counts 0 to 89 for the charge and 90 to 179 for the beam, so the ability lasts 180
     * ticks in all.
     */
    private static final int CHARGE_TICKS = 90;
    private static final int BEAM_TICKS = 90;
    private static final int TOTAL_TICKS = CHARGE_TICKS + BEAM_TICKS;
    private static final double MAX_RANGE = 253;
    /**
     * This radius is used both for entity hits, measured from the beam axis to the centre of the
     * entity's box, and for the sphere of blocks removed at each sample point.
     */
    private static final double BEAM_RADIUS = 5.5;

    // ──────────────────────────────────────────────
    //  START
    // ──────────────────────────────────────────────
    public static void start(ServerPlayer player) {
        // A repeated start while the ability is active is ignored, so the saved pose and the timer
        // are never overwritten mid-ability.
        if (player.getPersistentData().m_128471_("GraniteMaxActive")) return;

        player.getPersistentData().m_128379_("GraniteMaxActive", true);
        // The timer starts at 0 so that the first tick runs the one-time charge effects.
        player.getPersistentData().m_128405_("GraniteMaxTimer", 0);

        // Store position and rotation before locking
        player.getPersistentData().m_128347_("GraniteMaxX", player.m_20185_());
        player.getPersistentData().m_128347_("GraniteMaxY", player.m_20186_());
        player.getPersistentData().m_128347_("GraniteMaxZ", player.m_20189_());

        float yaw = player.m_146908_();
        float pitch = player.m_146909_();
        // The saved yaw and pitch aim the effects on every tick and are restored by lockPlayer;
        // the hit ray itself uses the player's current look vector.
        player.getPersistentData().m_128350_("GraniteMaxYaw", yaw);
        player.getPersistentData().m_128350_("GraniteMaxPitch", pitch);

        // Immediately hard-lock rotation
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.m_5616_(yaw);
        player.f_20886_ = yaw;
        player.f_20883_ = yaw;
        player.f_20884_ = yaw;

        // Freeze + lock camera
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        GraniteMaxNetwork.sendCameraLock(player, true, yaw, pitch);

        // The animation starts with true for everyone tracking the player and for the player; stop
        // sends the same message with false.
        ModMessages.INSTANCE.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SetupAnimationsProcedure.CursedfateModAnimationMessage(
                        Component.m_237113_("ryupointanimation"),
                        player.m_19879_(),
                        true
                )
        );
    }




    // ──────────────────────────────────────────────
    //  TICK – runs server-side while active
    // ──────────────────────────────────────────────
    public static void tick(ServerPlayer shooter) {
        // Calls made before start, or after stop has cleared the flag, return without doing
        // anything.
        if (!shooter.getPersistentData().m_128471_("GraniteMaxActive")) return;

        // t is the number of ticks already processed; it is incremented at the end of this method,
        // except on the final tick, where stop returns first.
        int t = shooter.getPersistentData().m_128451_("GraniteMaxTimer");
        ServerLevel level = shooter.m_284548_();

        float DamageBoost = 0;
        try {
            // The boost is read by running a command and parsing the text it prints. An empty or
            // non-numeric reply throws, which leaves the boost at 0 and the base damage at 25.
            DamageBoost = Float.parseFloat(executeCommandGetResult(shooter, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
        } catch (Exception e) {
        }

        float yaw = shooter.getPersistentData().m_128457_("GraniteMaxYaw");
        float pitch = shooter.getPersistentData().m_128457_("GraniteMaxPitch");

        String ShootColor;
        String BeamColor;
        // An empty reply, as on the client or with no server, falls through to the default case.
        var CursedEnergyColour = executeCommandGetResult(shooter, "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour").trim().toLowerCase();
        String WarningColor;

        // Each colour picks a warning, a charge and a beam effect id; blue and any unrecognised
        // colour share the same set.
        switch (CursedEnergyColour) {
            case "black":
                WarningColor = "blackbeamwarning";
                ShootColor = "blackmaxoutputbeamcharge2";
                BeamColor = "blackryubeammax";
                break;
            case "green":
                WarningColor = "greenbeamwarning";
                ShootColor = "greenmaxoutputbeamcharge2";
                BeamColor = "greenryubeammax";
                break;
            case "yellow":
                WarningColor = "yellowbeamwarning";
                ShootColor = "yellowmaxoutputbeamcharge2";
                BeamColor = "yellowryubeammax";
                break;
            case "pink":
                WarningColor = "pinkbeamwarning";
                ShootColor = "pinkmaxoutputbeamcharge2";
                BeamColor = "pinkryubeammax";
                break;
            case "red":
                WarningColor = "redbeamwarning";
                ShootColor = "redmaxoutputbeamcharge2";
                BeamColor = "redryubeammax";
                break;
            case "blue":
                WarningColor = "maxryubeamwarning";
                ShootColor = "ryumaxoutputbeamcharge2";
                BeamColor = "maxryubeam";
                break;
            case "purple":
                WarningColor = "purplebeamwarning";
                ShootColor = "purplemaxoutputbeamcharge2";
                BeamColor = "purpleryubeammax";
                break;
            default:
                WarningColor = "maxryubeamwarning";
                ShootColor = "ryumaxoutputbeamcharge2";
                BeamColor = "maxryubeam";
                break;
        }

        // === CHARGE PHASE ===
        if (t == CHARGE_TICKS) {
            level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 2.5f, 0.7f);
            level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5f, 1.5f);
        }
        if (t < CHARGE_TICKS) {
            // Charge sound
            if (t % 1 == 0) {
                level.m_6263_(null, shooter.m_20185_(), shooter.m_20186_() + shooter.m_20206_() / 2.0, shooter.m_20189_(),
                        SoundEvents.f_11736_, SoundSource.PLAYERS, 2f, 0.5f);
            }
            if (t == 0) {
                // The effect yaw is derived from the saved yaw: yaw 30 and pitch -10 give
                // photonYaw -120 and photonPitch 10.
                float photonYaw = -yaw - 90.0F;
                float photonPitch = -pitch;

                // Warning FX
                String cmdStart = "photon fx photon:" + WarningColor + " entity @s 0 1.8 0 0 "
                        + photonYaw + " " + photonPitch + " 1 1 1 0 true false none";
                // Each effect command runs as the shooter, at the shooter's position in this
                // level, so @s in the command resolves to the shooter.
                if (!level.m_5776_())
                    level.m_7654_().m_129892_().m_230957_(
                            level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_())
                                    .m_81327_(level).m_81324_(), cmdStart);

                // Charge FX
                String cmd = "photon fx photon:" + ShootColor + " entity @s 0 1.8 0 0 "
                        + "0" + " " + "0" + " 1 1 1 0 true false forward";
                if (!level.m_5776_())
                    level.m_7654_().m_129892_().m_230957_(
                            level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_())
                                    .m_81327_(level).m_81324_(), cmd);
            }
        }

        // === BEAM PHASE ===
        else {
            // At t 180, stop runs and the method returns before the timer increment and the effect
            // refresh, so those effects run out.
            if (t >= TOTAL_TICKS) {
                stop(shooter);
                return;
            }

            shooter.m_7292_(new MobEffectInstance(CursedfateModMobEffects.SHAKE_LIGHT.get(), 10, 0, true, false));

            // The origin sits 0.8 above the eye. The ray begins 6 blocks ahead and runs 247 more,
            // so it reaches 253 from the origin, which matches MAX_RANGE.
            Vec3 eye = shooter.m_146892_().m_82520_(0, 0.8, 0);
            Vec3 facing = shooter.m_20154_().m_82541_();

            Vec3 start = eye.m_82549_(facing.m_82490_(6.0));
            Vec3 endDistance = start.m_82549_(facing.m_82490_(247.0));

            BlockHitResult blockHit = level.m_45547_(new ClipContext(
                    start, endDistance,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    shooter
            ));

            // The beam is cut at the first collider block, and fluids are ignored. Terrain
            // destruction below repeats on every beam tick, up to 90 times.
            Vec3 end = blockHit.m_6662_() != HitResult.Type.MISS ? blockHit.m_82450_() : endDistance;

            // Destroy blocks along the beam
            if (RyuConfig.WORLD_DESTRUCTION.get())
                destroyBlocksAlongBeam(level, start, end);

            // Hit detection
            List<Entity> hits = level.m_6249_(shooter,
                    new AABB(Math.min(start.f_82479_, end.f_82479_) - BEAM_RADIUS, Math.min(start.f_82480_, end.f_82480_) - BEAM_RADIUS, Math.min(start.f_82481_, end.f_82481_) - BEAM_RADIUS,
                            Math.max(start.f_82479_, end.f_82479_) + BEAM_RADIUS, Math.max(start.f_82480_, end.f_82480_) + BEAM_RADIUS, Math.max(start.f_82481_, end.f_82481_) + BEAM_RADIUS),
                    entity -> entity instanceof LivingEntity && entity.m_6084_() && entity != shooter && !entity.m_5833_());

            // The box query is coarse: it spans the whole segment plus the radius, so diagonal
            // beams also return entities far from the axis. This loop keeps only those whose box
            // centre lies within 5.5 of the segment.
            for (Entity entity : hits) {
                AABB aabb = entity.m_20191_();
                Vec3 entityCenter = aabb.m_82399_();

                Vec3 beamDir = end.m_82546_(start);
                double beamLengthSq = beamDir.m_82556_();
                // A zero-length segment would divide by zero in the projection, so it is skipped.
                if (beamLengthSq <= 0) continue;

                // The box centre is projected onto the segment and clamped to its ends. Start
                // (0,0,0), end (10,0,0) and centre (4,3,0) give param 40/100 = 0.4, closest
                // (4,0,0) and distance 3, which is a hit.
                double param = entityCenter.m_82546_(start).m_82526_(beamDir) / beamLengthSq;
                param = Mth.m_14008_(param, 0.0, 1.0);

                Vec3 closest = start.m_82549_(beamDir.m_82490_(param));
                double distance = entityCenter.m_82554_(closest);

                // Each hit entity runs the damage command as itself, naming the shooter by display
                // name. The amount 25 + boost is formatted with "#" as a whole number, so 32.6
                // becomes "33". Damage repeats on every beam tick.
                if (distance <= BEAM_RADIUS && entity.m_20194_() != null) {
                    entity.m_20194_().m_129892_().m_230957_(
                            new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(),
                                    entity.m_20155_(), entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
                                    entity.m_7755_().getString(), entity.m_5446_(), entity.m_20194_(), entity),
                            "/cursedfate Addon DealDamageInnate @s " + shooter.m_5446_().getString() + " " + new DecimalFormat("#").format(25 + DamageBoost));
                }
            }

            // This uses the same rotation conversion as the charge warning effect.
            float photonYaw = -yaw - 90.0F;
            float photonPitch = -pitch;

            // Beam FX
            String cmd = "photon fx photon:" + BeamColor + " entity @s 0 1.8 0 0 " + photonYaw + " " + photonPitch + " 1 1 1 0 true true none";
            if (!level.m_5776_())
                level.m_7654_().m_129892_().m_230957_(
                        level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_())
                                .m_81327_(level), cmd);

            // Drain cursed energy every 5 ticks
            if (t % 5 == 0 && !shooter.m_9236_().m_5776_())
                if (shooter.m_20194_() != null)
                    shooter.m_20194_().m_129892_().m_230957_(
                            new CommandSourceStack(CommandSource.f_80164_, shooter.m_20182_(),
                                    shooter.m_20155_(), shooter.m_9236_() instanceof ServerLevel ? (ServerLevel) shooter.m_9236_() : null, 4,
                                    shooter.m_7755_().getString(), shooter.m_5446_(), shooter.m_9236_().m_7654_(), shooter),
                            "/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#").format(25));

            // Flash FX
            String windflashCmd = "photon fx photon:windflash1 entity @s 0 1.2 0 0 "
                    + 0 + " " + 0 + " 1 1 1 0 true true forward";
            if (!level.m_5776_())
                level.m_7654_().m_129892_().m_230957_(
                        level.m_7654_().m_129893_().m_81329_(shooter).m_81348_(shooter.m_20182_())
                                .m_81327_(level).m_81324_(), windflashCmd);
        }
        // The three effects below last 10 and 40 ticks and are renewed on every tick, so they hold
        // while the ability runs. After stop, ability disable lingers for up to 40 ticks.
        shooter.getPersistentData().m_128405_("GraniteMaxTimer", t + 1);
        if (!shooter.m_9236_().m_5776_())
            shooter.m_7292_(new MobEffectInstance(CursedfateModMobEffects.CUTSCENE.get(), 10, 0, true, false));

        if (!shooter.m_9236_().m_5776_())
            shooter.m_7292_(new MobEffectInstance(CursedfateModMobEffects.ABILITY_DISABLE.get(), 40, 0, true, false));

        if (!shooter.m_9236_().m_5776_())
            shooter.m_7292_(new MobEffectInstance(ModEffects.EVERYLASTDROP.get(), 10, 0, true, false));

    }

    /**
     * Walks from start to end in 1-block steps and clears a sphere of BEAM_RADIUS around each
     * sample point; neighbouring spheres overlap and revisit many of the same blocks.
     */
    private static void destroyBlocksAlongBeam(ServerLevel level, Vec3 start, Vec3 end) {
        double step = 1.0; // Check every 1 block
        Vec3 direction = end.m_82546_(start);
        double length = direction.m_82553_();
        if (length <= 0) return;

        direction = direction.m_82541_();

        // A length of 10.4 gives 11 checks and samples n 0 to 11; the last sample is clamped to
        // 10.4, so the end point is always covered.
        int totalChecks = (int) Math.ceil(length / step);
        for (int n = 0; n <= totalChecks; n++) {
            Vec3 center = start.m_82549_(direction.m_82490_(Math.min(n * step, length)));
            // ceil(5.5) = 6 sets a 13-block cube, and the distance test trims it to the sphere
            // around each block's centre.
            int radiusInBlocks = Mth.m_14165_(BEAM_RADIUS);

            BlockPos min = BlockPos.m_274561_(center.f_82479_ - radiusInBlocks, center.f_82480_ - radiusInBlocks, center.f_82481_ - radiusInBlocks);
            BlockPos max = BlockPos.m_274561_(center.f_82479_ + radiusInBlocks, center.f_82480_ + radiusInBlocks, center.f_82481_ + radiusInBlocks);

            for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                double dx = pos.m_123341_() + 0.5 - center.f_82479_;
                double dy = pos.m_123342_() + 0.5 - center.f_82480_;
                double dz = pos.m_123343_() + 0.5 - center.f_82481_;
                if (dx * dx + dy * dy + dz * dz > BEAM_RADIUS * BEAM_RADIUS) continue;

                BlockState state = level.m_8055_(pos);
                FluidState fluid = level.m_6425_(pos);

                // Water and lava are replaced with the default state of Blocks.f_50016_, using
                // flag 3, before any hardness check.
                if (fluid.m_205070_(FluidTags.f_13131_) || fluid.m_205070_(FluidTags.f_13132_)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    continue;
                }

                if (state.m_60795_()) continue;

                float hardness = state.m_60800_(level, pos);
                // A negative hardness or one above 50 is left in place. Blocks harder than 4 are
                // broken with the drop flag set to true.
                if (hardness < 0 || hardness > 50) continue; // skip unbreakable and very hard blocks

                level.m_46961_(pos, hardness > 4.0f);

                // Sound only on every other step
                if (n % 2 == 0)
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11737_, SoundSource.PLAYERS, 3.5f, 0.1f);
            }
        }
    }

    // ──────────────────────────────────────────────
    //  LOCK PLAYER
    // ──────────────────────────────────────────────
    public static void lockPlayer(ServerPlayer player) {
        // Each call teleports the player back to the saved coordinates and rotation and zeroes
        // velocity, undoing any movement made since the last call, but only while the flag is set.
        if (!player.getPersistentData().m_128471_("GraniteMaxActive")) return;

        double x = player.getPersistentData().m_128459_("GraniteMaxX");
        double y = player.getPersistentData().m_128459_("GraniteMaxY");
        double z = player.getPersistentData().m_128459_("GraniteMaxZ");
        float yaw = player.getPersistentData().m_128457_("GraniteMaxYaw");
        float pitch = player.getPersistentData().m_128457_("GraniteMaxPitch");

        player.m_6021_(x, y, z);
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.f_19859_ = yaw;
        player.f_19860_ = pitch;
        player.f_20885_ = yaw;
        player.f_20886_ = yaw;
        player.m_5616_(yaw);
        player.m_20256_(Vec3.f_82478_);
        player.m_6853_(true);
        player.f_19864_ = true;
    }

    // ──────────────────────────────────────────────
    //  STOP
    // ──────────────────────────────────────────────
    public static void stop(ServerPlayer player) {
        // Unlike start, stop does not check the flag, so calling it while inactive still sends the
        // unlock and animation-stop messages.
        player.getPersistentData().m_128379_("GraniteMaxActive", false);

        // ===== REMOVE CAMERA LOCK =====
        GraniteMaxNetwork.sendCameraLock(player, false, 0f, 0f);


        // Clean up temporary values
        player.getPersistentData().m_128473_("GraniteMaxTimer");
        player.getPersistentData().m_128473_("GraniteMaxX");
        player.getPersistentData().m_128473_("GraniteMaxY");
        player.getPersistentData().m_128473_("GraniteMaxZ");
        player.getPersistentData().m_128473_("GraniteMaxYaw");
        player.getPersistentData().m_128473_("GraniteMaxPitch");

        // Restore physics
        player.m_20256_(Vec3.f_82478_);
        // Restore animations

        ModMessages.INSTANCE.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SetupAnimationsProcedure.CursedfateModAnimationMessage(
                        Component.m_237113_("ryupointanimation"),
                        player.m_19879_(),
                        false)
        );

        OverHeatBarVariables.OverHeatData barData = OverHeatBarVariables.get(player);
        // Every call removes 3 bars, including repeated or inactive calls.
        barData.removeBars(3);

    }

    /**
     * Runs a command at permission level 4 through a source that appends every message it
     * receives, then returns the collected text. On the client, or with no server, it returns an
     * empty string.
     */
    private static String executeCommandGetResult(Entity entity, String command) {
        StringBuilder resultBuilder = new StringBuilder();
        if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
            CommandSource dataResult = new CommandSource() {
                @Override
                public void m_213846_(Component component) {
                    resultBuilder.append(component.getString());
                }

                @Override
                public boolean m_6999_() {
                    return true;
                }

                @Override
                public boolean m_7028_() {
                    return true;
                }

                @Override
                public boolean m_6102_() {
                    return false;
                }
            };
            entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(dataResult, entity.m_20182_(), entity.m_20155_(), entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4, entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity), command);
        }
        return resultBuilder.toString();
    }

}
