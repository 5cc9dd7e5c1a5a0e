/*
 * A projectile that, once placed in a server level, asks a datapack command for the shooter's
 * colour and attaches a matching photon effect to itself. Each run of m_8119_ traces its velocity
 * as one segment through processPath. Entities in the way are damaged once each by a cursedfate
 * command, blocks of hardness 0 to 5 are passed through, and any other block stops the shot with a
 * radius-2 blast. hitEntities is shared by processPath and hitEntity, and executeCommandGetResult
 * captures command output as text for both colour lookups.
 */
package net.veltetec.cursedfateryu.entity.custom;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.veltetec.cursedfateryu.RyuConfig;
import net.veltetec.cursedfateryu.entity.ModEntities;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.network.NetworkHooks;

public class MaxChantGraniteblastProjEntity extends Projectile {

    private static final EntityDataAccessor<Boolean> HIT =
            SynchedEntityData.m_135353_(MaxChantGraniteblastProjEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Blocks with hardness from 0 to 5 inclusive are passed through and can be cleared by a blast.
     * Negative hardness or anything above 5 stops the projectile and survives blasts.
     */
    private static final float MAX_PENETRABLE_HARDNESS = 5.0f;

    /**
     * Both damage commands format this with DecimalFormat("#"), so it is sent as a whole number;
     * for example 2.6 is sent as 3.
     */
    private float baseDamage = 1f;
    /**
     * UUIDs of entities already struck directly. It is never cleared, so each entity takes at most
     * one direct hit over this projectile's life. Blast damage does not consult it.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    /**
     * Compared against f_19797_ in m_8119_. Once the counter passes 80, m_146870_ is called and
     * nothing else happens that step.
     */
    private int maxLifetime = 80;

    public MaxChantGraniteblastProjEntity(EntityType<? extends Projectile> type, Level world) {
        super(type, world);
    }

    /**
     * Places the projectile at the horizontal centre of focus's block, 1.75 above the block's
     * base. For example, focus in block (10, 64, -3) gives (10.5, 65.75, -2.5). The rotation
     * arguments come from this entity's own m_146908_ and m_146909_.
     */
    public MaxChantGraniteblastProjEntity(ServerLevel world, LivingEntity focus) {
        super(ModEntities.MAXCHANTGRANITEBLAST.get(), world);
        m_5602_(focus);
        BlockPos spawnPos = focus.m_20183_();
        m_7678_(spawnPos.m_123341_() + 0.5,
                spawnPos.m_123342_() + 1.75,
                spawnPos.m_123343_() + 0.5,
                m_146908_(), m_146909_());
    }

    public void setBaseDamage(float damage) {
        this.baseDamage = damage;
    }

    public float getBaseDamage() {
        return baseDamage;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(HIT, false);
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();

        // The early return keeps the cast to ServerLevel below from running on the other side.
        if (this.m_9236_().m_5776_()) return;

        Entity shooter = this.m_19749_();
        // Without a present shooter the projectile is removed immediately, so it never flies.
        if (shooter == null || shooter.m_213877_()) {
            this.m_146870_();
            return;
        }

        ServerLevel serverLevel = (ServerLevel) this.m_9236_();

        // The output is trimmed and lower-cased, so " Red " matches "red". An empty answer or the
        // literal text null also removes the projectile.
        String result = executeCommandGetResult(shooter, "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour")
                .trim().toLowerCase();

        if (result.isEmpty() || result.equals("null")) {
            this.m_146870_();
            return;
        }

        // Unrecognised colours fall back to the same effect id as blue.
        String colour = switch (result) {
            case "red"    -> "redbiggraniteblast";
            case "blue"   -> "bluebigraniteblast";
            case "green"  -> "greenbiggraniteblast";
            case "pink"   -> "pinkbiggraniteblast";
            case "purple" -> "purplebiggraniteblast";
            case "yellow" -> "yellowbiggraniteblast";
            case "black"  -> "blackbiggraniteblast";
            default       -> "bluebigraniteblast";
        };

        // The source stack is built on this entity at its own position and level, so @s in the
        // photon command is the projectile itself.
        serverLevel.m_7654_().m_129892_().m_230957_(
                serverLevel.m_7654_().m_129893_().m_81329_(this).m_81348_(this.m_20182_()).m_81327_(serverLevel).m_81324_(),
                "photon fx photon:" + colour + " entity @s 0 0.1 0 0 0 0 1 1 1 0 true true");
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.f_19797_ > maxLifetime) {
            this.m_146870_();
            return;
        }

        Vec3 start = this.m_20182_();
        Vec3 movement = this.m_20184_();

        // A squared speed below 1e-6 counts as standing still, as after a hard block zeroed the
        // velocity. Nothing is traced and the position is left unchanged.
        if (movement.m_82556_() < 1e-6) return;

        Vec3 end = start.m_82549_(movement);
        processPath(start, end);

        // processPath may already have called m_146870_, so the move to end only happens if the
        // projectile is still present. The move goes to end even when soft blocks were crossed on
        // the way.
        if (!this.m_213877_()) {
            this.m_146884_(end);
            this.m_37283_();
        }
    }

