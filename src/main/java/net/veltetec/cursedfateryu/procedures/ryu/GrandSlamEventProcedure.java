/*
 * Runs a two-phase slam move for a server player, with all progress kept in the player's
 * persistent data under flag and timer keys. start or startChant arms one variant, and each call
 * to tick or chantTick advances its counter by one. When the counter reaches BEFOREATTACK_TICKS,
 * sounds play and the player is pushed along the m_20154_ vector. On each later call the player is
 * tested for landing or collision. On impact, nearby entities take damage through a command and
 * knockback, blocks may be broken, and stop clears both variants. The damage bonus is read from
 * the printed output of a datapack command captured by executeCommandGetResult.
 */
package net.veltetec.cursedfateryu.procedures.ryu;

import java.text.DecimalFormat;
import java.util.List;

import net.veltetec.cursedfateryu.RyuConfig;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * There is no instance state, so a slam that never hits anything keeps counting until stop runs.
 */
public class GrandSlamEventProcedure {

    /**
     * The launch fires on the call that reads 30 (the 31st call after arming), and impact checks
     * begin only on the following call.
     */
    private static final int BEFOREATTACK_TICKS = 30;

    public static void start(ServerPlayer player) {
        // A repeated start while the flag is set is ignored, so a slam already in flight keeps its
        // timer.
        if (player.getPersistentData().m_128471_("GrandSlamMaxActive"))
            return;

        player.getPersistentData().m_128379_("GrandSlamMaxActive", true);
        player.getPersistentData().m_128405_("GrandSlamMaxTimer", 0);

        player.f_19864_ = true;
    }

    /**
     * Arms the same move under separate Chant keys, which only chantTick reads; both variants can
     * be armed at the same time.
     */
    public static void startChant(ServerPlayer player) {
        if (player.getPersistentData().m_128471_("GrandSlamChantMaxActive"))
            return;

        player.getPersistentData().m_128379_("GrandSlamChantMaxActive", true);
        player.getPersistentData().m_128405_("GrandSlamChantMaxTimer", 0);

        player.f_19864_ = true;
    }

    public static void tick(ServerPlayer shooter) {
        if (!shooter.getPersistentData().m_128471_("GrandSlamMaxActive"))
            return;

        shooter.m_183634_();

        int timer = shooter.getPersistentData().m_128451_("GrandSlamMaxTimer");
        ServerLevel level = shooter.m_284548_();

        // Cancels through stop, which clears the keys of both variants, not only this one.
        if (shooter.m_6047_()) {
            stop(shooter);
            return;
        }

        if (timer == BEFOREATTACK_TICKS) {
            level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 2.5f, 0.7f);
            level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5f, 1.5f);

            Vec3 look = shooter.m_20154_();

            // The recoil is added to the current velocity rather than replacing it, so any
            // existing motion carries into the launch.
            Vec3 recoil = look.m_82490_(1.8);

