/*
 * Server-driven projectile that flies in a straight line and reads its shooter's energy colour
 * through a command. On its first impact it hurts living things near the impact point, pushes them
 * away, optionally breaks nearby soft blocks and plays a coloured effect. onAddedToWorld attaches
 * the travelling visual, tick moves the projectile and tests for hits, onHit records the impact,
 * and spawnBlockExplosion does the area work. The synced HIT flag and ProjDeath together stop
 * movement after impact and remove the entity two ticks later. shouldIgnoreEntity keeps the
 * shooter and its belongings out of every hit and blast.
 */
package net.veltetec.cursedfateryu.entity.custom;

import java.util.List;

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
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

public class ChantGraniteblastProjEntity extends Projectile {
    /**
     * Synced boolean that stays false until the first impact; once set, it freezes the projectile
     * in tick and blocks repeat damage in the entity-hit handler.
     */
    private static final EntityDataAccessor<Boolean> HIT =
            SynchedEntityData.m_135353_(ChantGraniteblastProjEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Tick count at which a projectile that has already hit is discarded; it only matters after
     * HIT is set, e.g. an impact at tickCount 40 gives 42.
     */
    private int ProjDeath = 0;
    /**
     * Used both for the direct entity hit and for every living entity caught in the explosion;
     * zero or less skips damage entirely.
     */
    private float baseDamage = 1.0F;

    public ChantGraniteblastProjEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * Places the projectile at the centre of the shooter's block, 1.75 above its base, keeping the
     * projectile's own current rotation; no velocity is given here, so the caller must set motion
     * before it will travel.
     */
    public ChantGraniteblastProjEntity(ServerLevel level, LivingEntity shooter) {
        super(ModEntities.OVERHEATINGBLAST.get(), level);
        m_5602_(shooter);
        BlockPos pos = shooter.m_20183_();
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.75, pos.m_123343_() + 0.5, m_146908_(), m_146909_());
    }
    public void setBaseDamage(float damage) {
        this.baseDamage = damage;
    }

    public float getBaseDamage() {
        return this.baseDamage;
    }


    @Override
    protected void m_8097_() {
        // Registers HIT with its starting value; the flag has to be defined here before any get or
        // set on it.
        this.f_19804_.m_135372_(HIT, false);
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();

        // The colour lookup and the effect command need the server, so clients stop after the base
        // setup.
        if (this.m_9236_().m_5776_()) return;

        final Entity owner = this.m_19749_();
        // Without a live owner there is no colour to look up and no one to credit damage to, so
        // the projectile removes itself at once.
        if (owner == null || owner.m_213877_()) {
            this.m_146870_();
            return;
        }

        final ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        // Captures whatever text the command prints for the owner; trimming and lower-casing let
        // output such as ' Red' match the 'red' case.
        String energyColour = executeCommandGetResult(owner, "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour").trim().toLowerCase();

        String color;
        // An empty string also covers a command that printed nothing, for example when the helper
        // ran without a server.
        if (energyColour.isEmpty() || energyColour.equals("null")) {
            // Invalid or no energy colour, discard the projectile
            this.m_146870_();
            return;
        } else {
            color = switch (energyColour) {
                case "red" -> "redbiggraniteblast";
                case "blue" -> "bluebigraniteblast";
                case "green" -> "greenbiggraniteblast";
                case "pink" -> "pinkbiggraniteblast";
                case "purple" -> "purplebiggraniteblast";
                case "yellow" -> "yellowbiggraniteblast";
                case "black" -> "blackbiggraniteblast";
                // Any other non-empty colour falls back to the blue effect instead of discarding
                // the projectile.
                default -> "bluebigraniteblast";
            };
        }

        // Runs the effect command as the projectile, at its position and in its level, with
        // command output suppressed, so the effect follows this entity.
        serverLevel.m_7654_().m_129892_().m_230957_(
                serverLevel.m_7654_().m_129893_().m_81329_(this)
                        .m_81348_(this.m_20182_())
                        .m_81327_(serverLevel)
                        .m_81324_(),
                "photon fx photon:" + color + " entity @s 0 0.1 0 0 0 0 1 1 1 0 true true"
        );
    }