    // Walks the movement segment, hitting entities and passing through soft blocks until a hard block stops it.
    private void processPath(Vec3 start, Vec3 end) {
        Vec3 currentStart = start;

        // The loop is capped at 32 passes per call. Each pass handles one entity or one block,
        // then restarts just past it.
        for (int safety = 0; safety < 32; safety++) {
            // Stops once the start is within 0.01 of end (squared distance 1e-4).
            if (currentStart.m_82557_(end) < 1e-4) break;

            Vec3 currentDir = end.m_82546_(currentStart).m_82541_();

            BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                    currentStart, end,
                    ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.NONE,
                    this));

            // All distances here are squared, which keeps comparisons consistent. A block miss
            // becomes MAX_VALUE, so any entity found wins.
            double blockDist = (blockHit.m_6662_() == HitResult.Type.MISS)
                    ? Double.MAX_VALUE
                    : currentStart.m_82557_(blockHit.m_82450_());

            Entity nearestEntity = null;
            double entityDist = Double.MAX_VALUE;

            // The 0.5 inflation catches entities whose boxes poke into the segment from the side.
            // Candidates are further filtered by m_5603_.
            AABB searchBox = new AABB(currentStart, end).m_82400_(0.5);
            List<Entity> candidates = this.m_9236_().m_6249_(this, searchBox, this::m_5603_);

            Entity shooterRef = this.m_19749_();
            for (Entity e : candidates) {
                if (e == shooterRef) continue;
                // Skip entities owned by the shooter
                if (shooterRef != null && e instanceof OwnableEntity oe && oe.m_269323_() == shooterRef) continue;
                if (hitEntities.contains(e.m_20148_())) continue;

                // Each box is grown by 0.3 so near misses still count. The closest entry point
                // along the segment wins.
                AABB eBox = e.m_20191_().m_82400_(0.3);
                Optional<Vec3> clip = eBox.m_82371_(currentStart, end);
                if (clip.isEmpty()) continue;

                double d = currentStart.m_82557_(clip.get());
                if (d < entityDist) {
                    entityDist  = d;
                    nearestEntity = e;
                }
            }

            // Ties go to the entity (<=), so a target pressed against a wall is hit before the
            // wall is considered.
            if (nearestEntity != null && entityDist <= blockDist) {
                hitEntity(nearestEntity);
                // The entry point is recomputed and the trace restarts 0.01 past it. hitEntities
                // keeps the same entity from winning again on the next pass. If no intersection is
                // found, the nudge starts from currentStart.
                Vec3 nudge = nearestEntity.m_20191_().m_82400_(0.3)
                        .m_82371_(currentStart, end).orElse(currentStart);

                currentStart = nudge.m_82549_(currentDir.m_82490_(0.01));
                continue;
            }

            // No entity and no block means the rest of the segment is clear.
            if (blockHit.m_6662_() == HitResult.Type.MISS) break;

            BlockPos pos = blockHit.m_82425_();
            BlockState state = this.m_9236_().m_8055_(pos);
            float hardness = state.m_60800_(this.m_9236_(), pos);

            // Examples: hardness 50 or -1 stops the shot and zeroes its velocity before the final
            // blast. Hardness 1.5 is passed through.
            if (hardness < 0 || hardness > MAX_PENETRABLE_HARDNESS) {
                this.m_20256_(Vec3.f_82478_);
                onHardBlockHit(blockHit);
                break;
            }

            // A soft block only produces particles and a blast when WORLD_DESTRUCTION is enabled.
            // Either way the trace resumes 0.01 beyond the hit point.
            if (!this.m_9236_().m_5776_()) {
                Vec3 impactPoint = blockHit.m_82450_();
                if (RyuConfig.WORLD_DESTRUCTION.get()) {
                    spawnImpactParticles(impactPoint);
                    spawnBlockExplosion(impactPoint);
                }
            }