            shooter.m_20256_(
                    shooter.m_20184_().m_82520_(
                            recoil.f_82479_,
                            recoil.f_82480_,
                            recoil.f_82481_));
            shooter.f_19864_ = true;
        }

        // Impact is tested only after the launch call, so ground contact at the moment of launch
        // doesn't end the slam at once.
        if (timer > BEFOREATTACK_TICKS) {

            // m_20096_ alone isn't enough: vertical velocity must also be zero or downward, so
            // rising motion while m_20096_ still reports true won't count as landing.
            boolean landed = shooter.m_20096_() && shooter.m_20184_().f_82480_ <= 0.0;
            boolean hitSide = shooter.f_19862_;
            // Any entity other than the shooter inside the shooter's own box that passes both
            // checks counts as a hit.
            boolean hitEntity = !level.m_6249_(
                    shooter,
                    shooter.m_20191_(),
                    entity -> entity.m_6084_() && !entity.m_5833_()).isEmpty();

            boolean hitsomething = landed || hitSide || hitEntity;

            if (hitsomething) {
                float radius = 4.0f;
                // The center sits one block above the player's position, and both the target box
                // and the block ellipsoid use it.
                Vec3 center = new Vec3(shooter.m_20185_(), shooter.m_20186_() + 1.0, shooter.m_20189_());

                // The box is a cube with half-size 4, so entities in its corners up to about 6.9
                // blocks away are still included.
                List<LivingEntity> targets = level.m_6443_(
                        LivingEntity.class,
                        new AABB(center, center).m_82377_(radius, radius, radius),
                        entity -> entity != shooter);

                float innate = 0.0f;
                try {
                    // If the command prints nothing or non-numeric text, the parse throws, the
                    // exception is swallowed, and innate stays 0.
                    innate = Float.parseFloat(executeCommandGetResult(shooter, "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
                } catch (Exception ignored) {
                }

                // For example, innate 6 gives 8 + 3 = 11 damage, and innate 0 gives 8.
                double damage = (8 + (innate * 0.5));

                for (LivingEntity target : targets) {
                    if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
                        // The damage command runs as each target itself (@s), with the shooter's
                        // display name as an argument. DecimalFormat("#") rounds half-even to a
                        // whole number, so 10.5 prints as "10".
                        target.m_20194_().m_129892_().m_230957_(
                                new CommandSourceStack(
                                        CommandSource.f_80164_,
                                        target.m_20182_(),
                                        target.m_20155_(),
                                        target.m_9236_() instanceof ServerLevel
                                                ? (ServerLevel) target.m_9236_()
                                                : null,
                                        4,
                                        target.m_7755_().getString(),
                                        target.m_5446_(),
                                        target.m_20194_(),
                                        target),
                                "/cursedfate Addon " + "DealDamageInnate" + " @s " + shooter.m_5446_().getString() + " "
                                        + new DecimalFormat("#").format(damage));
                    }

                    // Knockback is horizontal, from the shooter to the target: for a target 3
                    // blocks east, (3,0,0) normalizes to (1,0,0), and (1.5, 0.55, 0) is added to
                    // its velocity.
                    Vec3 knockbackDirection = target.m_20182_().m_82546_(shooter.m_20182_());
                    knockbackDirection = new Vec3(knockbackDirection.f_82479_, 0.0, knockbackDirection.f_82481_);

                    // A target almost directly above or below the shooter has no usable horizontal
                    // direction, so normalizing is skipped and it gets no knockback.
                    if (knockbackDirection.m_82556_() > 0.0001) {
                        knockbackDirection = knockbackDirection.m_82541_();

                        double knockbackStrength = 1.5;
                        double upwardStrength = 0.55;

                        Vec3 knockback = new Vec3(
                                knockbackDirection.f_82479_ * knockbackStrength,
                                upwardStrength,
                                knockbackDirection.f_82481_ * knockbackStrength);

                        target.m_20256_(target.m_20184_().m_82549_(knockback));
                        target.f_19864_ = true;
                    }
                }

                // Block breaking depends only on the config flag; damage and knockback above apply
                // either way.
                if (RyuConfig.WORLD_DESTRUCTION.get()) {
                    int blockRadius = Mth.m_14167_(radius);
                    double heightRadius = 3.0;

                    // The bounding box uses whole-block extents from m_167 and m_165 results. The
                    // ellipsoid test below then trims its corners away.
                    BlockPos min = BlockPos.m_274561_(
                            center.f_82479_ - blockRadius,
                            center.f_82480_ - Mth.m_14165_(heightRadius),
                            center.f_82481_ - blockRadius);

                    BlockPos max = BlockPos.m_274561_(
                            center.f_82479_ + blockRadius,
                            center.f_82480_ + Mth.m_14165_(heightRadius),
                            center.f_82481_ + blockRadius);

                    for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                        // Offsets are taken from block centers. For example, dx=2, dy=1.5, dz=0
                        // gives 4/16 + 2.25/9 = 0.5, which is inside.
                        double dx = pos.m_123341_() + 0.5 - center.f_82479_;
                        double dy = pos.m_123342_() + 0.5 - center.f_82480_;
                        double dz = pos.m_123343_() + 0.5 - center.f_82481_;

                        // only blocks inside the ellipsoid around the impact point
                        if ((dx * dx) / (radius * radius) +
                                (dy * dy) / (heightRadius * heightRadius) +
                                (dz * dz) / (radius * radius) <= 1.0) {

                            BlockState state = level.m_8055_(pos);

                            if (state.m_60795_())
                                continue;
                            float hardness = state.m_60800_(level, pos);
                            // Blocks with negative hardness, or hardness above 5.0, are left in
                            // place.
                            if (hardness < 0 || hardness > 5.0)
                                continue;
                            // Passes false here, while chantTick passes true for the same call.
                            level.m_46961_(pos, false);

                        }
                    }
                }

                // An impact always ends the slam, so each arming deals damage at most once.
                stop(shooter);
                return;
            }
        }

        // The counter is advanced only when no impact happened. It has no upper bound while the
        // player stays airborne.
        shooter.getPersistentData().m_128405_("GrandSlamMaxTimer", timer + 1);
    }

    /**
     * Mirrors tick under the Chant keys, with a stronger recoil (2.4), a wider radius (4.5
     * horizontal, 3.5 vertical), a base damage of 12, and any Entity as a target rather than only
     * LivingEntity.
     */
    public static void chantTick(ServerPlayer shooter) {
        if (!shooter.getPersistentData().m_128471_("GrandSlamChantMaxActive"))
            return;

        shooter.m_183634_();

        int timer = shooter.getPersistentData().m_128451_("GrandSlamChantMaxTimer");
        ServerLevel level = shooter.m_284548_();

        if (shooter.m_6047_()) {
            stop(shooter);
            return;
        }

        if (timer == BEFOREATTACK_TICKS) {
            level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 2.5f, 0.7f);
            level.m_5594_(null, shooter.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5f, 1.5f);

            Vec3 look = shooter.m_20154_();
            Vec3 recoil = look.m_82490_(2.4);

            shooter.m_20256_(
                    shooter.m_20184_().m_82520_(
                            recoil.f_82479_,
                            recoil.f_82480_,
                            recoil.f_82481_));
            shooter.f_19864_ = true;
        }

        if (timer > BEFOREATTACK_TICKS) {
            boolean landed = shooter.m_20096_() && shooter.m_20184_().f_82480_ <= 0.0;
            boolean hitSide = shooter.f_19862_;
            boolean hitEntity = !level.m_6249_(
                    shooter,
                    shooter.m_20191_(),
                    entity -> entity.m_6084_() && !entity.m_5833_()).isEmpty();

            boolean hitsomething = landed || hitSide || hitEntity;

            if (hitsomething) {
                float radius = 4.5f;
                Vec3 center = new Vec3(shooter.m_20185_(), shooter.m_20186_() + 1.0, shooter.m_20189_());

                // Since any Entity type is collected here, the loop below filters targets again,
                // skipping dead ones, the shooter, those where m_5833_ is true, and those with no
                // server.
                List<Entity> targets = level.m_6443_(
                        Entity.class,
                        new AABB(center, center).m_82377_(radius, radius, radius),
                        entity -> entity != shooter);

                float innate = 0.0f;
                try {
                    innate = Float.parseFloat(executeCommandGetResult(shooter,
                            "/cursedfate Datapack ReturnAndPrint @s InnateDamageBoost"));
                } catch (Exception ignored) {
                }

                // For example, innate 6 gives 12 + 3 = 15. A failed parse leaves the damage at 12.
                float damage = 12 + (innate * 0.5f);

                for (Entity target : targets) {

                    if (target.m_20194_() == null || !target.m_6084_() || target == shooter || target.m_5833_())
                        continue;

                    if (!target.m_9236_().m_5776_() && target.m_20194_() != null) {
                        target.m_20194_().m_129892_().m_230957_(
                                new CommandSourceStack(
                                        CommandSource.f_80164_,
                                        target.m_20182_(),
                                        target.m_20155_(),
                                        target.m_9236_() instanceof ServerLevel
                                                ? (ServerLevel) target.m_9236_()
                                                : null,
                                        4,
                                        target.m_7755_().getString(),
                                        target.m_5446_(),
                                        target.m_20194_(),
                                        target),
                                "/cursedfate Addon " + "DealDamageInnate" + " @s " + shooter.m_5446_().getString() + " "
                                        + new DecimalFormat("#").format(damage));
                    }

                    Vec3 knockbackDirection = target.m_20182_().m_82546_(shooter.m_20182_());
                    knockbackDirection = new Vec3(knockbackDirection.f_82479_, 0.0, knockbackDirection.f_82481_);

                    if (knockbackDirection.m_82556_() > 0.0001) {
                        knockbackDirection = knockbackDirection.m_82541_();

                        double knockbackStrength = 1.5;
                        double upwardStrength = 0.55;

                        Vec3 knockback = new Vec3(
                                knockbackDirection.f_82479_ * knockbackStrength,
                                upwardStrength,
                                knockbackDirection.f_82481_ * knockbackStrength);

                        target.m_20256_(target.m_20184_().m_82549_(knockback));
                        target.f_19864_ = true;
                    }
                }

                if (RyuConfig.WORLD_DESTRUCTION.get()) {
                    int blockRadius = Mth.m_14167_(radius);
                    double heightRadius = 3.5;

                    BlockPos min = BlockPos.m_274561_(
                            center.f_82479_ - blockRadius,
                            center.f_82480_ - Mth.m_14165_(heightRadius),
                            center.f_82481_ - blockRadius);

                    BlockPos max = BlockPos.m_274561_(
                            center.f_82479_ + blockRadius,
                            center.f_82480_ + Mth.m_14165_(heightRadius),
                            center.f_82481_ + blockRadius);

                    for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                        double dx = pos.m_123341_() + 0.5 - center.f_82479_;
                        double dy = pos.m_123342_() + 0.5 - center.f_82480_;
                        double dz = pos.m_123343_() + 0.5 - center.f_82481_;

                        // only blocks inside the ellipsoid around the impact point
                        if ((dx * dx) / (radius * radius) +
                                (dy * dy) / (heightRadius * heightRadius) +
                                (dz * dz) / (radius * radius) <= 1.0) {

                            BlockState state = level.m_8055_(pos);

                            if (state.m_60795_())
                                continue;
                            float hardness = state.m_60800_(level, pos);
                            if (hardness < 0 || hardness > 5.0)
                                continue;
                            // Passes true, unlike the false passed in tick.
                            level.m_46961_(pos, true);
                        }
                    }
                }

                stop(shooter);
                return;
            }
        }

        shooter.getPersistentData().m_128405_("GrandSlamChantMaxTimer", timer + 1);
    }

    /**
     * Clears both variants at once, removing the timers so the next arming starts from 0 even if
     * it skipped its reset.
     */
    public static void stop(ServerPlayer player) {
        player.getPersistentData().m_128379_("GrandSlamMaxActive", false);
        player.getPersistentData().m_128473_("GrandSlamMaxTimer");
        player.getPersistentData().m_128379_("GrandSlamChantMaxActive", false);
        player.getPersistentData().m_128473_("GrandSlamChantMaxTimer");
    }

    // runs a command as the entity and returns the text it prints back
    private static String executeCommandGetResult(Entity entity, String command) {
        // Output is collected only server-side with a server present. Otherwise the empty builder
        // is returned unchanged.
        StringBuilder result = new StringBuilder();
        if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
            // Every message sent to this source is appended with no separator, so a command that
            // prints twice yields joined text that the caller's parse rejects.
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

                public boolean m_6102_() {
                    return false;
                }
            };
            // Runs with permission level 4 as the entity, so @s in the command resolves to that
            // entity.
            entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(dataConsumer, entity.m_20182_(), entity.m_20155_(),
                    entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
                    entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
                    command);
        }
        // Returns an empty string when nothing ran or nothing was printed, and callers treat that
        // as a zero bonus.
        return result.toString();
    }
}
