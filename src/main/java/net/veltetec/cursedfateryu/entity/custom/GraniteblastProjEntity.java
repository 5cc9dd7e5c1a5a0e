/*
 * Server-driven projectile that flies straight for up to 300 ticks. On its first impact it damages
 * a living target on behalf of a living shooter, then disappears two ticks later. onAddedToWorld
 * attaches a coloured travelling effect chosen from the owner's energy colour, read back through a
 * command, and removes the projectile if no colour or an unknown one comes back. tick moves it and
 * traces hits while skipping the owner and everything the owner owns; onHit and the entity-hit
 * handler both set the synced HIT flag and ProjDeath, which end its life. Clients show a particle
 * burst when it is removed.
 */
package net.veltetec.cursedfateryu.entity.custom;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

public class GraniteblastProjEntity extends Projectile {
    /**
     * Synced impact flag; once it is true, tick only counts down to ProjDeath.
     */
    private static final EntityDataAccessor<Boolean> HIT =
            SynchedEntityData.m_135353_(GraniteblastProjEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Tick at which a projectile that has hit is discarded, set two ticks after the impact.
     */
    private int ProjDeath = 0;
    private float baseDamage = 1.0F;

    public GraniteblastProjEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns the projectile 1.75 above the centre of the shooter's block with its own current
     * rotation; the caller still has to set its velocity.
     */
    public GraniteblastProjEntity(ServerLevel level, LivingEntity shooter) {
        super(ModEntities.GRANITEBLAST.get(), level);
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
        this.f_19804_.m_135372_(HIT, false);
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();

        if (this.m_9236_().m_5776_()) return;

        final Entity owner = this.m_19749_();
        // With no live owner there is no colour and no one to credit for damage, so the projectile
        // removes itself.
        if (owner == null || owner.m_213877_()) {
            this.m_146870_();
            return;
        }

        final ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        String energyColour = executeCommandGetResult(owner, "/cursedfate Datapack ReturnAndPrint @s CursedEnergyColour").trim().toLowerCase();

        String color;
        // Empty output, for example from a command that printed nothing, discards the projectile
        // just as a literal 'null' does.
        if (energyColour.isEmpty() || energyColour.equals("null")) {
            // Invalid or no energy colour, discard the projectile
            this.m_146870_();
            return;
        } else {
            color = switch (energyColour) {
                case "red" -> "redgraniteblast";
                case "blue" -> "bluegraniteblastnew";
                case "green" -> "greengraniteblast";
                case "pink" -> "pinkgraniteblast";
                case "purple" -> "purplegraniteblast";
                case "yellow" -> "yellowgraniteblast";
                case "black" -> "blackgraniteblast";
                // An unrecognised colour removes the projectile here rather than falling back to a
                // default effect.
                default -> {
                    this.m_146870_();
                    yield null;
                }
            };
        }

        // Unknown colour: the projectile was discarded, so no effect is spawned
        if (color == null) return;

        // Runs the effect command as the projectile, at its own position and with output
        // suppressed, so the effect is tied to this entity.
        serverLevel.m_7654_().m_129892_().m_230957_(
                serverLevel.m_7654_().m_129893_().m_81329_(this)
                        .m_81348_(this.m_20182_())
                        .m_81327_(serverLevel)
                        .m_81324_(),
                "photon fx photon:" + color + " entity @s 0 0.1 0 0 0 0 1 1 1 0 true false"
        );
    }


    @Override
    public void m_8119_() {
        super.m_8119_();

        // A projectile that has hit stops moving and waits for ProjDeath; otherwise it expires
        // once tickCount passes 300.
        if (this.f_19804_.m_135370_(HIT)) {
            if (this.f_19797_ >= ProjDeath) this.m_146870_();
            return;
        } else if (this.f_19797_ > 300) {
            this.m_146870_();
            return;
        }

        final Vec3 motion = this.m_20184_();

        // Besides the base hittability check, this filter ignores the owner, other projectiles
        // from the same owner and entities owned by that owner; with no owner, only the base check
        // applies.
        final HitResult hit = ProjectileUtil.m_278158_(this, entity -> {
            if (!this.m_5603_(entity)) return false;

            final Entity owner = this.m_19749_();

            if (entity == owner) return false;

            if (entity instanceof Projectile projectile && (owner != null && projectile.m_19749_() == owner)) return false;

            if (entity instanceof OwnableEntity ownable && (owner != null && ownable.m_269323_() == owner)) return false;

            return true;
        });

        // A hit counts only when something was found and the Forge impact event did not cancel it;
        // otherwise the projectile moves by its full velocity.
        if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            this.m_6532_(hit);
            return;
        } else {
            this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
            this.m_37283_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (this.m_9236_().m_5776_()) {
            return;
        }

        final Entity hitEntity = result.m_82443_();
        final Entity owner = this.m_19749_();

        // Skip if hitting the shooter
        if (hitEntity == owner) {
            return;
        }

        // Only living targets of a living shooter are damaged or flagged here; onHit flags every
        // other kind of hit right after this handler returns.
        if (hitEntity instanceof LivingEntity target) {
            // Skip if hitting entity owned by the shooter
            if (owner instanceof LivingEntity shooter) {
                if (target instanceof OwnableEntity ownable && ownable.m_269323_() == shooter) {
                    return;
                }

                // Direct damage handling
                float damage = Math.max(0.0F, this.baseDamage);
                // Negative base damage was clamped to zero above, so it skips the hurt call
                // instead of passing a negative amount.
                if (damage > 0) {
                    target.m_6469_(this.m_269291_().m_269104_(this, shooter), damage);
                }

                // Stop the projectile after hitting an entity
                this.f_19804_.m_135381_(HIT, true);
                // onHit sets the same two values right after this handler returns, so the two
                // assignments always agree.
                this.ProjDeath = this.f_19797_ + 2;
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

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Only the client copy spawns particles as the entity is removed, whatever the reason for
        // removal, including expiry.
        if (this.m_9236_().m_5776_()) {
            spawnParticlesOnDeath();
        }
        super.m_142687_(reason);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    private void spawnParticlesOnDeath() {
        // Emits twelve particles, each with a random horizontal speed in [-0.25, 0.25) and a
        // vertical speed in [-0.5, 0.5).
        for (int i = 0; i < 12; i++) {
            double xSpeed = (this.f_19796_.m_188500_() - 0.5) * 0.5;
            double ySpeed = this.f_19796_.m_188500_() - 0.5;
            double zSpeed = (this.f_19796_.m_188500_() - 0.5) * 0.5;
            this.m_9236_().m_7106_(ParticleTypes.f_123815_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), xSpeed, ySpeed, zSpeed);
        }
    }
    /**
     * Executes a command as the entity at permission level 4 and returns all the feedback text it
     * produced, joined together; on the client or without a server it returns an empty string.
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