    @Override
    public void m_8119_() {
        // The base tick runs first; it advances tickCount, which both lifetime checks below depend
        // on.
        super.m_8119_();

        // After an impact the projectile neither moves nor checks hits; it only waits for
        // ProjDeath. A projectile that never hits expires once tickCount passes 200.
        if (this.f_19804_.m_135370_(HIT)) {
            if (this.f_19797_ >= ProjDeath) this.m_146870_();
            return;
        } else if (this.f_19797_ > 200) {
            this.m_146870_();
            return;
        }

        final Vec3 motion = this.m_20184_();

        // Traces this tick's movement and reports only entities that are hittable and not tied to
        // the same shooter.
        final HitResult hit = ProjectileUtil.m_278158_(this, entity -> !shouldIgnoreEntity(entity) && this.m_5603_(entity));

        // An impact counts only if something was hit and the Forge impact event did not cancel it;
        // a cancelled hit lets the projectile keep moving this tick.
        if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            final Vec3 impactPos = hit.m_82450_();
            // onHit has to run before the explosion. It passes entity hits to the entity-hit
            // handler while HIT is still false, then sets HIT so that later ticks stop early.
            this.m_6532_(hit);

            // Handle block destruction and entity impact
            if (!this.m_9236_().m_5776_()) {
                // The explosion is centred on the traced hit location, not on the projectile's
                // current position.
                spawnBlockExplosion(impactPos);
            }
            return;
        } else {
            // Moves by the full velocity each tick with no gravity or drag applied here, then
            // turns to face the direction of travel.
            this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
            this.m_37283_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Checking HIT prevents a second round of damage if another entity hit arrives after the
        // impact was already recorded.
        if (this.m_9236_().m_5776_() || this.f_19804_.m_135370_(HIT)) {
            return;
        }

        final Entity targetEntity = result.m_82443_();
        final Entity owner = this.m_19749_();

        if (shouldIgnoreEntity(targetEntity)) {
            return;
        }

        if (targetEntity instanceof LivingEntity target) {
            final LivingEntity shooter = owner instanceof LivingEntity ? (LivingEntity) owner : null;
            // Direct damage needs a living shooter to credit; with a missing or non-living owner
            // the direct hit does no damage, though the explosion still runs.
            if (shooter != null && baseDamage > 0) {
                target.m_6469_(this.m_269291_().m_269104_(this, shooter), baseDamage);
            }
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (this.m_9236_().m_5776_()) return;

        this.f_19804_.m_135381_(HIT, true);
        this.ProjDeath = this.f_19797_ + 2;
    }

    /**
     * Returns true for the projectile itself, its owner, other projectiles fired by the same
     * owner, and ownable entities belonging to that owner. With no owner, only the projectile
     * itself is ignored.
     */
    private boolean shouldIgnoreEntity(Entity entity) {
        final Entity owner = this.m_19749_();
        if (entity == this || entity == owner) return true;
        if (owner == null) return false;

        if (entity instanceof Projectile projectile && projectile.m_19749_() == owner) return true;
        if (entity instanceof OwnableEntity ownable && ownable.m_269323_() == owner) return true;

        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    private void spawnBlockExplosion(Vec3 center) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        // Explosion radius
        final float radius = 2;

        // Step 1: Apply explosion damage and knockback
        final Entity owner = this.m_19749_();
        // Collects living entities whose boxes touch a cube reaching 2 blocks out from the centre
        // on every axis, so the cube's corners count beyond a true radius of 2. A directly hit
        // target is in range and is damaged again here.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                target -> !shouldIgnoreEntity(target));
        for (LivingEntity target : targets) {
            // Apply damage
            if (owner instanceof LivingEntity shooter && this.baseDamage > 0) {
                target.m_6469_(this.m_269291_().m_269104_(this, shooter), this.baseDamage);
            }

            // Apply explosion knockback
            Vec3 push = target.m_20182_().m_82546_(center);
            // Skips knockback for a target almost exactly at the centre, where the direction
            // cannot be normalised. Otherwise the push is 1.5 times the unit direction
            // horizontally plus a fixed upward speed of 1.0, e.g. a target 3 blocks due east at
            // the same height gets (1.5, 1.0, 0).
            if (push.m_82556_() > 0.001) {
                push = push.m_82541_();
                target.m_20334_(push.f_82479_ * 1.5, 1.0, push.f_82481_ * 1.5);
                // Marks the velocity change so that the server sends it to clients.
                target.f_19864_ = true;
            }
        }

        // Step 2: Block destruction
        if (RyuConfig.WORLD_DESTRUCTION.get()) { // Make sure this setting is active
            // Rounds the radius up to whole blocks, giving a 5x5x5 cube for radius 2 that the
            // distance check below trims to a sphere.
            int blockRadius = Mth.m_14167_(radius);

            // Define the area based on the explosion radius
            BlockPos min = BlockPos.m_274561_(center.f_82479_ - blockRadius, center.f_82480_ - blockRadius, center.f_82481_ - blockRadius);
            BlockPos max = BlockPos.m_274561_(center.f_82479_ + blockRadius, center.f_82480_ + blockRadius, center.f_82481_ + blockRadius);

            for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                // Ensure the block is within the explosion radius
                double dx = pos.m_123341_() + 0.5 - center.f_82479_;
                double dy = pos.m_123342_() + 0.5 - center.f_82480_;
                double dz = pos.m_123343_() + 0.5 - center.f_82481_;
                // Distance is measured from block centres: a block offset by (1,1,1) has squared
                // distance 3 and breaks, while (2,1,0) gives 5 and is kept.
                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;

                BlockState state = level.m_8055_(pos);
                if (state.m_60795_()) continue; // Skip air blocks

                float hardness = state.m_60800_(level, pos);
                // Negative hardness is how unbreakable blocks report themselves; anything above
                // 5.0 is left standing, while a block of hardness 3.0 breaks.
                if (hardness < 0 || hardness > 5.0F) {
                    continue; // Skip unbreakable or too hard blocks
                }

                level.m_46961_(pos, false); // Destroy the block without drops
            }
        }
        if(!level.m_5776_()){
            // Reads the colour again at impact time; a missing owner yields an empty string, which
            // selects the default effect.
            String energyColour = owner != null
                    ? executeCommandGetResult(owner, "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour").trim().toLowerCase()
                    : "";
            String color = switch (energyColour){
                case "red" -> "redprojectileexplosion";
                case "blue" -> "ryuexplosion";
                case "green" -> "greenprojectileexplosion";
                case "pink" -> "pinkprojectileexplosiont";
                case "purple" -> "purpleprojectileexplosion";
                case "yellow" -> "yellowprojectileexplosion";
                case "black" -> "blackprojectileexplosion";
                default -> "ryuexplosion";
            };
            // Plays the explosion effect at half scale at the projectile's position, with command
            // output suppressed.
            level.m_7654_().m_129892_().m_230957_(
                    level.m_7654_().m_129893_().m_81329_(this)
                            .m_81348_(this.m_20182_())
                            .m_81327_(level)
                            .m_81324_(), // Use the command source at the entity's position
                    "photon fx photon:" + color + " entity @s 0 0.1 0 0 0 0 0.5 0.5 0.5 0 false true none"
            );

        }
        spawnParticlesOnDeath(); // Spawn some particles on explosion
    }


