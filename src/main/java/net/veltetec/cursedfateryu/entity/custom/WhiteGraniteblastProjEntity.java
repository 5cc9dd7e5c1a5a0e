/*
 * A straight-flying projectile that, when added to a server world with an owner, plays a fixed
 * white photon effect, then on each update moves by its motion until ProjectileUtil reports a hit
 * or f_19797_ passes 300. Hits on the owner, on the owner's projectiles and on entities the owner
 * directly owns are filtered out, and a living target takes baseDamage from a living owner. Any
 * hit sets the synced HIT flag and ProjDeath two counts ahead, after which m_8119_ calls
 * m_146870_; on the client, m_142687_ emits twelve particles.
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

public class WhiteGraniteblastProjEntity extends Projectile {
   private static final EntityDataAccessor<Boolean> HIT;
   private int ProjDeath = 0;
   private float baseDamage = 1.0F;

   public WhiteGraniteblastProjEntity(EntityType<? extends Projectile> type, Level level) {
      super(type, level);
   }

   /**
    * Same placement as the homing blast: the shooter's block centre, 1.75 above its base.
    */
   public WhiteGraniteblastProjEntity(ServerLevel level, LivingEntity shooter) {
      super(ModEntities.GRANITEBLAST.get(), level);
      this.m_5602_(shooter);
      BlockPos anchor = shooter.m_20183_();
      this.m_7678_(anchor.m_123341_() + 0.5, anchor.m_123342_() + 1.75, anchor.m_123343_() + 0.5, this.m_146908_(), this.m_146909_());
   }

   public void setBaseDamage(float damage) {
      this.baseDamage = damage;
   }

   public float getBaseDamage() {
      return this.baseDamage;
   }

   protected void m_8097_() {
      this.f_19804_.m_135372_(HIT, false);
   }

   public void onAddedToWorld() {
      super.onAddedToWorld();
      if (!this.m_9236_().m_5776_()) {
         // An ownerless blast plays no effect but stays in the world, unlike
         // OverHeatingblastProjEntity, which calls m_146870_ in that case.
         if (this.m_19749_() == null) {
            return;
         }

         ServerLevel level = (ServerLevel)this.m_9236_();
         level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(this).m_81348_(this.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:whitegraniteblast entity @s 0 0.1 0 0 0 0 1 1 1 0 true true");
      }

   }

   public void m_8119_() {
      super.m_8119_();
      if (this.f_19804_.m_135370_(HIT)) {
         if (this.f_19797_ >= this.ProjDeath) {
            this.m_146870_();
         }

      } else if (this.f_19797_ > 300) {
         this.m_146870_();
      } else {
         Vec3 motion = this.m_20184_();
         // Unlike the homing blast, no team check happens here, and only the immediate owner of an
         // OwnableEntity is compared.
         HitResult hit = ProjectileUtil.m_278158_(this, (entity) -> {
            if (!this.m_5603_(entity)) {
               return false;
            } else {
               Entity owner = this.m_19749_();
               if (entity == owner) {
                  return false;
               } else {
                  // Skip the owner's own projectiles and tamed entities
                  if (entity instanceof Projectile projectile) {
                     if (owner != null && projectile.m_19749_() == owner) {
                        return false;
                     }
                  }

                  if (entity instanceof OwnableEntity ownable) {
                     if (owner != null && ownable.m_269323_() == owner) {
                        return false;
                     }
                  }

                  return true;
               }
            }
         });
         // No explosion follows a hit; m_6532_ only marks HIT and sets ProjDeath.
         if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            this.m_6532_(hit);
         } else {
            this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
            this.m_37283_();
         }
      }
   }

   protected void m_5790_(EntityHitResult result) {
      super.m_5790_(result);
      if (!this.m_9236_().m_5776_()) {
         Entity hitEntity = result.m_82443_();
         Entity owner = this.m_19749_();
         // Only the owner itself is skipped here; teammates can still take damage.
         if (hitEntity == owner) {
            return;
         }

         if (hitEntity instanceof LivingEntity target) {
            if (!(owner instanceof LivingEntity source)) {
               return;
            }

            // Only one level of ownership is checked, so an entity owned by the owner's pet is
            // still hit.
            if (target instanceof OwnableEntity ownable) {
               if (ownable.m_269323_() == source) {
                  return;
               }
            }

            float damageToApply = Math.max(0.0F, this.baseDamage);
            // Zero or negative damage skips the damage call, yet the hit is still marked below.
            if (damageToApply > 0.0F) {
               target.m_6469_(this.m_269291_().m_269104_(this, source), damageToApply);
            }

            // Also set here so that HIT is marked even when the entity branch is reached outside
            // m_6532_; both places compute ProjDeath the same way.
            this.f_19804_.m_135381_(HIT, true);
            this.ProjDeath = this.f_19797_ + 2;
         }
      }

   }

   protected void m_6532_(HitResult result) {
      super.m_6532_(result);
      if (!this.m_9236_().m_5776_()) {
         this.f_19804_.m_135381_(HIT, true);
         this.ProjDeath = this.f_19797_ + 2;
      }
   }

   public void m_142687_(RemovalReason reason) {
      // Particles appear only on the client side, for every removal reason, including the timeout
      // at 300.
      if (this.m_9236_().m_5776_()) {
         this.spawnParticlesOnDeath();
      }

      super.m_142687_(reason);
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   private void spawnParticlesOnDeath() {
      // Twelve particles, with the same velocity ranges as the homing blast's six: ±0.25
      // horizontally and ±0.5 vertically.
      for (int i = 0; i < 12; ++i) {
         double speedX = (f_19796_.m_188500_() - 0.5) * 0.5;
         double speedY = f_19796_.m_188500_() - 0.5;
         double speedZ = (f_19796_.m_188500_() - 0.5) * 0.5;
         m_9236_().m_7106_(ParticleTypes.f_123815_, m_20185_(), m_20186_() + 0.5, m_20189_(), speedX, speedY, speedZ);
      }
   }

   // Runs a command as the given entity and returns the text it sends back
   private static String executeCommandGetResult(Entity entity, String command) {
      StringBuilder result = new StringBuilder();
      // This returns an empty string on the client or when m_20194_ is null; otherwise every
      // message the command sends is joined without separators.
      if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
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
         ServerLevel commandLevel = entity.m_9236_() instanceof ServerLevel ? (ServerLevel)entity.m_9236_() : null;
         CommandSourceStack source = new CommandSourceStack(
            dataConsumer, entity.m_20182_(), entity.m_20155_(),
            commandLevel, 4, entity.m_7755_().getString(),
            entity.m_5446_(), entity.m_9236_().m_7654_(), entity);
         entity.m_20194_().m_129892_().m_230957_(source, command);
      }
      return result.toString();
   }

   static {
      // HIT is a synced boolean that both m_5790_ and m_6532_ set on the server.
      HIT = SynchedEntityData.m_135353_(WhiteGraniteblastProjEntity.class, EntityDataSerializers.f_135035_);
   }
}