            currentStart = blockHit.m_82450_().m_82549_(currentDir.m_82490_(0.01));
        }
    }

    private void hitEntity(Entity target) {
        Entity shooter = this.m_19749_();
        if (target == shooter) return;
        // The UUID is recorded before any damage checks, so an entity is never reconsidered, even
        // if it was not living or the shooter was gone.
        if (hitEntities.contains(target.m_20148_())) return;
        hitEntities.add(target.m_20148_());

        if (target instanceof LivingEntity living) {
            if (shooter == null || shooter.m_213877_()) return;
            if (target.m_20194_() != null) {
                // Runs as the target with permission level 4 and output sent to f_80164_, so @s is
                // the target. The shooter's display name is escaped by escapeIfRequired when it
                // contains characters needing quotes.
                target.m_20194_().m_129892_().m_230957_(
                        new CommandSourceStack(
                                CommandSource.f_80164_, target.m_20182_(), target.m_20155_(),
                                (target.m_9236_() instanceof ServerLevel sl ? sl : null), 4,
                                target.m_7755_().getString(), target.m_5446_(), target.m_20194_(), target),
                        "/cursedfate Addon DealDamageInnate @s "
                                + StringArgumentType.escapeIfRequired(shooter.m_5446_().getString()) + " "
                                + new DecimalFormat("#").format(baseDamage));
            }
        }
    }

    /**
     * The particles depend on the config, but the blast always runs; block breaking inside it is
     * still gated by the config. After that the projectile is removed.
     */
    private void onHardBlockHit(BlockHitResult result) {
        if (this.m_9236_().m_5776_()) return;
        Vec3 pos = result.m_82450_();
        if (RyuConfig.WORLD_DESTRUCTION.get()) {
            spawnImpactParticles(pos);
        }
        spawnBlockExplosion(pos);
        this.m_146870_();
    }

    private void spawnImpactParticles(Vec3 pos) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Six particles at the same point. Each horizontal offset is a random value minus 0.5,
        // halved, so the vertical spread is twice as wide.
        for (int i = 0; i < 6; i++) {
            double vx = (this.f_19796_.m_188500_() - 0.5) * 0.5;
            double vy = this.f_19796_.m_188500_() - 0.5;
            double vz = (this.f_19796_.m_188500_() - 0.5) * 0.5;
            level.m_8767_(ParticleTypes.f_123815_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, vx, vy, vz, 0);
        }
    }

    /**
     * Collision handling lives entirely in processPath.
     */
    @Override protected void m_6532_(HitResult result) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * A target is friendly if it is the shooter, shares the shooter's team object, or has an owner
     * on its OwnableEntity chain that is the shooter or on that team. A null shooter or null
     * target is not friendly. For example, a pet whose owner is itself owned by the shooter is
     * matched on the second link.
     */
    private boolean isFriendly(Entity target) {
        Entity shooter = this.m_19749_();
        if (shooter == null || target == null)
            return false;
        if (target == shooter)
            return true;

        Team shooterTeam = shooter.m_5647_();
        if (shooterTeam != null && target.m_5647_() == shooterTeam)
            return true;

        Entity current = target;
        int safety = 0;

        // At most 8 links are followed, so a chain of owners that loops back on itself still ends.
        while (current instanceof OwnableEntity owned && safety++ < 8) {
            Entity owner = owned.m_269323_();
            if (owner == null)
                break;

            if (owner == shooter)
                return true;

            if (shooterTeam != null && owner.m_5647_() == shooterTeam)
                return true;

            current = owner;
        }

        return false;
    }

    private void spawnBlockExplosion(Vec3 center) {
        if (!(this.m_9236_() instanceof ServerLevel level))
            return;

        final float radius = 2.0f;

        Entity shooter = this.m_19749_();
        AABB area = new AABB(center, center).m_82400_(radius);

        // With no present shooter the blast does nothing at all: no damage, no block breaking and
        // no effect.
        if (shooter == null || shooter.m_213877_())
                return;

        // The search area is a cube with side 4, not a sphere. Friendly entities are skipped, and
        // the rest each get one damage command per blast, even if they were also hit directly.
        List<Entity> entities = level.m_45933_(this, area);
        for (Entity entity : entities) {
            if (!(entity instanceof LivingEntity living))
                continue;

            if (isFriendly(living))
                continue;

            if (living.m_9236_().m_5776_())
                continue;

            if (living.m_20194_() != null) {
                living.m_20194_().m_129892_().m_230957_(
                        new CommandSourceStack(
                                CommandSource.f_80164_, living.m_20182_(), living.m_20155_(),
                                (living.m_9236_() instanceof ServerLevel sl ? sl : null), 4,
                                living.m_7755_().getString(), living.m_5446_(), living.m_20194_(), living),
                        "/cursedfate Addon DealDamageInnate @s " + StringArgumentType.escapeIfRequired(shooter.m_5446_().getString()) + " " + new DecimalFormat("#").format(baseDamage));
            }
        }

        if (RyuConfig.WORLD_DESTRUCTION.get()) {
            // With r = 2 this scans a 5×5×5 grid and keeps blocks whose centres lie within 2 of
            // center. For example, with center (0.5, 64.5, 0.5), block (2, 64, 0) has squared
            // distance 4 and is kept, while block (2, 65, 0) has 5 and is skipped.
            int r = Mth.m_14167_(radius);
            BlockPos min = BlockPos.m_274561_(center.f_82479_ - r, center.f_82480_ - r, center.f_82481_ - r);
            BlockPos max = BlockPos.m_274561_(center.f_82479_ + r, center.f_82480_ + r, center.f_82481_ + r);

            for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                double dx = (pos.m_123341_() + 0.5) - center.f_82479_;
                double dy = (pos.m_123342_() + 0.5) - center.f_82480_;
                double dz = (pos.m_123343_() + 0.5) - center.f_82481_;

                if (dx * dx + dy * dy + dz * dz > radius * radius)
                    continue;

                BlockState state = level.m_8055_(pos);
                // States for which m_60795_ is true are skipped before any hardness check.
                if (state.m_60795_())
                    continue;

                float hardness = state.m_60800_(level, pos);
                if (hardness < 0 || hardness > MAX_PENETRABLE_HARDNESS)
                    continue;

                level.m_46961_(pos, false);
            }
        }

        if (!level.m_5776_()) {

            // The colour lookup runs again, this time as the shooter, to choose the explosion
            // effect. Unknown colours fall back to ryuexplosion, the same id as blue.
            String result = executeCommandGetResult(
                    this.m_19749_(),
                    "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour")
                    .trim()
                    .toLowerCase();

            String particleId = switch (result) {
                case "red" -> "redprojectileexplosion";
                case "blue" -> "ryuexplosion";
                case "green" -> "greenprojectileexplosion";
                case "pink" -> "pinkprojectileexplosiont";
                case "purple" -> "purpleprojectileexplosion";
                case "yellow" -> "yellowprojectileexplosion";
                case "black" -> "blackprojectileexplosion";
                default -> "ryuexplosion";
            };

            // The effect is launched from the projectile's current position, as the last step of
            // the blast.
            level.m_7654_().m_129892_().m_230957_(
                    level.m_7654_().m_129893_()
                            .m_81329_(this)
                            .m_81348_(this.m_20182_())
                            .m_81327_(level)
                            .m_81324_(),
                    "photon fx photon:" + particleId +
                            " entity @s 0 0.1 0 0 0 0 1 1 1 0 false true");

        }

    }

    // Runs a command as the given entity and collects the text it outputs.
    private static String executeCommandGetResult(Entity entity, String command) {
        // Messages are appended in arrival order with no separator, so outputs "a" and "b" become
        // "ab". The builder is read after the command call returns.
        StringBuilder resultBuilder = new StringBuilder();

        // With no server reachable, both checks return an empty string, which onAddedToWorld
        // treats as no colour.
        if (entity.m_9236_().m_5776_()) return "";
        if (entity.m_20194_() == null) return "";

        // A source that only collects the text of every message sent to it.
        CommandSource dataConsumer = new CommandSource() {
            @Override
            public void m_213846_(Component message) {
                resultBuilder.append(message.getString());
            }
            @Override public boolean m_6999_() { return true; }
            @Override public boolean m_7028_() { return true; }
            @Override public boolean m_6102_() { return false; }
        };

        // Unlike the damage calls, this stack routes output to dataConsumer. It still runs with
        // permission level 4 and with the entity as @s.
        entity.m_20194_().m_129892_().m_230957_(
                new CommandSourceStack(
                        dataConsumer, entity.m_20182_(), entity.m_20155_(),
                        (entity.m_9236_() instanceof ServerLevel sl ? sl : null), 4,
                        entity.m_7755_().getString(), entity.m_5446_(),
                        entity.m_9236_().m_7654_(), entity),
                command);

        return resultBuilder.toString();
    }
}