    private void spawnParticlesOnDeath() {
        // Emits six particles just above the projectile, each with a random horizontal speed in
        // [-0.25, 0.25) and a vertical speed in [-0.5, 0.5).
        for (int i = 0; i < 6; i++) {
            double xSpeed = (this.f_19796_.m_188500_() - 0.5) * 0.5;
            double ySpeed = this.f_19796_.m_188500_() - 0.5;
            double zSpeed = (this.f_19796_.m_188500_() - 0.5) * 0.5;
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123815_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 0, xSpeed, ySpeed, zSpeed, 1);
        }
    }
    /**
     * Runs a command as the given entity at permission level 4, from its position and rotation,
     * and returns every message the command sent back, joined together. On the client or without a
     * server it runs nothing and returns an empty string.
     */
    private static String executeCommandGetResult(Entity entity, String command) {
        StringBuilder result = new StringBuilder();
        if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
            // Output sink that collects feedback text instead of showing it. It accepts both
            // success and failure messages and does not inform admins, so failure text ends up in
            // the result too.
            CommandSource dataConsumer = new CommandSource() {
                @Override
                public void m_213846_(Component message) {
                    result.append(message.getString());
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
            CommandSourceStack commandSource = new CommandSourceStack(
                    dataConsumer,
                    entity.m_20182_(),
                    entity.m_20155_(),
                    entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null,
                    4,
                    entity.m_7755_().getString(),
                    entity.m_5446_(),
                    entity.m_9236_().m_7654_(),
                    entity
            );
            entity.m_20194_().m_129892_().m_230957_(commandSource, command);
        }
        return result.toString();
    }


}
